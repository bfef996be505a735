/*
 * Unchecked exception thrown by Size.get and Sizer.get when a name or screen description has no
 * stored size.
 */
package wj.app.taskbar.commondroid;

@SuppressWarnings("serial")
public class NoSuchSizeException extends RuntimeException {

}
