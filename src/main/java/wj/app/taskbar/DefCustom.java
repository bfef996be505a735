/*
 * Registers a fixed set of size entries with Sizer for the current screen description, and clears
 * that setup again on close. definit refreshes only the dispatcher's context once initialization
 * has happened, but on the first call it starts the dispatcher with the application context and
 * display metrics and then calls initialize.
 */
package wj.app.taskbar;

import android.content.Context;
import android.util.DisplayMetrics;

import wj.app.taskbar.commondroid.Closeable;
import wj.app.taskbar.commondroid.InitCloseDispatcher;
import wj.app.taskbar.commondroid.OnceInitable;
import wj.app.taskbar.commondroid.Sizer;

public class DefCustom extends OnceInitable implements Closeable {

	@Override
	protected void init() {
		int id;

		// Margin entries use their numeric id as the name suffix, so id 10 becomes margin10.
		id = 10;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 15;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 20;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 30;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 40;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 50;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "margin" + id);
		id = 50;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "textBig");
		id = 35;
		Sizer.put(InitCloseDispatcher.getScreenDescription(), id, "textMedium");

	}

	public void definit(Context context, DisplayMetrics dm) {
		// A null context makes the call do nothing.
		if (context != null) {
			if (isInitPerformed()) {
				InitCloseDispatcher.setContext(context.getApplicationContext());
			} else {
				InitCloseDispatcher.init(context.getApplicationContext(), dm);
				initialize();
			}
		}
	}

	@Override
	public void close() {
		// The dispatcher is closed before reset.
		InitCloseDispatcher.close();
		reset();
	}
}
