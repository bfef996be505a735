// Stands in for the app's backend server, which can't be had here: its state (users, passwords,
// tokens, cars, pins, dialogs, received events) and the answers to the REST calls and socket
// commands, computed from what was sent. Held in memory.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

final class State {
	static final long TOKEN_LIFE = 7 * 24 * 3600 * 1000L;
	private static final long DAY = 24 * 3600 * 1000L;
	private static final SecureRandom RND = new SecureRandom();

	private static final class User {
		String uid, login, password, pushToken;
		final List<JsonObject> cars = new ArrayList<JsonObject>();
		final Set<String> maps = new LinkedHashSet<String>();
	}

	private static final class Session {
		final User user;
		final long expires;

		Session(User user) {
			this.user = user;
			this.expires = System.currentTimeMillis() + TOKEN_LIFE;
		}
	}

	private static final class Msg {
		String uid, dialog, author, text;
		long time;
		final Set<String> readBy = new HashSet<String>();
	}

	private static final class Dlg {
		final String uid = UUID.randomUUID().toString();
		final List<String> users = new ArrayList<String>();
		final List<Msg> msgs = new ArrayList<Msg>();
	}

	private final Content content;
	private final Map<String, User> byLogin = new LinkedHashMap<String, User>();
	private final Map<String, User> byUid = new HashMap<String, User>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	/** Sessions that logout ended: the socket still takes the track events and data queued in them. */
	private final Map<String, Session> ended = new HashMap<String, Session>();
	private final Map<String, JsonObject> pins = new LinkedHashMap<String, JsonObject>();
	private final Map<String, List<Integer>> ratings = new HashMap<String, List<Integer>>();
	private final Map<String, Dlg> dialogs = new LinkedHashMap<String, Dlg>();
	private final Map<String, String[]> tracks = new HashMap<String, String[]>();
	private final List<JsonObject> events = new ArrayList<JsonObject>();
	private final Set<String> seen = new HashSet<String>();
	private final Map<String, Long> videoTimes = new HashMap<String, Long>();
	private int nextCar = 1;

	State(Content content) {
		this.content = content;
	}

	// ---- JSON helpers ----

	static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long l(JsonObject o, String k, long def) {
		try {
			return o.get(k).getAsLong();
		} catch (Exception e) {
			return def;
		}
	}

	static double d(JsonObject o, String k, double def) {
		try {
			return o.get(k).getAsDouble();
		} catch (Exception e) {
			return def;
		}
	}

	private static List<String> strings(JsonObject o, String k) {
		List<String> out = new ArrayList<String>();
		if (o.has(k) && o.get(k).isJsonArray())
			for (JsonElement e : o.getAsJsonArray(k))
				out.add(e.getAsString());
		return out;
	}

	private static JsonArray array(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	private static JsonArray array(List<String> l) {
		JsonArray a = new JsonArray();
		for (String s : l)
			a.add(s);
		return a;
	}

	/** Answer echoing the request's track_id and num. */
	static JsonObject answer(JsonObject p, String cmd, int code) {
		JsonObject a = new JsonObject();
		a.addProperty("code", code);
		a.addProperty("cmd", cmd);
		if (p.has("track_id"))
			a.add("track_id", p.get("track_id"));
		if (p.has("num"))
			a.add("num", p.get("num"));
		return a;
	}

	static JsonObject fail(JsonObject a, int code, String error) {
		a.addProperty("code", code);
		a.addProperty("error", error);
		return a;
	}

	private static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
	}

	// ---- accessors for the server and tests ----

	private Session session(String token) {
		Session se = token == null ? null : sessions.get(token);
		if (se != null && se.expires < System.currentTimeMillis()) {
			sessions.remove(token);
			se = null;
		}
		return se;
	}

	/** A socket package's session: a live one, or one that logout ended (REST refuses those). */
	private Session socketSession(String token) {
		Session se = session(token);
		if (se == null && token != null)
			se = ended.get(token);
		return se == null || se.expires >= System.currentTimeMillis() ? se : null;
	}

