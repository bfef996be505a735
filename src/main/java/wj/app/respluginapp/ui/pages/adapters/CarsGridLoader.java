/*
 * Downloads and caches two images for each CarsGridAdapter cell: the photo as part 0 and the plate
 * image as part 1. Both load paths map a part to the car's URL and size it with Utils.getUriFill
 * at 250 by 250, using the result as the cache key. loadItemPartFromMemory asks only the memory
 * cache. loadItemPart asks the whole cache and, when a network is reported, fetches the stream
 * over HttpsConnection and stores it. displayItemPart puts a result into the matching ImageView of
 * the cell's holder.
 */
package wj.app.respluginapp.ui.pages.adapters;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Adapter;

import java.io.IOException;

import org.lucasr.smoothie.ItemLoader;

import ru.pelnorex.netlib.HttpsConnection;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.model.incoming.Car;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.ui.Utils;

public class CarsGridLoader  extends ItemLoader<Car, CacheableBitmapDrawable> {

  private final BitmapLruCache mCache;
  private       Context        mContext;
  /**
   * Fetched once here; isOnline queries it on every load.
   */
  private       final ConnectivityManager connectivityManager;
  /**
   * Thumbnail size passed to Utils.getUriFill in both load paths, which must agree so memory
   * lookups find what loadItemPart stored.
   */
  private       int            widthThumb = 250;
  private       int            heightThumb = 250;

  public CarsGridLoader(BitmapLruCache cache, Context context) {
    super();
    mCache = cache;
    mContext = context;
	  connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
  }

	@Override
	public int getItemPartCount(Adapter adapter, int position) {
		// Four parts are declared, but only parts 0 and 1 map to a URL; any other part ends with
		// an empty URL and a null result.
		return 4;
	}

	@Override
	public Car getItemParams(Adapter adapter, int position) {
    Car car = (Car) adapter.getItem(position);
	  return car;
	}

	// Part 0 is the car photo, part 1 the number plate image
	@Override
	public CacheableBitmapDrawable loadItemPart(Car car, int itemPart) {
     CacheableBitmapDrawable wrapper = null;
	  if (this.isOnline()) {
      String _url = "";
      if (car != null) {
        switch (itemPart) {
          case 0:
            if (car.getUrl()!= null) {
              _url = car.getUrl();
            }
            break;
          case 1:
            if (car.getNumberUrl()!= null) {
              _url = car.getNumberUrl();
            }
            break;
        }
      }
      String url ;
      if (_url != null && _url.trim().length() > 0 ) {
        url  = Utils.getUriFill(_url, widthThumb, heightThumb);
      } else {
        url  = "";
      }
      if (url != null && url.trim().length() > 0) {
        // The key is the sized URL, the same form loadItemPartFromMemory looks up.
        wrapper = mCache.get(url);
        if (wrapper == null) {
          HttpsConnection httpsConnection = new HttpsConnection(mContext, url);
          try {
            // On an IOException only the message is logged and wrapper stays null, so the cell
            // keeps its placeholder.
            wrapper = mCache.put(url, httpsConnection.loadStream());
          } catch (IOException e) {
            try {
              throw new HttpConnectionException();
            } catch (HttpConnectionException e1) {
              Logger.instance().e(e.getMessage());
            }
          }
        }
      }
    } else {
	    // Offline, nothing is read even if the image sits in the disk cache; the failure is only
	    // logged and null is returned.
	    try {
		    throw new NoInternetException();
	    } catch (NoInternetException e) {
		    Logger.instance().e(e.getMessage());
	    }
    }
		return wrapper;
	}

	@Override
	public CacheableBitmapDrawable loadItemPartFromMemory(Car car, int itemPart) {
    String _url = "";
    CacheableBitmapDrawable wrapper;
    if (car != null) {
      switch (itemPart) {
        case 0:
          if (car.getUrl() != null) {
            _url = car.getUrl();
          }
          break;
        case 1:
          if (car.getNumberUrl() != null) {
            _url = car.getNumberUrl();
          }
          break;
      }
    }
    String url ;
    if (_url != null && _url.trim().length() > 0 ) {
      url  = Utils.getUriFill(_url.trim(), widthThumb, heightThumb);
    } else {
      url  = "";
    }
    // A car with no URL for the part never touches the cache and gives null.
    if (url != null && url.trim().length() > 0) {
      wrapper = mCache.getFromMemoryCache(url);
    } else  {
      wrapper = null;
    }
    return wrapper;
	}

	@Override
	public void displayItemPart(View itemView, CacheableBitmapDrawable result, int itemPart, boolean fromMemory) {
    CarsGridAdapter.ViewHolderDialogs holder = (CarsGridAdapter.ViewHolderDialogs) itemView.getTag();
    if (result != null) {
      // The plate image is cleared before a plate result only, so the photo arriving after the
      // plate leaves it in place.
      if (itemPart == 1) holder.iv_car_number.setImageDrawable(null);
      if (fromMemory) {
        switch (itemPart) {
          case 0:
            holder.fm_background.setImageDrawable(result);
            break;
          case 1:
            holder.iv_car_number.setImageDrawable(result);
            break;
        }
      } else {
        // Results not from memory fade in from a blank layer over 200 ms; memory hits are set at
        // once.
        BitmapDrawable emptyDrawable = new BitmapDrawable(itemView.getResources());
        TransitionDrawable fadeInDrawable = new TransitionDrawable(new Drawable[] { emptyDrawable, result });
        switch (itemPart) {
          case 0:
            holder.fm_background.setImageDrawable(fadeInDrawable);
            break;
          case 1:
            holder.iv_car_number.setImageDrawable(fadeInDrawable);
            break;
        }
        fadeInDrawable.startTransition(200);
      }
    }
  }

  /**
   * True while the active network is connected or connecting; the image server itself is not
   * checked.
   */
  public boolean isOnline() {
	  NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
    return (netInfo != null && netInfo.isConnectedOrConnecting()) ;
  }

}
