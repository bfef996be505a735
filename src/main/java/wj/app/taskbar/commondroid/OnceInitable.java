/*
 * Runs a subclass's init() at most once through initialize(), until reset() clears the flag. The
 * flag and instance reference are static, so every subclass shares them.
 */
package wj.app.taskbar.commondroid;

public abstract class OnceInitable {

	private static boolean initPerformed = false;
	private static OnceInitable self;
	
	protected OnceInitable(){
		self = this;
	}
	
	public void initialize() {
		if (!initPerformed){
			initPerformed = true;
			init();
		}
	}

	public boolean isInitPerformed() {
		return initPerformed;
	}

	protected abstract void init();

	protected void reset() {
		initPerformed = false;
	}

}
