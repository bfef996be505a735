/*
 * Wraps one ApplicationInfo and turns its label and icon into values the rest of the app can show
 * or encode. loadLabel must be called explicitly before getLabel returns anything but null; the
 * icon is loaded lazily on the first getIcon call and cached after that.
 */
package wj.app.respluginapp.nulec.maintenance.installedapps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * One launchable installed application: its package, its label (set by loadLabel) and its icon.
 * The icon is always handed out as a BitmapDrawable, since AppGridLoader encodes its bitmap.
 */
public class AppModel {

    private final Context mContext;
    private final ApplicationInfo mInfo;
    /**
     * Stays null until loadLabel runs; AppsLoader's comparator sorts on this value.
     */
    private String mLabel;
    /**
     * Cache filled by the first getIcon call; later calls return the same drawable instance.
     */
    private BitmapDrawable mIcon;

    public AppModel(Context context, ApplicationInfo info) {
        // The application context is kept: models live on in InstalledAppsManager's map.
        mContext = context.getApplicationContext();
        mInfo = info;
    }

    public String getApplicationPackageName() {
        return mInfo.packageName;
    }

    public String getLabel() {
        return mLabel;
    }

    public void loadLabel(Context context) {
        // Each call asks the package manager again, so calling it a second time picks up a changed
        // label.
        mLabel = mInfo.loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Loads the icon on first use; an icon that is not a bitmap (e.g. an adaptive icon) is drawn
     * into one at its own size.
     */
    public Drawable getIcon() {
        if (mIcon == null) {
            Drawable icon = mInfo.loadIcon(mContext.getPackageManager());
            if (icon instanceof BitmapDrawable) {
                mIcon = (BitmapDrawable) icon;
            } else {
                // Math.max covers intrinsic sizes of -1 (a drawable with no size) or 0, which
                // createBitmap would reject; such an icon becomes a 1x1 bitmap.
                int width = Math.max(1, icon.getIntrinsicWidth());
                int height = Math.max(1, icon.getIntrinsicHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                icon.setBounds(0, 0, width, height);
                icon.draw(canvas);
                // Wrapping with the application's resources gives the drawable the display's
                // density.
                mIcon = new BitmapDrawable(mContext.getResources(), bitmap);
            }
        }
        return mIcon;
    }
}
