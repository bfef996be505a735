package ru.pelnorex.netlib;

public final class R {

	/**
	 * Raw resourсes accessor
	 *
	 */
	public static final class raw
	{
		public static final int keystore = 2131165184;
	}

	/**
	 * Drawables resourse accessor
	 *
	 */
	public static final class drawable
	{
		public static final int ic_launcher = 2130837679;
	}

	public static final class string
	{
		public static final int app_name = 2131558421;
	}
}
