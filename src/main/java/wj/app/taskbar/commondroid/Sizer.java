/*
 * Static registry of named Size tables; get(name) reads the value for the screen description that
 * InitCloseDispatcher chose at init.
 */
package wj.app.taskbar.commondroid;

import java.util.HashMap;

/**
 * Store sizes of analog density for all screen description.
 *
 */
public abstract class Sizer {
	private static HashMap<String, Size> sizes = new HashMap<String, Size>();

	public static void put(ScreenDescription sd, int size, String name) {
		if (!sizes.containsKey(name))
			sizes.put(name, new Size(name));

		sizes.get(name).set(sd, size);

	}
	
	/**
	 * Stores size for sd, then scales it by the dpi ratio to every other entry, truncating. For
	 * example, 48 at dpi 240 gives 72 for dpi 160 and 54 for dpi 213.
	 */
	public static void putAdjust(ScreenDescription sd, int size, String name) {
		put(sd, size, name);
		
		//Adjust size based on screens dpi.
		for (ScreenDescription s : ScreenDescription.values())
			if (sd != s){
				int nsize = (int)((sd.dpi()*size)/(float)s.dpi());
				put(s, nsize, name);
			}
	}

	/**
	 * Before InitCloseDispatcher.init, or with a dpi the table lacks, the description is null and
	 * the lookup normally throws NoSuchSizeException.
	 */
	public static int get(String name) {
		return get(name, InitCloseDispatcher.getScreenDescription());
	}
	private static int get(String name, ScreenDescription sd) {
		if (!sizes.containsKey(name))
			throw new NoSuchSizeException();

		return sizes.get(name).get(sd);
	}
}
