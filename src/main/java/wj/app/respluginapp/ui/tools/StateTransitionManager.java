package wj.app.respluginapp.ui.tools;

import android.util.Log;

import java.util.Deque;
import java.util.LinkedList;

import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.pages.BaseWidgetFragment;

/**
 * The Status transition manager is needed for managing StateStack
 * 
 * Implemented as Singleton
 * 
 */
public class StateTransitionManager {

	private static StateTransitionManager instance;
	
	/**
	 * 
	 * Singleton getInstance method
	 * 
	 * @param listener the state transition listener
	 * @return the instance
	 */
	public synchronized static StateTransitionManager getInstance(StateTransitionListener listener) {
		if (instance == null) {
			// Only the first caller's listener is kept; later listeners passed here are ignored.
			instance = new StateTransitionManager(listener);
		}
		return instance;
	}

	private Deque<State> stateStack;

	private StateTransitionListener stateListener;

	private StateTransitionManager(StateTransitionListener listener) {
		this.stateListener = listener;
		stateStack = new LinkedList<State>();

	}
	/**
	 * Adds the state to Stack
	 * 
	 * @param generalState the general state
	 */
	public synchronized void addStateToStack(State generalState) {
		Log.d(BaseWidgetFragment.TAG, "addState");
		State state = stateStack.peekLast();		
		// Identity comparison against the top only: pushing the same state twice in a row is
		// skipped, but it can still appear again deeper in the stack.
		if (state != generalState) {
			stateStack.addLast(generalState);
		}
	}

	/**
	 * Rolls back one state in stack
	 */
	public synchronized void rollbackState() {
		Log.d(BaseWidgetFragment.TAG, "rollBack state == " + stateStack.peekLast()
				 + " listener == " + stateListener);
		// On an empty stack the poll and the next peek both return null, so nothing is notified.
		stateStack.pollLast();
		State handleState = stateStack.peekLast();
		// The listener is not told when the last state is removed, because the stack is then
		// empty.
		if (stateListener != null && handleState != null) {
			Log.d(BaseWidgetFragment.TAG, "stateChanged");
			stateListener.onStateTransition(handleState);
		}
	}
	/**
	 * Clear status stack.
	 */
	public synchronized void clearStateStack() {
		// Does not notify the listener.
		stateStack.clear();
	}
	
}
