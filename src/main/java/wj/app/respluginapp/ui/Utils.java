package wj.app.respluginapp.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.pelnorex.netlib.AppType;

import wj.app.lib.logger.Logger;
import wj.app.main.R;

public class Utils {

	/**
	 * \~english
	 * Method to get application icon.
	 * 
	 * @param appPackageName
	 *            application package name.
	 * 
	 * @return application icon, or null if no activity was resolved.
	 */
	public static Drawable getAppIcon(Context context, String appPackageName) {

		Drawable icon = null;
		Intent launchIntent = new Intent().setPackage(appPackageName).setAction(Intent.ACTION_MAIN)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		// Only the first resolved activity is used. Any exported ACTION_MAIN activity in the
		// package can match, and it is not necessarily the launcher entry.
		List<ResolveInfo> resolve_list = context.getPackageManager().queryIntentActivities(launchIntent, 0);

		if (resolve_list != null) {
			Iterator<ResolveInfo> iterator = resolve_list.iterator();
			if (iterator.hasNext()) {
				ResolveInfo launcherResolveInfo = iterator.next();
				icon = getFullResIcon(context, launcherResolveInfo);
			}
		}

		return icon;
	}

	/**
	 * \~english
	 * Method to get applications name.
	 * 
	 * @param appPackageName
	 *            application package name.
	 * 
	 * @return application name.
	 */
	public static CharSequence getAppName(Context context, String appPackageName) {
		CharSequence appName = null;

		// The navigation app type is matched by its enum string and named from local resources,
		// without any package lookup.
		if (AppType.navigation.toString().equals(appPackageName)) {
			appName = context.getString(R.string.navigator);
		} else {

			ResolveInfo launcherResolveInfo = null;
			Intent launchIntent = new Intent().setPackage(appPackageName).setAction(Intent.ACTION_MAIN)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resolve_list = pm.queryIntentActivities(launchIntent, 0);

			if (resolve_list != null) {
				Iterator<ResolveInfo> iterator = resolve_list.iterator();
				if (iterator.hasNext()) {
					launcherResolveInfo = iterator.next();
					appName = launcherResolveInfo.loadLabel(pm);
				}
			}
		}

		return appName;
	}

	/**
	 * Method to get full DPI Icon for specific ResolveInfo.
	 * 
	 * @param context
	 * @param resolveInfo
	 * @return the full DPI icon.
	 */
	public static Drawable getFullResIcon(Context context, ResolveInfo resolveInfo) {
		return getFullResIcon(context, resolveInfo.activityInfo);
	}

