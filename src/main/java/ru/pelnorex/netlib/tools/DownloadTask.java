package ru.pelnorex.netlib.tools;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import ru.pelnorex.netlib.HttpsConnection;

import wj.app.lib.logger.Logger;

/**
 * Downloads one URL to a file on a background thread, resuming where an earlier attempt stopped:
 * the data goes to "<file>.tmp", the validator (ETag, else Last-Modified) to "<file>.zdl", and a
 * retry sends "Range: bytes=<tmp length>-" with "If-Range". The file gets its name only when
 * complete. The listener is called on the download thread.
 */
public class DownloadTask {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final long PROGRESS_PERIOD = 500;

	private final DownloadTaskListener listener;
	private volatile boolean cancelled;

	public DownloadTask() {
		this(null);
	}

	public DownloadTask(DownloadTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * params: the URL, then the path of the file to write. As AsyncTask.execute orders it, the
	 * download starts after the AsyncTasks queued before it (CheckVersionService clears the updates
	 * folder in one), then runs on a pool of its own.
	 */
	public void execute(final String... params) {
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				EXECUTOR.execute(new Runnable() {
					@Override
					public void run() {
						download(params[0], params[1]);
					}
				});
			}
		});
	}

	/**
	 * Stops after the current block; the partial file and the validator are kept for a resume.
	 */
	public void cancel() {
		cancelled = true;
	}

	private void download(String url, String path) {
		File file = new File(path);
		File tmp = new File(path + ".tmp");
		File zdl = new File(path + ".zdl");
		DownloadTaskState state = new DownloadTaskState(url, file.getName());
		String ifRange = "";
		HttpURLConnection c = null;
		try {
			long done = 0;
			if (zdl.exists() && tmp.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(zdl));
				ifRange = new JSONObject(reader.readLine()).getString("If-Range");
				reader.close();
				done = tmp.length();
			}

			c = (HttpURLConnection) new URL(url).openConnection();
			if (done > 0)
				c.setRequestProperty("Range", "bytes=" + done + "-");
			c.setRequestProperty("If-Range", ifRange);
			c.setRequestProperty("User-Agent", HttpsConnection.getUserAgent());
			c.connect();
			ifRange = c.getHeaderField("ETag");
			if (ifRange == null || ifRange.equals(""))
				ifRange = c.getHeaderField("Last-Modified");
			if (c.getResponseCode() / 100 != 2)
				throw new IOException("HTTP " + c.getResponseCode() + " for " + url);
			// Anything but 206 is the whole file again, written from the start.
			if (c.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				done = 0;
			state.current = done;
			state.total = c.getContentLength() >= 0 ? done + c.getContentLength() : -1;

			tmp.getParentFile().mkdirs();
			RandomAccessFile out = new RandomAccessFile(tmp, "rw");
			out.setLength(done);
			out.seek(done);
			InputStream in = c.getInputStream();
			byte[] buffer = new byte[8192];
			long reported = System.currentTimeMillis();
			int count;
			try {
				while ((count = in.read(buffer)) != -1) {
					if (cancelled) {
						saveStatus(zdl, ifRange);
						if (listener != null)
							listener.onDownloadTaskCancel(state);
						return;
					}
					out.write(buffer, 0, count);
					state.current += count;
					if (listener != null && System.currentTimeMillis() - reported > PROGRESS_PERIOD) {
						reported = System.currentTimeMillis();
						listener.onProgressUpdate(state);
					}
				}
			} finally {
				out.close();
				in.close();
			}

			if (!tmp.renameTo(file))
				throw new IOException("Can't rename " + tmp + " to " + file);
			zdl.delete();
			state.total = state.current;
			state.code = DownloadTaskState.COMPLETE;
			Logger.instance().d("Downloaded " + url + " to " + path);
			if (listener != null)
				listener.onDownloadTaskComplete(state);
		} catch (Exception e) {
			Logger.instance().e("Download " + url + ": " + e);
			saveStatus(zdl, ifRange);
			if (listener != null)
				listener.onDownloadTaskError(state);
		} finally {
			if (c != null)
				c.disconnect();
		}
	}

	/**
	 * Writes the one-line status file read back on resume: {"If-Range":"<value>"} (empty when
	 * there is no validator).
	 */
	public static void saveStatus(File file, String ifRange) {
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(new JSONObject().put("If-Range", ifRange != null ? ifRange : "").toString() + "\n");
			writer.close();
		} catch (Exception e) {
			Logger.instance().e("Can't save download status " + file + ": " + e);
		}
	}

	public interface DownloadTaskListener {
		void onDownloadTaskComplete(DownloadTaskState result);

		void onDownloadTaskCancel(DownloadTaskState result);

		void onDownloadTaskError(DownloadTaskState result);

		void onProgressUpdate(DownloadTaskState result);
	}

	/**
	 * Progress of one download. getCode() is COMPLETE (0) only once the file is in place, else
	 * UNFINISHED (1): running, cancelled or failed. getTotal() is -1 while the size is unknown.
	 */
	public static class DownloadTaskState {
		public static final int COMPLETE = 0;
		public static final int UNFINISHED = 1;

		private final String url;
		private final String nameFile;
		private long total;
		private long current;
		private int code = UNFINISHED;

		DownloadTaskState(String url, String nameFile) {
			this.url = url;
			this.nameFile = nameFile;
		}

		public String getUrl() {
			return url;
		}

		public String getNameFile() {
			return nameFile;
		}

		public long getTotal() {
			return total;
		}

		public long getCurrent() {
			return current;
		}

		public int getCode() {
			return code;
		}
	}
}
