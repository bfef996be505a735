/*
 * ImageView that shows one drawable resource per integer state, with optional string names for the
 * states, and can cycle through a separate frame list on a timer. Every state change goes through
 * setCurrentImage, which shows the drawable mapped to currentstate if there is one. Animation
 * needs animation() first to set the frames and the handler, then startAnimate(). A background
 * thread then posts frame indexes, followed by a stop message, and the handler applies them.
 */
package wj.app.taskbar.commondroid;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import wj.app.taskbar.Utils;

/**
 * Simple stateful indicator
 */
public class StateIndicator extends ImageView {

	// DECLARATION ------------------------------------------

	protected int maxstatecount;
	protected int currentstate;
	protected LinkedHashMap<Integer, Integer> drawablelist = new LinkedHashMap<Integer, Integer>();
	protected static final int INITSTATE=0;
	private HashMap<String, Integer> stateslist;
	private Handler handler;
	private LinkedList<Integer> animation;
	private Anim anim;


	/**
	 * The context comes from InitCloseDispatcher, so that must be initialized first; drawables get
	 * keys 0 to n-1 in argument order.
	 */
	public StateIndicator(int... drawables) {
		super(InitCloseDispatcher.getContext());

		int i=0;
		for (int id : drawables)
			drawablelist.put(i++, id);

		
		maxstatecount = drawablelist.size();
		currentstate=INITSTATE;
		setCurrentImage();
		
		setClickable(false);
		setBackgroundColor(0);//transparent
		
		margins(0, 0, 0, 0);

	}

	/**
	 * If the counts differ, this throws only after the view has already been built by the other
	 * constructor.
	 */
	public StateIndicator(String[] states, int... drawables) {
		this(drawables);
		if (states.length != drawables.length)
			throw new RuntimeException("Non equal count of states and drawables");
		stateslist=new HashMap<String, Integer>();
		for (int i=0; i<states.length; i++)
			stateslist.put(states[i], i);
	}

	protected void setCurrentImage() {
		if (drawablelist!=null && drawablelist.containsKey(currentstate))
			setImageResource(drawablelist.get(currentstate));
	}

	public void setState(int state){
		if (state>maxstatecount || state < 0)
			return;
		currentstate=state;
		setCurrentImage();
	}
	/**
	 * If drawables map was initialized with String names set one by name.
	 * @param name
	 */
	public void setState(String name){
		if (stateslist==null)
			throw new RuntimeException("No state names for this indicator");
		setState(stateslist.get(name));

	}
	public int getState(){
		return currentstate;
	}
	

	public void margins(int left, int top, int right, int bottom) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
	}

	/**
	 * Generates a value suitable for use in {@link #setId}. This value will not
	 * collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	public static int generateViewId() {
		return Build.VERSION.SDK_INT < 17 ? Utils.generateViewId() : View
				.generateViewId();
	}
	/**
	 * Posts frame index i modulo the frame count every 1500 ms; once stopped, it posts arg2=1 so
	 * the handler restores the state image.
	 */
	private class Anim extends Thread{
		boolean stop=false;
		public void run() {
			int i=0;
			while(!stop){
				Message msg=new Message();
				msg.arg2=0;
				msg.arg1=i++%animation.size();
				handler.sendMessage(msg);
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) { }
			}
			Message msg=new Message();
			msg.arg2=1;//stop
			handler.sendMessage(msg);
		}
	}
	/**
	 * Created in animation(), it runs handleMessage on the looper of the thread that made it, so
	 * image changes happen on that thread.
	 */
	private class MyHandler extends Handler{
	 	@Override
    	public void handleMessage(Message msg){
			if (msg.arg2==0)
				setImageResource(animation.get(msg.arg1));
			else 
				setCurrentImage();
    	}
	}
	public void animation(int... drawable){
		animation = new LinkedList<Integer>();
		for (int i : drawable)
			animation.add(i);
		
		handler = new MyHandler();
	}
	public void startAnimate() {
		anim = new Anim();
		anim.start();
		
	}
	/**
	 * Needs a prior startAnimate. The thread reads the flag only after its current sleep, up to
	 * 1500 ms later.
	 */
	public void stopAnimate() {
		anim.stop=true;
	}
}
