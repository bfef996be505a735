/*
 * Shows the user's cars in a grid and lets the user pick one. The car list is requested when the
 * view is created, and the reply arrives in onMessage or onError. A good reply either picks the
 * only car at once or fills the grid, and failures open a retry dialog. In main mode a tapped car
 * is stored in the user controller and reported with sendSelectedCar; on success MainActivity
 * starts. Otherwise the car goes back as JSON in a local "PICK_CAR_REQUEST" broadcast and the host
 * activity finishes.
 */
package wj.app.respluginapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lucasr.smoothie.AsyncGridView;
import org.lucasr.smoothie.ItemManager;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.Car;
import ru.pelnorex.netlib.model.incoming.CarAnswer;
import ru.pelnorex.netlib.model.incoming.SelectCarAnswer;
import ru.pelnorex.netlib.model.outgoing.SelectedCarPackage;

import uk.co.senab.bitmapcache.BitmapLruCache;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.MainApp;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.pages.adapters.CarsGridAdapter;
import wj.app.respluginapp.ui.pages.adapters.CarsGridLoader;
import wj.app.respluginapp.views.ProcessingDialog;

public class PickCarFragment extends BaseFragment implements HttpsListener<CarAnswer> {
	
	private CarsGridAdapter adapter;
	private AsyncGridView gridView;
	private ProgressBar progressBar;
	private TextView message;
	private View view;
	private ProcessingDialog processingDialog;
	/**
	 * Set only through instance(). True makes a tap select the car on the server; false returns
	 * the car by local broadcast instead.
	 */
	private boolean isMain = true;
	
	/**
	 * Holds the last list from a "get_cars" reply; autoChooseCar reads it. It starts empty, and
	 * that empty list is what a 204 reply stores.
	 */
	private List<Car> cars = new ArrayList<Car>();
	
	/**
	 * While true, grid clicks are ignored. It is set when the "active on another device"
	 * confirmation opens and cleared by either dialog button. Each instance has its own, so a
	 * confirmation that went away unanswered holds up no later screen.
	 */
	private boolean isShowDialogAlreadyUse = false;

	public static PickCarFragment instance(boolean isMain) {
		PickCarFragment selectCar = new PickCarFragment();
		selectCar.isMain = isMain;
		return selectCar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The request goes out before the layout exists. The grid is filled through runOnUiThread,
		// so the callback thread does not matter for the views.
		NULECProvider.requestCars(getActivity(), this);
		view = inflater.inflate(R.layout.fragment_pick_car, null);
		initViews(view);
        // This is a system-wide broadcast, not a LocalBroadcastManager one, so receivers for this
        // action outside this process can get it too.
        Intent intent = new Intent("wj.app.audio.STOP");
        getActivity().sendBroadcast(intent);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilt on every resume so the dialog is bound to the current activity; initViews
		// already built one for the first display.
		processingDialog = new ProcessingDialog(getActivity());
	}

