package wj.app.taskbarsecondary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {
    /**
     * Starts the launcher entry of the package. A null context or no matching activity fails
     * silently.
     */
    public static void startApplication(Context context, String packagename) {
        if (context != null) {
            Intent intent = new Intent().
                    setPackage(packagename).
                    setAction(Intent.ACTION_MAIN).
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> lst = pm.queryIntentActivities(intent, 0);
            if (lst != null) {
                // use the first matching activity
                for (ResolveInfo ri : lst) {
                    // An explicit component makes startActivity go to a single activity, with no
                    // chooser.
                    intent.setClassName(ri.activityInfo.packageName,
                            ri.activityInfo.name);
                    break;
                }
            }
            try {
                context.startActivity(intent);
                // The fade animation only applies when started from an Activity. Other contexts
                // start it with the default transition.
                if (context instanceof Activity) {
                    ((Activity) context).overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
            catch(ActivityNotFoundException | NullPointerException e) {
            }
        }
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    /**
     * Generate a value suitable for use as a view id.
     * This value will not collide with ID values generated at build time by aapt for R.id.
     *
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Lock-free retry: if another thread changed the counter between get and compareAndSet,
        // read it again and retry.
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // IDs run from 1 to 0x00FFFFFF, then wrap to 1. For example, after 16777215 the next
            // stored value is 1, and 0 is never handed out.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * The choose argument is ignored. A null context or no mail app fails silently.
     */
    public static void sendFeedback(String choose, Context context) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailIntent.setType("vnd.android.cursor.item/email");
        String[] to = {"feedback@feedback.example"};
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for Roadbook");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            context.startActivity(emailIntent);
        }
        catch(ActivityNotFoundException | NullPointerException e){
        }
    }
}
