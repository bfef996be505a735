/*
 * Shows a draggable floating button and two side bars as overlay windows above other apps, and
 * takes them down again when the foreground app turns out to be a home launcher or a package whose
 * name contains com.android. Start intents drive it: onStartCommand cancels any pending open, then
 * toggles or forces the windows, with opening deferred 3000 ms through runOpenWindow to
 * openWindow. openWindow adds the left bar, right bar and button to the WindowManager, enables the
 * orientation listener and places the button at a position saved per foreground package. A polling
 * TestThread posts closeWindow to the main handler, which removes the views and stops the service.
 * The views are static, so isBarsOnScreen reports their state to other classes in the process.
 */
package wj.app.main.remoteservices;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.taskbar.DefCustom;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;

public class FloatingBarsService extends Service {

	/**
	 * Boolean extra key read by onStartCommand: true reopens the windows, false closes them, and
	 * its absence toggles them.
	 */
	public static final String SHOW = "SHOW";
	/**
	 * Suffixes of the preference keys for the button position; the foreground package name is put
	 * in front, so package "pkg" stores its x under "pkg_FBB_X", and the bare suffix is the key
	 * when no package is known.
	 */
	private static final String FLOATINGBARSBUTTON_X = "_FBB_X";
	private static final String FLOATINGBARSBUTTON_Y = "_FBB_Y";
	/**
	 * Static, so one main-thread handler created on the first start command is shared by every
	 * instance; it runs runOpenWindow, runHideBars and the close requests posted by TestThread.
	 */
	private static Handler mHandler;
	private Point displaySizePoint = new Point();
    /**
     * Milliseconds between a start command and openWindow.
     */
    private long delayOpenWindow = 3000;
    /**
     * Milliseconds the bars stay shown after a click before runHideBars hides them.
     */
    private long delayHideBars = 5000;
    /**
     * Static so isBarsOnScreen can read them without an instance; a non-null mButtonView is the
     * "windows open" flag checked throughout the class.
     */
    private static View mLeftBarView = null;
    private static View mRightBarView = null;
	private static View mButtonView = null;
	private static SharedPreferences sharedPreferences = null;
	private static SharedPreferences.Editor editor = null;
	/**
	 * Created in onCreate, enabled by initViews when the button opens and disabled by closeWindow.
	 */
	private OrientationEventListener orientationEventListener;
	/**
	 * Last display rotation seen, so a sensor callback only moves the button when the rotation has
	 * really changed.
	 */
	private int currentRotation;

	private WindowManager windowManager;
	private TestThread mTestThread;

	private ActivityManager am = null;
	/**
	 * Offset of the finger from the button window's origin, taken on ACTION_DOWN and subtracted on
	 * each ACTION_MOVE.
	 */
	private float mXdiff;
	private float mYdiff;

	/**
	 * Package names of every activity that answers a HOME intent, filled by the first TestThread
	 * created in this instance.
	 */
	private ArrayList<String> listLaunchers = new ArrayList<String>();

	@Override
	public IBinder onBind(Intent intent) {
		// Used as a started service only; binding returns no interface.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Stays null when the intent carries no SHOW extra, which selects toggle mode below.
		Boolean show = null;
		if (mHandler == null) mHandler = new Handler();
		if (am == null) am = (ActivityManager)FloatingBarsService.this.getSystemService(ACTIVITY_SERVICE);
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getSize(displaySizePoint);
		if (intent.hasExtra(SHOW)) {
			show = intent.getBooleanExtra(SHOW, false);
		}
		// Any open still pending from an earlier start is dropped, so quick repeated starts
		// schedule at most one openWindow.
		mHandler.removeCallbacks(runOpenWindow);
		if (show == null) {
			// Toggle mode: open after the delay when nothing is shown, otherwise close.
			if (mButtonView == null) {
				createUpdater();
				mHandler.postDelayed(runOpenWindow, delayOpenWindow);
			} else {
				closeWindow();
			}
		} else {
			if (show) {
				// A forced show rebuilds from scratch: existing windows are removed first, then
				// the watcher and the delayed open restart.
				if (mButtonView != null) {
					closeWindow();
				}
				createUpdater();
    			mHandler.postDelayed(runOpenWindow, delayOpenWindow);
			} else {
				closeWindow();
			}
		}

		// 2 is START_NOT_STICKY, so if the system kills the process the service is not recreated
		// without a new start.
		return 2;
	}

