// Stand-in for org.lucasr.smoothie.ItemManager (Smoothie list loader library): loads the items an
// AsyncListView / AsyncGridView shows. For each item view the adapter hands out, every part is taken from
// memory at once when the loader has it there, else loaded on a worker thread and shown on the UI thread,
// unless the view was meanwhile bound to another item. With preloading on, the next items are loaded too
// (results dropped: the loader's own cache keeps them).
package org.lucasr.smoothie;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Unlike the library's ItemManager, which holds off loading while the list is flinging, this one
 * starts loading each view as soon as the adapter hands it out, whatever the scroll state.
 */
public final class ItemManager {

	private final ItemLoader<Object, Object> loader;
	private final boolean preloadItemsEnabled;
	private final int preloadItemsCount;
	private final ThreadPoolExecutor executor;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Current request of each item view; UI thread only. */
	private final Map<View, Request> requests = new WeakHashMap<View, Request>();
	/** Params already preloaded; UI thread only. */
	private final Set<Object> preloaded = new HashSet<Object>();

	@SuppressWarnings("unchecked")
	private ItemManager(Builder builder) {
		loader = (ItemLoader<Object, Object>) builder.loader;
		preloadItemsEnabled = builder.preloadItemsEnabled;
		preloadItemsCount = builder.preloadItemsCount;
		executor = new ThreadPoolExecutor(builder.threadPoolSize, builder.threadPoolSize, 10, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					@Override
					public Thread newThread(Runnable runnable) {
						Thread thread = new Thread(runnable, "smoothie-loader");
						thread.setDaemon(true);
						return thread;
					}
				});
		executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * Called on the UI thread when the adapter has given itemView for position.
	 */
	void loadItem(View itemView, Adapter adapter, int position) {
		Request previous = requests.get(itemView);
		if (previous != null) {
			previous.cancelled = true;
		}
		Object params = loader.getItemParams(adapter, position);
		Request request = new Request(params);
		requests.put(itemView, request);

		int parts = loader.getItemPartCount(adapter, position);
		for (int part = 0; part < parts; part++) {
			Object result = loader.loadItemPartFromMemory(params, part);
			if (result != null) {
				loader.displayItemPart(itemView, result, part, true);
			} else {
				executor.submit(new LoadTask(itemView, request, part)); // a failed load ends that part only
			}
		}

		if (preloadItemsEnabled) {
			preload(adapter, position);
		}
	}

	private void preload(Adapter adapter, int position) {
		int last = Math.min(adapter.getCount() - 1, position + preloadItemsCount);
		for (int next = position + 1; next <= last; next++) {
			final Object params = loader.getItemParams(adapter, next);
			if (!preloaded.add(params)) {
				continue;
			}
			int parts = loader.getItemPartCount(adapter, next);
			for (int part = 0; part < parts; part++) {
				if (loader.loadItemPartFromMemory(params, part) == null) {
					final int itemPart = part;
					executor.submit(new Runnable() {
						@Override
						public void run() {
							loader.loadItemPart(params, itemPart);
						}
					});
				}
			}
		}
	}

	private static final class Request {
		final Object params;
		volatile boolean cancelled = false;

		Request(Object params) {
			this.params = params;
		}
	}

	private final class LoadTask implements Runnable {
		private final View itemView;
		private final Request request;
		private final int part;

		LoadTask(View itemView, Request request, int part) {
			this.itemView = itemView;
			this.request = request;
			this.part = part;
		}

		@Override
		public void run() {
			if (request.cancelled) {
				return;
			}
			final Object result = loader.loadItemPart(request.params, part);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!request.cancelled && requests.get(itemView) == request) {
						loader.displayItemPart(itemView, result, part, false);
					}
				}
			});
		}
	}

	public static final class Builder {
		private final ItemLoader<?, ?> loader;
		private boolean preloadItemsEnabled = false;
		private int preloadItemsCount = 0;
		private int threadPoolSize = 2;

		public Builder(ItemLoader<?, ?> loader) {
			this.loader = loader;
		}

		public Builder setPreloadItemsEnabled(boolean enabled) {
			preloadItemsEnabled = enabled;
			return this;
		}

		public Builder setPreloadItemsCount(int count) {
			preloadItemsCount = count;
			return this;
		}

		public Builder setThreadPoolSize(int size) {
			threadPoolSize = size;
			return this;
		}

		public ItemManager build() {
			return new ItemManager(this);
		}
	}
}
