/*
 * Detects shakes from accelerometer samples through the legacy SensorListener API. Each sample at
 * least 100 ms after the previous one is compared with it, and a change rate above a threshold
 * counts as a force. Three forces with gaps no longer than five seconds fire onShake, at most once
 * per second, with the last deltas and a size. Registration happens in the constructor through
 * resume, and pause removes it.
 */
package wj.app.respluginapp.nulec.maintenance.carevents;

import android.content.Context;
import android.hardware.SensorListener;
import android.hardware.SensorManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ShakeListener implements SensorListener {

    private static final String LOG_TAG = "ShakeListener ";
    private static final int TIME_THRESHOLD = 100;
    private static final int FORCE_THRESHOLD_MIN = 300;
    private static final int FORCE_THRESHOLD_MAX = 2000;
    private static final int SHAKE_TIMEOUT = 5000;
    private static final int SHAKE_DURATION = 1000;
    private static final int SHAKE_COUNT = 3;


    private SensorManager mSensorMgr;
    /**
     * Starting at -1 with mLastTime 0, the first sample is measured against these values over a
     * very large time gap.
     */
    private float mLastX = -1.0f, mLastY = -1.0f, mLastZ = -1.0f;
    private long mLastTime;
    private OnShakeListener mShakeListener;
    private Context mContext;
    private int mShakeCount = 0;
    private long mLastShake;
    private long mLastForce;

    float speed = 0;


    public interface OnShakeListener
    {
        public void onShake(float dX, float dY, float size);
    }


    public ShakeListener(Context context)
    {
        mContext = context;
        resume();
    }


    public void setOnShakeListener(OnShakeListener listener)
    {
        mShakeListener = listener;
    }


    public void resume() {
        mSensorMgr = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
        if (mSensorMgr == null) {
            throw new UnsupportedOperationException("Sensors not supported");
        }
        // registerListener reports false when the sensor is unavailable; the listener is then
        // removed and the constructor or resume throws.
        boolean supported = mSensorMgr.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
        if (!supported) {
            mSensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            throw new UnsupportedOperationException("Accelerometer not supported");
        }
    }


    public void pause() {
        if (mSensorMgr != null) {
            mSensorMgr.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
            mSensorMgr = null;
        }
    }


    public void onAccuracyChanged(int sensor, int accuracy) { }


    public void onSensorChanged(int sensor, float[] values)
    {
        if (sensor != SensorManager.SENSOR_ACCELEROMETER) return;
        long now = System.currentTimeMillis();

        // The count restarts when no force has been seen for five seconds.
        if((now - mLastForce) > SHAKE_TIMEOUT) {
            mShakeCount = 0;
        }

        if ((now - mLastTime) > TIME_THRESHOLD) {
            long diff = now - mLastTime;
            float dX = Math.abs(values[SensorManager.DATA_X] - mLastX);
            float dY = Math.abs(values[SensorManager.DATA_Y] - mLastY);
            float dZ = Math.abs(values[SensorManager.DATA_Z] - mLastZ);
            // dY scaled by the squared gap in seconds, e.g. dY 4 over 200 ms gives 4 × 0.04 =
            // 0.16.
            float size = Math.abs(dY*((float)diff/1000)*((float)diff/1000));
            // Summed deltas per millisecond times 10000, e.g. a total change of 6 over 150 ms
            // gives 400, above the minimum of 300.
            speed = (dX + dY + dZ) / diff * 10000;
            if (speed > FORCE_THRESHOLD_MIN) {
                // Fires on the third force in a row, and only if more than one second has passed
                // since the last shake.
                if ((++mShakeCount >= SHAKE_COUNT) && (now - mLastShake > SHAKE_DURATION))
                {
                    mLastShake = now;
                    mShakeCount = 0;
                    if (mShakeListener != null)
                    {
                        mShakeListener.onShake(dX, dY, size);
                    }
                }
                mLastForce = now;
            }
            mLastTime = now;
            mLastX = values[SensorManager.DATA_X];
            mLastY = values[SensorManager.DATA_Y];
            mLastZ = values[SensorManager.DATA_Z];
        }
    }

    public float getValue() {
        return speed;
    }
    public String getValues() {
        return Float.toString(speed) + "   " + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime());
    }

}