	synchronized String userOf(String token) {
		Session se = socketSession(token);
		return se == null ? null : se.user.uid;
	}

	synchronized void videoTime(String uid, String file, long time) {
		videoTimes.put(uid + "/" + file, time);
	}

	synchronized List<JsonObject> events() {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject e : events)
			out.add(e.deepCopy());
		return out;
	}

	/** Pins stored since `since` (ms) inside the region's polygon (all pins when it has none). */
	synchronized JsonArray pinsDb(String region, long since) {
		List<Object[]> poly = content.poly(region);
		JsonArray a = new JsonArray();
		for (JsonObject p : pins.values())
			if (l(p, "time", 0) > since && (poly == null || Content.inside(poly, d(p, "lat", 0), d(p, "lon", 0))))
				a.add(p.deepCopy());
		return a;
	}

	// ---- REST ----

	synchronized JsonObject rest(String path, JsonObject p, String token) {
		String cmd = s(p, "cmd") != null ? s(p, "cmd") : path;
		JsonObject a = answer(p, cmd, 200);
		if (path.equals("login")) {
			User u = byLogin.get(s(p, "login"));
			if (u == null || !u.password.equals(s(p, "password")))
				return fail(a, 400, "wrong login or password");
			return login(u, a);
		}
		if (path.equals("registration")) {
			String login = s(p, "login"), pw = s(p, "password");
			if (login == null || login.trim().isEmpty() || pw == null || pw.isEmpty())
				return fail(a, 406, "login and password are required");
			if (byLogin.containsKey(login))
				return fail(a, 405, "login exists");
			User u = new User();
			u.uid = UUID.randomUUID().toString();
			u.login = login;
			u.password = pw;
			for (JsonElement e : content.cars()) {
				JsonObject c = e.getAsJsonObject();
				c.addProperty("car", String.valueOf(nextCar++));
				c.addProperty("active_device", "");
				u.cars.add(c);
			}
			byLogin.put(login, u);
			byUid.put(u.uid, u);
			return login(u, a);
		}
		Session se = session(token);
		if (se == null)
			return fail(a, 401, "bad token");
		User u = se.user;
		switch (path) {
		case "logout":
			ended.put(token, sessions.remove(token));
			return a;
		case "update_token": {
			sessions.remove(token);
			String t = newToken();
			sessions.put(t, new Session(u));
			a.addProperty("token", t);
			return a;
		}
		case "get_cars":
			a.add("cars", cars(u));
			return a;
		case "car_active_device": {
			JsonObject car = car(u, s(p, "car_id"));
			if (car == null) {
				a.addProperty("status", "0");
				return fail(a, 400, "no such car");
			}
			car.addProperty("active_device", token);
			a.addProperty("status", "1");
			return a;
		}
		case "message_token":
			u.pushToken = s(p, "message_token");
			a.addProperty("message_token", u.pushToken);
			return a;
		case "check_version": {
			JsonArray urls = new JsonArray(), apps = content.apps();
			for (JsonElement e : array(p, "applications"))
				for (JsonElement x : apps) {
					JsonObject have = e.getAsJsonObject(), app = x.getAsJsonObject();
					if (String.valueOf(s(app, "application")).equals(s(have, "application"))
							&& l(app, "version_code", 0) > l(have, "version_code", 0))
						urls.add(app);
				}
			a.add("urls", urls);
			return a;
		}
		case "apps":
			a.add("apps", content.apps());
			return a;
		case "maps":
		case "user_maps": {
			JsonArray maps = new JsonArray();
			for (JsonElement e : content.maps())
				if (path.equals("maps") || u.maps.contains(s(e.getAsJsonObject(), "region_name")))
					maps.add(e);
			a.add("maps", maps);
			return a;
		}
		case "bind_map":
		case "unbind_map": {
			String r = s(p, "region_name");
			if (content.map(r) == null)
				return fail(a, 400, "no such region");
			if (path.equals("bind_map"))
				u.maps.add(r);
			else
				u.maps.remove(r);
			return a;
		}
		case "get_pins": {
			String r = s(p, "region_name");
			if (content.map(r) == null)
				return fail(a, 400, "no such region");
			a.addProperty("url", content.base + "/pins_db/" + r + ".json?since=" + l(p, "last_pins", 0));
			return a;
		}
		case "roads":
			a.add("files", content.roads());
			return a;
		case "pin_types": {
			JsonObject t = content.pinTypes();
			a.add("pins", t.get("pins"));
			a.add("groups", t.get("groups"));
			return a;
		}
		case "audio": {
			JsonObject t = content.audio();
			a.add("artists", t.get("artists"));
			a.add("playlists", t.get("playlists"));
			return a;
		}
		case "online_radio":
			a.add("radio_list", content.radio());
			return a;
		case "device_code":
			a.addProperty("device_code", String.format("%06d", RND.nextInt(1000000)));
			return a;
		case "video_fragment":
			return fragments(u, p, a);
		case "car_dashboard":
			return dashboard(u, p, a);
		case "trace": {
			JsonObject r = content.route(s(p, "key"));
			if (r == null)
				return fail(a, 400, "no such route");
			a.add("info", r.get("info"));
			a.add("route", r.get("route"));
			return a;
		}
		default:
			return social(u, path, p, a);
		}
	}

	private static String newToken() {
		byte[] b = new byte[16];
		RND.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private JsonObject login(User u, JsonObject a) {
		String t = newToken();
		Session se = new Session(u);
		sessions.put(t, se);
		JsonObject tk = new JsonObject();
		tk.addProperty("value", t);
		tk.addProperty("expires", String.valueOf(se.expires / 1000));
		a.addProperty("user_uid", u.uid);
		a.add("token", tk);
		a.add("cars", cars(u));
		return a;
	}

	private static JsonArray cars(User u) {
		JsonArray a = new JsonArray();
		for (JsonObject c : u.cars)
			a.add(c.deepCopy());
		return a;
	}

	private static JsonObject car(User u, String id) {
		for (JsonObject c : u.cars)
			if (s(c, "car").equals(id))
				return c;
		return null;
	}

	/** Uploaded videos of the user with start time in [date, date_end] (days), and the nearest ones outside. */
	private JsonObject fragments(User u, JsonObject p, JsonObject a) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long from, to;
		try {
			from = day.parse(s(p, "date")).getTime();
			to = day.parse(s(p, "date_end") != null ? s(p, "date_end") : s(p, "date")).getTime() + DAY;
		} catch (Exception e) {
			return fail(a, 400, "bad date");
		}
		final Map<File, Long> times = new HashMap<File, Long>();
		File[] fs = new File(content.dir, "uploads/" + u.uid).listFiles();
		List<File> files = new ArrayList<File>();
		for (File f : fs == null ? new File[0] : fs) {
			if (f.getName().endsWith(".part"))
				continue;
			Long t = videoTimes.get(u.uid + "/" + f.getName());
			times.put(f, t != null ? t : f.lastModified());
			files.add(f);
		}
		Collections.sort(files, new Comparator<File>() {
			public int compare(File x, File y) {
				return times.get(x).compareTo(times.get(y));
			}
		});
		JsonArray in = new JsonArray();
		JsonObject before = null, after = null;
		for (File f : files) {
			long t = times.get(f);
			JsonObject v = new JsonObject();
			v.addProperty("url", content.url(f));
			v.addProperty("size", f.length());
			v.addProperty("created_at", date(t));
			v.addProperty("time", t);
			v.addProperty("codec", f.getName().substring(f.getName().lastIndexOf('.') + 1));
			if (t < from)
				before = v;
			else if (t < to)
				in.add(v);
			else if (after == null)
				after = v;
		}
		a.addProperty("count", String.valueOf(in.size()));
		a.add("video_fragment", in);
		if (before != null)
			a.add("video_fragment_before", before);
		if (after != null)
			a.add("video_fragment_after", after);
		return a;
	}

	/** Driving style of a car from the speeds of the user's tracks with it: 0 no data, 1 max <= 90, 2 max <= 110, 3 above. */
	private JsonObject dashboard(User u, JsonObject p, JsonObject a) {
		String carId = s(p, "car_id");
		if (car(u, carId) == null)
			return fail(a, 400, "no such car");
		if (!"driveStyle".equals(s(p, "type")))
			return fail(a, 400, "unknown type");
		double sum = 0, max = 0;
		int n = 0;
		for (JsonObject e : events) {
			String[] t = tracks.get(s(e, "track_id"));
			if ("location".equals(s(e, "cmd")) && t != null && t[0].equals(u.uid) && carId.equals(t[1]))
				for (JsonElement x : array(e, "data")) {
					double v = d(x.getAsJsonObject(), "speed", 0);
					sum += v;
					max = Math.max(max, v);
					n++;
				}
		}
		JsonObject ds = new JsonObject();
		ds.addProperty("code", n == 0 ? 0 : max <= 90 ? 1 : max <= 110 ? 2 : 3);
		ds.addProperty("avg", n == 0 ? 0 : sum / n);
		ds.addProperty("max", max);
		a.add("driveStyle", ds);
		return a;
	}

	// ---- dialogs ----

	private JsonObject profile(User o, User me) {
		JsonObject p = new JsonObject();
		p.addProperty("user_uid", o.uid);
		p.addProperty("name", o.login);
		boolean friend = false;
		for (Dlg d : dialogs.values())
			friend |= o != me && d.users.contains(o.uid) && d.users.contains(me.uid);
		p.addProperty("is_friend", friend ? 1 : 0);
		return p;
	}

	private static JsonObject msg(Msg m) {
		JsonObject o = new JsonObject();
		o.addProperty("message_uid", m.uid);
		o.addProperty("dialog_uid", m.dialog);
		o.addProperty("date_create", date(m.time));
		o.addProperty("author", m.author);
		o.addProperty("message", m.text);
		return o;
	}

	private static List<Msg> unread(Dlg d, User u) {
		List<Msg> out = new ArrayList<Msg>();
		for (Msg m : d.msgs)
			if (!m.readBy.contains(u.uid))
				out.add(m);
		return out;
	}

	private static JsonObject dialog(Dlg d, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("dialog_uid", d.uid);
		o.addProperty("count", unread(d, u).size());
		o.add("users", array(d.users));
		if (!d.msgs.isEmpty())
			o.add("message", msg(d.msgs.get(d.msgs.size() - 1)));
		return o;
	}

	/** Adds the known users among `ids` to the dialog; false when one is unknown. */
	private boolean addUsers(Dlg d, List<String> ids) {
		for (String id : ids)
			if (!byUid.containsKey(id))
				return false;
		for (String id : ids)
			if (!d.users.contains(id))
				d.users.add(id);
		return true;
	}

	private JsonObject social(User u, String path, JsonObject p, JsonObject a) {
		if (path.equals("dialogs")) {
			JsonArray ds = new JsonArray(), profiles = new JsonArray();
			Set<String> people = new LinkedHashSet<String>();
			for (Dlg d : dialogs.values())
				if (d.users.contains(u.uid)) {
					ds.add(dialog(d, u));
					people.addAll(d.users);
				}
			for (String id : people)
				profiles.add(profile(byUid.get(id), u));
			a.add("dialogs", ds);
			a.add("profiles", profiles);
			return a;
		}
		if (path.equals("friends")) {
			JsonArray l = new JsonArray();
			for (User o : byLogin.values())
				if (o != u)
					l.add(profile(o, u));
			a.add("user_list", l);
			return a;
		}
		if (path.equals("get_user_profile")) {
			User o = byUid.get(s(p, "user_uid"));
			if (o == null)
				return fail(a, 400, "no such user");
			a.add("profile", profile(o, u));
			return a;
		}
		if (path.equals("new_dialog")) {
			Dlg d = new Dlg();
			d.users.add(u.uid);
			if (!addUsers(d, strings(p, "users")))
				return fail(a, 400, "no such user");
			dialogs.put(d.uid, d);
			a.add("dialog", dialog(d, u));
			return a;
		}
		if (path.equals("get_unread")) {
			long start = l(p, "start", 0);
			int limit = (int) l(p, "limit", 2);
			JsonArray ds = new JsonArray(), ms = new JsonArray();
			for (Dlg d : dialogs.values()) {
				List<Msg> un = unread(d, u);
				if (!d.users.contains(u.uid) || un.isEmpty() || un.get(un.size() - 1).time < start)
					continue;
				ds.add(dialog(d, u));
				for (Msg m : un.subList(Math.max(0, un.size() - limit), un.size()))
					ms.add(msg(m));
			}
			a.add("chang_list", ds);
			a.add("messages", ms);
			return a;
		}
		Dlg d = dialogs.get(s(p, "dialog_uid"));
		boolean known = path.equals("new_message") || path.equals("get_messages") || path.equals("dialog_add_user")
				|| path.equals("dialog_logout");
		if (!known)
			return fail(a, 400, "unknown call " + path);
		if (d == null || !d.users.contains(u.uid))
			return fail(a, 400, "no such dialog");
		a.addProperty("dialog_uid", d.uid);
		if (path.equals("new_message")) {
			String text = s(p, "message");
			if (text == null || text.isEmpty())
				return fail(a, 400, "empty message");
			Msg m = new Msg();
			m.uid = UUID.randomUUID().toString();
			m.dialog = d.uid;
			m.author = u.uid;
			m.text = text;
			m.time = System.currentTimeMillis();
			m.readBy.add(u.uid);
			d.msgs.add(m);
			a.addProperty("message_uid", m.uid);
			a.addProperty("count", String.valueOf(d.msgs.size()));
			a.addProperty("data", date(m.time));
			return a;
		}
		if (path.equals("get_messages")) {
			int limit = (int) l(p, "limit", 20), at = -1;
			for (int i = 0; i < d.msgs.size(); i++)
				if (d.msgs.get(i).uid.equals(s(p, "order")))
					at = i;
			int from, to;
			if (at < 0) {
				to = d.msgs.size();
				from = Math.max(0, to - limit);
			} else if ("oldMessages".equals(s(p, "direction"))) {
				to = at;
				from = Math.max(0, at - limit);
			} else {
				from = at + 1;
				to = Math.min(d.msgs.size(), from + limit);
			}
			JsonArray ms = new JsonArray();
			for (Msg m : d.msgs.subList(from, to)) {
				m.readBy.add(u.uid);
				ms.add(msg(m));
			}
			a.add("message", ms);
			return a;
		}
		if (path.equals("dialog_add_user")) {
			if (!addUsers(d, strings(p, "users")))
				return fail(a, 400, "no such user");
		} else {
			List<String> rm = strings(p, "users");
			if (rm.isEmpty())
				rm.add(s(p, "user_uid") != null ? s(p, "user_uid") : u.uid);
			d.users.removeAll(rm);
		}
		a.addProperty("count", d.users.size());
		a.add("users", array(d.users));
		return a;
	}

	// ---- socket ----

	/** Stores an event package once per cmd/track_id/num (items of batches by their own num). */
	private void record(JsonObject p, String key) {
		if (!seen.add(key))
			return;
		JsonObject e = p.deepCopy();
		e.remove("token");
		events.add(e);
	}

	synchronized JsonObject socket(JsonObject p) {
		String cmd = s(p, "cmd"), track = s(p, "track_id");
		JsonObject a = answer(p, cmd, 200);
		Session se = socketSession(s(p, "token"));
		if (se == null)
			return fail(a, 403, "bad token");
		User u = se.user;
		String key = u.uid + "|" + cmd + "|" + track + "|" + s(p, "num");
		JsonObject pin = pins.get(s(p, "pin_id"));
		switch (cmd == null ? "" : cmd) {
		case "location":
		case "ecu": {
			JsonArray result = new JsonArray(), fresh = new JsonArray();
			for (JsonElement e : array(p, "data")) {
				JsonObject it = e.getAsJsonObject();
				double lat = d(it, "lat", 0), lon = d(it, "lon", 0);
				boolean ok = it.has("time") && (cmd.equals("ecu") ? s(it, "command") != null && !s(it, "command").isEmpty()
						: it.has("lat") && it.has("lon") && Math.abs(lat) <= 90 && Math.abs(lon) <= 180);
				if (ok && seen.add(u.uid + "|" + cmd + "|" + track + "|item " + s(it, "num")))
					fresh.add(it);
				JsonObject r = new JsonObject();
				r.add("num", it.get("num"));
				r.addProperty("code", ok ? 200 : 400);
				result.add(r);
			}
			if (fresh.size() > 0) {
				JsonObject e = p.deepCopy();
				e.add("data", fresh);
				record(e, key);
			}
			a.add("result", result);
			return a;
		}
		case "track_start":
			if (car(u, s(p, "car")) == null)
				return fail(a, 400, "no such car");
			tracks.put(track, new String[] {u.uid, s(p, "car")});
			record(p, key);
			return a;
		case "track_stop":
		case "no_more_data":
			record(p, key);
			return a;
		case "new_pin": {
			if (s(p, "pin_id") == null)
				return fail(a, 400, "no pin_id");
			JsonObject np = p.deepCopy();
			for (String k : new String[] {"cmd", "token", "track_id", "num", "user"})
				np.remove(k);
			np.addProperty("author", u.login);
			np.add("comments", pin != null ? pin.get("comments") : new JsonArray());
			pins.put(s(p, "pin_id"), np);
			return a;
		}
		case "comment_pin": {
			if (pin == null)
				return fail(a, 404, "no such pin");
			JsonObject c = new JsonObject();
			c.addProperty("pin_id", s(p, "pin_id"));
			c.addProperty("time", l(p, "time", System.currentTimeMillis()));
			c.addProperty("comment_text", s(p, "comment_text"));
			c.addProperty("author", u.login);
			if (seen.add(key))
				pin.getAsJsonArray("comments").add(c);
			return a;
		}
		case "rating_pin": {
			if (pin == null)
				return fail(a, 404, "no such pin");
			List<Integer> r = ratings.get(s(p, "pin_id"));
			if (r == null)
				ratings.put(s(p, "pin_id"), r = new ArrayList<Integer>());
			if (seen.add(key))
				r.add((int) l(p, "rating", 0));
			long sum = 0;
			for (int x : r)
				sum += x;
			pin.addProperty("rating", Math.round((double) sum / r.size()));
			return a;
		}
		case "irrelevance_pin":
			if (pins.remove(s(p, "pin_id")) == null)
				return fail(a, 404, "no such pin");
			return a;
		case "get_pins": {
			double span = 180 / Math.pow(2, d(p, "zoom", 0)), lat = d(p, "lat", 0), lon = d(p, "lon", 0);
			JsonArray l = new JsonArray();
			for (JsonObject x : pins.values())
				if (Math.abs(d(x, "lat", 0) - lat) <= span && Math.abs(d(x, "lon", 0) - lon) <= span)
					l.add(x.deepCopy());
			a.add("pins", l);
			return a;
		}
		case "get_pin_comments": {
			if (pin == null)
				return fail(a, 404, "no such pin");
			JsonArray l = new JsonArray();
			for (JsonElement c : pin.getAsJsonArray("comments"))
				if (l(c.getAsJsonObject(), "time", 0) > l(p, "time", 0))
					l.add(c.deepCopy());
			a.addProperty("pin_id", s(p, "pin_id"));
			a.add("comments", l);
			return a;
		}
		default:
			return fail(a, 400, "unknown command " + cmd);
		}
	}
}
