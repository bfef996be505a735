/*
 * An image button that cycles through numbered states, drawing each state's image through the
 * StateIndicator base. A touch listener advances the state on release unless setWaitTranspond was
 * called; then only transpondReceived advances it. disable puts the button in a negative state
 * that nextState leaves alone until setChecked; processing only swaps the image, using the
 * drawables given to setDisablable and setProcessable.
 */
package wj.app.taskbarsecondary.commondroid;

import android.view.MotionEvent;
import android.view.View;

/*****
Кнопка с набором состояний: по отпусканию переходит
в следующее состояние, если не ждет ответа (setWaitTranspond).
Может показывать отдельные картинки для нажатия,
обработки и отключенного состояния.
*****/
public class StateButton extends StateIndicator
        implements TranspondNotifier {
    private static final int UNCHECKED = 0;
    private static final int CHECKED = 1;
    public static final int INACTIVE_STATE = UNCHECKED;
    public static final int ACTIVE_STATE = CHECKED;
    private static final int DISABLED = -1;
    private static final int PROCESSING = -2;

    private boolean processing = false;

    private boolean waitTranspond = false;

    public StateButton(int... drawables) {
        super(drawables);
        // Calls View's setClickable(boolean), not the listener-installing setClickable() below.
        setClickable(true);
    }

    public void setDisablable(int drawable) {
        drawablelist.put(DISABLED, drawable);
    }

    public void setProcessable(int drawable) {
        drawablelist.put(PROCESSING, drawable);
    }

    public void setClickable() {
        // setOnTouchListener replaces any earlier listener, so this and setPressable exclude each
        // other and the last one called wins. Returning false leaves the event to the view's other
        // handling, such as click listeners.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!waitTranspond) nextState();
                }
                return false;
            }
        });
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Changes only clickability through the View method; the state and image stay as they are.
        setClickable(enabled);
    }

    /*****
     @param drawable - картинка на время нажатия.
     ***/
    public void setPressable(int drawable) {
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setImageResource(drawable);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Re-applying the current flag redraws over the pressed image: the state
                    // image, or the processing image while processing is on; the second call does
                    // the same after the state changes.
                    processing(processing);
                    if (!waitTranspond) nextState();
                    processing(processing);
                }
                return false;
            }
        });
    }

    public TranspondNotifier setWaitTranspond() {
        waitTranspond = true;
        return this;
    }

    /*****
     @param p - показывать ли картинку обработки.
     ***/
	public void processing(boolean p) {
        processing = p;
        if(processing) {
            setImageResource(drawablelist.get(PROCESSING));
        } else {
            setCurrentImage();
        }
	}

	public void disable() {
        currentstate = DISABLED;
		setCurrentImage();
	}

    public void nextState() {
        // A disabled (-1) state stays put. With maxstatecount 2, state 0 becomes 1 and 1 becomes
        // 0.
        if(currentstate >= 0) {
            currentstate = ++currentstate % maxstatecount;
            setCurrentImage();
        }
    }

    public boolean isChecked() {
        return currentstate == CHECKED;
    }

    public void setChecked(boolean checked) {
        currentstate = checked ? CHECKED : UNCHECKED;
        setCurrentImage();
    }

    @Override
    public void transpondReceived() {
        nextState();
    }
}
