// Stand-in for the sign-in and update server (a sign-in service, not to be had here): a small HTTP
// server on 127.0.0.1. It knows no account until its caller adds one, so by default every sign-in is
// refused, and it offers version info and an APK only after its caller publishes a release.
package signin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SignInServer {
	private final HttpServer server;
	private final Map<String, Object[]> accounts = new ConcurrentHashMap<>();
	private volatile String versionJson;
	private volatile byte[] apk;
	public volatile String lastLoginPath; // the address of the last sign-in

	public SignInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** An account under a config entry's server name; a device account is named by its device id and has no password.
	 *  status: 1 enabled, -1 registered, 0 disabled; endTime in ms, 0 for none; serviceType 1 for a demo. */
	public void addAccount(String serverName, String name, String password, int status, long endTime, int serviceType) {
		accounts.put(serverName + "/" + name, new Object[]{password, status, endTime, serviceType});
	}

	public void publishRelease(int versionCode, String versionName, String changeLog, int incompatibleVersion, byte[] apk) {
		this.apk = apk;
		versionJson = String.format("{\"release\":{\"versionCode\":%d,\"versionName\":\"%s\",\"changeLog\":\"%s\","
				+ "\"url\":\"%s/apk/prime-%s.apk\"},\"incompatibleVersion\":%d}",
				versionCode, versionName, changeLog, url(), versionName, incompatibleVersion);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.endsWith("/login")) {
			lastLoginPath = path;
			send(exchange, 200, signIn(form(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8));
		} else if (path.endsWith("/version") && versionJson != null) {
			send(exchange, 200, versionJson.getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/apk/") && apk != null) {
			send(exchange, 200, apk);
		} else if (path.startsWith("/img/")) {
			try (InputStream in = SignInServer.class.getResourceAsStream("tab.png")) {
				send(exchange, 200, in.readAllBytes());
			}
		} else {
			send(exchange, 404, new byte[0]);
		}
	}

	private String signIn(Map<String, String> form) {
		boolean device = "0".equals(form.get("type"));
		String name = form.get(device ? "device" : "username"), password = form.get("password");
		if (isBlank(name) || !device && isBlank(password)) {
			return "{\"code\":-2}";
		}
		Object[] account = accounts.get(form.get("server") + "/" + name);
		if (account == null) {
			return "{\"code\":-11}";
		}
		if (!device && !password.equals(account[0])) {
			return "{\"code\":-10}";
		}
		long endTime = (Long) account[2];
		boolean refused = (Integer) account[1] == 0 || endTime > 0 && endTime < System.currentTimeMillis();
		return String.format("{\"code\":%d,\"user\":{\"user_name\":\"%s\",\"user_status\":%d,\"EndTime\":%d},"
				+ "\"service\":{\"type\":%d}}", refused ? -12 : 0, name, account[1], endTime, account[3]);
	}

	private static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static Map<String, String> form(InputStream body) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(body.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] parts = pair.split("=", 2);
			form.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return form;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
