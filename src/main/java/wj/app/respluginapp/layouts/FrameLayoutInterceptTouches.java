/*
 * Detects a long press inside onInterceptTouchEvent instead of leaving it to the children. A down
 * event stores the raw start point and posts mLongClickRunner after the system long-press timeout.
 * A move beyond the scaled touch slop removes the runner, and so does an up or cancel. If the
 * runner fires, it sets longClickPerformed and calls performLongClick, and while that flag is set
 * the method returns true, taking the rest of the gesture from the children.
 */
package wj.app.respluginapp.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * {@link FrameLayout} that detects a long press itself and, once it has fired,
 * intercepts the rest of the gesture so children do not receive it.
 */
public class FrameLayoutInterceptTouches extends FrameLayout {
	boolean	longClickPerformed	= false;

	public FrameLayoutInterceptTouches(Context context) {
		super(context);
		setSlop();
	}

	public FrameLayoutInterceptTouches(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSlop();
	}

	public FrameLayoutInterceptTouches(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSlop();
	}

	/**
	 * Field initializers run before the constructor bodies call setSlop, so this 20 is always
	 * replaced by the scaled slop.
	 */
	private int	mTouchSlop	= 20;
	private float	startY	= 0f;
	private float	startX	= 0f;

	private void setSlop() {
		// Use the device's scaled touch slop instead of a fixed value.
		ViewConfiguration vc = ViewConfiguration.get(getContext());
		mTouchSlop = vc.getScaledTouchSlop();
	}

	Runnable	mLongClickRunner	= new Runnable() {
										@Override
										public void run() {
											longClickPerformed = true;
											performLongClick();
										}
									};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean handled = false;
		boolean ret = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			longClickPerformed = false;
			startX = ev.getRawX();
			startY = ev.getRawY();
			// Drops any runner still queued from an earlier gesture, so only one is pending at a
			// time.
			removeCallbacks(mLongClickRunner);
			postDelayed(mLongClickRunner, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			// Either axis alone can cancel: with a slop of 16, a move 20 px right and 0 px down
			// exceeds it.
			float xDiff = Math.abs(startX - ev.getRawX());
			float yDiff = Math.abs(startY - ev.getRawY());
			if (xDiff > mTouchSlop || yDiff > mTouchSlop) {
				removeCallbacks(mLongClickRunner);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			startX = 0f;
			startY = 0f;
			removeCallbacks(mLongClickRunner);
			if (longClickPerformed) {
				longClickPerformed = false;
				// The flag is cleared for the next gesture, but ret keeps this final up or cancel
				// intercepted.
				ret = true;
			}
			break;
		default:
			break;
		}
		if (longClickPerformed || ret) {
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}
}
