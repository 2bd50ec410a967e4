/*
 * Stand-in server for tests and the example app (not part of the SDK): plays the sign-in (SSO) and MDM
 * servers and is a small working app-exchange, file, SOAP, upload, log-upload and push server. Bound to
 * 127.0.0.1 only; every answer is computed from the request and the data files in resources/standin/.
 * HTTP: JDK HttpServer; push: Java-WebSocket 1.3.4 on its own port. Run as a program it prints its ports.
 * Device identity for SSO: the request's DM (Build.MODEL; "robolectric" under Robolectric), else DN.
 */
package standin;

import cn.com.talletia.crypto.encdec.CryptoOperator;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	static final String LOOPBACK = "127.0.0.1";
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String[] CRYPTO_HEADERS = {"X-Crypto-Flag", "X-Crypto-Algo", "X-Crypto-Channel-Hash"};
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

	private final HttpServer http;
	private final ExecutorService executor;
	private final PushServer push;
	private final JsonRoutes routes;
	private final Properties keys = new Properties();
	private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<String, JsonObject>();
	private final Map<String, Boolean> encrypted = new ConcurrentHashMap<String, Boolean>();
	private volatile Upload lastUpload;
	private final List<Upload> logUploads = new CopyOnWriteArrayList<Upload>();

	private StandInServer(int httpPort, int wsPort) throws IOException, InterruptedException {
		InputStream in = resource("keys.properties");
		try {
			keys.load(in);
		} finally {
			in.close();
		}
		http = HttpServer.create(new InetSocketAddress(LOOPBACK, httpPort), 50);
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, "stand-in-http");
			thread.setDaemon(true);
			return thread;
		});
		http.setExecutor(executor);
		http.createContext("/", this::handle);
		http.start();
		routes = new JsonRoutes(http.getAddress().getPort());
		push = new PushServer(new InetSocketAddress(LOOPBACK, wsPort));
		try {
			push.startAndWait();
		} catch (IOException | InterruptedException e) {
			http.stop(0);
			executor.shutdownNow();
			throw e;
		}
	}

	/** Starts on two free ports. */
	public static StandInServer start() throws IOException {
		return start(0, 0);
	}

	/** Starts on the given ports (0 = any free port). */
	public static StandInServer start(int httpPort, int wsPort) throws IOException {
		try {
			return new StandInServer(httpPort, wsPort);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("interrupted while starting", e);
		}
	}

	public static void main(String[] args) throws Exception {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int wsPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		StandInServer server = start(httpPort, wsPort);
		System.out.println("stand-in http://" + LOOPBACK + ":" + server.httpPort() + "/ push ws://" + LOOPBACK + ":" + server.wsPort() + "/push");
		Thread.sleep(Long.MAX_VALUE);
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int wsPort() {
		return push.getPort();
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		push.shutdown();
	}

	// ---- hooks for tests ----

	/** The parsed (decrypted) JSON of the last request on that path, or null; for SOAP {Method, SOAPAction, Params}. */
	public JsonObject lastRequest(String path) {
		return lastRequests.get(path);
	}

	/** Whether the last request on that path came encrypted (X-Crypto-Flag: Y). */
	public boolean wasEncrypted(String path) {
		return Boolean.TRUE.equals(encrypted.get(path));
	}

	public Upload lastUpload() {
		return lastUpload;
	}

	/** Every log upload received, in order of arrival: fields UNO, D, LT, DST, query uid/did, file part "File" (the zip). */
	public List<Upload> logUploads() {
		return logUploads;
	}

	public void registerMdmDevice(String deviceId) {
		routes.registerMdmDevice(deviceId);
	}

	/** Lifetime of tokens issued from now on (default from users.json); negative issues expired tokens. */
	public void setTokenLifetimeSeconds(long seconds) {
		routes.setTokenLifetimeSeconds(seconds);
	}

	/** Base64 X.509 key for http_crypto_server_pub_key. */
	public String serverPublicKey() {
		return keys.getProperty("server.public");
	}

	/** Base64 PKCS#8 key for http_crypto_app_pri_key. */
	public String appPrivateKey() {
		return keys.getProperty("app.private");
	}

	public List<String> receivedFrames() {
		return push.receivedFrames();
	}

	public List<String> feedbackFrames() {
		return push.feedbackFrames();
	}

	/** The query parameters (UID, DID, STK, APPID, ...) of each open push connection. */
	public List<Map<String, String>> pushClients() {
		return push.clients();
	}

	/** Sends a PushMsg to every connection of that user; false when there is none. alert null: no NCT. */
	public boolean sendPush(String uid, String fmaid, String mct, String alert) {
		return push.sendPush(uid, fmaid, mct, alert);
	}

	public int connectionCount() {
		return push.clients().size();
	}

	/** Closes every push connection (the clients are expected to reconnect). */
	public void dropConnections() {
		push.dropConnections();
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String method = exchange.getRequestMethod();
			if (path.startsWith("/apps/") || path.startsWith("/icons/") || path.startsWith("/images/")) {
				if ("GET".equals(method) || "HEAD".equals(method)) {
					serveFile(exchange, path);
				} else {
					sendText(exchange, 405, "method not allowed");
				}
			} else if (!"POST".equals(method)) {
				sendText(exchange, routes.knows(path) ? 405 : 404, routes.knows(path) ? "method not allowed" : "not found");
			} else if (path.endsWith(".asmx")) {
				handleSoap(exchange, path);
			} else if ("/upload".equals(path)) {
				lastUpload = Upload.read(exchange);
				sendJson(exchange, result("0", "ok"), null);
			} else if ("/emm/uploadlog/upload.usm".equals(path)) {
				handleLogUpload(exchange);
			} else if (routes.knows(path)) {
				handleJson(exchange, path);
			} else {
				sendText(exchange, 404, "not found");
			}
		} catch (IllegalArgumentException e) {
			sendText(exchange, 400, e.getMessage());
		} catch (Exception e) {
			sendText(exchange, 500, "stand-in error: " + e);
		} finally {
			exchange.close();
		}
	}

	private void handleJson(HttpExchange exchange, String path) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String algo = cryptoAlgo(exchange);
		if (algo != null) {
			try {
				body = crypto(algo).decrypt(body, keys.getProperty("server.private"));
			} catch (Exception e) {
				send(exchange, 400, "application/json; charset=UTF-8", GSON.toJson(result("1", "cannot decrypt: " + e.getMessage())).getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			send(exchange, 400, "application/json; charset=UTF-8", GSON.toJson(result("1", "bad JSON")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		lastRequests.put(path, request);
		encrypted.put(path, algo != null);
		sendJson(exchange, routes.answer(path, request), algo);
	}

	/** The algorithm when the request says it is encrypted, else null. */
	private static String cryptoAlgo(HttpExchange exchange) {
		Headers headers = exchange.getRequestHeaders();
		if ("Y".equalsIgnoreCase(headers.getFirst("X-Crypto-Flag")) && headers.getFirst("X-Crypto-Algo") != null) {
			return headers.getFirst("X-Crypto-Algo");
		}
		return null;
	}

	private static CryptoOperator crypto(String algo) {
		CryptoOperator operator = new CryptoOperator();
		operator.setAlgo(algo);
		return operator;
	}

	/** Encrypts text for the app when algo is set, copying the request's X-Crypto-* headers to the reply. */
	private String encryptForApp(HttpExchange exchange, String text, String algo) throws IOException {
		if (algo == null) {
			return text;
		}
		try {
			text = crypto(algo).encrypt(text, keys.getProperty("app.public"));
		} catch (Exception e) {
			throw new IOException("cannot encrypt the reply", e);
		}
		for (String name : CRYPTO_HEADERS) {
			String value = exchange.getRequestHeaders().getFirst(name);
			if (value != null) {
				exchange.getResponseHeaders().set(name, value);
			}
		}
		return text;
	}

	static JsonObject result(String code, String message) {
		JsonObject reply = new JsonObject();
		reply.addProperty("RC", code);
		reply.addProperty("RM", message);
		return reply;
	}

	private void sendJson(HttpExchange exchange, JsonObject reply, String algo) throws IOException {
		String text = encryptForApp(exchange, GSON.toJson(reply), algo);
		send(exchange, 200, "application/json; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendText(HttpExchange exchange, int status, String text) throws IOException {
		send(exchange, status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		}
		exchange.sendResponseHeaders(status, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
	}

	// ---- files ----

	private void serveFile(HttpExchange exchange, String path) throws IOException {
		InputStream in = path.contains("..") ? null : StandInServer.class.getResourceAsStream("/standin" + path);
		if (in == null) {
			sendText(exchange, 404, "not found");
			return;
		}
		byte[] data;
		try {
			data = readAll(in);
		} finally {
			in.close();
		}
		Headers headers = exchange.getResponseHeaders();
		headers.set("Accept-Ranges", "bytes");
		String contentType = contentType(path);
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range == null) {
			send(exchange, 200, contentType, data);
			return;
		}
		Matcher matcher = RANGE.matcher(range.trim());
		int total = data.length;
		int from = -1;
		int to = total - 1;
		if (matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
			if (matcher.group(1).isEmpty()) {
				from = Math.max(0, total - (int) Math.min(total, Long.parseLong(matcher.group(2))));
			} else {
				from = (int) Math.min(Integer.MAX_VALUE, Long.parseLong(matcher.group(1)));
				if (!matcher.group(2).isEmpty()) {
					to = (int) Math.min(total - 1, Long.parseLong(matcher.group(2)));
				}
			}
		}
		if (from < 0 || from >= total || from > to) {
			headers.set("Content-Range", "bytes */" + total);
			sendText(exchange, 416, "range not satisfiable");
			return;
		}
		headers.set("Content-Range", "bytes " + from + "-" + to + "/" + total);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(data, from, part, 0, part.length);
		send(exchange, 206, contentType, part);
	}

	private static String contentType(String path) {
		String name = path.toLowerCase();
		if (name.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		} else if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		}
		return "application/octet-stream";
	}

	// ---- SOAP ----

	private void handleSoap(HttpExchange exchange, String path) throws IOException {
		String soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
		SoapCall call;
		try {
			call = SoapCall.read(readAll(exchange.getRequestBody()), soapAction);
		} catch (Exception e) {
			send(exchange, 500, "text/xml; charset=utf-8", SoapCall.fault("soap:Client", e.getMessage()));
			return;
		}
		String algo = cryptoAlgo(exchange);
		JsonObject echo = new JsonObject();
		for (Map.Entry<String, String> param : call.params.entrySet()) {
			String value = param.getValue();
			if (algo != null) {
				try {
					value = crypto(algo).decrypt(value, keys.getProperty("server.private"));
				} catch (Exception e) {
					// the client encrypts String parameters only; others arrive as they are
				}
			}
			echo.addProperty(param.getKey(), value);
		}
		JsonObject seen = new JsonObject();
		seen.addProperty("Method", call.method);
		seen.addProperty("SOAPAction", soapAction == null ? null : soapAction.replace("\"", ""));
		seen.add("Params", echo);
		lastRequests.put(path, seen);
		encrypted.put(path, algo != null);

		JsonObject reply = result("0", "ok");
		reply.addProperty("Method", call.method);
		reply.add("Echo", echo);
		String text = encryptForApp(exchange, GSON.toJson(reply), algo);
		send(exchange, 200, "text/xml; charset=utf-8", call.response(text));
	}

	// ---- log upload ----

	private void handleLogUpload(HttpExchange exchange) throws IOException {
		Upload upload = Upload.read(exchange);
		logUploads.add(upload);
		byte[] zip = upload.files.get("File");
		JsonObject reply;
		if (zip == null) {
			reply = result("1", "no File part");
		} else if (!Upload.isZip(zip)) {
			reply = result("1", "File is not a readable zip");
		} else {
			reply = result("0", "ok");
		}
		sendJson(exchange, reply, null);
	}

	// ---- data ----

	static InputStream resource(String name) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream("/standin/" + name);
		if (in == null) {
			throw new IOException("missing data file standin/" + name);
		}
		return in;
	}

	static String resourceText(String name) throws IOException {
		InputStream in = resource(name);
		try {
			return new String(readAll(in), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}
}