	/**
	 * Method to get full DPI Icon for specific ActivityInfo.
	 * 
	 * @param context
	 * @param activityInfo
	 * @return the full DPI icon.
	 */
	public static Drawable getFullResIcon(Context context, ActivityInfo activityInfo) {
		Resources resources = null;
		try {
			// An uninstalled package leaves resources null, so the default activity icon is
			// returned.
			resources = context.getPackageManager().getResourcesForApplication(activityInfo.applicationInfo);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (resources != null) {
			// An icon id of 0 means the activity declares no icon of its own, so the default
			// activity icon is used.
			int iconId = activityInfo.getIconResource();
			if (iconId != 0) {
				return getFullResIcon(context, resources, iconId);
			}
		}
		return getFullResDefaultActivityIcon(context);
	}

	/**
	 * Method to get full DPI Icon for specific package resources.
	 * 
	 * @param context
	 * @param appPackageName
	 * @param iconId
	 * @return the full DPI icon.
	 */
	private static Drawable getFullResIcon(Context context, String appPackageName, int iconId) {
		Resources resources = null;
		try {
			resources = context.getPackageManager().getResourcesForApplication(appPackageName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if ((resources != null) && (iconId != 0)) {
			return getFullResIcon(context, resources, iconId);
		}
		return getFullResDefaultActivityIcon(context);
	}

	/**
	 * Get the preferred density of icons for the launcher.
	 * <p>
	 * Method to get full DPI Icon for specific resource.
	 * 
	 * @param context
	 * @param resources
	 * @param iconId
	 * @return the full DPI icon.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private static Drawable getFullResIcon(Context context, Resources resources, int iconId) {
		Drawable icon = null;
		try {
			ActivityManager activityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The density is read before the SDK check, so getLauncherLargeIconDensity is called
			// on every platform version.
			int iconDpi = activityManager.getLauncherLargeIconDensity();
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				icon = resources.getDrawable(iconId);
			} else {
				icon = resources.getDrawableForDensity(iconId, iconDpi);
			}
		} catch (Resources.NotFoundException e) {
			icon = null;
		}
		// A missing resource, or a null drawable, falls back to the system default app icon. That
		// fallback comes back through this method with Resources.getSystem().
		if (icon == null) {
			icon = getFullResDefaultActivityIcon(context);
		}
		return icon;
	}

	/**
	 * Method to get full DPI Icon for default activity icon.
	 * @param context
	 * @return the full DPI icon.
	 */
	private static Drawable getFullResDefaultActivityIcon(Context context) {
		return getFullResIcon(context, Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
	}

	/**
	 * This is an instance method, unlike the rest of the class, so it needs a Utils object. It
	 * returns null for a null context or an unlisted package.
	 */
	public Drawable getLiveWidgetIcon(Context context, String appPackageName) {
		String app_Audio = "wj.app.audio";
		String app_ECU = "wj.app.ecu";
		String app_Navigator = "wj.app.navigator";
		String app_Socialnet = "wj.app.socialnet";
		String app_Videocapture = "wj.app.videocapture";

		Drawable mDrawable = null;

		if (context != null) {
			if (app_Audio.equals(appPackageName)) {
				mDrawable = context.getResources().getDrawable(R.drawable.widget_icon_audio);
			} else if (app_ECU.equals(appPackageName)) {
				mDrawable = context.getResources().getDrawable(R.drawable.widget_icon_ecu);
			} else if (app_Navigator.equals(appPackageName)) {
				mDrawable = context.getResources().getDrawable(R.drawable.widget_icon_navigator);
			} else if (app_Socialnet.equals(appPackageName)) {
				mDrawable = context.getResources().getDrawable(R.drawable.widget_icon_socialnet);
			} else if (app_Videocapture.equals(appPackageName)) {
				mDrawable = context.getResources().getDrawable(R.drawable.widget_icon_videocapture);
			}
		}
		return mDrawable;
	}

	public static Comparator<AppWidgetProviderInfo> getWidgetsComparator() {
		return new Comparator<AppWidgetProviderInfo>() {

			@Override
			public int compare(AppWidgetProviderInfo lhs, AppWidgetProviderInfo rhs) {

				// Widgets are ordered by the provider's class name only, so providers from
				// different packages with the same class name compare as equal.
				return lhs.provider.getClassName().compareTo(rhs.provider.getClassName());
			}

		};
	}

	/**
	 * \~english
	 * Check installed application.
	 * 
	 * @param packageName
	 *            the package name of the searched application.
	 * @param context
	 *            runtime context.
	 * @returns <b>'true'</b> if searched application was installed correctly, <b>'false'</b> if it is absent in
	 *          system.
	 */
	public static boolean isPackageInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * \~english
	 * Start application with specific package name.
	 * 
	 * @param packageName
	 *            application package name.
	 * @param context
	 *            app context.
	 */
	public static void startApplication(Context context, String packageName) {
		// Create the Intent's using the Package Manager
		Intent mIntent = new Intent().setPackage(packageName).setAction(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ResolveInfo launcherResolveInfo = null;

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> resolve_list = pm.queryIntentActivities(mIntent, 0);

		if (resolve_list != null) {
			Iterator<ResolveInfo> iterator = resolve_list.iterator();
			if (iterator.hasNext()) {
				launcherResolveInfo = iterator.next();
				// The intent is pinned to the first resolved activity. With no match it keeps only
				// package and action, and startActivity then typically throws
				// ActivityNotFoundException, which the catch below only logs.
				mIntent.setClassName(launcherResolveInfo.activityInfo.packageName, launcherResolveInfo.activityInfo.name);
			}
		} else {
			Logger.instance().d(String.format("Cannot resolve application '%s' activities", packageName));
		}

		// Fired the intent!
		try {
			// FLAG_ACTIVITY_NEW_TASK is set on the intent, so this call also works from a
			// non-Activity context.
			context.startActivity(mIntent);
			// animation just changes Activity opening animation
			if (context instanceof Activity) {
				((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		} catch (Exception ex) {
			Logger.instance().d(ex.getMessage());
		}

	}

	/**
	 * Method to get strings of elapsed time are passed in mSeconds in years, months, weeks, days, hours, minutes and seconds.
	 * 
	 * @param time
	 *            Time for conversion in milliseconds.
	 * @return String containing elapsed time in years, months, weeks, days, hours, minutes and seconds.
	 */
	public static String getStringTime(Context context, Long time) {
		String elapsedTime = "";
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		// The cast to int applies before % 60 here, unlike the other parts. It gives the same
		// result while the total seconds fit in an int, about 68 years.
		int elapsedSeconds = (int) (time / secondsInMilli) % 60;
		int elapsedMinutes = (int) ((time / minutesInMilli) % 60);
		int elapsedHours = (int) ((time / hoursInMilli) % 24);
		int allDays = (int) (time / daysInMilli);
		// Months and years are derived from the total day count using average month and year
		// lengths. For example, 400 days gives 13 months and 1 year, then 13 - 12 = 1 month is
		// kept.
		int elapsedMonths = (int) (allDays / 30.43685F);
		int elapsedYears = (int) (allDays / 365.2422F);
		// Weeks and days are taken from the days left after the whole months.
		int restDays = allDays - (int) (elapsedMonths * 30.43685F);
		int elapsedDays = restDays % 7;
		int elapsedWeeks = restDays / 7;

		int allMonthInMilli = elapsedYears * 12;
		elapsedMonths = elapsedMonths - allMonthInMilli;

		if (elapsedYears > 0) {
			elapsedTime += elapsedYears + " " + context.getResources().getString(R.string.years_short) + " ";
		}
		if (elapsedMonths > 0) {
			elapsedTime += elapsedMonths + " " + context.getResources().getString(R.string.months_short) + " ";
		}
		if (elapsedWeeks > 0) {
			elapsedTime += elapsedWeeks + " " + context.getResources().getString(R.string.weeks_short) + " ";
		}
		if (elapsedDays > 0) {
			elapsedTime += elapsedDays + " " + context.getResources().getString(R.string.days_short) + " ";
		}
		// Hours are shown only when no week, month or year part is shown. Minutes also require no
		// day part, and seconds also require no hour part, so small units are dropped once larger
		// ones appear.
		if (elapsedHours > 0 && elapsedWeeks == 0 && elapsedMonths == 0 && elapsedYears == 0) {
			elapsedTime += elapsedHours + " " + context.getResources().getString(R.string.hours_short) + " ";
		}
		if (elapsedMinutes > 0 && elapsedDays == 0 && elapsedWeeks == 0 && elapsedMonths == 0 && elapsedYears == 0) {
			elapsedTime += elapsedMinutes + " " + context.getResources().getString(R.string.minutes_short) + " ";
		}
		if (elapsedSeconds > 0 && elapsedHours == 0 && elapsedDays == 0 && elapsedWeeks == 0 && elapsedMonths == 0
				&& elapsedYears == 0) {
			elapsedTime += elapsedSeconds + " " + context.getResources().getString(R.string.seconds_short) + " ";
		}

		return elapsedTime;
	}

	/**
	 * Method to get strings of elapsed time are was passed in mSeconds from time to current time.
	 * <p>
	 * It is calculated in years, months, weeks, days, hours, minutes and seconds.
	 * 
	 * @param wasTime
	 *            Time for conversion in milliseconds.
	 * @return String containing elapsed time in years, months, weeks, days, hours, minutes and seconds.
	 */
	public static String getStringElapsedTime(Context context, Long wasTime) {
		String elapsedTime = "";

		Calendar calNow = Calendar.getInstance();
		Long lNow = calNow.getTimeInMillis();
		// The delta is negative if wasTime lies in the future. Every part is then zero or
		// negative, so nothing is appended and the result is an empty string.
		Long delta = lNow - wasTime;
		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		int elapsedSeconds = (int) (delta / secondsInMilli) % 60;
		int elapsedMinutes = (int) ((delta / minutesInMilli) % 60);
		int elapsedHours = (int) ((delta / hoursInMilli) % 24);
		int allDays = (int) (delta / daysInMilli);
		int elapsedMonths = (int) (allDays / 30.43685F);
		int elapsedYears = (int) (allDays / 365.2422F);
		int restDays = allDays - (int) (elapsedMonths * 30.43685F);
		int elapsedDays = restDays % 7;
		int elapsedWeeks = restDays / 7;

		int allMonthInMilli = elapsedYears * 12;
		elapsedMonths = elapsedMonths - allMonthInMilli;

		if (elapsedYears > 0) {
			// Unlike getStringTime, no space is put between the number and the unit string.
			elapsedTime += elapsedYears + context.getResources().getString(R.string.years_short) + " ";
		}
		if (elapsedMonths > 0) {
			elapsedTime += elapsedMonths + context.getResources().getString(R.string.months_short) + " ";
		}
		if (elapsedWeeks > 0) {
			elapsedTime += elapsedWeeks + context.getResources().getString(R.string.weeks_short) + " ";
		}
		if (elapsedDays > 0) {
			elapsedTime += elapsedDays + context.getResources().getString(R.string.days_short) + " ";
		}
		if (elapsedHours > 0 && elapsedWeeks == 0 && elapsedMonths == 0 && elapsedYears == 0) {
			elapsedTime += elapsedHours + context.getResources().getString(R.string.hours_short) + " ";
		}
		if (elapsedMinutes > 0 && elapsedDays == 0 && elapsedWeeks == 0 && elapsedMonths == 0 && elapsedYears == 0) {
			elapsedTime += elapsedMinutes + context.getResources().getString(R.string.minutes_short) + " ";
		}
		if (elapsedSeconds > 0 && elapsedHours == 0 && elapsedDays == 0 && elapsedWeeks == 0 && elapsedMonths == 0
				&& elapsedYears == 0) {
			elapsedTime += elapsedSeconds + context.getResources().getString(R.string.seconds_short) + " ";
		}

		return elapsedTime;
	}

	/**
	 * Method to get string of a distance.
	 * <p>
	 * It is calculated in kilometers (meters)
	 * 
	 * @param distance
	 *            The distance for conversion in meters.
	 * @return String containing the distance in kilometers (meters).
	 */
	public static String getStringDistance(Context context, int distance) {
		String strMeters = "";

		int km = 0;
		int m = 0;
		// Zero or negative distances leave km and m at 0 and produce "0" plus the meter unit.
		if (distance > 0) {
			if (distance >= 1000) {
				// distance / 1000 is integer division, so it yields the
				// truncated kilometer count: 2345 gives 2 km and 345 m.
				km = distance / 1000;
				m = distance - km * 1000;
				if (m < 0) {
					m = 0;
				}
			} else {
				m = distance;
			}
		}

		if (km > 0) {
			if (km > 1000) {
				// This uses the full distance in meters, so 2,500,000 m gives 2 thousand km, and
				// the meter remainder is not shown at this scale.
				int i = distance / 1000000;
				strMeters += i + " " + context.getResources().getString(R.string.thousand_short) + " "
						+ context.getResources().getString(R.string.kilometer_sort);
			} else {
				strMeters += km + " " + context.getResources().getString(R.string.kilometer_sort) + " ";
				strMeters += m + " " + context.getResources().getString(R.string.meter_sort);
			}
		} else {
			strMeters += m + " " + context.getResources().getString(R.string.meter_sort);
		}
		return strMeters;
	}

	/**
	 * \~english
	 * Method to get uri link of resized image in "fill" mode.
	 * <p>
	 * If one of params will null or be less than 1, will returned null.
	 * 
	 * @param strUri
	 *            uri image link.
	 * @param width
	 *            new width of image.
	 * @param height
	 *            new height of image.
	 * @return uri link of resized image.
	 */
	public static String getUriFill(String strUri, int width, int height) {
		String result = null;

		if (strUri != null && strUri.trim().length() >= 1 && width >= 1 && height >= 1) {
			// "thumb/<width>x<height>" is inserted between the host (with its port) and the path
			String resize = "thumb/" + width + "x" + height;
			Uri rawUri = Uri.parse(strUri);
			Uri uri = Uri.parse(rawUri.getScheme() + "://" + rawUri.getEncodedAuthority() + "/" + resize + rawUri.getEncodedPath());
			result = uri.toString();
		}

		return result;
	}

	/**
	 * Method to get resized bitmap of original.
	 * <p>
	 * If param bm will null or param maxLenght less than 1, will returned null.
	 * If the original image is smaller than the necessary dimension, the resulting image will not be enlarged.
	 * 
	 * @param bm
	 *            original bitmap for resize.
	 * @param maxLenght
	 *            A maximum length of the resized bitmap.
	 * @return Resized bitmap.
	 */
	public static Bitmap getResizedBitmap(Bitmap bm, int maxLenght) {
		Bitmap resizedBitmap = null;
		if (bm != null && maxLenght >= 1) {
			int height = bm.getHeight();
			int width = bm.getWidth();
			// A bitmap with a zero dimension returns null, not the original bitmap.
			if (width >= 1 && height >= 1) {
				int originalSize = (height > width) ? height : width;
				if (originalSize > maxLenght) {
					int newHeight = maxLenght;
					int newWidth = maxLenght;

					if (width < height) {
						newHeight = maxLenght;
						// The longer side is scaled to maxLenght and the shorter one in
						// proportion, using integer math. For example, 400x1000 with maxLenght 500
						// gives 200x500.
						newWidth = (newHeight * width) / height;
					} else {
						newWidth = maxLenght;
						newHeight = (newWidth * height) / width;
					}
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
				} else {
					// if originalSize <= maxLenght then will return original bitmap
					resizedBitmap = bm;
				}
			}
		}
		return resizedBitmap;
	}

	/**
	 * Method to get resized drawable of original.
	 * <p>
	 * If param dr will null or param maxLenght less than 1, will returned null.
	 * If the original image is smaller than the necessary dimension, the resulting image will not be enlarged.
	 * 
	 * @param context
	 *            runtime context.
	 * @param dr
	 *            original drawable for resize.
	 * @param maxLenght
	 *            A maximum length of the resized drawable.
	 * @return Resized drawable.
	 */
	public Drawable getResizedDrawable(Context context, Drawable dr, int maxLenght) {
		Drawable resizedDrawable = null;
		if (dr != null && maxLenght >= 1) {
			// The drawable must be a BitmapDrawable; any other type makes this cast throw
			// ClassCastException.
			int height = ((BitmapDrawable) dr).getBitmap().getHeight();
			int width = ((BitmapDrawable) dr).getBitmap().getWidth();
			if (width >= 1 && height >= 1) {
				int originalSize = (height > width) ? height : width;
				if (originalSize > maxLenght) {
					int newHeight = maxLenght;
					int newWidth = maxLenght;

					if (width < height) {
						newHeight = maxLenght;
						newWidth = (newHeight * width) / height;
					} else {
						newWidth = maxLenght;
						newHeight = (newWidth * height) / width;
					}
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;

					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
					Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
					resizedDrawable = new BitmapDrawable(context.getResources(), resizedBitmap);
				} else {
					// if originalSize <= maxLenght then will return original bitmap
					resizedDrawable = dr;
				}
			}
		}
		return resizedDrawable;
	}

	/**
	 * Method to get resize bitmap for input stream
	 * 
	 * @param context
	 *            runtime context.
	 * @param inputStream
	 *            input stream of bitmap for resize.
	 * @param maxLenght
	 *            A maximum length of the resized bitmap.
	 * @throws IOException
	 * @throws FileNotFoundException
	 * 
	 * @Return Resized bitmap.
	 */
	@SuppressLint("NewApi")
	public static Bitmap getResizedBitmap(Context context, InputStream inputStream, int maxLenght)
			throws FileNotFoundException, IOException {
		Bitmap resizedBitmap = null;

		if (context != null && inputStream != null && maxLenght >= 1) {

			// These placeholder streams are replaced before use whenever the copy completes.
			String str = new String("1234567890");
			InputStream inputTest = new ByteArrayInputStream(str.getBytes());
			OutputStream outputTest = new ByteArrayOutputStream();

			InputStream inputBMP = new ByteArrayInputStream(str.getBytes());
			OutputStream outputBMP = new ByteArrayOutputStream();

			// convert IS to ByteArray
			// step 1 create two ByteArrayOutputStream of original inputStream
			copy(inputStream, outputTest, outputBMP);

			// step 2
			if (outputTest != null && outputBMP != null) {
				// Retrieve the buffer
				inputTest = new ByteArrayInputStream(((ByteArrayOutputStream) outputTest).toByteArray());
				outputTest.close();
				inputBMP = new ByteArrayInputStream(((ByteArrayOutputStream) outputBMP).toByteArray());
				outputBMP.close();

				// Decode image size
				BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
				// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no
				// pixel memory is allocated.
				onlyBoundsOptions.inJustDecodeBounds = true;
				onlyBoundsOptions.inDither = true; // optional
				onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // optional

				BitmapFactory.decodeStream(inputTest, null, onlyBoundsOptions);

				inputTest.close();
				// BitmapFactory reports -1 for the dimensions when it cannot decode the data, so
				// undecodable input returns null here and not an empty bitmap.
				if (onlyBoundsOptions.outWidth == -1 || onlyBoundsOptions.outHeight == -1) {
					return null;
				}
				int THUMBNAIL_SIZE = maxLenght;
				int originalSize = 0;
				originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight
						: onlyBoundsOptions.outWidth;

				double ratio = 1.0;
				if (originalSize > THUMBNAIL_SIZE) {
					// Both operands are int, so the division truncates before widening to double:
					// original 1000 with maxLenght 300 gives ratio 3.0, not 3.33.
					ratio = originalSize / THUMBNAIL_SIZE;
				}

				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				// The sample size is the largest power of two not above the ratio, so the decoded
				// image can stay larger than maxLenght: ratio 3 gives inSampleSize 2, and 1000 px
				// decodes to 500 px.
				bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
				bitmapOptions.inDither = true; // optional
				bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888; // optional

				resizedBitmap = BitmapFactory.decodeStream(inputBMP, null, bitmapOptions);

				inputBMP.close();
			}
		}
		return resizedBitmap;
	}

	/**
	 * Every chunk read is written to both outputs in the same order, so both end up with identical
	 * bytes. Returns the total byte count. The input is read to its end, but none of the streams
	 * are closed here.
	 */
	public static int copy(InputStream input, OutputStream output1, OutputStream output2) throws IOException {
		byte[] buffer = new byte[4096];
		int count = 0;
		int n = 0;
		while (-1 != (n = input.read(buffer))) {
			output1.write(buffer, 0, n);
			output2.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Determines the best power-of-two sample ratio.
	 * 
	 * @param ratio
	 * @return Closest ratio
	 */
	@SuppressLint("NewApi")
	private static int getPowerOfTwoForSampleRatio(double ratio) {
		// highestOneBit keeps only the top set bit: 5 becomes 4, 7 becomes 4, 8 stays 8. A ratio
		// below 1 floors to 0, and the method returns 1 so inSampleSize is never 0.
		int k = Integer.highestOneBit((int) Math.floor(ratio));
		if (k == 0)
			return 1;
		else
			return k;
	}

	/**
	 * Method to unbind drawables of appeared view.
	 * 
	 * @param view
	 *            View for unbinding.
	 */
	public static void unbindDrawables(View view) {
		if (view != null) {
			if (view.getBackground() != null) {
				// Clearing the callback drops the drawable's reference back to the view, so views
				// and drawables can be released separately.
				view.getBackground().setCallback(null);
				// setBackground exists only from API 16; older versions need the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					view.setBackgroundDrawable(null);
				} else {
					view.setBackground(null);
				}
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	/**
	 * Method to get size int dip to int pixel.
	 * 
	 * @param px
	 *            Size in dip for conversion.
	 * @return Size appropriate to pixel size
	 */
	public static float dpToPx(Context context, int px) {
		Resources r = context.getResources();
		// The parameter is treated as a value in dp despite its name. For example, 10 dp at a
		// density of 2.0 gives 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, r.getDisplayMetrics());
	}

}
