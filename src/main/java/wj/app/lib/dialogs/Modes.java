/*
 * Integer codes that CustomDialogFragment switches on to pick its layout and button wiring.
 */
package wj.app.lib.dialogs;

public class Modes {
	public static final int MODE_TEXT = 0;
	public static final int MODE_WHEEL = 1;
	public static final int MODE_SYSTEM = 2;
	public static final int MODE_SYSTEM_BIG = 3;
	public static final int MODE_POPUP = 4;
	public static final int MODE_ERROR = 5;
}
