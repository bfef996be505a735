/*
 * Turns version-check broadcasts into screens on one activity: an offer to update, an offer to
 * install apps, a "no updates" notice, download progress, and the package installer once a
 * download completes. The progress dialog is shared state. An update or install broadcast creates
 * it and sets it up. Download progress broadcasts then move its bar, and the completion broadcast
 * closes it. So a progress broadcast only has a dialog to update after at least one offer
 * broadcast has arrived. The offers are not shown while the provider is in the export or login
 * state.
 */
package wj.app.respluginapp.nulec.services.checkversion;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import wj.app.lib.dialogs.CustomDialogFragment;
import wj.app.lib.dialogs.Modes;
import wj.app.lib.dialogs.ProgressBarDialog;
import wj.app.lib.logger.Logger;
import wj.app.main.R;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.respluginapp.nulec.State;
import wj.app.respluginapp.ui.ExportFragment;

public class CheckVersionReceiver extends BroadcastReceiver {

    /**
     * Every dialog, string lookup, fragment manager and installer launch goes through this
     * activity, so the receiver is tied to that activity's lifetime.
     */
    private Activity activity;
    /**
     * Created lazily by the first update or install broadcast and reused after that; until such a
     * broadcast arrives it stays null.
     */
    private ProgressBarDialog downloading_dialog;
    // Set while an offer is open and cleared by its buttons. Each receiver (each MainActivity) has
    // its own, so an offer that went away unanswered holds up no later screen.
    private boolean isShowDialogUpd = false;
    private boolean isShowDialogInst = false;


