/*
 * Builds the parameters page, with buttons to log out, change the vehicle, finish the track, sync,
 * toggle automatic file upload and open other apps. Before an action that needs a confirmation
 * shows its dialog, it closes any dialog still open, then stores the new one in a field while
 * holding the fragment lock, so at most one dialog is tracked at a time. Confirmed actions reset
 * the track id, log out, or move the hosting activity to a new state through onStateChanged. The
 * page fills no widget views, and its add and remove methods return null.
 */
package wj.app.respluginapp.ui.pages;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RemoteViews;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.NetState;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.BaseMainActivity;
import wj.app.respluginapp.ui.OtherAppsActivity;
import wj.app.respluginapp.ui.UIContentProvider;
import wj.app.respluginapp.ui.Utils;
import wj.app.respluginapp.ui.pagers.BaseViewPagerFragment;

public class ParamsFragment extends PageFragment {

	/**
	 * Holds the plain Dialog returned by the finish-track action; dialog fragments are kept in the
	 * next field.
	 */
	private Dialog currentDialog;
    private CustomDialogFragment currentDialogFragment;
	private int index;
	private View v;
	/**
	 * Mirrors the stored upload setting; it is read in initViews and flipped on each click of the
	 * upload button.
	 */
	private boolean isUploadFiles = true;
	
	/**
	 * The index is passed in the arguments bundle, so it survives when the system recreates the
	 * fragment.
	 */
	public static ParamsFragment getInstance(int index) {
		Bundle args = new Bundle();
		args.putInt(ARG_INDEX, index);
		ParamsFragment page = new ParamsFragment();
		page.setArguments(args);
		return page;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
			
		Bundle bundle = getArguments();
		// Without arguments, the page takes index 0.
		if (bundle != null) {
			int i = bundle.getInt(ARG_INDEX);
			index = i;
		}
		else
		{
			index = 0;
		}
			
		v = inflater.inflate(R.layout.fragment_params, container, false);
		initViews(v);
		return v;
	}
		
