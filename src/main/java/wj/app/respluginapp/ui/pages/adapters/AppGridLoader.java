/*
 * Loads app icons for AppGridAdapter cells, keyed by package name. getItemParams takes the name
 * from the adapter's AppModel, and loadItemFromMemory checks only the memory cache. loadItem asks
 * the whole cache, then falls back to the installed app's own icon and stores it. displayItem
 * reads the cell's ItemViewHolder tag and shows the drawable, fading it in when it did not come
 * from memory.
 */
package wj.app.respluginapp.ui.pages.adapters;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.Adapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.lucasr.smoothie.SimpleItemLoader;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.maintenance.installedapps.AppModel;

public class AppGridLoader extends SimpleItemLoader<String, CacheableBitmapDrawable> {
	final private BitmapLruCache mCache;

	public AppGridLoader(BitmapLruCache cache) {
		super();
		mCache = cache;
	}

	@Override
	public String getItemParams(Adapter adapter, int position) {
		// A position with no AppModel yields an empty key rather than null.
		String app = "";
		AppModel appModel = (AppModel) adapter.getItem(position);
		if (appModel != null) {
			app = appModel.getApplicationPackageName();
		}
		return app;
	}

	@Override
	public CacheableBitmapDrawable loadItemFromMemory(String app) {
		return mCache.getFromMemoryCache(app);
	}

	@Override
	public CacheableBitmapDrawable loadItem(String app) {
		CacheableBitmapDrawable wrapper = mCache.get(app);

		if (wrapper == null) {
			// Encode the app icon as PNG so it can be stored in the cache
			InputStream is = null;
			AppModel appModel = NULECProvider.getInstalledAppsManager(null).getApp(app);
			if (appModel != null) {
				BitmapDrawable bitDw =  (BitmapDrawable) appModel.getIcon();
				Bitmap  bitmap = bitDw.getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
				byte[] imageInByte = stream.toByteArray();
				is = new ByteArrayInputStream(imageInByte);
			}
			// When the package is not found nothing is cached and null is returned, so displayItem
			// leaves the icon blank.
			if (is != null) {
				wrapper = mCache.put(app, is);
			}
		}
		return wrapper;
	}

	@Override
	public void displayItem(View itemView, CacheableBitmapDrawable result, boolean fromMemory) {
		AppGridAdapter.ItemViewHolder holder = (AppGridAdapter.ItemViewHolder) itemView.getTag();
		if (result != null) {
			if (fromMemory) {
				holder.icon.setImageDrawable(result);
			} else {
				// An empty bitmap drawable is the start layer, so the icon fades in from blank
				// over 200 ms.
				BitmapDrawable emptyDrawable = new BitmapDrawable(itemView.getResources());
				TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] { emptyDrawable, result });

				holder.icon.setImageDrawable(fadeInDrawable);
				fadeInDrawable.startTransition(200);
			}
		}
	}

}
