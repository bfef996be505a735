/*
 * Maps each ScreenDescription to one integer size under a fixed name; Sizer keeps one of these per
 * name.
 */
package wj.app.taskbar.commondroid;

import java.util.HashMap;

/**
 * Contain one size name and sizes as values. Each value correspond one ScreenDescription.
 *
 */
public class Size {
	private HashMap<ScreenDescription, Integer> sizes;
	private String name;

	public Size(String name) {
		this.name = name;
		sizes = new HashMap<ScreenDescription, Integer>();
	}

	public Size(String name, HashMap<ScreenDescription, Integer> sizes) {
		this.name = name;
		this.sizes = sizes;
	}

	public String name() {
		return name;
	}

	public void set(ScreenDescription sd, int size) {
		sizes.put(sd, size);
	}

	/**
	 * Throws NoSuchSizeException for a description never set, null included, instead of returning
	 * a default.
	 */
	public int get(ScreenDescription sd) {
		if (!sizes.containsKey(sd))
			throw new NoSuchSizeException();
		return sizes.get(sd);
	}
}
