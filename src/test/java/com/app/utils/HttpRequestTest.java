/*
 * Tests HttpRequest against a local com.sun HttpServer on a free loopback port. The server's
 * handler records each request as its method, path and body, then replies with an XML
 * ArrayOfString of two strings, gzipped when the path is /Zipped. The listeners append to the
 * shared lists, and waitFor idles the main looper until a reply lands. From that, the tests check
 * what was posted, which string reaches the listener and that the callback runs on the main
 * thread.
 */
package com.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.yw.lkgps2.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

public class HttpRequestTest extends AppTestCase {

	private HttpServer server;
	private final List<String> requests = new ArrayList<String>();
	private final List<String> replies = new ArrayList<String>();
	/**
	 * One entry per reply received through send, telling whether the listener ran on the main
	 * looper.
	 */
	private final List<Boolean> onMainThread = new ArrayList<Boolean>();

	@Before
	public void startServer() throws IOException {
		// Switched on before every test; the Zipped case depends on it.
		HttpRequest.enableGzip = true;
		// Port 0 lets the system choose a free port, which is read back below to build ServerPath.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
				String service = exchange.getRequestURI().getPath().substring(1);
				// The second string echoes the service name, so each reply can be matched to its
				// request; only that last string is expected at the listener.
				byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><ArrayOfString><string>first</string>"
						+ "<string>{\"service\":\"" + service + "\"}</string></ArrayOfString>").getBytes("UTF-8");
				if (service.equals("Zipped")) {
					ByteArrayOutputStream zipped = new ByteArrayOutputStream();
					GZIPOutputStream gzip = new GZIPOutputStream(zipped);
					gzip.write(reply);
					gzip.close();
					reply = zipped.toByteArray();
				}
				// The declared length is that of the bytes actually sent, compressed or not.
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		server.start();
		// HttpRequest takes its base URL from this preference, so every request in these tests
		// reaches the local server.
		PreferenceStore.getInstance().putString("ServerPath", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postsTheFormAndHandsOnTheLastStringOfPlainAndGzipReplies() throws Exception {
		send("Zipped");
		send("Plain");

		// The form body is URL-encoded: in the login name, the space becomes + and the & becomes
		// %26.
		assertEquals("POST /Zipped loginName=a+b%26c&key=YOUR_API_KEY", requests.get(0));
		assertEquals("{\"service\":\"Zipped\"}", replies.get(0));
		assertEquals("{\"service\":\"Plain\"}", replies.get(1));
		assertTrue(onMainThread.get(0) && onMainThread.get(1));
	}

	@Test
	public void aServerThatNeverRepliesEndsTheRequestWithNoReply() throws Exception {
		// The socket listens with a backlog of 1 but never accepts, so the connection is made and
		// nothing ever answers.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		PreferenceStore.getInstance().putString("ServerPath", "http://127.0.0.1:" + silent.getLocalPort());
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), 1, false, "Silent");
		request.addListener(new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(String serviceName, int requestId, String response) {
				replies.add(response);
			}
		});
		request.executeAsync(new HashMap<String, Object>());
		// The fixed sleep comes on top of waitFor's ten seconds, giving the request longer to give
		// up on its own.
		Thread.sleep(5000);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.size() == 1;
			}
		});
		silent.close();
		// A request that gets no answer still calls the listener exactly once, with null.
		assertEquals(null, replies.get(0));
	}

	private void send(String service) throws Exception {
		// Counting from the current size lets send be called several times in one test.
		final int before = replies.size();
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), 1, false, service);
		request.addListener(new HttpRequest.ResponseListener() {
			@Override
			public void onResponse(String serviceName, int requestId, String response) {
				replies.add(response);
				onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
			}
		});
		HashMap<String, Object> params = new HashMap<String, Object>();
		// A space and an ampersand in the value exercise the form encoding.
		params.put("loginName", "a b&c");
		request.executeAsync(params);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return replies.size() > before;
			}
		});
	}
}
