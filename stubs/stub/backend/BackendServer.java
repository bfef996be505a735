// Stands in for the app's backend server, which can't be had here. A small working replacement
// that speaks the protocol the app's netlib client fixes and does
// the work from what it is sent and from a data folder; state is held in memory.
//
// Addresses (127.0.0.1 only):
//   REST   http://127.0.0.1:<port>/<call>       GET, or POST with form field data=<JSON package>;
//          header x-token = token from login/registration, or when the header is empty the package's
//          "token" (logout sends it so, the app clearing its token at once) (else {"code":401}). <call> is the last
//          path segment, so a base URL with a path prefix works too. Calls: login, registration,
//          logout, update_token, get_cars, car_active_device, message_token, check_version, apps,
//          maps, user_maps, bind_map, unbind_map, get_pins (pins DB of a region), roads, pin_types,
//          audio, online_radio, device_code, video_fragment, car_dashboard, trace, dialogs,
//          get_messages, friends, get_user_profile, new_dialog, new_message, dialog_add_user,
//          dialog_logout, get_unread. Answers echo cmd (the path when nothing was posted),
//          track_id and num; the HTTP status equals the answer's "code".
//   Files  http://127.0.0.1:<port>/files/<path under data>   (ETag, Last-Modified, Range/If-Range -> 206)
//          http://127.0.0.1:<port>/thumb/<W>x<H>/files/<path>  (image scaled to fit, PNG)
//          http://127.0.0.1:<port>/pins_db/<region>.json?since=<ms>  (pins in the region's .poly)
//   Socket ws://127.0.0.1:<port + 1>/   (any path) -- JSON text frames with "token", also one that
//          logout ended (else {"code":403}); binary frames = video bytes after video_file_handshake (206) or
//          video_file_transfer. Tests may pick both ports (0 = any free port).
//
// Data folder layout (all parts optional):
//   cars.json                      [Car JSON] every new user gets a copy (ids are assigned here)
//   maps/<region>.map, .poly, .txt map, osmosis polygon, description; version = mtime in seconds
//   roads/*                        road files; version = mtime in seconds
//   pintypes/pintypes.json         {"groups":[{uuid,name,icon}],"pins":[{type,subtype,description,
//                                  object_group_uid,icon}]}, icon files beside it
//   audio/artists/<artist>/<album>/*  songs (cover.* = cover of artist or album)
//   audio/playlists/<playlist>/*   songs of a playlist
//   radio.json                     [{id,name,url,genre,icon_url}] (relative names = files under data)
//   apps/apps.json + apps/*.apk    [{application,name,version_code,version_name,description,
//                                  auto_install,file}] file = the APK beside it
//   routes/<key>.json              [[lat,lon(,time ms)],...] answered to "trace" with key
//   uploads/<user_uid>/<file>      written here: uploaded videos (".part" while incomplete)
//
// Run: mvn -q exec:java -Dexec.mainClass=stub.backend.BackendServer -Dexec.args="8080 data"
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer implements HttpHandler {
	private static final Pattern THUMB = Pattern.compile("/thumb/(\\d+)x(\\d+)(/files/.*)");

	private final int port, socketPort;
	private final File data;
	private HttpServer http;
	private ExecutorService executor;
	private SocketServer socket;
	private Content content;
	private State state;

	/** REST on port, socket on port + 1 (both any free port when port is 0). */
	public BackendServer(int port, File data) {
		this(port, port == 0 ? 0 : port + 1, data);
	}

	public BackendServer(int port, int socketPort, File data) {
		this.port = port;
		this.socketPort = socketPort;
		this.data = data;
	}

	public void start() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		content = new Content(data, "http://127.0.0.1:" + http.getAddress().getPort());
		state = new State(content);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		http.start();
		socket = new SocketServer(new InetSocketAddress("127.0.0.1", socketPort), state, new File(content.dir, "uploads"));
		try {
			socket.startAndWait();
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (executor != null)
			executor.shutdownNow();
		try {
			if (socket != null)
				socket.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String getBaseUrl() {
		return content.base;
	}

	public URI getSocketUri() {
		return URI.create("ws://127.0.0.1:" + socket.getPort() + "/");
	}

	/** Event packages received over the socket (location, ecu, track_start, track_stop, no_more_data), token removed, in order. */
	public List<JsonObject> getEvents() {
		return state.events();
	}

	/** Completely uploaded files, under <data>/uploads/<user_uid>/. */
	public List<File> getUploads() {
		List<File> out = new ArrayList<File>();
		File[] users = new File(content.dir, "uploads").listFiles();
		for (File u : users == null ? new File[0] : users) {
			File[] fs = u.listFiles();
			for (File f : fs == null ? new File[0] : fs)
				if (!f.getName().endsWith(".part"))
					out.add(f);
		}
		return out;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher thumb = THUMB.matcher(path);
			if (path.startsWith("/files/")) {
				file(ex, content.file(path.substring(7)));
			} else if (thumb.matches()) {
				thumb(ex, content.file(thumb.group(3).substring(7)), Integer.parseInt(thumb.group(1)), Integer.parseInt(thumb.group(2)));
			} else if (path.startsWith("/pins_db/") && path.endsWith(".json")) {
				String q = ex.getRequestURI().getQuery();
				long since = q != null && q.startsWith("since=") ? Long.parseLong(q.substring(6)) : 0;
				send(ex, 200, state.pinsDb(path.substring(9, path.length() - 5), since).toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} else {
				JsonObject p = pkg(ex);
				String call = path.substring(path.lastIndexOf('/') + 1);
				String token = ex.getRequestHeaders().getFirst("x-token");
				JsonObject a = p == null ? State.fail(new JsonObject(), 400, "data is not a JSON object")
						: state.rest(call, p, token == null || token.isEmpty() ? State.s(p, "token") : token);
				send(ex, (int) State.l(a, "code", 200), a.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			JsonObject a = State.fail(new JsonObject(), 500, e.toString());
			try {
				send(ex, 500, a.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			} catch (Exception ignored) {
				// the client is gone
			}
		} finally {
			ex.close();
		}
	}

	/** The posted package: form field "data" (or a raw JSON body); empty for a GET. Null when not JSON. */
	private static JsonObject pkg(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; )
			buf.write(b, 0, n);
		String body = new String(buf.toByteArray(), StandardCharsets.UTF_8), data = null;
		for (String kv : body.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0 && URLDecoder.decode(kv.substring(0, i), "UTF-8").equals("data"))
				data = URLDecoder.decode(kv.substring(i + 1), "UTF-8");
		}
		if (data == null && body.trim().startsWith("{"))
			data = body;
		if (data == null || data.trim().isEmpty())
			return new JsonObject();
		try {
			JsonElement e = JsonParser.parseString(data);
			return e.isJsonObject() ? e.getAsJsonObject() : null;
		} catch (Exception e) {
			return null;
		}
	}

	private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean none = body.length == 0 || "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, none ? -1 : body.length);
		if (!none) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	private static String type(File f) {
		String n = f.getName().toLowerCase(Locale.US);
		return n.endsWith(".json") ? "application/json" : n.endsWith(".png") ? "image/png"
				: n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp3") ? "audio/mpeg"
				: n.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	/** A data file, whole or from the requested range (206) while If-Range, when given, still matches. */
	private static void file(HttpExchange ex, File f) throws IOException {
		if (f == null) {
			send(ex, 404, new byte[0], "text/plain");
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String etag = "\"" + Long.toHexString(len) + "-" + Long.toHexString(f.lastModified()) + "\"";
		String modified = http.format(new Date(f.lastModified()));
		Headers h = ex.getResponseHeaders();
		h.set("ETag", etag);
		h.set("Last-Modified", modified);
		h.set("Accept-Ranges", "bytes");
		h.set("Content-Type", type(f));
		String range = ex.getRequestHeaders().getFirst("Range"), ifRange = ex.getRequestHeaders().getFirst("If-Range");
		boolean partial = range != null && range.startsWith("bytes=")
				&& (ifRange == null || ifRange.isEmpty() || ifRange.equals(etag) || ifRange.equals(modified));
		if (partial) {
			try {
				String[] r = range.substring(6).split("-", 2);
				if (r[0].trim().isEmpty()) {
					from = Math.max(0, len - Long.parseLong(r[1].trim()));
				} else {
					from = Long.parseLong(r[0].trim());
					if (!r[1].trim().isEmpty())
						to = Math.min(to, Long.parseLong(r[1].trim()));
				}
			} catch (RuntimeException e) {
				partial = false;
				from = 0;
				to = len - 1;
			}
		}
		if (partial && (from >= len || from > to)) {
			h.set("Content-Range", "bytes */" + len);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (partial)
			h.set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		long n = to - from + 1;
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(partial ? 206 : 200, head || n <= 0 ? -1 : n);
		if (head || n <= 0)
			return;
		RandomAccessFile in = new RandomAccessFile(f, "r");
		OutputStream out = ex.getResponseBody();
		try {
			in.seek(from);
			byte[] b = new byte[65536];
			while (n > 0) {
				int k = in.read(b, 0, (int) Math.min(b.length, n));
				if (k < 0)
					break;
				out.write(b, 0, k);
				n -= k;
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/** An image file scaled down to fit w x h (as PNG); other files as they are. */
	private static void thumb(HttpExchange ex, File f, int w, int h) throws IOException {
		BufferedImage src = f == null ? null : ImageIO.read(f);
		if (src == null || w <= 0 || h <= 0) {
			file(ex, f);
			return;
		}
		double k = Math.min(1.0, Math.min(w / (double) src.getWidth(), h / (double) src.getHeight()));
		int dw = Math.max(1, (int) (src.getWidth() * k)), dh = Math.max(1, (int) (src.getHeight() * k));
		BufferedImage dst = new BufferedImage(dw, dh, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = dst.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, dw, dh, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(dst, "png", out);
		send(ex, 200, out.toByteArray(), "image/png");
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File data = new File(args.length > 1 ? args[1] : "data");
		BackendServer server = new BackendServer(port, data);
		server.start();
		System.out.println("REST   " + server.getBaseUrl());
		System.out.println("socket " + server.getSocketUri());
		Thread.currentThread().join();
	}
}
