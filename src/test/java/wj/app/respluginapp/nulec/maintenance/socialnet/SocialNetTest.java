package wj.app.respluginapp.nulec.maintenance.socialnet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import ru.pelnorex.netlib.model.incoming.LoginAnswer;
import wj.app.respluginapp.nulec.NULECProvider;
import wj.app.testing.Backend;
import wj.app.testing.Driver;
import wj.app.testing.Gps;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Gps.class)
public class SocialNetTest {
	@Rule
	public Backend backend = new Backend();

	/**
	 * Each request of the social-net app comes back as its RESPONSE broadcast; unread messages reach
	 * the task bar. Dialogs whose last messages share a second are both listed; an app outside the
	 * family sends nothing.
	 */
	@Test
	public void socialNetRequestsComeBackAsResponses() throws Exception {
		LoginAnswer friend = Driver.registered("friend@example.com");
		Driver.logIn(backend, "driver@example.com");
		Driver.startMain();
		String friendUid = friend.getOwnId();
		ArrayList<String> users = new ArrayList<String>(Arrays.asList(friendUid));

		assertEquals(NULECProvider.getUserController().getOwnId(),
				ask(new Intent("wj.app.socialnet.owned.REQUEST"), "wj.app.socialnet.owned.RESPONSE", "OWNID"));
		assertEquals("friend@example.com", json(ask(new Intent("wj.app.socialnet.friends.REQUEST"), "wj.app.socialnet.friends.RESPONSE",
				"FRIENDS")).getAsJsonArray("user_list").get(0).getAsJsonObject().get("name").getAsString());
		assertEquals("friend@example.com", json(ask(new Intent("wj.app.socialnet.profile.REQUEST").putExtra("user_uid", friendUid),
				"wj.app.socialnet.profile.RESPONSE", "PROFILE")).getAsJsonObject("profile").get("name").getAsString());
		String dialog = json(ask(new Intent("wj.app.socialnet.dialog.NEW").putStringArrayListExtra("users", users),
				"wj.app.socialnet.dialogs.NEW.RESPONSE", "NEW_DIALOG")).getAsJsonObject("dialog").get("dialog_uid").getAsString();
		String second = json(ask(new Intent("wj.app.socialnet.dialog.NEW").putStringArrayListExtra("users", users),
				"wj.app.socialnet.dialogs.NEW.RESPONSE", "NEW_DIALOG")).getAsJsonObject("dialog").get("dialog_uid").getAsString();
		while (System.currentTimeMillis() % 1000 > 200)
			Thread.sleep(10);
		post(friend.getToken().getValue(), "new_message", "{\"dialog_uid\":\"" + dialog + "\",\"message\":\"Hi there\"}");
		post(friend.getToken().getValue(), "new_message", "{\"dialog_uid\":\"" + second + "\",\"message\":\"Hi again\"}");
		Driver.installed("com.example.other", false).sendBroadcast(new Intent("wj.app.socialnet.message.NEW")
				.putExtra("dialog_uid", dialog).putExtra("message", "Spam"));

		ask(new Intent("wj.app.socialnet.unread.REQUEST"), "wj.app.socialnet.unread.RESPONSE", "UNREAD");
		assertEquals(2, last("wj.app.main.TASK_BAR_UPDATE").getIntExtra("message_state", -1));
		assertEquals(2, json(ask(new Intent("wj.app.socialnet.dialogs.REQUEST"), "wj.app.socialnet.dialogs.RESPONSE", "DIALOGS"))
				.getAsJsonArray("dialogs").size());
		JsonArray messages = json(ask(new Intent("wj.app.socialnet.messages.REQUEST").putExtra("dialog_uid", dialog),
				"wj.app.socialnet.messages.RESPONSE", "MESSAGES")).getAsJsonArray("message");
		assertEquals(1, messages.size());
		assertEquals("Hi there", messages.get(0).getAsJsonObject().get("message").getAsString());
		json(ask(new Intent("wj.app.socialnet.message.NEW").putExtra("dialog_uid", dialog).putExtra("message", "Hello"),
				"wj.app.socialnet.message.NEW.RESPONSE", "NEW_MESSAGE"));
		json(ask(new Intent("wj.app.socialnet.users.ADD").putExtra("dialog_uid", dialog).putStringArrayListExtra("users", users),
				"wj.app.socialnet.users.ADD.RESPONSE", "ADD_USERS"));
		json(ask(new Intent("wj.app.socialnet.users.REMOVE").putExtra("dialog_uid", dialog).putStringArrayListExtra("users", users),
				"wj.app.socialnet.users.REMOVE.RESPONSE", "REMOVE_USERS"));
	}

	/** Sends the request as the social-net app would and returns the extra of its response. */
	private String ask(Intent request, final String response, String extra) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		Driver.installed("wj.app.socialnet", true).sendBroadcast(request);
		shadowOf(Looper.getMainLooper()).idle();
		Driver.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return last(response) != null;
			}
		});
		return last(response).getStringExtra(extra);
	}

	private static Intent last(String action) {
		Intent last = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				last = i;
		return last;
	}

	private static JsonObject json(String text) {
		return JsonParser.parseString(text).getAsJsonObject();
	}

	/** The friend's own device posts to the server. */
	private void post(String token, String call, String data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.server.getBaseUrl() + "/" + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("x-token", token);
		OutputStream out = c.getOutputStream();
		out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
	}
}
