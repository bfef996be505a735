/*
 * Checks that a REQUEST_USER broadcast from the radio app is answered by an ANSWER_USER broadcast
 * carrying the signed-in login as USER_NAME.
 */
package wj.app.respluginapp.nulec;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import wj.app.testing.Backend;
import wj.app.testing.Driver;

@RunWith(RobolectricTestRunner.class)
public class NULECReceiverTest {
	@Rule
	public Backend backend = new Backend();

	/** The radio app asks who is driving and is told the user's login. */
	@Test
	public void radioAppIsToldTheUserName() throws Exception {
		Driver.logIn(backend, "driver@example.com");
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("wj.app.audio.radio.REQUEST_USER"));
		// The receiver runs on the main looper, so the looper is drained before the sent
		// broadcasts are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The answer is taken as the last broadcast sent, because the request itself is also in
		// the list.
		Intent answer = sent.get(sent.size() - 1);
		assertEquals("wj.app.audio.radio.ANSWER_USER", answer.getAction());
		assertEquals("driver@example.com", answer.getStringExtra("USER_NAME"));
	}
}
