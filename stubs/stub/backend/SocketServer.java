// Stands in for the app's backend server, which can't be had here: its WebSocket side. Text frames
// are JSON commands answered by State; video uploads (video_file_handshake, binary frames,
// video_file_transfer) are kept per connection and written to <data>/uploads/<user_uid>/<file>.
package stub.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

final class SocketServer extends WebSocketServer {
	/** Frame size asked for when an interrupted upload is resumed (the client's own frame limit). */
	private static final int PART = 512 * 1024;

	private final State state;
	private final File uploads;
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception failure;

	/** The upload a connection's binary frames go to. */
	private static final class Upload {
		JsonObject pkg;
		File part, done;
		long size;
		String method, crc;
	}

	SocketServer(InetSocketAddress address, State state, File uploads) {
		super(address);
		this.state = state;
		this.uploads = uploads;
		setReuseAddr(true);
	}

	void startAndWait() throws IOException {
		start();
		try {
			if (!started.await(10, TimeUnit.SECONDS))
				throw new IOException("socket server did not start");
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (failure != null)
			throw new IOException(failure);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		conn.setAttachment(null);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null) {
			failure = ex;
			started.countDown();
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		JsonObject p;
		try {
			p = JsonParser.parseString(message).getAsJsonObject();
		} catch (Exception e) {
			conn.send(State.fail(new JsonObject(), 400, "not a JSON object").toString());
			return;
		}
		String cmd = State.s(p, "cmd");
		JsonObject a = "video_file_handshake".equals(cmd) || "video_file_transfer".equals(cmd) ? video(conn, p) : state.socket(p);
		if (a != null)
			conn.send(a.toString());
	}

	/**
	 * Handshake: 302 when the file is already here, 424 when the package is invalid, else 206 with
	 * position = bytes already received and size = frame size (0: send the whole file). Transfer:
	 * starts the upload over; its answer comes when the last byte has arrived.
	 */
	private JsonObject video(WebSocket conn, JsonObject p) {
		String cmd = State.s(p, "cmd"), name = State.s(p, "file");
		JsonObject a = State.answer(p, cmd, 200);
		String uid = state.userOf(State.s(p, "token"));
		if (uid == null)
			return State.fail(a, 403, "bad token");
		conn.setAttachment(null);
		Upload u = new Upload();
		u.pkg = p;
		u.size = State.l(p, "size", 0);
		u.method = State.s(p, "crc_method");
		u.crc = State.s(p, "crc");
		if (name == null || name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\")
				|| u.size <= 0 || u.crc == null || digest(null, u.method) == null)
			return State.fail(a, 424, "invalid file name, size or checksum");
		u.done = new File(new File(uploads, uid), name);
		u.part = new File(u.done.getPath() + ".part");
		if (u.done.exists()) {
			a.addProperty("code", 302);
			return a;
		}
		state.videoTime(uid, name, State.l(p, "time", 0));
		u.done.getParentFile().mkdirs();
		long have = u.part.length();
		if (cmd.equals("video_file_transfer") || have >= u.size) {
			u.part.delete();
			have = 0;
		}
		conn.setAttachment(u);
		if (cmd.equals("video_file_transfer"))
			return null;
		a.addProperty("code", 206);
		a.addProperty("position", have);
		a.addProperty("size", have > 0 ? PART : 0);
		return a;
	}

	@Override
	public void onMessage(WebSocket conn, ByteBuffer bytes) {
		Upload u = conn.getAttachment();
		JsonObject a = State.answer(u != null ? u.pkg : new JsonObject(), "video_file_transfer", 202);
		if (u == null) {
			conn.send(State.fail(a, 500, "no upload announced").toString());
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(u.part, true);
			try {
				out.getChannel().write(bytes);
			} finally {
				out.close();
			}
			long have = u.part.length();
			if (have < u.size)
				return;
			conn.setAttachment(null);
			if (have > u.size || !u.crc.equalsIgnoreCase(digest(u.part, u.method)) || !u.part.renameTo(u.done)) {
				u.part.delete();
				State.fail(a, 500, "size or checksum mismatch");
			}
		} catch (IOException e) {
			conn.setAttachment(null);
			u.part.delete();
			State.fail(a, 500, e.toString());
		}
		conn.send(a.toString());
	}

	/** Hex digest of a file by the named method; with a null file only checks the method ("" then). */
	static String digest(File f, String method) {
		try {
			MessageDigest md = MessageDigest.getInstance(method);
			if (f == null)
				return "";
			InputStream in = new FileInputStream(f);
			try {
				byte[] b = new byte[65536];
				for (int n; (n = in.read(b)) > 0; )
					md.update(b, 0, n);
			} finally {
				in.close();
			}
			StringBuilder sb = new StringBuilder();
			for (byte x : md.digest())
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
