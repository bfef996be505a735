/*
 * Table of density and pixel-area pairs, each keeping dpi and width times height; get() maps a
 * device's dpi and area to one entry.
 */
package wj.app.taskbar.commondroid;

/**
 * Collect possible screen size and density combinations and search similar to actual device.
 *
 */
public enum ScreenDescription {
	D213_S713x1280(213, 713,1280),
	D160_S752x1280(160, 752,1280),
	D240_S660x1024(240, 660,1024),
	D160_S600x976(160, 976,600),
	D213_S736x1280(213, 736,1280),
	D160_S552x1024(160, 552,1024),
	D240_S480x800(240, 480,800),
	D240_S600x1024(240, 600,1024);

	
	
	private int size;
	private int dpi;
	
	
	ScreenDescription(int dpi,int width,int height){
		this.dpi = dpi;
		this.size = width*height;
	}

	/**
	 * An exact dpi and area match wins. Otherwise the chosen same-dpi entry is replaced while its
	 * area is below the device's, so dpi 240 with area 500000 keeps 660x1024. A dpi not in the
	 * table returns null.
	 */
	public static ScreenDescription get(int dpi,int size){
		for (ScreenDescription ret : ScreenDescription.values()){
			if (equals(ret,dpi,size))
				return ret;
		}
		ScreenDescription mindistence=null;
		for (ScreenDescription ret : ScreenDescription.values()){
			if (ret.dpi==dpi && (mindistence==null || mindistence.size < size))
				mindistence = ret;
		}
		return mindistence;
	}

	
	private static boolean equals(ScreenDescription sd,int dpi, int size){
		if (sd.dpi==dpi && size == sd.size)
			return true;
		else return false;
	}
	public int dpi(){
		return dpi;
	}
}
