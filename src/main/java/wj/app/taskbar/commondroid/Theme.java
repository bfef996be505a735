/*
 * Shortcuts that read the textMedium and textBig sizes from Sizer for the current screen.
 */
package wj.app.taskbar.commondroid;

/**
 * Store theme things.
 *
 */
public class Theme {

	public static int mediumText(){
		return Sizer.get("textMedium");
	}
	public static int bigText(){
		return Sizer.get("textBig");
	}
}
