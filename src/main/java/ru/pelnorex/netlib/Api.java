/*
 * Keeps one Api per process on the application context, with a lazily made HTTP connection for
 * REST calls and a lazily opened web socket that every socket send shares. REST calls check
 * connectivity, then GET a path or POST a package as JSON, and wrap I/O failures in
 * HttpConnectionException; the typed helpers then parse the text. Socket sends check connectivity
 * and the token (video checks the network type instead), open the socket on demand, register the
 * sender with the Dispatcher and only then write. Storing a new server drops both connections, so
 * the next call of either kind reconnects.
 */
package ru.pelnorex.netlib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.java_websocket.drafts.Draft_6455;

import ru.pelnorex.netlib.connection.ConnectionManager;
import ru.pelnorex.netlib.exceptions.BadTokenListener;
import ru.pelnorex.netlib.exceptions.FileSendException;
import ru.pelnorex.netlib.exceptions.HttpConnectionException;
import ru.pelnorex.netlib.exceptions.NoInternetException;
import ru.pelnorex.netlib.exceptions.NoWiFiException;
import ru.pelnorex.netlib.exceptions.SocketConnectionException;
import ru.pelnorex.netlib.exceptions.TokenException;
import ru.pelnorex.netlib.model.JsonParser;
import ru.pelnorex.netlib.model.incoming.BaseAnswer;
import ru.pelnorex.netlib.model.incoming.MapsAnswer;
import ru.pelnorex.netlib.model.incoming.PinDBAnswer;
import ru.pelnorex.netlib.model.incoming.PinTypesAnswer;
import ru.pelnorex.netlib.model.incoming.RoadsAnswer;
import ru.pelnorex.netlib.model.incoming.audio.AudioAnswer;
import ru.pelnorex.netlib.model.outgoing.BaseEventMultiPackage;
import ru.pelnorex.netlib.model.outgoing.BasePackage;
import ru.pelnorex.netlib.model.outgoing.BasePinPackage;
import ru.pelnorex.netlib.model.outgoing.GetPinsDBPackage;
import ru.pelnorex.netlib.model.outgoing.VideoPackage;

import wj.app.lib.logger.Logger;

/**
 * Entry point of the library: owns the REST connection (GET <server>/<path>, POST
 * <server>/<cmd>) and the one web socket (ws:// on the server's host, one port above), and passes each
 * socket answer to whoever sent the request it answers.
 * <p>
 * The server is the app setting {@link #KEY_SERVER} in the preferences {@link #PREFERENCES}.
 */
public class Api {
	public static final String PREFERENCES = "netlib";
	public static final String KEY_SERVER = "server";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";

	private static final String VER_REST_PROTOCOL = "1.2";
	/**
	 * Counted in seconds, since connectBlocking gets TimeUnit.SECONDS; a socket that is not open
	 * within 5 seconds counts as a failed connect.
	 */
	private static final int SOCKET_CONNECT_TIMEOUT = 5;

	/**
	 * Video goes over the mobile network only while this is true (set by the export screen).
	 */
	public static boolean videoViaMobileInternet = false;

	private static Api instance;
	/**
	 * Static, so tasks reach it through getUserProvider without an Api; it stays null until
	 * instance() gets a non-null provider and is never replaced after that.
	 */
	private static UserProvider userProvider;
	private static BadTokenListener badTokenListener;
	private static SocketConnectionListener socketConnectionListener;

	/**
	 * Holds the application context when there is one, so the singleton does not keep the activity
	 * that made it; preferences, connectivity and both connections use it.
	 */
	private final Context context;
	/**
	 * Lives as long as the Api across socket replacements, so routes registered before a reconnect
	 * still apply to answers on the new socket.
	 */
	private final Dispatcher dispatcher = new Dispatcher();
	private HttpsConnection httpsConnection;
	private SocketConnection socketConnection;

	private Api(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Runs once per process, because the constructor is only reached through instance() while
		// no instance exists.
		ConnectionManager.start(this.context);
	}

	/**
	 * The first non-null provider is kept; later calls may pass null.
	 */
	public static synchronized Api instance(Context context, UserProvider provider) {
		// Both checks run under the class lock, so racing threads get the same Api; once an
		// instance exists, the context of later calls is ignored.
		if (userProvider == null)
			userProvider = provider;
		if (instance == null)
			instance = new Api(context);
		return instance;
	}

	public static UserProvider getUserProvider() {
		return userProvider;
	}

	public static BadTokenListener getBadTokenListener() {
		return badTokenListener;
	}

