/*
 * Keeps the stored login token fresh while this service runs. onCreate starts one background
 * thread, and onDestroy asks it to stop. Every 30 minutes the thread checks that the network is
 * online and that a token exists and is at least 24 hours old; if so, it asks NULECProvider for a
 * new token and passes this service as the listener. A reply with code 200 and a non-blank token
 * is stored. Any other reply, and any error, goes to NULECProvider.badToken().
 */
package wj.app.respluginapp.nulec.services.updatetoken;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import ru.pelnorex.netlib.Api;
import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.UpdateTokenAnswer;

import wj.app.lib.logger.Logger;
import wj.app.respluginapp.nulec.NULECProvider;

public class UpdateTokenService extends Service implements HttpsListener<UpdateTokenAnswer>
{
	/**
	 * The checking thread; a new one is made only when this is null or the old thread has ended.
	 */
	private CheckUpdateTokenThread giver;

	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind, so the service runs only as a started service.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		startCheckUpdateTokenThread();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The thread is started in onCreate, not here, so repeated start commands never create a
		// second thread.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy()
	{
		performStop();
		super.onDestroy();
	}

	private void performStop()
	{
		if(giver != null)
		{
			// This only clears the loop flag, so the thread ends after its current sleep, which
			// can be up to 30 minutes later.
			giver.safeStop();
		}
	}

	private void startCheckUpdateTokenThread()
	{
		if(giver == null || !giver.isAlive())
		{
			Logger.instance().i("Start update token thread.");
			giver = new CheckUpdateTokenThread();
			giver.start();
		}
	}

	@Override
	public void onMessage(UpdateTokenAnswer answer)
	{
		// A token of only spaces trims to length 0 and counts as a bad token, just like a non-200
		// code.
		if(answer.getCode() == 200 && answer.getToken() != null && answer.getToken().trim().length() > 0)
		{
			NULECProvider.getUserController().setToken(answer.getToken());
		}
		else
			NULECProvider.badToken();
	}

	@Override
	public void onError(Exception e)
	{
		NULECProvider.badToken();
	}

	private class CheckUpdateTokenThread extends Thread
	{
		/**
		 * 30 * 60 * 1000 = 1,800,000 ms between checks.
		 */
		private static final int TICK = 30 * 60 * 1000;
		/**
		 * 24 * 60 * 60 * 1000 = 86,400,000 ms, the minimum age of a token before it is renewed.
		 */
		private static final int MAX_PERIOD_UPDATES = 24 * 60 * 60 * 1000;
		private boolean running = true;

		private CheckUpdateTokenThread()
		{
			super("CheckUpdateTokenThread");
		}

		public void safeStop()
		{
			running = false;
		}

		@Override
		public void run()
		{
			while(running)
			{
				Logger.instance().i("UPDATER: Start check update token.");
				if(Api.instance(UpdateTokenService.this, null).isOnline())
				{
					long curTime = System.currentTimeMillis();
					// With a 30-minute tick, a token stored at time T is left alone at T+23.5h and
					// renewed on the first online check at or after T+24h.
					if(NULECProvider.getUserController().getToken() != null && curTime - NULECProvider.getUserController().getTimeToken() >= MAX_PERIOD_UPDATES)
					{
						Logger.instance().i("UPDATER: Auto update token ...");
						NULECProvider.updateToken(UpdateTokenService.this, UpdateTokenService.this);
					}
				}
				try
				{
					sleep(TICK);
				}
				catch(InterruptedException e)
				{
					// An interrupt is only printed, and the loop goes on, so interrupting does not
					// stop the thread; only safeStop does.
					e.printStackTrace();
				}
			}
		}
	}

}
