/*
 * Reads a fixed path with GET through HttpsTask, so execute needs no package, and hands the
 * listener a typed DeviceCodeAnswer.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.DeviceCodeAnswer;

/**
 * GET "device_code": the code of this device for the call center.
 */
public class GetDeviceCodeTask extends HttpsTask<DeviceCodeAnswer> {
	public GetDeviceCodeTask(Context context, HttpsListener<DeviceCodeAnswer> httpsListener) {
		super(context, httpsListener, DeviceCodeAnswer.class, "device_code");
	}
}
