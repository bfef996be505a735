/*
 * Shows floating text notifications as overlay windows in the bottom-right corner of the screen,
 * driven by start intents that carry a show or hide action. Each window is keyed by an app name
 * and an integer index and kept in a static map, so later intents and click handlers can find and
 * remove it. Showing again with the same key replaces the old window. Tapping the close sign or
 * the text removes the window, and tapping the text can first launch an activity in that app.
 */
package wj.app.main;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.HashMap;

public class NotificationService extends Service {
	/**
	 * An app name has an entry only while it has at least one window, because removeView drops
	 * arrays that become empty.
	 */
	private static HashMap<String, SparseArray<View>> notifications = new HashMap<String, SparseArray<View>>();
	
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }
 
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
    	final NotificationService self = this;
    	// A restarted service can receive a null intent; the null action then matches neither
    	// branch and nothing is shown or hidden.
    	final String action = (intent != null) ? intent.getAction() : null;
    	if(Notificator.NOTIF_ACTION_SHOW.equals(action)) {
    		// Both the app name and the index must be present; a request missing either one is
    		// ignored.
    		if(intent.hasExtra(Notificator.NOTIF_APP_NAME) && intent.hasExtra(Notificator.NOTIF_INDEX)) {
    			final String appName = intent.getStringExtra(Notificator.NOTIF_APP_NAME);
	    		final int notificationIndex = intent.getIntExtra(Notificator.NOTIF_INDEX, 0);
				LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		    	
				int x = WindowManager.LayoutParams.WRAP_CONTENT;
				int y = WindowManager.LayoutParams.WRAP_CONTENT;				
				int format = PixelFormat.TRANSLUCENT;
				// The overlay takes no focus and lets touches outside its bounds reach the windows
				// behind it, so the app underneath stays usable.
				int windowFlags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
						WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		    	
				final WindowManager.LayoutParams lp = new WindowManager.LayoutParams(x, y,
						WindowManager.LayoutParams.TYPE_PHONE, windowFlags,
						format);
				lp.windowAnimations = android.R.style.Animation_Translucent;
				lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				final int absluteMaxWidth = NotificationService.dipToPixels(self, 360f);
				final int maxWidth = (int)((float)size.x * 0.45);
				// at least 360dp wide (45% of the screen if larger), but never wider than the screen
				int width;
				// For a 1080px screen at density 2, 360dp is 720px and 45% is 486px, so the width
				// is 720; on a 2000px screen 45% is 900px, above 720, so the width is 900; on a
				// 600px screen 720 exceeds it, so the width is 600.
				if(absluteMaxWidth > size.x) {
					width = size.x;
				}
				else if(maxWidth >= absluteMaxWidth) {
					width = maxWidth;
				}
				else {
					width = absluteMaxWidth;
				}
				lp.width = width;
				final View rootView = li.inflate(R.layout.notification, null);
	    		View closeSign = rootView.findViewById(R.id.notificator_close);
	    		closeSign.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						self.removeView(appName, notificationIndex);
					}
				});
	    		
				final TextView textLabel = (TextView)rootView.findViewById(R.id.notificator_message);
	    		textLabel.setText(intent.getStringExtra(Notificator.NOTIF_TEXT));
	    		textLabel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {						
						// Launches the named activity inside the package given by the app name as
						// a new task; launch errors are printed and the window is still closed.
						if(intent.hasExtra(Notificator.NOTIF_ACTIVITY_TO_START)) {
							try {
								Intent i = new Intent().setPackage(intent.getStringExtra(Notificator.NOTIF_APP_NAME)).
										setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.setClassName(intent.getStringExtra(Notificator.NOTIF_APP_NAME), intent.getStringExtra(Notificator.NOTIF_ACTIVITY_TO_START));
								self.startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						self.removeView(appName, notificationIndex);
					}
				});	    		
	    		// A window already shown under the same app and index is taken off screen and its
	    		// slot overwritten, so each key has at most one visible window.
	    		if(notifications.containsKey(appName)) {
	    			SparseArray<View> views = notifications.get(appName);
	    			View addedView = views.get(notificationIndex);
	    			if(addedView != null) {
	    				try {
	    					// Removal errors are printed and do not stop the new window from being
	    					// added.
	    					wm.removeView(addedView);
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    				}
	    			}
	    			views.put(notificationIndex, rootView);
	    		}
	    		else {
	    			SparseArray<View> views = new SparseArray<View>();
	    			views.put(notificationIndex, rootView);
	    			notifications.put(appName, views);
	    		}    		
	    		wm.addView(rootView, lp);	    		
    		}
    	}
    	else if(Notificator.NOTIF_ACTION_HIDE.equals(action)) {
    		if(intent.hasExtra(Notificator.NOTIF_APP_NAME) && intent.hasExtra(Notificator.NOTIF_INDEX)) {
    			final String appName = intent.getStringExtra(Notificator.NOTIF_APP_NAME);
	    		final int notificationIndex = intent.getIntExtra(Notificator.NOTIF_INDEX, 0);
	    		self.removeView(appName, notificationIndex);
    		}    		
    	}
    	return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Closes the window tracked under this app and index, if there is one; unknown app names or
     * indexes change nothing.
     */
    private void removeView(final String appName, final int notificationIndex) {
    	if(notifications.containsKey(appName)) {
    		SparseArray<View> views = notifications.get(appName);    			
    		View addedView = views.get(notificationIndex);
    		if(addedView != null) {
    			WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
				try {
					wm.removeView(addedView);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The slot is cleared even if removal from the window manager failed, so the view
				// is forgotten either way.
				views.remove(notificationIndex);
    		}
    		// Also checked when no view was found at this index, so an empty array left for the
    		// app is dropped here.
    		if(views.size() < 1) {
    			notifications.remove(appName);
    		}
    	}
    }
    
    /**
     * Converts density-independent pixels to physical pixels for the current display, rounded to
     * the nearest whole pixel; for example, 360dp at density 1.5 gives 540.
     */
    public static int dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics));
    }
}