	public static void setBadTokenListener(BadTokenListener listener) {
		badTokenListener = listener;
	}

	/**
	 * Told when the socket opens or closes, also for a socket made before this was set.
	 */
	public static void setSocketConnectionListener(SocketConnectionListener listener) {
		socketConnectionListener = listener;
	}

	public static String getVerRESTProtocol() {
		return VER_REST_PROTOCOL;
	}

	/**
	 * The REST base URL, e.g. "http://127.0.0.1:8080"; the socket URI is ws:// on the next port, e.g. "ws://127.0.0.1:8081/".
	 */
	public static String getServer(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_SERVER, DEFAULT_SERVER);
	}

	/**
	 * Stores the server and drops the open connections, so the next request goes there (also when the
	 * instance was made with another application context, as under test runners).
	 */
	public static void setServer(Context context, String server) {
		// The first write goes to the caller's context so that getServer on it sees the new value;
		// commit() finishes the write before returning.
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_SERVER, server).commit();
		synchronized (Api.class) {
			if (instance != null) {
				// Written again through the instance's own context, which is the one that
				// getHttpsConnection and getSocketConnection read.
				instance.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(KEY_SERVER, server).commit();
				instance.resetConnections();
			}
		}
	}

	/**
	 * Called by setServer with the class lock held, and takes the instance lock that both
	 * connection getters hold, so a connect already in progress finishes first and is then closed
	 * here.
	 */
	private synchronized void resetConnections() {
		httpsConnection = null;
		if (socketConnection != null)
			socketConnection.close();
		socketConnection = null;
	}

	// region network state

	public boolean isOnline() {
		NetworkInfo netInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public NetState getNetStatus() {
		return ConnectionManager.getNetState(context);
	}

	/**
	 * Opens the socket if needed; true when it is open.
	 */
	public boolean checkSocketConnection() {
		// When the server is unreachable, getSocketConnection can block for up to 5 seconds; the
		// failure is logged here, not thrown.
		try {
			getSocketConnection();
			return true;
		} catch (SocketConnectionException e) {
			Logger.instance().w(e.getMessage());
			return false;
		}
	}

	/**
	 * HTTP status of the last REST answer.
	 */
	public int getHttpStatus() {
		// Returns 0 before the first REST call and after resetConnections, because the field is
		// null then.
		return httpsConnection != null ? httpsConnection.getStatusCode() : 0;
	}

	// endregion

	// region REST

	private synchronized HttpsConnection getHttpsConnection() {
		// Built from the server stored at this moment; a later server change takes effect only
		// once resetConnections drops it.
		if (httpsConnection == null)
			httpsConnection = new HttpsConnection(context, getServer(context));
		return httpsConnection;
	}

	/**
	 * GET <server>/<api>; the raw answer text.
	 */
	public String read(String api) throws NoInternetException, HttpConnectionException {
		if (!isOnline())
			throw new NoInternetException();
		try {
			return getHttpsConnection().read(api);
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		}
	}

	/**
	 * POST <server>/<cmd of the package> with the package as JSON; the raw answer text.
	 */
	public String write(BasePackage basePackage) throws NoInternetException, HttpConnectionException {
		if (!isOnline())
			throw new NoInternetException();
		try {
			// The package's cmd is the URL path, e.g. a package with cmd get_cars goes to
			// <server>/get_cars.
			return getHttpsConnection().write(basePackage.getCmd(), JsonParser.toJson(basePackage));
		} catch (IOException e) {
			throw new HttpConnectionException(e);
		}
	}

	/**
	 * Maps bound to the user; null when the answer is not JSON.
	 */
	public MapsAnswer syncMaps() throws NoInternetException, HttpConnectionException {
		return JsonParser.parse(read("user_maps"), MapsAnswer.class);
	}

	public AudioAnswer syncAudio() throws NoInternetException, HttpConnectionException {
		return JsonParser.parse(read("audio"), AudioAnswer.class);
	}

	public RoadsAnswer getRoads() throws NoInternetException, HttpConnectionException {
		return JsonParser.parse(read("roads"), RoadsAnswer.class);
	}

	public PinTypesAnswer getPinTypes() throws NoInternetException, HttpConnectionException {
		return JsonParser.parse(read("pin_types"), PinTypesAnswer.class);
	}

	public PinDBAnswer getPinsDB(GetPinsDBPackage getPinsDBPackage) throws NoInternetException, HttpConnectionException {
		return JsonParser.parse(write(getPinsDBPackage), PinDBAnswer.class);
	}

	// endregion

	// region socket

	private synchronized SocketConnection getSocketConnection() throws SocketConnectionException {
		// Synchronized on the instance, so concurrent senders wait on one connect attempt instead
		// of each opening a socket.
		if (socketConnection != null && socketConnection.isOpen())
			return socketConnection;
		if (socketConnection != null)
			socketConnection.close();

		URI server = URI.create(getServer(context));
		int port = server.getPort() != -1 ? server.getPort() : ("https".equalsIgnoreCase(server.getScheme()) ? 443 : 80);
		URI uri = URI.create("ws://" + server.getHost() + ":" + (port + 1) + "/");
		socketConnection = new SocketConnection(context, uri, new Draft_6455(), new ConnectionForwarder());
		boolean open = false;
		try {
			// An interrupt while waiting is logged and handled as a failed connect.
			open = socketConnection.connectBlocking(SOCKET_CONNECT_TIMEOUT, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Logger.instance().w(e.getMessage());
		}
		// On failure the field is cleared, so the next call makes a fresh attempt instead of
		// reusing a dead socket.
		if (!open) {
			socketConnection.close();
			socketConnection = null;
			throw new SocketConnectionException("Can't connect to " + uri);
		}
		return socketConnection;
	}

	/**
	 * The checks run in order: connectivity, then token, then the possibly blocking connect, then
	 * registration and send. A null provider or a null token fails before any socket is opened.
	 */
	private void sendText(SocketListener socketListener, String json) throws NoInternetException, SocketConnectionException, TokenException {
		if (!isOnline())
			throw new NoInternetException();
		if (userProvider == null || userProvider.getToken() == null)
			throw new TokenException();
		SocketConnection socket = getSocketConnection();
		// The listener is registered before the text goes out, so an answer that arrives quickly
		// still finds its sender.
		dispatcher.expectAnswer(socketListener, json);
		socket.sendString(dispatcher, json);
	}

	/**
	 * Sends the text of an event package as it is (archived events).
	 */
	public void sendBaseEventPackage(SocketListener socketListener, String json) throws NoInternetException, SocketConnectionException, TokenException {
		sendText(socketListener, json);
	}

	public void sendBaseEventMultiPackage(SocketListener socketListener, BaseEventMultiPackage baseEventMultiPackage) throws NoInternetException, SocketConnectionException, TokenException {
		sendText(socketListener, JsonParser.toJson(baseEventMultiPackage));
	}

	public void sendBasePinPackage(SocketListener socketListener, BasePinPackage basePinPackage) throws NoInternetException, SocketConnectionException, TokenException {
		sendText(socketListener, JsonParser.toJson(basePinPackage));
	}

	public void sendBasePackage(SocketListener socketListener, BasePackage basePackage) throws NoInternetException, SocketConnectionException, TokenException {
		sendText(socketListener, JsonParser.toJson(basePackage));
	}

	/**
	 * Video leaves over Wi-Fi only, unless videoViaMobileInternet is set.
	 */
	private SocketConnection getVideoSocketConnection() throws NoWiFiException, SocketConnectionException {
		NetState netState = getNetStatus();
		// Any state other than the three Wi-Fi levels is rejected unless the flag is set; with the
		// flag set, every state passes and getSocketConnection decides.
		if (!videoViaMobileInternet && netState != NetState.LOW_WIFI && netState != NetState.MIDDLE_WIFI && netState != NetState.FULL_WIFI)
			throw new NoWiFiException();
		return getSocketConnection();
	}

	/**
	 * Sends the handshake of a video file; the answer tells what part of the file to send.
	 */
	public void sendVideoPackage(SocketListener socketListener, VideoPackage videoPackage, File file) throws NoWiFiException, SocketConnectionException {
		SocketConnection socket = getVideoSocketConnection();
		Logger.instance().d("Video handshake: " + file.getName());
		String json = JsonParser.toJson(videoPackage);
		dispatcher.expectAnswer(socketListener, json);
		socket.sendString(dispatcher, json);
	}

	/**
	 * Sends the file from byte position in binary frames of at most size bytes, as asked by a 206
	 * handshake answer.
	 */
	public void sendVideoFile(SocketListener socketListener, File file, int position, int size, StatusBinder statusBinder) throws NoWiFiException, SocketConnectionException, FileSendException {
		SocketConnection socket = getVideoSocketConnection();
		// No request text is sent on this path, so the listener is registered by cmd only and gets
		// answers with cmd video_file_transfer that match no waiting request; it also becomes the
		// fallback for other unmatched answers.
		dispatcher.expectCmd(socketListener, "video_file_transfer");
		socket.sendFile(dispatcher, file, position, size, statusBinder);
	}

	/**
	 * Sends the package (cmd video_file_transfer), then the whole file in binary frames.
	 */
	public void sendVideoFile(SocketListener socketListener, VideoPackage videoPackage, File file, StatusBinder statusBinder) throws NoWiFiException, SocketConnectionException, FileSendException {
		SocketConnection socket = getVideoSocketConnection();
		String json = JsonParser.toJson(videoPackage);
		dispatcher.expectAnswer(socketListener, json);
		socket.sendString(dispatcher, json);
		socket.sendFile(dispatcher, file, statusBinder);
	}

	/**
	 * The one listener of the socket. An answer goes to the sender of the request with the same
	 * cmd and num; failing that to the last sender of that cmd, then to the last sender at all.
	 */
	private static class Dispatcher implements SocketListener {
		/**
		 * Caps byRequest: adding the 1001st waiting request evicts the oldest one, whose answer
		 * then falls back to byCmd or last.
		 */
		private static final int MAX_WAITING = 1000;

		/**
		 * Insertion-ordered, so the eldest entry is the request registered longest ago;
		 * registering the same cmd:num key again replaces the listener without moving the entry.
		 */
		private final Map<String, SocketListener> byRequest = new LinkedHashMap<String, SocketListener>() {
			@Override
			protected boolean removeEldestEntry(Map.Entry<String, SocketListener> eldest) {
				return size() > MAX_WAITING;
			}
		};
		/**
		 * Holds the latest listener per cmd and is never cleared, so it keeps getting the
		 * unmatched answers of that cmd until another sender of the cmd replaces it.
		 */
		private final Map<String, SocketListener> byCmd = new HashMap<String, SocketListener>();
		/**
		 * The fallback for unparsable answers and for cmds nobody registered; it is never reset to
		 * null once set.
		 */
		private SocketListener last;

		/**
		 * json is the request; its cmd and num are read with the answer's keys.
		 */
		synchronized void expectAnswer(SocketListener socketListener, String json) {
			// The request is parsed with the answer model only to get its cmd and num; a request
			// with cmd pin and num 7 is stored under pin:7.
			BaseAnswer request = JsonParser.parseBaseAnswer(json);
			if (request != null && request.getCmd() != null)
				byRequest.put(request.getCmd() + ":" + request.getNum(), socketListener);
			// Also updates byCmd and last, so every sender becomes the fallback target, even one
			// whose request could not be parsed.
			expectCmd(socketListener, request != null ? request.getCmd() : null);
		}

		synchronized void expectCmd(SocketListener socketListener, String cmd) {
			if (cmd != null)
				byCmd.put(cmd, socketListener);
			last = socketListener;
		}

		@Override
		public void onMessage(String message) {
			SocketListener socketListener = null;
			// The lookup runs under the lock and the callback after it, so a slow listener does
			// not hold up threads registering new requests.
			synchronized (this) {
				BaseAnswer answer = JsonParser.parseBaseAnswer(message);
				if (answer != null && answer.getCmd() != null) {
					// Uses remove rather than get, so each request is answered once; a second
					// answer with the same cmd and num falls through to byCmd.
					socketListener = byRequest.remove(answer.getCmd() + ":" + answer.getNum());
					if (socketListener == null)
						socketListener = byCmd.get(answer.getCmd());
				}
				if (socketListener == null)
					socketListener = last;
			}
			if (socketListener != null)
				socketListener.onMessage(message);
		}

		/**
		 * The socket closes after an error, so every sender learns of it.
		 */
		@Override
		public void onError(Exception e) {
			Set<SocketListener> listeners;
			synchronized (this) {
				// Uses a set, so a listener registered under several cmds and also as last is told
				// once.
				listeners = new LinkedHashSet<SocketListener>(byCmd.values());
				if (last != null)
					listeners.add(last);
				// Only the pending request routes are dropped; byCmd and last stay, so later
				// unmatched answers still have a target.
				byRequest.clear();
			}
			for (SocketListener socketListener : listeners)
				socketListener.onError(e);
		}
	}

	/**
	 * Reads the static listener at each event, so open and close events are dropped while none is
	 * set.
	 */
	private static class ConnectionForwarder implements SocketConnectionListener {
		@Override
		public void onSocketOpen() {
			if (socketConnectionListener != null)
				socketConnectionListener.onSocketOpen();
		}

		@Override
		public void onSocketClose() {
			if (socketConnectionListener != null)
				socketConnectionListener.onSocketClose();
		}
	}

	// endregion
}
