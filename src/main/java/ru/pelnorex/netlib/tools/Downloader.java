package ru.pelnorex.netlib.tools;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedList;

/**
 * Downloads queued files one after another and broadcasts DOWNLOADS_COMPLETED each time the queue
 * runs empty.
 */
public class Downloader implements DownloadTask.DownloadTaskListener {
	public static final String DOWNLOADS_COMPLETED = "wj.app.main.DOWNLOADS_COMPLETED";

	private static Downloader instance;

	private final Context context;
	private final LinkedList<String[]> queue = new LinkedList<String[]>();
	private boolean running;

	private Downloader(Context context) {
		this.context = context;
	}

	public static synchronized Downloader instance(Context context) {
		if (instance == null)
			instance = new Downloader(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		return instance;
	}

	public static Downloader instance() {
		return instance;
	}

	public synchronized void enqueue(String url, String destPath) {
		queue.add(new String[] {url, destPath});
		if (!running)
			next();
	}

	private synchronized void next() {
		String[] item = queue.poll();
		running = item != null;
		if (running)
			new DownloadTask(this).execute(item[0], item[1]);
		else
			context.sendBroadcast(new Intent(DOWNLOADS_COMPLETED));
	}

	@Override
	public void onDownloadTaskComplete(DownloadTask.DownloadTaskState result) {
		next();
	}

	@Override
	public void onDownloadTaskCancel(DownloadTask.DownloadTaskState result) {
		next();
	}

	@Override
	public void onDownloadTaskError(DownloadTask.DownloadTaskState result) {
		next();
	}

	@Override
	public void onProgressUpdate(DownloadTask.DownloadTaskState result) {
	}
}
