/*
 * Adapts a list of Car records to grid cells inflated from car_item, with each cell's child views
 * kept in a ViewHolderDialogs tag that CarsGridLoader reads to place downloaded images. getView
 * resets the background to a placeholder, writes a vendor-and-model title, and picks between the
 * number plate image and the plate text. The images themselves arrive later from the loader.
 */
package wj.app.respluginapp.ui.pages.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.pelnorex.netlib.model.incoming.Car;

import uk.co.senab.bitmapcache.CacheableImageView;

import wj.app.main.R;

public class CarsGridAdapter extends BaseAdapter {

  private final Context mContext;
  private final List<Car> mCars;

  /**
   * The list is kept by reference, so changes the caller makes to it are what getCount and getView
   * see.
   */
  public CarsGridAdapter(Context context, List<Car> cars) {
    this.mCars = cars;
    this.mContext = context;
  }

  public class ViewHolderDialogs {
    public CacheableImageView fm_background;
    public CacheableImageView iv_car_number;
    public TextView 	tv_car_name;
    public TextView 	tv_car_number;
    public LinearLayout ll_car_number;
  }

  @Override
  public int getCount() {
    // A null list gives an empty grid.
    return mCars == null ? 0 : mCars.size();
  }

  @Override
  public Car getItem(int position) {
    // Positions at or past the end, or a null list, give null instead of throwing.
    return mCars !=null && position < mCars.size() ? mCars.get(position) : null;
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids do not follow an item when the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolderDialogs holder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(mContext).inflate(R.layout.car_item, parent, false);
      if (convertView != null) {
        holder = new ViewHolderDialogs();
        holder.fm_background = (CacheableImageView) convertView.findViewById(R.id.fm_background);
        holder.iv_car_number = (CacheableImageView) convertView.findViewById(R.id.iv_car_number);
        holder.tv_car_name = (TextView) convertView.findViewById(R.id.tv_car_name);
        holder.tv_car_number = (TextView) convertView.findViewById(R.id.tv_car_number);
        holder.ll_car_number = (LinearLayout) convertView.findViewById(R.id.ll_car_number);
        convertView.setTag(holder);
      }
    } else {
      holder = (ViewHolderDialogs) convertView.getTag();
    }

    Car car = mCars.get(position);

    if (car != null && holder != null) {
      if (holder.fm_background != null) {
        // The placeholder is set on every bind so a reused cell does not keep the previous car's
        // photo until part 0 loads.
        holder.fm_background.setImageResource(R.drawable.no_car);
      }
      // A missing vendor or model becomes an empty string, so vendor X with no model shows as "X "
      // with a trailing space.
      String vendor = "", model = "";
      if (car.getVendor() != null) {
        vendor = car.getVendor().trim();
      }
      if (car.getModel() != null) {
        model  = car.getModel().trim();
      }
      if (holder.tv_car_name != null) {
        holder.tv_car_name.setText(vendor + ' ' + model);
      }

      // Show the plate image when there is one, otherwise fall back to the plate text
      if (holder.iv_car_number != null ) {
        if (car.getNumberUrl() != null && car.getNumberUrl().trim().length() != 0) {
          holder.iv_car_number.setVisibility(View.VISIBLE);
        } else {
          holder.iv_car_number.setVisibility(View.GONE);
        }
      }

      // When the plate image is shown the text row is hidden; otherwise the text row appears only
      // if the car has a non-blank number.
      if (holder.iv_car_number != null &&  holder.iv_car_number.getVisibility() == View.VISIBLE) {
        if (holder.tv_car_number != null) holder.ll_car_number.setVisibility(View.GONE);
      } else {
        if (holder.tv_car_number != null) {
          if (car.getNumber() != null && car.getNumber().trim().length() != 0) {
            holder.tv_car_number.setText(car.getNumber());
            holder.ll_car_number.setVisibility(View.VISIBLE);
          } else {
            holder.ll_car_number.setVisibility(View.GONE);
          }
        }
      }
    }

    return convertView;
  }

}
