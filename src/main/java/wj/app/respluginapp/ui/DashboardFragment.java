/*
 * Shows the dashboard for the current car: its details, a number-plate image, a driving-style
 * label and WebViews that each load one server-side widget for that car. onCreateView takes the
 * car from the user controller, registers a local broadcast receiver and calls initViews. A later
 * broadcast carrying another car replaces the car field and runs initViews again on the same view.
 * initViews sends a driving-style request whose answer comes back through onMessage, which sets
 * the label, and it starts a GetImageTask thread that fills the plate image from a bitmap cache or
 * the network. onDestroy unregisters the receiver and drops the view.
 */
package wj.app.respluginapp.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;

import ru.pelnorex.netlib.HttpsConnection;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Car;
import ru.pelnorex.netlib.model.incoming.DrivingStyleAnswer;
import ru.pelnorex.netlib.model.outgoing.DrivingStylePackage;

import uk.co.senab.bitmapcache.BitmapLruCache;
import uk.co.senab.bitmapcache.CacheableBitmapDrawable;
import uk.co.senab.bitmapcache.CacheableImageView;

import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.views.ProcessingDialog;
import wj.app.taskbar.TaskBar;
import wj.app.taskbarsecondary.TaskBarSecondary;

public class DashboardFragment extends MainFragment implements HttpsListener<DrivingStyleAnswer> {

	/**
	 * Driving-style label; initViews sets it to unknown in gray, and onMessage then sets the text
	 * and colour from the answer.
	 */
	private TextView drivingStyle;

	/**
	 * Sent as the device query parameter of every widget URL.
	 */
	private String device = "android";
	/**
	 * Root view inflated in onCreateView; the car receiver rebuilds only while it is non-null, and
	 * onDestroy clears it.
	 */
	private View view;
	private WebView wv_style_driving;
	private WebView wv_map;
	private WebView wv_notifications;
	private WebView wv_status;
	private WebView wv_trips;
	private WebView wv_diagnostics;
	private WebView wv_costs;

