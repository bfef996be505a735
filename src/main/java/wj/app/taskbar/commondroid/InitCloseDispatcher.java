package wj.app.taskbar.commondroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * Dispatch initialization and closing for many classes.
 * Initialization can be multiply but makes only once. 
 * 
 */
public abstract class InitCloseDispatcher {

	private static Context context;
	private static ArrayList<Closeable> closelist = new ArrayList<Closeable>();
	private static ScreenDescription screenDescription;

	/**
	 * Screen description is computed only on the first call; later calls just replace the context.
	 */
	public static void init(Context context, DisplayMetrics dm) {
		if (screenDescription==null)
			updateScreenDescription(dm);
		InitCloseDispatcher.context = context;
	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		InitCloseDispatcher.context = context;
	}

	/**
	 * Registered closeables stay in the list after closing, so a second close calls them again.
	 */
	public static void close() {
		context = null;
		for (Closeable c : closelist) {
			c.close();
		}
	}

	public static void add(Closeable c) {
		closelist.add(c);
	}

	private static void updateScreenDescription(DisplayMetrics dm) {
		// Size is the pixel area, height times width, matching ScreenDescription's width*height.
		screenDescription = ScreenDescription.get(dm.densityDpi, dm.heightPixels * dm.widthPixels);
	}

	public static ScreenDescription getScreenDescription() {
		return screenDescription;
	}

	public static Drawable scaleImage(Drawable image){
		Bitmap bitmap = ((BitmapDrawable)image).getBitmap();
		// Converts minimum height to the 160 dpi baseline, e.g. 48 px at 240 dpi gives 32 px.
		// Requires a BitmapDrawable and a prior init. A density the table does not list leaves no
		// screen description, and the display's own density is used.
		int dpi = screenDescription != null ? screenDescription.dpi() : context.getResources().getDisplayMetrics().densityDpi;
		int newsize = (int) ((float)(160*image.getMinimumHeight())/dpi);
		Bitmap bitmapResized=Bitmap.createScaledBitmap(bitmap, newsize, newsize, false);
		Drawable resized=new BitmapDrawable(context.getResources(), bitmapResized);
		return resized;
	}

}