	private void initViews(View view) {
		gridView = (AsyncGridView) view.findViewById(R.id.gridView);
		progressBar = (ProgressBar) view.findViewById(R.id.fm_progressbar);
		message = (TextView) view.findViewById(R.id.fm_message);
		processingDialog = new ProcessingDialog(getActivity());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter exists only after the first fillContainers, so taps are ignored
				// until then and while the confirmation is open.
				if (adapter != null && adapter.getItem(position) != null &&
					!isShowDialogAlreadyUse) {
					final Car car = adapter.getItem(position);
					// Cars with a null or blank id are ignored.
					if (car != null && car.getId() != null && car.getId().trim().length() > 0) {
						if (isMain) {
							// The car is taken directly when its active device is null, blank, or
							// equal to this user's token. Any other value, e.g. another device's
							// token, asks first.
							if (car.getActiveDevice() == null || car.getActiveDevice().trim().length() == 0
									|| car.getActiveDevice().equals(NULECProvider.getUserController().getToken())) {
								selectCar(car);
							} else {
								// The car is active on another device: ask for confirmation first
								isShowDialogAlreadyUse = true;
								showDialogOnUiThread(getResources().getString(R.string.message_confirmation_select_vehicle),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										isShowDialogAlreadyUse = false;
										selectCar(car);
										dialog.dismiss();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										isShowDialogAlreadyUse = false;
										dialog.dismiss();
									}
								});
							}
						} else {
					        // The car is sent as JSON under the key read from R.string.car. The
					        // broadcast is local to the app.
					        Intent intent = new Intent("PICK_CAR_REQUEST");
					        intent.putExtra(getResources().getString(R.string.car), JsonParser.toJson(car));
					        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
							getActivity().finish();
						}
					}
				}
			}
		});
		// Grid images load through the app-wide bitmap cache on four threads, and up to ten items
		// are preloaded.
		BitmapLruCache cache = MainApp.getInstance(getActivity()).getBitmapCache();
		CarsGridLoader loader = new CarsGridLoader(cache, getActivity());
		ItemManager.Builder builder = new ItemManager.Builder(loader);
		builder.setPreloadItemsEnabled(true).setPreloadItemsCount(10);
		builder.setThreadPoolSize(4);
		gridView.setItemManager(builder.build());
	}
	
	private void fillContainersOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				fillContainers();
			}
		});
	}
	
	private void fillContainers() {
		// Copies the controller's list so the adapter does not share it; later calls only notify
		// the existing adapter.
		List<Car> cars = new ArrayList<Car>(NULECProvider.getUserController().getCars());
		progressBar.setVisibility(View.GONE);
		// An empty list shows the message view and the continue-unauthorized dialog, and the grid
		// still gets an empty adapter.
		if (cars.size() == 0) {
			message.setVisibility(View.VISIBLE);
			continueUnauthorized(getString(R.string.empty));
		} else {
			message.setVisibility(View.GONE);
		}
		if (adapter == null) {
			adapter = new CarsGridAdapter(getActivity().getApplicationContext(), cars);
			gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Both buttons do the same thing. They drop the token, switch to MAIN unless the state is
	 * EXPORT, and start MainActivity in a new task. A non-null message comes first, followed by a
	 * blank line.
	 */
	private void continueUnauthorized(String message) {
		StringBuilder builder = new StringBuilder();
		if (message != null) {
			builder.append(message);
			builder.append("\n\n");
		}
		builder.append(getString(R.string.message_continue_unauthorized));
		showDialogOnUiThread(builder.toString(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NULECProvider.getUserController().resetToken();
				if (!State.EXPORT.equals(NULECProvider.getState())) {
					NULECProvider.setState(State.MAIN);
				}
				getActivity().startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				NULECProvider.getUserController().resetToken();
				if (!State.EXPORT.equals(NULECProvider.getState())) {
					NULECProvider.setState(State.MAIN);
				}
				getActivity().startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Does nothing once the fragment has no activity. setCarId must run first, because the package
	 * reads the car id back from the controller.
	 */
	private void selectCar(Car car) {
		if (getActivity() != null) {
			processingDialog.show();
			NULECProvider.getUserController().setCarId(getActivity().getApplicationContext(), car);
			NULECProvider.sendSelectedCar(getActivity().getApplicationContext(), new HttpsListener<SelectCarAnswer>() {
				@Override
				public void onMessage(SelectCarAnswer t) {
					// Replies with any other command are ignored, and the processing dialog stays
					// up.
					if ("car_active_device".equals(t.getCmd())) {
						processingDialog.cancel();
						// Success needs both code 200 and status "1". For example, code 200 with
						// status "0" only shows the error toast.
						if (t.getCode() == 200 && "1".equals(t.getStatus())) {
							if (!State.EXPORT.equals(NULECProvider.getState())) {
								NULECProvider.setState(State.MAIN);
							}
							if (getActivity() != null) {
								getActivity().startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
							}
						} else {
							showToastOnUiThread(R.string.error_server_exchange);
						}
					}
				}
				@Override
				public void onError(Exception e) {
					processingDialog.cancel();
					showToastOnUiThread(R.string.error_server_exchange);
				}
			}, new SelectedCarPackage(NULECProvider.getUserController().getTrackId(), NULECProvider.getUserController().getCarId()));
		}
	}
	
    /**
     * Yes shows the progress bar and requests the list again. No fills the grid from whatever list
     * the controller holds. A failure to show the dialog is only logged.
     */
    private void dialogErrorGettingCarList() {
        if (getActivity() != null) {
            try {
                new CustomDialogFragment(Modes.MODE_SYSTEM, getResources().getString(R.string.error),
                        getResources().getString(R.string.message_error_getting_car_list), getResources().getString(R.string.yes),
                        getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            dialogInterface.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            NULECProvider.requestCars(getActivity(), PickCarFragment.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        fillContainersOnUiThread();
                    }
                }).show(getActivity().getFragmentManager(), "Error dialog");
            } catch (Exception e) {
                Logger.instance().e(e.getMessage());
            }
        }
    }
	
	@Override
	public void onMessage(CarAnswer t) {
		// Replies to other commands are ignored.
		if ("get_cars".equals(t.getCmd())) {
			switch (t.getCode()) {
				case 200:
					// 200: the reply's list is stored, then either the single car is chosen or the
					// grid is filled.
					cars = t.getCars();
					NULECProvider.getUserController().setCars(cars);
					if (!autoChooseCar()) {
						fillContainersOnUiThread();
					}
					break;
				case 204:
					// 204 stores the field's current list, not the reply's. On a first reply that
					// is the empty initial list, so the empty message and dialog follow.
					NULECProvider.getUserController().setCars(cars);
					if (!autoChooseCar()) {
						fillContainersOnUiThread();
					}
					break;
				case 206:
					// 206 only keeps the list in the field: the controller and the screen are not
					// updated.
					cars = t.getCars();
					break;
				// Codes 400, 401, 404, 429 and 500 all lead to the same retry dialog.
				case 400:
					dialogErrorGettingCarList();
					break;
				case 401:
					dialogErrorGettingCarList();
					break;
				case 404:
					dialogErrorGettingCarList();
					break;
				case 429:
					dialogErrorGettingCarList();
					break;
				case 500:
					dialogErrorGettingCarList();
					break;
			// Any other code shows "error <code>" as a toast and fills the grid from the
			// controller's list.
			default:
                if (getActivity() != null) {
                    showToastOnUiThread(getString(R.string.error) + " " + String.valueOf(t.getCode()));
                    fillContainersOnUiThread();
                }
				break;
			}
		}
	}
	
	/**
	 * Returns true only when there is exactly one car and no current car; that car is then
	 * selected and the grid is not filled. With one car already current, or with two cars, it
	 * returns false.
	 */
	private boolean autoChooseCar() {
		boolean ret = false;
		if (cars != null && cars.size() == 1) {
			if (NULECProvider.getUserController().getCurrentCar() == null) {
				selectCar(cars.get(0));
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public void onError(Exception e) {
		// Transport failures get the same retry dialog as server error codes.
		dialogErrorGettingCarList();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (view != null) {
			// Drops drawable references under RootView before the view is released; System.gc only
			// requests a collection.
			Utils.unbindDrawables(view.findViewById(R.id.RootView));
			view = null;
		}
		System.gc();
	}
	
	public interface ChangeCarListener {
		public void onGetCar(Car car);
	}

}