	/**
	 * Action the car receiver is registered for; a sender must put the car as JSON under the extra
	 * whose name is the R.string.car resource text.
	 */
	public static final String PICK_CAR_RESPONSE = "PICK_CAR_REQUEST";
	private BroadcastReceiver mCarReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The car is replaced only if the fragment still has its view and the parsed car has
			// an id; otherwise the broadcast is ignored.
			String strCar = intent.getStringExtra(getResources().getString(R.string.car));
			Car _car = JsonParser.parseCar(strCar);
			if (view != null && _car != null && _car.getId() != null) {
				// Rebuilding reruns initViews, which re-requests the driving style, reloads every
				// widget and refetches the plate image for the new car.
				car = _car;
				initViews(view);
			}
		}
	};

	private ProcessingDialog processingDialog;
	/**
	 * Car being shown; while it is null, initViews leaves the layout untouched.
	 */
	private Car car = null;
	private static boolean isShowDialog = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The car must be read before initViews, which does nothing when it is null.
		car = NULECProvider.getUserController().getCurrentCar();
		view = inflater.inflate(R.layout.fragment_dashboard, null);
		// Registered here and unregistered in onDestroy, so the two calls must stay paired across
		// these callbacks.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
				.registerReceiver(mCarReceiver, new IntentFilter(PICK_CAR_RESPONSE));

		initViews(view);

		return view;
	}

	/**
	 * Fills the layout for the current car; it can run again on an existing view to switch cars.
	 */
	private void initViews(View view) {
		if (car != null) {
			processingDialog = new ProcessingDialog(getActivity());
			drivingStyle = (TextView) view.findViewById(R.id.tv_style);
			// Reset before the request so a rebuilt screen does not keep the previous car's style
			// until onMessage arrives.
			drivingStyle.setText(R.string.unknown);
			drivingStyle.setTextColor(getResources().getColor(android.R.color.darker_gray));
			// This fragment is passed as the listener, so the answer arrives in onMessage; the
			// package carries the track id and the car id.
			NULECProvider.requestDrivingStyle(MainApp.getInstance(), this,
					new DrivingStylePackage(NULECProvider.getUserController().getTrackId(), car.getId()));

			TaskBar.insert((ViewGroup) view.findViewById(R.id.task_bar_container));
			TaskBarSecondary.insert((ViewGroup) view.findViewById(R.id.task_bar_secondary_container));

			final String HTTP_SCHEMA = "https://";
			final String HTTP_HOST = "widgets.example";
			final String HTTP_URI = HTTP_SCHEMA + HTTP_HOST;
			final String HTTP_LANG = "ru";
			final String HTTP_ESSENCE = "site";
			final String HTTP_WEBVIEW = "webView";
			final String HTTP_WIDGET = "widget";
			final String HTTP_DEVICE = "device";
			final String HTTP_CAR_UID = "car_uid";
			final String HTTP_TOKEN = "user_token";

			// A null or blank token counts as absent, and then no user_token parameter is
			// appended.
			String token = NULECProvider.getUserController().getToken() != null && NULECProvider.getUserController().getToken().trim().length() > 0 ? NULECProvider.getUserController().getToken() : null;
			String tokenParam = token != null ? "&" + HTTP_TOKEN + "=" + token : "";

			// Every widget URL is HTTP_URI, a slash, WIDGET, the widget name, an ampersand and
			// REQUEST_PARAMS; for car id 42 and token abc the status path becomes
			// ru/site/webView?widget=CarStatus&device=android&car_uid=42&user_token=abc.
			final String WIDGET = HTTP_LANG + "/" + HTTP_ESSENCE + "/" + HTTP_WEBVIEW + "?" + HTTP_WIDGET + "=";
			final String REQUEST_PARAMS = HTTP_DEVICE + "=" + device + "&" + HTTP_CAR_UID + "=" + car.getId() + tokenParam;

			final String URL_CAR_INFO = WIDGET + "CarInfo" + "&" + REQUEST_PARAMS;
			final String URL_CAR_DRIVER = WIDGET + "CarDriver" + "&" + REQUEST_PARAMS;
			final String URL_CAR_LOCATION = WIDGET + "CarLocation" + "&" + REQUEST_PARAMS;
			final String URL_CAR_NOTIFY = WIDGET + "CarNotify" + "&" + REQUEST_PARAMS;
			final String URL_CAR_STATUS = WIDGET + "CarStatus" + "&" + REQUEST_PARAMS;
			final String URL_CAR_TRACKS = WIDGET + "CarTracks" + "&" + REQUEST_PARAMS;
			final String URL_CAR_DIAGNOSTIC = WIDGET + "CarDiagnostic" + "&" + REQUEST_PARAMS;
			final String URL_CAR_BUDGET = WIDGET + "CarBudget" + "&" + REQUEST_PARAMS;

			TextView car_title = (TextView) view.findViewById(R.id.tv_title_car);
			car_title.setText(car.getVendor() + " " + car.getModel());
			TextView tv_year = (TextView) view.findViewById(R.id.tv_year_manufacture);
			tv_year.setText(String.valueOf(car.getYear()));
			TextView tv_engine_displacement = (TextView) view.findViewById(R.id.tv_engine_displacement);
			tv_engine_displacement.setText(String.valueOf(car.getDisplacement()));
			TextView tv_mileage = (TextView) view.findViewById(R.id.tv_mileage);
			tv_mileage.setText(String.valueOf(car.getMileage()));
			TextView tv_fuel_type = (TextView) view.findViewById(R.id.tv_fuel_type);
			tv_fuel_type.setText(String.valueOf(car.getFuelType()));

			// The plate image loads on a separate thread; a null or blank number URL leaves the
			// image cleared.
			new GetImageTask(
					getActivity().getApplicationContext(),
					MainApp.getInstance(getActivity()).getBitmapCache(),
					(CacheableImageView) view.findViewById(R.id.iv_car_number),
					car.getNumberUrl()
			).start();

			view.findViewById(R.id.btn_change_car).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MainApp.getInstance(), SelectCarActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DashboardFragment.this.startActivity(intent);
						}
					}
			);

			// Each widget WebView is optional in the layout: when present it gets JavaScript and
			// form-data saving enabled and loads its widget, and when absent it is skipped.
			wv_style_driving = (WebView) view.findViewById(R.id.wv_style_driving);
			if (wv_style_driving != null) {
				WebSettings ws_style_driving = wv_style_driving.getSettings();
				ws_style_driving.setSaveFormData(true);
				ws_style_driving.setJavaScriptEnabled(true);
				wv_style_driving.loadUrl(HTTP_URI + "/" + URL_CAR_DRIVER);
			}

			wv_map = (WebView) view.findViewById(R.id.wv_map);
			if (wv_map != null) {
				WebSettings ws_map = wv_map.getSettings();
				ws_map.setSaveFormData(true);
				ws_map.setJavaScriptEnabled(true);
				wv_map.loadUrl(HTTP_URI + "/" + URL_CAR_LOCATION);
			}

			wv_notifications = (WebView) view.findViewById(R.id.wv_notifications);
			if (wv_notifications != null) {
				WebSettings ws_notifications = wv_notifications.getSettings();

				ws_notifications.setSaveFormData(true);
				ws_notifications.setJavaScriptEnabled(true);
				wv_notifications.loadUrl(HTTP_URI + "/" + URL_CAR_NOTIFY);
			}

			wv_status = (WebView) view.findViewById(R.id.wv_status);
			if (wv_status != null) {
				WebSettings ws_status = wv_status.getSettings();
				ws_status.setSaveFormData(true);
				ws_status.setJavaScriptEnabled(true);
				wv_status.loadUrl(HTTP_URI + "/" + URL_CAR_STATUS);
			}

			wv_trips = (WebView) view.findViewById(R.id.wv_trips);
			if (wv_trips != null) {
				WebSettings ws_trips = wv_trips.getSettings();
				ws_trips.setSaveFormData(true);
				ws_trips.setJavaScriptEnabled(true);
				wv_trips.loadUrl(HTTP_URI + "/" + URL_CAR_TRACKS);
			}

			wv_diagnostics = (WebView) view.findViewById(R.id.wv_diagnostics);
			if (wv_diagnostics != null) {
				WebSettings ws_diagnostics = wv_diagnostics.getSettings();
				ws_diagnostics.setSaveFormData(true);
				ws_diagnostics.setJavaScriptEnabled(true);
				wv_diagnostics.loadUrl(HTTP_URI + "/" + URL_CAR_DIAGNOSTIC);
			}

			wv_costs = (WebView) view.findViewById(R.id.wv_costs);
			if (wv_costs != null) {
				WebSettings ws_costs = wv_costs.getSettings();
				ws_costs.setSaveFormData(true);
				ws_costs.setJavaScriptEnabled(true);
				wv_costs.loadUrl(HTTP_URI + "/" + URL_CAR_BUDGET);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered before the view is cleared, so no car broadcast can rebuild a torn-down
		// layout.
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(mCarReceiver);
		if (view != null) {
			// Releases drawables under the root view; clearing view also makes any late receiver
			// call a no-op.
			Utils.unbindDrawables(view.findViewById(R.id.RootView));
			view = null;
		}
		System.gc();
	}

	@Override
	public void onMessage(DrivingStyleAnswer answer) {
		// Answers for other commands are ignored; only car_dashboard answers update the label.
		if (!"car_dashboard".equals(answer.getCmd()))
			return;
		if (answer.getDriveStyle() != null) {
			try {
				String driveStyleStr;
				int color = getResources().getColor(android.R.color.darker_gray);
				// Code 0 maps to undefined, 1 to safe, 2 to acceptable, 3 to unsafe and any other
				// value to unknown; for example, code 2 shows the acceptable string in the
				// acceptable colour.
				switch (answer.getDriveStyle().getCode()) {
					case 0:
						driveStyleStr = getResources().getString(R.string.undefined);
						color = getResources().getColor(R.color.driving_style_unknown);
						break;
					case 1:
						driveStyleStr = getResources().getString(R.string.safe);
						color = getResources().getColor(R.color.driving_style_safe);
						break;
					case 2:
						driveStyleStr = getResources().getString(R.string.acceptable);
						color = getResources().getColor(R.color.driving_style_acceptable);
						break;
					case 3:
						driveStyleStr = getResources().getString(R.string.unsafe);
						color = getResources().getColor(R.color.driving_style_unsafe);
						break;
					default:
						driveStyleStr = getResources().getString(R.string.unknown);
						color = getResources().getColor(R.color.driving_style_unknown);
				}

				// The label is never looked up if initViews ran without a car, and then the update
				// is skipped.
				if (drivingStyle != null) {
					drivingStyle.setText(driveStyleStr);
					drivingStyle.setTextColor(color);
				}
			}
			catch(Exception e) {
				// Any exception while resolving resources or updating the label is logged, and the
				// label keeps its previous value.
				Logger.instance().e(e.getMessage());
			}
		}
	}

	@Override
	public void onError(Exception e) {
	}



	/**
	 * Worker thread that shows the bitmap for one URL in a CacheableImageView, reading the shared
	 * BitmapLruCache first and downloading only on a miss.
	 */
	private static class GetImageTask extends Thread {

		private Context context;
		private BitmapLruCache mCache;
		private CacheableImageView cacheableImageView;
		private String url;
		private HttpsConnection httpsConnection;

		GetImageTask(Context context, BitmapLruCache cache, CacheableImageView cacheableImageView, String url) {
			this.context = context;
			this.mCache = cache;
			this.cacheableImageView = cacheableImageView;
			this.url = url;
		}

		@Override
		public void run() {
			CacheableBitmapDrawable wrapper = null;
			// Every view change is posted to the main looper because run executes on this worker
			// thread.
			final Handler mHandler = new Handler(context.getMainLooper());
			if (cacheableImageView != null) {
				// The image is cleared first so the previous picture does not stay visible while
				// loading or after a failed load.
				mHandler.post(
						new Runnable() {
							@Override
							public void run() {
								cacheableImageView.setImageDrawable(null);
							}
						}
				);

				if (url != null && url.trim().length() > 0) {
					// The cache is keyed by the URL string, so a URL is downloaded again only when
					// its entry is absent.
					wrapper = mCache.get(url);
					if (wrapper == null) {
						// get image
						httpsConnection = new HttpsConnection(context, url);
						try {
							// put stores the downloaded stream and returns the drawable to show;
							// on an IOException only the message is logged and wrapper stays null.
							wrapper = mCache.put(url, httpsConnection.loadStream());
						} catch (final IOException e) {
							try {
								throw new HttpConnectionException();
							} catch (HttpConnectionException ex) {
								Logger.instance().e(e.getMessage());
							}
						}
					}
				}

				// The drawable we created above will be retained by the widget
				final CacheableBitmapDrawable finalWrapper = wrapper;
				// Nothing is posted when no drawable was found or loaded, so the image stays
				// cleared.
				if (finalWrapper != null) {
					mHandler.post(
							new Runnable() {
								@Override
								public void run() {
									cacheableImageView.setImageDrawable(finalWrapper);
									cacheableImageView = null;
								}
							});
				}
			}
			// Context and cache references are released when the thread finishes.
			context = null;
			mCache = null;
		}
	}

}
