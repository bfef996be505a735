/*
 * Unchecked exception type with no fields or message, recognised by its type alone.
 */
package wj.app.taskbar.commondroid;

@SuppressWarnings("serial")
public class NoSuchDpi extends RuntimeException {

}
