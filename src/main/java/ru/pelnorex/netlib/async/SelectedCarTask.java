package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.SelectCarAnswer;

/**
 * POST "car_active_device" with the SelectedCarPackage given to execute.
 */
public class SelectedCarTask extends HttpsTask<SelectCarAnswer> {
	public SelectedCarTask(Context context, HttpsListener<SelectCarAnswer> httpsListener) {
		super(context, httpsListener, SelectCarAnswer.class);
	}
}
