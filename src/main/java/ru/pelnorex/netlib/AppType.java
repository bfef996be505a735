package ru.pelnorex.netlib;

/**
 * Тип приложения 
 *
 */
public enum AppType {
	/**
	 * Основное приложение
	 */
	main,
	/**
	 * Приложение навигации
	 */
	navigation,
	/**
	 * Приложение видеозаписи
	 */
	video_recording, 
	/**
	 * Приложение диагностики авто
	 */
	car_diagnostics,
	/**
	 * Приложение развлечений
	 */
	entertainment_audio,
	/**
	 * Приложение социальной interaction
	 */
	social_communication,
	/**
	 * Приложение видеоfixation нарушений ПДД
	 */
	traffic_safety
}
