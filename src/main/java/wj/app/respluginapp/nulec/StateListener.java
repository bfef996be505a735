/*
 * Single-method callback that receives a new State value.
 */
package wj.app.respluginapp.nulec;

public interface StateListener {
	void onStateChanged(State newState);
}