	public void initViews(View v) {
        final Button logout = (Button) v.findViewById(R.id.btn_logout);
        final Button changeCar = (Button) v.findViewById(R.id.btn_change_car);
        final Button newTrack = (Button) v.findViewById(R.id.btn_new_track);
        final Button sync = (Button) v.findViewById(R.id.btn_sync);
        final Button auto_upload = (Button) v.findViewById(R.id.btn_auto_upload_files);
        final Button apps = (Button) v.findViewById(R.id.btn_apps);

        logout.setText(getString(R.string.logout));
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean online = Api.instance(getActivity(), null).isOnline();

                // When the network status is not OFF and the device is online, the logout
                // confirmation is shown at once. Otherwise a first dialog is shown, and its button
                // leads to the same confirmation, so an offline logout needs two confirmations.
                if (Api.instance(getActivity(), null).getNetStatus() != NetState.OFF & online) {
					logoutAndSwitchToLoginFragment();
                } else {
                    synchronized (ParamsFragment.this) {
                        // Any dialog already open is closed before the new one is stored, so a
                        // second tap replaces the first dialog.
                        finishCurrentDialogIfActive();
						currentDialogFragment = showDialogOnUiThread(R.string.message_ensure_change_user, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								logoutAndSwitchToLoginFragment();
								dialog.dismiss();
							}
						});
					}
				}
            }
        });

        changeCar.setText(getString(R.string.change_car));
        changeCar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized (ParamsFragment.this) {
                    finishCurrentDialogIfActive();
                    currentDialogFragment = showDialogOnUiThread(R.string.message_confirmation_change_vehicle, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirmation, the track id is reset before the activity moves to
                            // the car-picking state.
                            NULECProvider.getUserController().resetTrackId(getActivity());
                            getBaseMainActivity().onStateChanged(State.PICK_CAR);
                            dialog.dismiss();
                        }
                    });

                }
            }
        });

        newTrack.setText(getString(R.string.finish_track));
        newTrack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                synchronized (ParamsFragment.this) {
                    finishCurrentDialogIfActive();
                    // The finish-track action returns a plain Dialog, which is kept in
                    // currentDialog so that the next action can dismiss it.
                    currentDialog = UIContentProvider.exitAction(getActivity().getApplicationContext());
                }
            }
        });

        sync.setText(getString(R.string.sync_header));
        sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sync runs without a confirmation and is not tracked as a dialog.
                UIContentProvider.updateAction(getActivity().getApplicationContext());
            }
        });

        auto_upload.setText(getString(R.string.upload_files_automatically));
        // The checkbox icon starts from the setting stored for this user.
        isUploadFiles = NULECProvider.getUserController().isUploadFiles(getBaseMainActivity());
        if (isUploadFiles) {
            auto_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_big_checked, 0, 0, 0);
        } else {
            auto_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_big_unchecked, 0, 0, 0);
        }
        auto_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auto_upload.performClick();
            }
        });
        // Each click flips the local flag, saves it and redraws the icon, so the flag, the stored
        // value and the icon stay in step: checked becomes unchecked, and the next click checks it
        // again.
        auto_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUploadFiles = !isUploadFiles;
                NULECProvider.getUserController().setUploadFiles(getBaseMainActivity(), isUploadFiles);
                if (isUploadFiles) {
                    auto_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_big_checked,0,0,0);
                } else {
                    auto_upload.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_checkbox_big_unchecked,0,0,0);
                }
            }
        });

        apps.setText(getString(R.string.other_apps));
        apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK is added to the intent, and the fade animations replace the default
                // transition into the new activity.
                Intent intent = new Intent(getBaseMainActivity(), OtherAppsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                getBaseMainActivity().overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
            }
        });

	}

    /**
     * Clears both tracked dialogs. Every caller holds the fragment lock while calling it and then
     * stores the next dialog.
     */
    private void finishCurrentDialogIfActive() {
        if (currentDialogFragment != null) {
            currentDialogFragment.dismiss();
            currentDialogFragment = null;
        }
		if (currentDialog != null) {
			currentDialog.dismiss();
			currentDialog = null;
		}
    }

	/**
	 * Both logout paths end here; it closes whatever dialog led to it and shows the final
	 * confirmation.
	 */
	private void logoutAndSwitchToLoginFragment() {
		synchronized (ParamsFragment.this) {
			finishCurrentDialogIfActive();
			currentDialogFragment = showDialogOnUiThread(R.string.message_confirmation_change_user, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The track id is reset only once the user has agreed, before the logout.
					NULECProvider.getUserController().resetTrackId(getActivity());
					NULECProvider.getUserController().logout(getActivity().getApplicationContext(), true);
					getBaseMainActivity().onStateChanged(State.LOGIN);
					dialog.dismiss();
				}
			});
		}
	}


    @Override
	public PageFragment newInstance(BaseViewPagerFragment initCoreFragment, int initIndex) {
        // Stores the pager in the static field shared by all pages, then builds a fresh page; the
        // instance this is called on is left unchanged.
        PageFragment.coreFragment = initCoreFragment;
		return ParamsFragment.getInstance(initIndex);
	}
	

	
	@Override
	public int getIndex() {
		// Set in onCreateView from the arguments, so it stays 0 until the view is made.
		return index;
	}


    @Override
    public PageFragment addApp(String nameApp, WidgetPosition widgetPosition) {
        return null;
    }

    @Override
    public PageFragment removeApp(String nameApp) {
        return null;
    }

    @Override
    public void fillWidgetView(RemoteViews rv, String nameApp, Context context) {

    }

    @Override
	public BaseMainActivity getBaseMainActivity() {
		return (BaseMainActivity) getActivity();
	}

	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Drawables under the root view are unbound only if the view was made and contains that
		// root; the view reference is then dropped.
		if (v != null && v.findViewById(R.id.RootView) != null) {
			Utils.unbindDrawables(v.findViewById(R.id.RootView));
		}
		v = null;
		System.gc();
    }

}
