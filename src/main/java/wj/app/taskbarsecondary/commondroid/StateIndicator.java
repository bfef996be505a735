package wj.app.taskbarsecondary.commondroid;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import wj.app.taskbarsecondary.Utils;

/**
 * ImageView for displaying images of states of some object. 
 * States are counted from zero. 
 * Constructor takes a list of drawables describing states.
 * Default state is always a 0-state.
 *
 */
public class StateIndicator extends ImageView {
    protected final static int INITSTATE = 0;

    protected LinkedHashMap<Integer, Integer> drawablelist = new LinkedHashMap<Integer, Integer>();
    protected int maxstatecount;
    protected int currentstate;
    private LinkedList<Integer> animation;
    private HashMap<String,Integer> stateslist; 
    private Handler handler;
    private Anim anim;

    /**
     * Constructor builds Image Button by the list of drawable
     * 
     * @param drawables
     */
    public StateIndicator(int... drawables) {
        super(InitCloseDispatcher.getContext());
        int index = 0;
        for (int drawable : drawables)
            drawablelist.put(index++, drawable);
            
        // maxstatecount is the number of drawables, so the highest valid state index is
        // maxstatecount - 1.
        maxstatecount = drawablelist.size();
        currentstate = INITSTATE;
        // Shows drawable 0 at once. With no drawables the map is empty and the image is left
        // unset.
        setCurrentImage();
        {
        	setClickable(false);
        	setBackgroundColor(0x00000000);
        	// Replaces any layout params with LinearLayout WRAP_CONTENT params and zero margins.
        	margins(0, 0, 0, 0);
        }
     }
    
	/**
     * Constructor builds Image Button by the list of drawable and state names
     * 
     * @param statenames
     * @param drawables
     */
    public StateIndicator(String[] statenames, int... drawables) {
    	// Builds the drawables first, so the count check below runs only after the view already
    	// exists.
    	this(drawables);
    	if(statenames.length != drawables.length)
    		throw new RuntimeException("Non equal count of states and drawables");
    	// Each name maps to its position, so statenames[i] selects drawables[i].
    	stateslist  = new HashMap<String,Integer>();
    	for(int i = 0; i < statenames.length; i++)
    		stateslist.put(statenames[i], i);
	}
    
    /**
     * Sets image to button according of current state
     */
    protected void setCurrentImage() {
        if (drawablelist != null) {
            // States with no drawable leave the current image unchanged.
            if (drawablelist.containsKey(currentstate))
                this.setImageResource(drawablelist.get(currentstate));
        }
    }

    /**
     * Sets state of indicator
     * 
     * @param state indicator's state number
     */
    public void setState(int state) {
        // The upper bound is inclusive, so state == maxstatecount is accepted. No drawable has
        // that key, so currentstate changes but the image stays as it was.
        if (state <= maxstatecount) {
            if (state >= 0) {
                currentstate = state;
                setCurrentImage();
            } 
        }
    }
    
    /**
     * Sets state of indicator by name
     * 
     * @param name indicator's state name
     */
    public void setState(String name) {
    	if(stateslist == null)
    		throw new RuntimeException("No state names for this indicator");
    	// An unknown name gives null, which throws NullPointerException when it is unboxed to int.
    	setState(stateslist.get(name));
	}
    
    /**
     * Returns state ID of indicator
     * 
     * @return indicator's current state
     */
    public int getState() {
        return currentstate;
    }
    
    public void margins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
	}
    
	public static int generateViewId(){
		// Below API 17 the id comes from Utils; View.generateViewId exists only from API 17 on.
		return Build.VERSION.SDK_INT < 17 ? Utils.generateViewId() : View.generateViewId();
	}
    
	/**
	 * Must be called before startAnimate; the worker thread reads both animation and handler.
	 */
	public void animation(int ... drawables){
		animation = new LinkedList<>();
		for(int item : drawables)
			animation.add(item);
		// The Handler is bound to the looper of the calling thread, so image changes run on that
		// thread instead of on the Anim thread.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// arg2 == 0 shows animation frame arg1; any other value restores the image for the
				// current state.
				if(msg.arg2 == 0)
					setImageResource (animation.get(msg.arg1));
				else
					setCurrentImage();
			}
		};
	}
	
    /**
     * Background loop that posts one frame every 1500 ms until stop is set, then posts a final
     * message that restores the state image.
     */
    private class Anim extends Thread
	{
		boolean stop = false;
		public void run()
		{
			int item = 0;
			while(!stop)
			{ 
				Message m = new Message();
				m.arg2 = 0;
				// Wraps around the frames, for example with 3 frames the sequence is 0, 1, 2, 0,
				// ... An empty frame list throws ArithmeticException here.
				m.arg1 = item++ % animation.size();
				handler.sendMessage(m);
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
				}
			};
			Message m = new Message();
			m.arg2 = 1;
			handler.sendMessage(m);
		}
	}
	
	public void startAnimate()
	{
		anim = new Anim();
		anim.start();
	}
	
	public void stopAnimate()
	{
		// The loop stops only after its current sleep ends, so stopping can take up to 1500 ms.
		// Throws NullPointerException if startAnimate was never called.
		anim.stop = true;
	}
}
