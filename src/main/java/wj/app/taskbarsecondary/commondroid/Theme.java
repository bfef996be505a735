/*
 * Looks up medium and big text sizes from Sizer by key.
 */
package wj.app.taskbarsecondary.commondroid;

public class Theme {
	public static int mediumText(){
		return Sizer.get("textMedium");
	}
	
	public static int bigText(){
		return Sizer.get("textBig");
	}
}
