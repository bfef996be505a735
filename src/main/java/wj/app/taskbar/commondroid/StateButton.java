/*
 * StateIndicator that can be clicked and advances through its drawable states when a touch is
 * released, wrapping back to state 0. Images for the disabled and processing states sit in
 * drawablelist under negative keys, and nextState ignores any negative state. After
 * setWaitTranspond, touches no longer advance the state; it moves only when transpondReceived is
 * called.
 */
package wj.app.taskbar.commondroid;

import android.view.MotionEvent;
import android.view.View;

public class StateButton extends StateIndicator implements
		TranspondNotifier {

	private static final int DISABLED=-1;
	private static final int PROCESSING=-2;
	private static final int UNCHECKED=0;
	private static final int CHECKED=1;
	
	private boolean processing=false;
	private boolean waitTranspond = false;


	public StateButton(int... drawable) {
		super(drawable);
		setClickable(true);
	}

	public void setDisablable(int drawable){
		drawablelist.put(DISABLED, drawable);
	}
	public void setProcessable(int drawable){
		drawablelist.put(PROCESSING, drawable);
	}
	/**
	 * A view holds one touch listener, so this and setPressable replace each other; returning
	 * false leaves the event to the view.
	 */
	public void setClickable(){
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (!waitTranspond){
						nextState();
					}
				}
				return false;
			}
		});
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		setClickable(enabled);
	}
	/**
	 * On release, the current or processing image first replaces the pressed one, then the state
	 * advances and the new image is shown.
	 */
	public void setPressable(final int drawable){
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					setImageResource(drawable);
				else if (event.getAction() == MotionEvent.ACTION_UP){
					processing(processing);//PRESSED change current state image
					if (!waitTranspond){
						nextState();
					}
					processing(processing);//Show image of the resulting state
				}
				return false;
			}
		});
	}
	public TranspondNotifier setWaitTranspond(){
		waitTranspond=true;
		return this;
	}
	@Override
	public void transpondReceived() {
		nextState();
	}
	
	//STATES ---------------------------------------------------------
	public void processing(boolean set){
		processing = set;
		if (processing)
			setImageResource(drawablelist.get(PROCESSING));
		else
			setCurrentImage();
	}
	public void disable(){
		currentstate=DISABLED;
		setCurrentImage();
	}
	/**
	 * With two drawables the state goes 0, 1, 0. maxstatecount counts only the constructor
	 * drawables, not the extras under negative keys.
	 */
	private void nextState(){
		if (currentstate>=0){
			currentstate=++currentstate%maxstatecount;
			setCurrentImage();
		}
	}
	public boolean isChecked(){
		return currentstate==CHECKED;
	}
	public void setChecked(boolean checked){
		currentstate = checked ? CHECKED : UNCHECKED;
		setCurrentImage();
	}
	
}
