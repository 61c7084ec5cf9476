/*
 * Runs an HTTP server on a free loopback port that plays the app's backend. For API calls, handle
 * merges query and body parameters and records them. It then answers with the raw text a test set
 * through answer, ok or code, looked up by command and o. reset drops both answers and records,
 * and tests read back what was sent through requests and last.
 */
package net.quanotec.app.six;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * The app's backend for the tests, on this machine: answers each command as a test sets it and
 * records what the app sent. Any /img/ path answers an 8x6 PNG.
 */
public class FakeApi implements HttpHandler {

	public final String base;
	/**
	 * Keyed "command/o". A null o gives "command/null", which handle tries when the exact key
	 * misses.
	 */
	private final Map<String, String> answers = new ConcurrentHashMap<String, String>();
	/**
	 * Copy-on-write because the server's pool threads add to it while the test thread reads.
	 */
	private final List<Map<String, String>> requests = new CopyOnWriteArrayList<Map<String, String>>();

	private FakeApi(String base) {
		this.base = base;
	}

	/** Starts the server and points the app at it through the six.server setting. */
	static FakeApi start() {
		try {
			// Port 0 lets the system pick a free port; the real one is read back for base.
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			FakeApi api = new FakeApi("http://127.0.0.1:" + server.getAddress().getPort());
			server.createContext("/", api);
			// A cached pool serves requests concurrently, each on its own thread.
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			// The app's API endpoint is the /app/api path under base.
			System.setProperty("six.server", api.base + "/app/api");
			return api;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void reset() {
		answers.clear();
		requests.clear();
	}

	/** Answers command (with o, or any o when null) with the raw text. */
	public void answer(String command, String o, String raw) {
		answers.put(command + "/" + o, raw);
	}

	public void ok(String command, String o, String contentJson) {
		// contentJson is pasted in unescaped, so it must be valid JSON itself. For example,
		// ok("AddFollow", "Follow", "\"ok\"") answers {"result":true,"content":"ok"}.
		answer(command, o, "{\"result\":true,\"content\":" + contentJson + "}");
	}

	public void code(String command, String o, int code) {
		// A refusal with the given code and no content.
		answer(command, o, "{\"result\":false,\"code\":" + code + "}");
	}

	/** The parameters of each request for the command, in order. */
	public List<Map<String, String>> requests(String command) {
		// A new list, filtered in recording order.
		List<Map<String, String>> result = new CopyOnWriteArrayList<Map<String, String>>();
		for (Map<String, String> request : requests) {
			if (command.equals(request.get("command"))) {
				result.add(request);
			}
		}
		return result;
	}

	public Map<String, String> last(String command) {
		List<Map<String, String>> list = requests(command);
		// null when the command was never requested.
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		String type = "application/json; charset=utf-8";
		// Image requests are neither parsed nor recorded.
		if (exchange.getRequestURI().getPath().startsWith("/img/")) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
			body = png.toByteArray();
			type = "image/png";
		} else {
			Map<String, String> params = new HashMap<String, String>();
			parse(exchange.getRequestURI().getRawQuery(), params);
			// Body parameters are merged after the query ones, so a name in both keeps the body's
			// value.
			parse(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
			requests.add(params);
			String answer = answers.get(params.get("command") + "/" + params.get("o"));
			if (answer == null) {
				// Falls back to an answer set with a null o. answer("List", null, x) serves List
				// with any o, though an exact List/User answer wins.
				answer = answers.get(params.get("command") + "/null");
			}
			// Unanswered commands get a refusal with code 1003. The status is 200 in every case,
			// so failures appear only in the JSON.
			body = (answer == null ? "{\"result\":false,\"code\":1003}" : answer).getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String text, Map<String, String> params) throws IOException {
		// A missing query or empty body adds nothing.
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			// A pair without '=' maps to an empty value: "a&b=2" gives a="" and b="2".
			params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}
}
