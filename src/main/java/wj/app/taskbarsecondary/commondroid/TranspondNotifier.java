package wj.app.taskbarsecondary.commondroid;

public interface TranspondNotifier {
	
	/**
	 * Notify - Broadcast received. 
	 */
	public void transpondReceived();
}
