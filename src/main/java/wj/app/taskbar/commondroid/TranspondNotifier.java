/*
 * Callback through which a StateButton waiting for a response advances its state.
 */
package wj.app.taskbar.commondroid;

public interface TranspondNotifier {
	public void transpondReceived();
}
