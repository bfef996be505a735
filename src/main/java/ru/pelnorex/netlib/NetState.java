package ru.pelnorex.netlib;

/**
 * Состояние сети 
 *
 */
public enum NetState {
	/**
	 * Сеть отключена
	 */
	OFF("off"),
	/**
	 * Низкое качество сети 3g
	 */
	LOW_3G("3g_low"),
	/**
	 * Среднее качество сети 3g
	 */
	MIDDLE_3G("3g_middle"),
	/**
	 * Полноценное качество сети 3g
	 */
	FULL_3G("3g_full"), 
	/**
	 * Низкое качество сети wifi
	 */
	LOW_WIFI("wifi_low"),
	/**
	 * Среднее качество сети wifi
	 */
	MIDDLE_WIFI("wifi_middle"), 
	/**
	 * Полноценное качество сети wifi
	 */
	FULL_WIFI("wifi_full"),
	/**
	 * Низкое качество сети 4g
	 */
	LOW_4G("4g_low"),
	/**
	 * Среднее качество сети 4g
	 */
	MIDDLE_4G("4g_middle"), 
	/**
	 * Полноценное качество сети 4g
	 */
	FULL_4G("4g_full");
	
	/**
	 * Wire text for the state, such as "3g_low", which differs from the constant name.
	 */
	private String name;
	private NetState(String name) {
		this.name = name;
	}
	
	/**
	 * Returns the wire text, not Enum.name().
	 */
	public String getName() {
		return name;
	}
}
