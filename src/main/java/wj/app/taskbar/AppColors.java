/*
 * Fixed colors, each parsed once from its hex string into an Android color int.
 */
package wj.app.taskbar;

import android.graphics.Color;

public enum AppColors {
	BLACK ("#000000"),
	WHITE ("#FFFFFF"),
	GRAY ("#515151");
	private int color;
	private AppColors(String colorStr){
		color = Color.parseColor(colorStr);
	}
	public int get(){
		return color;
	}
}
