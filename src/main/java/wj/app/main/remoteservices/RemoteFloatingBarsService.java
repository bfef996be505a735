/*
 * Exposes the floating bars to other components through an IFloatingBars binder, turning each call
 * into a start intent for FloatingBarsService. showBars and hideBars set the SHOW extra to force a
 * state, showOrHideBars leaves it out so the service toggles, and isBarsOnScreen reads the static
 * state directly, which only reflects a FloatingBarsService running in this process.
 */
package wj.app.main.remoteservices;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import wj.app.main.IFloatingBars;

public class RemoteFloatingBarsService extends Service {

    IFloatingBars.Stub mBinder = new IFloatingBars.Stub() {
        @Override
        public boolean isBarsOnScreen() throws RemoteException {
            return FloatingBarsService.isBarsOnScreen();
        }

        @Override
        public void showBars() throws RemoteException {
            RemoteFloatingBarsService.showBars(getApplicationContext());
        }

        @Override
        public void hideBars() throws RemoteException {
            RemoteFloatingBarsService.hideBars(getApplicationContext());
        }

        @Override
        public void showOrHideBars() throws RemoteException {
            Intent intent = new Intent(getApplicationContext(), FloatingBarsService.class);
            startService(intent);
        }
    };

    public RemoteFloatingBarsService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Static so callers can force the bars without binding; true reopens them even when they are
     * already shown.
     */
    public static void showBars(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), FloatingBarsService.class);
        intent.putExtra(FloatingBarsService.SHOW, true);
        context.startService(intent);
    }

    public static void hideBars(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), FloatingBarsService.class);
        intent.putExtra(FloatingBarsService.SHOW, false);
        context.startService(intent);
    }
}
