/*
 * Callbacks reporting download progress, each saved file, completion and errors.
 */
package wj.app.respluginapp.sync;

public interface TaskProgressListener
{
	public void onProgressUpdate(int percentage);
	public void onFileDownloaded(int remaining, String path);
	public void onDownloadComplete(int remaining);
	public void onDownloadError(int remaining);
}
