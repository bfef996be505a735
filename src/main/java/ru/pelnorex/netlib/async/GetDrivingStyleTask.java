/*
 * Posts the package given to execute through HttpsTask and hands the listener a typed
 * DrivingStyleAnswer; without a package it has nothing to send.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.DrivingStyleAnswer;

/**
 * POST "car_dashboard" with the DrivingStylePackage given to execute.
 */
public class GetDrivingStyleTask extends HttpsTask<DrivingStyleAnswer> {
	public GetDrivingStyleTask(Context context, HttpsListener<DrivingStyleAnswer> httpsListener) {
		super(context, httpsListener, DrivingStyleAnswer.class);
	}
}