    @Override
    public void onCreate() {
		// Only built here; it receives nothing until initViews enables it.
		orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int rotation) { //проверка нового поворота
				// The callback fires on small sensor changes too, so the display rotation is
				// compared with the last saved one.
				if (windowManager.getDefaultDisplay().getRotation() != currentRotation) { //если поворот изменился
					currentRotation = windowManager.getDefaultDisplay().getRotation(); //сохраняем новую ориентацию
					if (mButtonView != null) {
						WindowManager.LayoutParams lp = (WindowManager.LayoutParams)mButtonView.getLayoutParams();
						String fbb_X = FLOATINGBARSBUTTON_X;
						String fbb_Y = FLOATINGBARSBUTTON_Y;
						// The position is looked up under the keys of whatever package is in front
						// now, the same keys the drag handler writes.
						ComponentName cn = null;
						if (am != null) {
							cn = am.getRunningTasks(1).get(0).topActivity;
						}
						if (cn != null) {
							fbb_X = cn.getPackageName() + FLOATINGBARSBUTTON_X;
							fbb_Y = cn.getPackageName() + FLOATINGBARSBUTTON_Y;
						}
						int x = sharedPreferences.getInt(fbb_X, -1);
						int y = sharedPreferences.getInt(fbb_Y, -1);
						if (displaySizePoint == null) windowManager.getDefaultDisplay().getSize(displaySizePoint);
						// With either saved coordinate missing (-1) the button is centred: a
						// 1080x1920 display and a 120x120 button give (480, 900).
						if (x == -1 || (y == -1 && displaySizePoint != null)) {
							x = (displaySizePoint.x - mButtonView.getWidth()) / 2;
							y = (displaySizePoint.y - mButtonView.getHeight()) / 2;
						}
						// The button uses LEFT|TOP gravity, so x and y are offsets of its top-left
						// corner.
						lp.x = x;
						lp.y = y;
						windowManager.updateViewLayout(mButtonView, lp);
					}
				}
			}
		};
        super.onCreate();
    }

	private void createUpdater() {
		// Only one watcher runs at a time; the old one is told to stop before its replacement
		// starts.
		if (mTestThread != null) mTestThread.safeStop();
		mTestThread = new TestThread();
		mTestThread.start();
	}

	private class TestThread extends Thread {

		/**
		 * Cleared by safeStop; the loop exits at its next check.
		 */
		private boolean running = true;
		private boolean pause = false;
		/**
		 * Poll interval in milliseconds.
		 */
		private int TIME_PAUSE_UPDATE = 1000;

		private TestThread() {
			setName("Test_thread");

			// The list belongs to the service, so only the first thread fills it and later threads
			// reuse it.
			if (listLaunchers == null || listLaunchers.size() == 0) { //получение другого возможного домашнего лаунчера
				PackageManager pm;
				Intent intent;
				List<ResolveInfo> resInfo;
                pm = FloatingBarsService.this.getPackageManager();
				intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
                // Each activity that resolves the HOME intent contributes its package name.
                resInfo = pm.queryIntentActivities(intent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo ri : resInfo) {
                        listLaunchers.add(ri.activityInfo.packageName);
                    }
                }
			}
		}

		public void pause(boolean pause) {
			this.pause = pause;
			// Resuming interrupts the sleep so the next check runs at once instead of after the
			// rest of the interval.
			if (!pause) interrupt();
		}

		public void safeStop() {
			this.running = false;
			// The interrupt cuts the current sleep short, so the thread ends without waiting out
			// the interval.
			this.interrupt();
		}

		private boolean isLauncher(String packageName) { //если пакет лаунчер
			boolean isLauncher = false;

			if (listLaunchers != null && listLaunchers.size() > 0) {
				for (String lPackageName : listLaunchers) {
					if (lPackageName.equals(packageName)) {
						isLauncher = true;
						break;
					}
				}
			}

			return isLauncher;
		}

		private boolean isAndroid(String packageName) { //если пакет принадлежит системе android
			boolean isAndroid = false;
			
			// A plain substring test, so any package whose name contains "com.android" anywhere
			// counts.
			if (packageName.contains("com.android")) isAndroid = true;
			
			return isAndroid;
		}

		public void run() {
			while (running) {
				if (!pause) {
					ComponentName cn = null;
						if (am != null) {
							// getRunningTasks(1) returns the foreground task first; its top
							// activity names the package the user is in.
							cn = am.getRunningTasks(1).get(0).topActivity;
						}
					if (cn != null) {
						String packageName = cn.getPackageName().toLowerCase();
						if (packageName != null) {
							// Closing touches views, so it is posted to the main handler instead
							// of run on this thread.
							if (isLauncher(packageName) || isAndroid(packageName)) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										closeWindow();
									}
								});
							}
						}
					}
				}
				try {
					sleep(TIME_PAUSE_UPDATE);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

    /**
     * Bars are removed before the button; each removal happens only while the view is attached
     * to a window, so views not yet added are cleared without a removeView call.
     */
    public void closeWindow() {
        // A pending delayed open is cancelled first, so it cannot re-add windows after this close.
        mHandler.removeCallbacks(runOpenWindow);
		// The watcher stops even when no windows exist yet, for example during the opening delay.
		if (mTestThread != null) mTestThread.safeStop();
		if (mButtonView != null) {
			try {
                View vLBar = mLeftBarView;
                if (vLBar != null) {
                    if (vLBar.getParent() != null) windowManager.removeView(vLBar);
                    mLeftBarView = null;
                }
                View vRBar = mRightBarView;
                if (vRBar != null) {
                    if (vRBar.getParent() != null) windowManager.removeView(vRBar);
                    mRightBarView = null;
                }
                if (mButtonView.getParent() != null) windowManager.removeView(mButtonView);
                // Nulling the button marks the windows as gone for isBarsOnScreen and for the
                // toggle logic in onStartCommand.
                mButtonView = null;
                if (orientationEventListener != null) orientationEventListener.disable();
				mTestThread.safeStop();
				stopSelf();
			} catch (Exception e) {
				// A failure is logged and skips the remaining steps, stopSelf included.
				Logger.instance().e(e);
			}
		}
	}

	private void openWindow() {
		// Preferences named after the application's package in mode 0 (private), created once and
		// kept in static fields.
		if (sharedPreferences == null) sharedPreferences = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName(), 0);
		if (editor == null && sharedPreferences != null) editor = sharedPreferences.edit();
		if (displaySizePoint == null) windowManager.getDefaultDisplay().getSize(displaySizePoint);
		// The bars need their libraries set up, as BaseMainActivity does; no activity may be alive.
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		new DefCustom().definit(getApplicationContext(), metrics);
		new wj.app.taskbarsecondary.DefCustom().definit(getApplicationContext(), metrics);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Each bar is added hidden (GONE); showBars makes it visible.
        if ((mLeftBarView = inflater.inflate(R.layout.floating_bars_leftbar, null)) != null) {
            synchronized (mLeftBarView) {
                final View vLBar = mLeftBarView;
                vLBar.setVisibility(View.GONE);
                LayoutParams lpLBar = (LayoutParams) vLBar.getLayoutParams();
                vLBar.setBackgroundResource(android.R.color.transparent);
                ViewGroup vgTaskBar = (ViewGroup) vLBar.findViewById(R.id.task_bar_container);
                TaskBar.insert(vgTaskBar);
                // TYPE_PHONE puts the bar over other apps; NOT_FOCUSABLE leaves key input to the
                // app below and NOT_TOUCH_MODAL passes touches outside the bar to the windows
                // behind.
                lpLBar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.OPAQUE);
                lpLBar.windowAnimations = android.R.style.Animation_Dialog;
                // Pinned to the left edge; the right bar mirrors it with RIGHT.
                lpLBar.gravity = Gravity.LEFT;
                windowManager.addView(vLBar, lpLBar);
            }
        }
        if ((mRightBarView = inflater.inflate(R.layout.floating_bars_rightbar, null)) != null) {
            synchronized (mRightBarView) {
                final View vRBar = mRightBarView;
                vRBar.setVisibility(View.GONE);
                LayoutParams lpRBar = (LayoutParams) vRBar.getLayoutParams();
                vRBar.setBackgroundResource(android.R.color.transparent);
                ViewGroup vgTaskBarSecondary = (ViewGroup) vRBar.findViewById(R.id.task_bar_secondary_container);
                TaskBarSecondary.insert(vgTaskBarSecondary);
                lpRBar = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.OPAQUE);
                lpRBar.windowAnimations = android.R.style.Animation_Dialog;
                lpRBar.gravity = Gravity.RIGHT;
                windowManager.addView(vRBar, lpRBar);
            }
        }
		if ((mButtonView = inflater.inflate(R.layout.floating_bars_button, null)) != null) {
			synchronized (mButtonView) {
				final View vButton = mButtonView;
				vButton.setVisibility(View.GONE);
				// Orientation tracking is switched on here, while the button is still hidden.
				initViews(vButton);
				LayoutParams lp = (LayoutParams) vButton.getLayoutParams();
				vButton.setBackgroundResource(android.R.color.transparent);
                // TRANSLUCENT, unlike the bars' OPAQUE, lets the button's transparent background
                // show what is behind it.
                lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.TYPE_PHONE, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
				lp.windowAnimations = android.R.style.Animation_Dialog;
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                ComponentName cn = null;
                String fbb_X = FLOATINGBARSBUTTON_X;
                String fbb_Y = FLOATINGBARSBUTTON_Y;
                if (am != null) {
                    cn = am.getRunningTasks(1).get(0).topActivity;
                }
                if (cn != null) {
                    fbb_X = cn.getPackageName() + FLOATINGBARSBUTTON_X;
                    fbb_Y = cn.getPackageName() + FLOATINGBARSBUTTON_Y;
                }
                int x = sharedPreferences.getInt(fbb_X, -1);
                int y = sharedPreferences.getInt(fbb_Y, -1);
                // A missing saved position centres the button the same way the orientation handler
                // does.
                if (x == -1 || (y == -1 && displaySizePoint != null)) {
					x = (displaySizePoint.x - vButton.getWidth()) / 2;
					y = (displaySizePoint.y - vButton.getHeight()) / 2;
			    }
				lp.x = x;
				lp.y = y;
				vButton.setOnClickListener(onClickListener);
				// A long click enters drag mode: the bigger image is shown, the window moves up by
				// its own height, and the touch listener replaces the click listener until
				// ACTION_UP puts it back.
				vButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						boolean result;
                        View btnBar = vButton;
                        if (btnBar != null) {
							LayoutParams lp = (LayoutParams) btnBar.getLayoutParams();
							((ImageView)btnBar.findViewById(R.id.btn_floating_button)).setImageResource(R.drawable.btn_float_big);
							lp.y -= btnBar.getHeight();
							windowManager.updateViewLayout(v, lp);
                            btnBar.setOnClickListener(null);
                            btnBar.setOnTouchListener(onWindowTouchListener);
							// false reports the long click as not consumed.
							result = false;
						} else {
							result = true;
						}
						return result;
					}
				});
                // Posted before addView; after 100 ms the button fades in from alpha 0 over 200 ms
                // and showBars reveals the bars.
                vButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
						View btnBar = vButton;
						if (btnBar != null) {
							vButton.setAlpha(0);
							vButton.setVisibility(View.VISIBLE);
							// Clearing the listener keeps one left on this view's animator by an
							// earlier animation from firing at the end of this fade.
							vButton.animate().alpha(1f).setDuration(200).setListener(null);
						}
						showBars();
                    }
                }, 100);
                // The window is added last, once its listeners and position are set.
                windowManager.addView(vButton, lp);
            }
        }
	}

    /**
     * Toggles the bars by the left bar's visibility; each show restarts the auto-hide timer, so
     * they disappear 5000 ms after the last click that showed them.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mLeftBarView != null) {
                if (mLeftBarView.getVisibility() == View.VISIBLE) {
					hideBars();
                } else {
					showBars();
                    mHandler.removeCallbacks(runHideBars);
                    mHandler.postDelayed(runHideBars, delayHideBars);
                }
            }
        }
    };

	/**
	 * Drag handler, attached only between a long click and the next ACTION_UP.
	 */
	View.OnTouchListener onWindowTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result;
			if (mButtonView != null) {
				int action = event.getAction();
				LayoutParams lp = (LayoutParams) v.getLayoutParams();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Stores where the finger is relative to the window origin: down at (500, 800)
					// on a window at (400, 700) gives (100, 100).
					mXdiff = event.getRawX() - lp.x;
					mYdiff = event.getRawY() - lp.y;
					break;
				case MotionEvent.ACTION_UP:
					((ImageView)mButtonView.findViewById(R.id.btn_floating_button)).setImageResource(R.drawable.btn_floating_bars);
					if (editor != null) {
						// Saved under the foreground package's keys, which openWindow and the
						// rotation handler read back.
						ComponentName cn = null;
						String fbb_X = FLOATINGBARSBUTTON_X;
						String fbb_Y = FLOATINGBARSBUTTON_Y;
						if (am != null) {
							cn = am.getRunningTasks(1).get(0).topActivity;
						}
						if (cn != null) {
							fbb_X = cn.getPackageName() + FLOATINGBARSBUTTON_X;
							fbb_Y = cn.getPackageName() + FLOATINGBARSBUTTON_Y;
						}
						editor.remove(fbb_X);
						editor.remove(fbb_Y);
						editor.commit();
						editor.putInt(fbb_X, lp.x);
						editor.putInt(fbb_Y, lp.y);
						editor.commit();
					}
					// Drag mode ends: the touch listener is dropped and clicks toggle the bars
					// again.
					mButtonView.setOnTouchListener(null);
					mButtonView.setOnClickListener(onClickListener);
					break;
				case MotionEvent.ACTION_MOVE:
					// Continuing the example, a move to (600, 900) gives (500, 800); with a
					// 100x100 button the window goes to (450, 670), half a width left of and 1.3
					// heights above that point.
					synchronized (FloatingBarsService.this) {
						float x = event.getRawX() - mXdiff;
						float y = event.getRawY() - mYdiff;
						lp.x = (int) x - mButtonView.getWidth() / 2;
						lp.y = (int) y - (int) (mButtonView.getHeight() * 1.3);
						windowManager.updateViewLayout(v, lp);
					}
					break;
				default:
					break;
				}
				// false lets the view's own touch handling run after this listener.
				result = false;
			} else {
				// Once the button is gone the event is reported as consumed here.
				result = true;
			}
			return result;
		}
	};

	private void initViews(View vButton) {
    	// определение ориентации
		if (orientationEventListener != null) {
			// Enabled only when the device can report orientation; otherwise rotation is not
			// tracked.
			if (orientationEventListener.canDetectOrientation()) {
				orientationEventListener.enable();
			}
		}
	}

    /**
     * Runs openWindow on the main handler after delayOpenWindow; onStartCommand and closeWindow
     * cancel it through this reference.
     */
    private Runnable runOpenWindow = new Runnable() {
        @Override
        public void run() {
            openWindow();
        }
    };

    private Runnable runHideBars = new Runnable() {
        @Override
        public void run() {
            hideBars();
        }
    };

	/**
	 * Fades each bar to alpha 0 over 200 ms and sets it GONE when the fade ends.
	 */
	private void hideBars() {
		if (mLeftBarView != null) {
			mLeftBarView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// Re-checked because closeWindow may have cleared the field before the
						// fade ended.
						if (mLeftBarView != null) {
							mLeftBarView.setVisibility(View.GONE);
						}
					}
				});
		}
		if (mRightBarView != null) {
			mRightBarView.animate().alpha(0f).setDuration(200).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (mRightBarView != null) {
							mRightBarView.setVisibility(View.GONE);
						}
					}
				});
		}
	}

	/**
	 * Starts from alpha 0 so the fade-in shows even after hideBars left the bar transparent.
	 */
	private void showBars() {
		if (mLeftBarView != null) {
			mLeftBarView.setAlpha(0);
			mLeftBarView.setVisibility(View.VISIBLE);
			// Clearing the listener stops the GONE callback set by hideBars from hiding the bar
			// again when this fade-in ends.
			mLeftBarView.animate().alpha(1f).setDuration(200).setListener(null);
		}
		if (mRightBarView != null) {
			mRightBarView.setAlpha(0);
			mRightBarView.setVisibility(View.VISIBLE);
			mRightBarView.animate().alpha(1f).setDuration(200).setListener(null);
		}
    }

	/**
	 * True from the moment openWindow inflates the button until closeWindow clears it, whether or
	 * not the button has faded in yet.
	 */
	public static boolean isBarsOnScreen() {
		return mButtonView != null;
	}

	/**
	 * Closes only when the button exists; the View argument is not used.
	 */
	public void close_bars(View view) {
		if (mButtonView != null) {
			closeWindow();
		}
	}
}
