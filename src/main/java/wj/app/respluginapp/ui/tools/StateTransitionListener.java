package wj.app.respluginapp.ui.tools;

import wj.app.respluginapp.nulec.State;

/**
 * The interface Status listener is needed for dealing with SateStackTransition changing
 *
 */
public interface StateTransitionListener {
    /**
     * Receives the state that became the top of the stack after a rollback.
     */
    void onStateTransition(State currentState);
}