    public CheckVersionReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ( "wj.app.main.AVAILABLE_UPDATES".equals( action ) ) {

            final int countUpd = intent.getIntExtra("COUNT_UPDATES", 0);
            final String descUpd = intent.getStringExtra("DESCRIPTION_UPDATES");

            // The progress dialog is prepared before the code knows whether the offer will be
            // shown, so a broadcast with a count of zero still prepares it; each broadcast
            // replaces the cancel listener with an equal one.
            if (downloading_dialog == null){
                downloading_dialog = new ProgressBarDialog( activity );
            }
            downloading_dialog.setText(activity.getResources().getString(R.string.downloading));
            downloading_dialog.setCanceledOnTouchOutside( true );
            // Cancelling the progress dialog, which a touch outside it also does, cancels every
            // running download through the controller.
            downloading_dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CheckVersionController.instance().cancelAll();
                }
            } );

            if (countUpd > 0) {
                try{
                    // The offer is skipped while one is already open or while the provider reports
                    // the export or login state; the broadcast is then dropped, not queued, so
                    // only a later broadcast with a positive count can show it.
                    if (    !isShowDialogUpd &&
                            !State.EXPORT.equals( NULECProvider.getState() ) &&
                            !State.LOGIN.equals( NULECProvider.getState() ) ) {
                        isShowDialogUpd = true;
                        CustomDialogFragment dialog = new CustomDialogFragment(Modes.MODE_SYSTEM_BIG,
                                activity.getResources().getString(R.string.updating),
                                activity.getResources().getString(R.string.update_count) + " " + countUpd+"\n"+descUpd,
                                activity.getResources().getString(R.string.update),
                                activity.getResources().getString(R.string.later),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        try{
                                            isShowDialogUpd = false;
                                            dialogInterface.dismiss();
                                            // Showing the progress dialog has its own try, so
                                            // update() below still runs if showing fails.
                                            downloading_dialog.show();
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                        CheckVersionController.instance().update();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        isShowDialogUpd = false;
                                        dialogInterface.dismiss();
                                    }
                                });

                        dialog.show( activity.getFragmentManager(), "Update dialog");
                    }
                }
                catch ( Exception e ) {
                    // The offer was not shown, so it is not open either.
                    isShowDialogUpd = false;
                    Logger.instance().e( e.getMessage() );
                }
            }
        } else {
            if ( "wj.app.main.APPS".equals( action ) ) {

                // Follows the same steps as the update branch, but uses the install texts and its
                // own flag, so an update offer and an install offer can be open at the same time.
                final int countApps = intent.getIntExtra("COUNT_APPS", 0);
                final String descApps = intent.getStringExtra("DESCRIPTION_APPS");

                if (downloading_dialog == null){
                    downloading_dialog = new ProgressBarDialog( activity );
                }
                downloading_dialog.setText(activity.getResources().getString(R.string.downloading));
                downloading_dialog.setCanceledOnTouchOutside( true );
                downloading_dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        CheckVersionController.instance().cancelAll();
                    }
                } );

                if (countApps > 0) {
                    try{
                        if (    !isShowDialogInst &&
                                !State.EXPORT.equals( NULECProvider.getState() ) &&
                                !State.LOGIN.equals( NULECProvider.getState() ) ) {
                            isShowDialogInst = true;
                            CustomDialogFragment dialog = new CustomDialogFragment(Modes.MODE_SYSTEM_BIG,
                                    activity.getResources().getString(R.string.available_for_installation),
                                    activity.getResources().getString(R.string.applications) + " " + countApps+"\n"+descApps,
                                    activity.getResources().getString(R.string.install),
                                    activity.getResources().getString(R.string.later),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            try{
                                                isShowDialogInst = false;
                                                dialogInterface.dismiss();
                                                downloading_dialog.show();
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            CheckVersionController.instance().install();
                                        }
                                    },
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            isShowDialogInst = false;
                                            dialogInterface.dismiss();
                                        }
                                    });

                            dialog.show( activity.getFragmentManager(), "Install dialog");
                        }
                    }
                    catch ( Exception e ) {
                        // The offer was not shown, so it is not open either.
                        isShowDialogInst = false;
                        Logger.instance().e( e.getMessage() );
                    }
                }
            } else {
                if ( "wj.app.main.NO_UPDATES".equals( action ) ) {
                    try {
                        // The notice appears unless an ExportFragment, looked up with its class
                        // name as the tag, exists and is visible; because of the short-circuit ||,
                        // the second lookup runs only when the first one found the fragment.
                        if (	activity.getFragmentManager().findFragmentByTag( ExportFragment.class.getName() ) == null ||
                            !activity.getFragmentManager().findFragmentByTag( ExportFragment.class.getName() ).isVisible()	) {
                            CustomDialogFragment dialog = new CustomDialogFragment(Modes.MODE_TEXT,
                                    activity.getResources().getString(R.string.no_updates));
                            dialog.show( activity.getFragmentManager(), "Update dialog");
                        }
                    }
                    catch ( Exception e ) {
                        Logger.instance().e( e.getMessage() );
                    }
                } else {
                    if ( "wj.app.main.DOWNLOAD_APP".equals( action ) ) {
                        long cur = intent.getLongExtra("DOWNLOAD_APP_CUR", 0);
                        // If the total is missing, it falls back to cur, which reads as 100%.
                        // Example: cur 512 and count 2048 give 100*512/2048 = 25, shown as "25%";
                        // multiplying before dividing keeps the whole percent in long arithmetic.
                        long count = intent.getLongExtra("DOWNLOAD_APP_COUNT", cur);
                        try{
                            // A count of 0 makes the division throw ArithmeticException, and a
                            // dialog not yet created by an offer broadcast makes the call throw
                            // NullPointerException; both are caught and printed, and the dialog is
                            // left as it was.
                            downloading_dialog.setProgress((int)(100 * cur / count));
                            downloading_dialog.setText( activity.getResources().getString(R.string.downloading)+": "+(int)(100 * cur / count)+"%" );
                        }catch( Exception e ){
                            e.printStackTrace();
                        }
                    } else {
                        if ( "wj.app.main.DOWNLOAD_COMPLETE".equals( action ) ) {
                            try {
                                // The null check covers a completion broadcast that arrives before
                                // any offer broadcast; the installer is launched after the
                                // progress dialog closes, and anything install() throws is caught
                                // and only printed.
                                if (downloading_dialog != null) {
                                    downloading_dialog.dismiss();
                                }
                                install();
                            }catch( Exception e ){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    private void install(){
        // The downloads are looked for in this fixed folder under the primary external storage
        // directory.
        String path = Environment.getExternalStorageDirectory().getPath() + "/WayJournal/Updates";
        Logger.instance().d("Files", "Path: " + path);
        File f = new File(path);
        // listFiles returns null when the folder is missing or is not a directory; the log line
        // and the guard below treat that case like an empty folder.
        File file[] = f.listFiles();
        Logger.instance().d("Files", "Size: "+ (file != null ? file.length : 0));
        if ( file != null && file.length > 0 ) {
            for (int i = 0; i < file.length; i++) {
                // Other apps can write to this folder too: only the files this download wrote go
                // to the installer.
                if (!CheckVersionService.isDownloaded(file[i].getName())) continue;
                Logger.instance().d("Files", "install: " + file[i].getName());
                // Each matching file gets its own ACTION_VIEW intent with the APK MIME type,
                // started from the stored activity, so several downloaded files open several
                // installer screens one after another.
                Intent intent = new Intent( Intent.ACTION_VIEW );
                intent.setDataAndType(Uri.fromFile(file[i]), "application/vnd.android.package-archive");
                activity.startActivity(intent);
            }
        }
    }
}
