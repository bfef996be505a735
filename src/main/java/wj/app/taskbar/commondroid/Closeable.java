/*
 * Callback with one method that InitCloseDispatcher.close() calls on each object registered
 * through add().
 */
package wj.app.taskbar.commondroid;

public interface Closeable {

	public abstract void close();
}
