// Stands in for the app's backend server, which can't be had here: the content lists it answers with
// (maps, roads, pin types, audio, radio, app versions, starter cars, routes), read from the data
// folder given at start. The layout is described at the top of BackendServer.java.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Content {
	final File dir;
	final String base;

	Content(File dir, String base) {
		File d;
		try {
			d = dir.getCanonicalFile();
		} catch (IOException e) {
			d = dir.getAbsoluteFile();
		}
		this.dir = d;
		this.base = base;
	}

	/** A regular file under the data folder, or null when the path leaves it or names none. */
	File file(String rel) {
		try {
			File f = new File(dir, rel).getCanonicalFile();
			return f.getPath().startsWith(dir.getPath() + File.separator) && f.isFile() ? f : null;
		} catch (IOException e) {
			return null;
		}
	}

	/** Download address of a file under the data folder. */
	String url(File f) {
		return base + "/files/" + dir.toURI().relativize(f.getAbsoluteFile().toURI()).toASCIIString();
	}

	/** Relative names in data files become download addresses when such a file exists. */
	private void resolve(JsonObject o, String key, File from) {
		String v = State.s(o, key);
		if (v == null || v.contains("://"))
			return;
		File f = new File(from, v);
		if (f.isFile())
			o.addProperty(key, url(f));
	}

	static String version(File f) {
		return String.valueOf(f.lastModified() / 1000);
	}

	static JsonElement json(File f) {
		try {
			return f.isFile() ? JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static JsonArray array(File f) {
		JsonElement e = json(f);
		return e != null && e.isJsonArray() ? e.getAsJsonArray().deepCopy() : new JsonArray();
	}

	private static List<File> list(File d, boolean dirs) {
		File[] fs = d.listFiles();
		List<File> out = new ArrayList<File>();
		if (fs == null)
			return out;
		Arrays.sort(fs);
		for (File f : fs)
			if (!f.getName().startsWith(".") && (dirs ? f.isDirectory() : f.isFile()))
				out.add(f);
		return out;
	}

	private static String stem(File f) {
		String n = f.getName();
		int i = n.lastIndexOf('.');
		return i > 0 ? n.substring(0, i) : n;
	}

	private static String ext(File f) {
		String n = f.getName();
		int i = n.lastIndexOf('.');
		return i > 0 ? n.substring(i + 1).toLowerCase() : "";
	}

	/** The .map file of a region, or null. */
	File map(String region) {
		return region == null ? null : file("maps/" + region + ".map");
	}

	/** data/maps/<region>.map (+ <region>.poly, <region>.txt description). */
	JsonArray maps() {
		JsonArray a = new JsonArray();
		for (File m : list(new File(dir, "maps"), false)) {
			if (!ext(m).equals("map"))
				continue;
			String region = stem(m);
			File poly = new File(m.getParentFile(), region + ".poly");
			File txt = new File(m.getParentFile(), region + ".txt");
			JsonObject o = new JsonObject();
			o.addProperty("region_name", region);
			o.addProperty("map_version", version(m));
			o.addProperty("map_size", String.valueOf(m.length()));
			o.addProperty("map_url", url(m));
			if (poly.isFile()) {
				o.addProperty("poly_version", version(poly));
				o.addProperty("poly_size", String.valueOf(poly.length()));
				o.addProperty("poly_url", url(poly));
			}
			String d = region;
			try {
				if (txt.isFile())
					d = new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim();
			} catch (IOException e) {
				// the region name stays the description
			}
			o.addProperty("description", d);
			a.add(o);
		}
		return a;
	}

	/** Rings of data/maps/<region>.poly (osmosis polygon format), points as {lon, lat}; holes start with '!'. */
	List<Object[]> poly(String region) {
		File f = file("maps/" + region + ".poly");
		if (f == null)
			return null;
		List<Object[]> rings = new ArrayList<Object[]>();
		try {
			List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
			List<double[]> ring = null;
			boolean hole = false;
			for (String line : lines.subList(1, lines.size())) {
				String t = line.trim();
				if (t.isEmpty())
					continue;
				if (ring == null) {
					if (t.equals("END"))
						break;
					ring = new ArrayList<double[]>();
					hole = t.startsWith("!");
				} else if (t.equals("END")) {
					rings.add(new Object[] {hole, ring});
					ring = null;
				} else {
					String[] p = t.split("\\s+");
					ring.add(new double[] {Double.parseDouble(p[0]), Double.parseDouble(p[1])});
				}
			}
		} catch (Exception e) {
			return null;
		}
		return rings;
	}

	/** Whether (lat, lon) lies inside the rings (in an outer ring and in no hole). */
	@SuppressWarnings("unchecked")
	static boolean inside(List<Object[]> rings, double lat, double lon) {
		boolean in = false;
		for (Object[] r : rings) {
			List<double[]> pts = (List<double[]>) r[1];
			boolean c = false;
			for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
				double[] a = pts.get(i), b = pts.get(j);
				if ((a[1] > lat) != (b[1] > lat) && lon < (b[0] - a[0]) * (lat - a[1]) / (b[1] - a[1]) + a[0])
					c = !c;
			}
			if (c && (Boolean) r[0])
				return false;
			in |= c;
		}
		return in;
	}

	/** data/roads/*: every file is one road file. */
	JsonArray roads() {
		JsonArray a = new JsonArray();
		for (File f : list(new File(dir, "roads"), false)) {
			JsonObject o = new JsonObject();
			o.addProperty("size", String.valueOf(f.length()));
			o.addProperty("file_name", f.getName());
			o.addProperty("version", version(f));
			o.addProperty("url", url(f));
			a.add(o);
		}
		return a;
	}

	/** data/pintypes/pintypes.json {groups:[{uuid,name,icon}], pins:[{type,subtype,description,object_group_uid,icon}]}, icons beside it. */
	JsonObject pinTypes() {
		File d = new File(dir, "pintypes");
		JsonElement e = json(new File(d, "pintypes.json"));
		JsonObject t = e != null && e.isJsonObject() ? e.getAsJsonObject().deepCopy() : new JsonObject();
		JsonObject out = new JsonObject();
		for (String k : new String[] {"pins", "groups"}) {
			JsonArray a = t.has(k) && t.get(k).isJsonArray() ? t.getAsJsonArray(k) : new JsonArray();
			for (JsonElement x : a) {
				JsonObject o = x.getAsJsonObject();
				File icon = State.s(o, "icon") == null ? null : new File(d, State.s(o, "icon"));
				if (icon != null && icon.isFile())
					o.addProperty(k.equals("pins") ? "size" : "icon_size", String.valueOf(icon.length()));
				resolve(o, "icon", d);
			}
			out.add(k, a);
		}
		return out;
	}

	/** data/audio/artists/<artist>/<album>/<song files>, data/audio/playlists/<playlist>/<song files>; cover.* = cover. */
	JsonObject audio() {
		JsonObject out = new JsonObject();
		JsonArray artists = new JsonArray();
		for (File ar : list(new File(dir, "audio/artists"), true)) {
			JsonArray albums = new JsonArray();
			for (File al : list(ar, true))
				albums.add(album(al));
			artists.add(artist(ar, albums));
		}
		JsonArray playlists = new JsonArray();
		for (File pl : list(new File(dir, "audio/playlists"), true)) {
			JsonArray albums = new JsonArray();
			albums.add(album(pl));
			playlists.add(artist(pl, albums));
		}
		out.add("artists", artists);
		out.add("playlists", playlists);
		return out;
	}

	private JsonObject artist(File d, JsonArray albums) {
		JsonObject o = new JsonObject();
		o.addProperty("name", d.getName());
		cover(o, d);
		o.add("albums", albums);
		return o;
	}

	private JsonObject album(File d) {
		JsonObject o = new JsonObject();
		o.addProperty("name", d.getName());
		cover(o, d);
		JsonArray songs = new JsonArray();
		for (File f : list(d, false)) {
			if (stem(f).equals("cover"))
				continue;
			JsonObject s = new JsonObject();
			s.addProperty("name", stem(f));
			s.addProperty("duration", String.valueOf(ext(f).equals("mp3") ? mp3Seconds(f) : 0));
			s.addProperty("url", url(f));
			s.addProperty("codec", ext(f));
			s.addProperty("size", String.valueOf(f.length()));
			songs.add(s);
		}
		o.add("audio", songs);
		return o;
	}

	private void cover(JsonObject o, File d) {
		for (File f : list(d, false))
			if (stem(f).equals("cover")) {
				o.addProperty("cover_url", url(f));
				return;
			}
	}

	private static final int[] KBPS_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
	private static final int[] KBPS_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0};

	/** Length of a layer III file from its first frame's bit rate (constant bit rate assumed). */
	static long mp3Seconds(File f) {
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			byte[] h = new byte[10];
			long off = 0;
			if (r.read(h) == 10 && h[0] == 'I' && h[1] == 'D' && h[2] == '3')
				off = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
			byte[] b = new byte[65536];
			r.seek(off);
			int n = r.read(b);
			for (int i = 0; i + 2 < n; i++) {
				if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xe0) == 0xe0 && ((b[i + 1] >> 1) & 3) == 1) {
					int kbps = ((b[i + 1] & 0x18) == 0x18 ? KBPS_V1 : KBPS_V2)[(b[i + 2] >> 4) & 0xf];
					if (kbps > 0)
						return (f.length() - off - i) * 8 / (kbps * 1000L);
				}
			}
		} catch (IOException e) {
			// unreadable: no length
		}
		return 0;
	}

	/** data/radio.json: [{id,name,url,genre,icon_url}]; relative url/icon_url name files under data/. */
	JsonArray radio() {
		JsonArray a = array(new File(dir, "radio.json"));
		for (JsonElement e : a) {
			resolve(e.getAsJsonObject(), "icon_url", dir);
			resolve(e.getAsJsonObject(), "url", dir);
		}
		return a;
	}

	/** data/apps/apps.json: [{application,name,version_code,version_name,description,auto_install,file}], APKs beside it; newest per application. */
	JsonArray apps() {
		File d = new File(dir, "apps");
		Map<String, JsonObject> newest = new LinkedHashMap<String, JsonObject>();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (JsonElement e : array(new File(d, "apps.json"))) {
			JsonObject o = e.getAsJsonObject();
			String file = State.s(o, "file");
			o.remove("file");
			File apk = file == null ? null : new File(d, file);
			if (apk == null || !apk.isFile())
				continue;
			o.addProperty("url", url(apk));
			o.addProperty("date_time", fmt.format(new Date(apk.lastModified())));
			JsonObject old = newest.get(State.s(o, "application"));
			if (old == null || State.l(old, "version_code", 0) < State.l(o, "version_code", 0))
				newest.put(State.s(o, "application"), o);
		}
		JsonArray a = new JsonArray();
		for (JsonObject o : newest.values())
			a.add(o);
		return a;
	}

	/** data/cars.json: [Car] given to each new user; relative url/car_number_url name files under data/. */
	JsonArray cars() {
		JsonArray a = array(new File(dir, "cars.json"));
		for (JsonElement e : a) {
			resolve(e.getAsJsonObject(), "url", dir);
			resolve(e.getAsJsonObject(), "car_number_url", dir);
		}
		return a;
	}

	/** data/routes/<key>.json: [[lat, lon(, time ms)], ...] -> {info:{distance m, time ms}, route}. */
	JsonObject route(String key) {
		File f = key == null ? null : file("routes/" + key + ".json");
		JsonElement e = f == null ? null : json(f);
		if (e == null || !e.isJsonArray())
			return null;
		JsonArray pts = e.getAsJsonArray();
		double dist = 0;
		for (int i = 1; i < pts.size(); i++) {
			JsonArray a = pts.get(i - 1).getAsJsonArray(), b = pts.get(i).getAsJsonArray();
			dist += meters(a.get(0).getAsDouble(), a.get(1).getAsDouble(), b.get(0).getAsDouble(), b.get(1).getAsDouble());
		}
		long time = 0;
		if (pts.size() > 1 && pts.get(0).getAsJsonArray().size() > 2)
			time = pts.get(pts.size() - 1).getAsJsonArray().get(2).getAsLong() - pts.get(0).getAsJsonArray().get(2).getAsLong();
		JsonObject info = new JsonObject();
		info.addProperty("distance", dist);
		info.addProperty("time", time);
		JsonObject o = new JsonObject();
		o.add("info", info);
		o.add("route", pts);
		return o;
	}

	static double meters(double lat1, double lon1, double lat2, double lon2) {
		double dl = Math.toRadians(lat2 - lat1), dn = Math.toRadians(lon2 - lon1);
		double h = Math.sin(dl / 2) * Math.sin(dl / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dn / 2) * Math.sin(dn / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
