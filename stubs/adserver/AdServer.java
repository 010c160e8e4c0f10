/*
 * A plain stand-in for the ad service, for tests and the example: not the real service. It answers the
 * paths of the protocol from in-memory state per client id (cid) and prints one line per request.
 * An offer that the client reported activated ("act") leaves its wall list.
 * Run it with: java stubs/adserver/AdServer.java PORT
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer implements HttpHandler {

	static class Client {
		int total = 100;
		int consumed;
		Set<String> orders = new HashSet<String>();
		Set<String> activated = new HashSet<String>();
		boolean videoWatched;
	}

	public final HttpServer http;
	/** each request as printed: path and its sorted fields */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final Map<String, Client> clients = new HashMap<String, Client>();

	public static void main(String[] args) throws IOException {
		System.out.println("AdServer on port " + new AdServer(Integer.parseInt(args[0])).port());
	}

	public AdServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(1);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> form = parse(read(exchange.getRequestBody()) + "&" + (query == null ? "" : query));
		String line = path + " " + new TreeMap<String, String>(form);
		System.out.println(line);
		requests.add(line);
		String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
		int status = 200;
		String answer;
		synchronized (this) {
			Client client = clients.get(form.get("cid"));
			if (client == null) {
				client = new Client();
				clients.put(form.get("cid"), client);
			}
			try {
				answer = answer(path, form, client, base);
			} catch (RuntimeException e) {
				answer = "{\"error\":{\"code\":400,\"msg\":\"" + e + "\"}}";
			}
		}
		if (answer == null) {
			status = 404;
			answer = "not found";
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String answer(String path, Map<String, String> form, Client client, String base) {
		if (path.startsWith("file/")) {
			StringBuilder bytes = new StringBuilder();
			while (bytes.length() < 20000) {
				bytes.append(path).append(' ').append(bytes.length()).append('\n');
			}
			return bytes.toString();
		}
		if (path.equals("reward")) {
			return "<html><body>reward " + form.get("over_ts") + "</body></html>";
		}
		if (form.get("ipb") == null || form.get("ipb").isEmpty()) {
			return "{\"error\":{\"code\":401,\"msg\":\"no app id\"}}";
		}
		if (path.equals("config")) {
			return "{\"unit_name\":\"coins\",\"freq_max\":3,\"cached_max\":5,\"report\":true,\"reward_url\":\""
					+ base + "reward\",\"reward_ts\":\"1\",\"imp_tracker\":\"" + base + "imp\","
					+ "\"wall_settings\":{\"title\":\"Offers\"},\"display_settings\":{\"columns\":1},"
					+ "\"model\":{\"model_v\":\"2\"}}";
		} else if (path.equals("report")) {
			return "{\"cache_tag\":\"" + base + "file/cache1.dat\",\"cache_extra\":\"c1\"}";
		} else if (path.equals("video")) {
			return "{\"unit_name\":\"coins\"" + (client.videoWatched ? "}" : ",\"video\":{\"url\":\"" + base
					+ "file/video1.mp4\",\"rid\":\"video1\",\"callback\":\"" + base + "callback?rid=video1\"}}");
		} else if (path.equals("callback")) {
			if (!client.videoWatched) {
				client.videoWatched = true;
				client.total += 10;
			}
			return "{}";
		} else if (path.equals("points")) {
			return "{" + points(client) + "}";
		} else if (path.equals("consume")) {
			int status = 1;
			int amount = Integer.parseInt(form.get("cpt"));
			if (!client.orders.add(form.get("orid"))) {
				status = 3;
			} else if (amount > client.total - client.consumed) {
				status = 2;
			} else {
				client.consumed += amount;
			}
			return "{\"status\":" + status + "," + points(client) + "}";
		} else if (path.equals("wall")) {
			StringBuilder items = new StringBuilder();
			for (int i = 1; i <= 2; i++) {
				if (client.activated.contains("" + i)) {
					continue;
				}
				items.append(items.length() == 0 ? "" : ",").append("{\"id\":\"" + i + "\",\"tr\":\"tr" + i
						+ "\",\"pkg\":\"com.example.offer" + i + "\",\"name\":\"Offer " + i + "\",\"msg\":\"Open Offer "
						+ i + " for 10 coins\",\"url\":\"" + base + "file/offer" + i + ".apk\"}");
			}
			return "{\"todo_list\":[" + items + "],\"control\":{\"video_entrance\":2}}";
		} else if (path.equals("event") || path.equals("appeal")) {
			if ("act".equals(form.get("type"))) {
				client.activated.add(form.get("id"));
			}
			return "{}";
		}
		return null;
	}

	private static String points(Client client) {
		return "\"total\":\"" + client.total + "\",\"consumed\":\"" + client.consumed + "\"";
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}

	private static Map<String, String> parse(String form) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}
}
