package com.dalnelix;

import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalnelix.api.YzyHttpClient;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stubserver.ShopServer;

/**
 * Runs each test against a fresh stand-in shop server at the address the shop.server setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestCase {

	protected ShopServer server;

	private HttpServer broken;

	@Before
	public void startServer() throws Exception {
		// shop.server must be a URL with a host and port, because replyWith binds that same
		// address.
		server = ShopServer.start(System.getProperty("shop.server"));
	}

	/** Lets the requests still running finish against this server, so that no reply lands in the next test. */
	@After
	public void stopServer() throws Exception {
		// Both fields are private and are reached by reflection, so renaming either one breaks
		// every test's teardown. client is static, which is why it is read with a null owner.
		Field client = YzyHttpClient.class.getDeclaredField("client");
		Field pool = AsyncHttpClient.class.getDeclaredField("threadPool");
		client.setAccessible(true);
		pool.setAccessible(true);
		final ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(client.get(null));
		// The pool counts as idle only when no task is running and none is queued. waitFor idles
		// the main looper, so replies posted to the main thread are delivered here rather than in
		// the next test.
		waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
		// After replyWith the shop server is already stopped, so only the broken one needs
		// stopping.
		if (broken != null) {
			broken.stop(0);
		} else {
			server.stop();
		}
	}

	/** Replaces the stand-in by a broken server that answers every request at its address with this body. */
	protected void replyWith(String body) throws Exception {
		server.stop();
		URI u = URI.create(System.getProperty("shop.server"));
		final byte[] b = body.getBytes(StandardCharsets.UTF_8);
		// Binds the same host and port the stopped server used, so the app's configured address
		// reaches it. A backlog of 0 means the system default.
		broken = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
		broken.createContext("/", ex -> {
			// A length of -1 tells HttpServer that no body follows, which is how an empty body is
			// sent. 0 would mean chunked encoding.
			ex.sendResponseHeaders(200, b.length == 0 ? -1 : b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		broken.start();
	}

	/** Restarts the server on a copy of its data file in which fields of a seeded record hold other values. */
	protected void restartServerWith(String record, String... fieldsAndValues) throws Exception {
		server.stop();
		JSONObject data = new JSONObject(
				new String(Files.readAllBytes(Paths.get("stubs/server/shop-data.json")), StandardCharsets.UTF_8));
		// The arguments alternate field name and value, so an odd count throws on the last name.
		// record must be a top-level object in the data file, and values are always stored as
		// strings.
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			data.getJSONObject(record).put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		File file = File.createTempFile("shop-data", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		System.setProperty("shop.data", file.getPath());
		// The finally block clears the property even when start throws, so it never outlives this
		// restart.
		try {
			server = ShopServer.start(System.getProperty("shop.server"));
		} finally {
			System.clearProperty("shop.data");
		}
	}

	/** Stores the seeded user's login as LoginActivity does after a successful login. */
	protected static void loginAsAlice() {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("user", Context.MODE_PRIVATE).edit();
		editor.putString("userid", "1");
		editor.putString("username", "alice");
		editor.putString("discount", "50");
		editor.commit();
	}

	/** Runs the main looper until the condition holds, for at most a minute. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 60 s. The looper is idled before each check, so waitFor(()
		// -> true) just runs pending main-thread work once.
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached in time");
	}
}
