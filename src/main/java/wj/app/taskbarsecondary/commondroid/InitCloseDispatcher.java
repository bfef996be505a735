package wj.app.taskbarsecondary.commondroid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

/**
 * Static holder for the application context, the screen descriptor and the Closeable list.
 */
public abstract class InitCloseDispatcher {
    private static Context context;
    private static ArrayList<Closeable> closelist
            = new ArrayList<Closeable>();
    private static ScreenDescription screenDescription;
    public static void init(Context _context,
                            DisplayMetrics metrics) {
        // The descriptor is fixed by the first init. Later metrics are ignored until the process
        // restarts.
        if(screenDescription == null) {
            updateScreenDescription(metrics);
        }
        context = _context;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        InitCloseDispatcher.context = context;
    }

    /**
     * The list is not cleared, so the same objects are closed again on every later close().
     */
    public static void close() {
        context = null;
        for(Closeable c: closelist) {
            c.close();
        }
    }

    public static void add(Closeable c) {
        closelist.add(c);
    }

    private static void updateScreenDescription(
            DisplayMetrics metrics) {
        // Matches by dpi and pixel area, e.g. 1280x800 gives 1024000. This may be null when the
        // dpi is not listed.
        screenDescription
                = ScreenDescription.get(
                metrics.densityDpi,
                metrics.heightPixels *
                        metrics.widthPixels);
    }

    public static ScreenDescription getScreenDescription() {
        return screenDescription;
    }

    public static Drawable scaleImage(Drawable image) {
        Bitmap b = ((BitmapDrawable) image).getBitmap();
        // Converts the height to dp units, e.g. 60 px at 240 dpi gives 40. The result is square
        // and uses the height only. Without a screen description (a density the table does not
        // list), the display's own density is used.
        int dpi = screenDescription != null
                ? screenDescription.dpi()
                : context.getResources().getDisplayMetrics().densityDpi;
        int size = (int) ((float) (
                image.getMinimumHeight() * 160)
                / dpi);
        Bitmap bitmapResized =
                Bitmap.createScaledBitmap(b, size, size, false);
        Drawable result
                = new BitmapDrawable(
                        context.getResources(), bitmapResized);
        return result;
    }
}
