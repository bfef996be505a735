/*
 * Adds a synchronized flag to a state button: each nextState call advances the state, clears the
 * flag and notifies the registered listener, while synchronizeState adopts a given state and sets
 * the flag again.
 */
package wj.app.taskbarsecondary.commondroid;

public class SynchronizedStateButton extends StateButton {
	public interface OnStateChangeListener{
		 
        public void onStateChange();
    }
	
	private boolean isSynchronized = true;
	private OnStateChangeListener mStateListener;

	/**
	 * constructor builds Image Button by the list of drawable ID
	 * 
	 * @param drawables
	 */
	public SynchronizedStateButton(int... drawables) {
		super(drawables);
	}

	public void setSynchronized(boolean sync){
		isSynchronized = sync;
	}
	
	public boolean isSynchronized(){
		return isSynchronized;	
	}
	
	@Override
	public void nextState() {
		super.nextState();
		setSynchronized(false);
		mStateListener.onStateChange();
	}
	
	/**
	 * Calls setState only when the state differs, but marks the button synchronized in either
	 * case.
	 */
	public void synchronizeState(int state){
		if(getState()!=state)
			setState(state);
		setSynchronized(true);
	}
	
    public void setOnStateChangeListener(OnStateChangeListener listener) {
    	mStateListener = listener;
    }
}
