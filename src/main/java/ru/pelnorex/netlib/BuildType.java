package ru.pelnorex.netlib;

/**
 * Тип сборки 
 *
 */
public enum BuildType {
	/**
	 * Отладочная версия
	 */
	DEBUG,
	/**
	 * Релизная версия
	 */
	RELEASE
}
