/*
 * Unchecked exception type with no message or state of its own, distinguished only by its type.
 */
package wj.app.taskbar.commondroid;

@SuppressWarnings("serial")
public class NoInitWasPerformed extends RuntimeException {

}
