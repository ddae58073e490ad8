/*
 * The backend replacement. The app's own server cannot be had, so this small HTTP server stands in
 * for it: plain JDK (com.sun.net.httpserver) on 127.0.0.1, all data in memory. It answers the
 * /Mobile/* endpoints with the JSON the app's parsers read, doing the real work: it stores what is
 * posted (users, sessions, travels, records, uploaded files, comments, likes, follows, messages,
 * notifications, footprints) and lists it back. Only reference data that the app never creates (the
 * place catalogue, the recommended apps, the version on offer, the default background) is seeded
 * from stub-data.json beside it. Tests and the start command start it in-process; start() points
 * the app at it through the system properties that ApiConstant and ShareURL read.
 * Always HTTP 200 for the API; an error is {"ret":2,"msg":...}.
 */
package com.melmezo.travel.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StubServer {

	/** One endpoint: reads the request, answers a JSON object (ret 1 added when absent). */
	public interface Api {
		JSONObject handle(Req r) throws Exception;
	}

	/** An answer with ret != 1 and the message the app shows. */
	public static class Fail extends RuntimeException {
		public Fail(String msg) {
			super(msg);
		}
	}

	private static StubServer running;

	public final Store store;
	public final String base;
	private final HttpServer http;
	private final Map<String, Api> routes = new HashMap<>();

	private StubServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		store = new Store(base);
		AccountApi.register(this);
		TravelApi.register(this);
		OtherApi.register(this);
		OAuthApi.register(this);
		http.createContext("/", this::serve);
		http.start();
	}

	/**
	 * Starts the server once per JVM and points the app at it.
	 */
	public static synchronized StubServer start() {
		if (running == null) {
			try {
				running = new StubServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("travel517.domain", running.base);
			System.setProperty("travel517.image", running.base);
			System.setProperty("travel517.oauth", running.base);
		}
		return running;
	}

	/** Serves every path under the prefix with the handler (the sign-in stand-in's provider hosts). */
	void context(String prefix, HttpHandler handler) {
		http.createContext(prefix, handler);
	}

	/** Registers an endpoint under /Mobile/name (matched case-insensitively). */
	public void route(String name, Api api) {
		routes.put("/mobile/" + name.toLowerCase(Locale.ROOT), api);
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/Public/")) {
				serveFile(ex, path);
				return;
			}
			Api api = routes.get(path.toLowerCase(Locale.ROOT));
			JSONObject answer;
			if (api == null) {
				answer = new JSONObject().put("ret", 2).put("msg", "unknown " + path);
			} else {
				Req req = new Req(ex, readAll(ex.getRequestBody()), store);
				synchronized (store) {
					try {
						answer = api.handle(req);
						if (!answer.has("ret")) {
							answer.put("ret", 1);
						}
					} catch (Fail f) {
						answer = new JSONObject().put("ret", 2).put("msg", f.getMessage());
					}
				}
			}
			send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8",
					("{\"ret\":2,\"msg\":\"server error\"}").getBytes(StandardCharsets.UTF_8));
		}
	}

	/** /Public/... files; /Public/Thumb/?url=/Public/... answers the original image. */
	private void serveFile(HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/Public/Thumb")) {
			String url = Req.parse(ex.getRequestURI().getRawQuery(), false).get("url");
			path = url == null ? "" : url;
		}
		byte[] bytes;
		synchronized (store) {
			bytes = store.file(path);
		}
		if (bytes == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, path.endsWith(".png") ? "image/png" : "application/octet-stream", bytes);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
