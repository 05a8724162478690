// Stand-in for the usage statistics server stats.example, which can't be had here. It takes the app's form posts
// on /userstatnew/installcount.php, startcount.php and comments.php, keeps and prints what came, and answers 200;
// other paths get 404. Run it by itself with: java stubs/stats/StatsServer.java [port]   (80 by default)
package stats;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatsServer {
	public static final String BASE = "/userstatnew/";
	public static final List<String> PATHS = Arrays.asList("installcount.php", "startcount.php", "comments.php");

	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> received = new HashMap<>();

	public StatsServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String name = path.startsWith(BASE) ? path.substring(BASE.length()) : path;
			int code = 404;
			if (path.startsWith(BASE) && PATHS.contains(name)) {
				code = 405;
				if ("POST".equals(exchange.getRequestMethod())) {
					Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
					int count;
					synchronized (received) {
						List<Map<String, String>> posts = received.computeIfAbsent(name, k -> new ArrayList<>());
						posts.add(fields);
						count = posts.size();
					}
					System.out.println("stats: " + name + " #" + count + " " + fields);
					code = 200;
				}
			}
			exchange.sendResponseHeaders(code, -1);
			exchange.close();
		});
		server.start();
	}

	/** The posts that came to one of PATHS, in order, each as its form fields. */
	public List<Map<String, String>> received(String name) {
		synchronized (received) {
			return new ArrayList<>(received.getOrDefault(name, new ArrayList<>()));
		}
	}

	public void stop() {
		server.stop(0);
	}

	static Map<String, String> parse(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return fields;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		new StatsServer(port);
		System.out.println("stats stand-in listening on 127.0.0.1:" + port + BASE + " " + PATHS);
	}
}
