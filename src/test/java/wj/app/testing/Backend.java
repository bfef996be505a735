/*
 * JUnit rule that gives each test its own stub backend server and data folder and points the app
 * at it; put() seeds files the server reads, as Driver.logIn does with cars.json.
 */
package wj.app.testing;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;

import ru.pelnorex.netlib.Api;
import stub.backend.BackendServer;

/**
 * Starts the replacement backend (stubs/) on free ports with a data folder of the test's own and
 * points the app's server setting at it, as a user would with the README's start command.
 */
public class Backend extends ExternalResource {
	public File data;
	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		data = Files.createTempDirectory("backend").toFile();
		// freePort closes its probe socket before the server binds, so the port may be taken
		// meanwhile; another free port is then tried, and the failure is rethrown once i passes
		// 20.
		for (int i = 0; server == null; i++) {
			BackendServer s = new BackendServer(freePort(), data);
			try {
				s.start();
				server = s;
			} catch (IOException e) {
				if (i > 20)
					throw e;
			}
		}
		Api.setServer(RuntimeEnvironment.getApplication(), server.getBaseUrl());
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** Writes a file of the data folder (a path under it) with the given text. */
	public File put(String path, String text) throws IOException {
		File file = new File(data, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	private static int freePort() throws IOException {
		// Port 0 makes the system pick any free port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
