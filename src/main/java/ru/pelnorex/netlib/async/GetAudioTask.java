/*
 * Reads a fixed path with GET through HttpsTask and hands the listener a typed AudioAnswer; a
 * package given to execute would make it a POST.
 */
package ru.pelnorex.netlib.async;

import android.content.Context;

import ru.pelnorex.netlib.HttpsListener;
import ru.pelnorex.netlib.model.incoming.audio.AudioAnswer;

/**
 * GET "audio": the artists and playlists of the user.
 */
public class GetAudioTask extends HttpsTask<AudioAnswer> {
	public GetAudioTask(Context context, HttpsListener<AudioAnswer> httpsListener) {
		super(context, httpsListener, AudioAnswer.class, "audio");
	}
}
