/*
 * Stand-in server (not part of the SDK): the JSON routes - sign-in (SSO), app exchange (update query, EMM
 * config), domain list and MDM. Answers come from the request and the data files users.json,
 * devices.json, version.json and domains.json; tokens, crypto passwords and new registrations live in memory.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import cn.com.talletia.crypto.encdec.Encrypt;

class JsonRoutes {

	static final String LOGIN = "/emm/login/service.jssm";
	static final String TOKEN = "/emm/token/service.jssm";
	static final String DEVICE = "/emm/device/service.jssm";
	static final String APP_EXCHANGE = "/emm/appExchange/service.jssm";
	static final String VERIFY_DEVICE = "/emm/verifyDevice/services.jssm";
	static final String DOMAIN = "/emm/domain/service.jssm";
	static final String MDM_REGISTER = "/MDMPlatformServer/mdm/android/deviceRegister.do";
	static final String MDM_FEEDBACK = "/MDMPlatformServer/mdm/android/deviceCommandFeedback.do";
	private static final List<String> PATHS = Arrays.asList(LOGIN, TOKEN, DEVICE, APP_EXCHANGE, VERIFY_DEVICE, DOMAIN, MDM_REGISTER, MDM_FEEDBACK);

	private static final SecureRandom RANDOM = new SecureRandom();

	private final int httpPort;
	private final Map<String, JsonObject> users = new HashMap<String, JsonObject>();
	private final Map<String, Set<String>> ssoDevices = new HashMap<String, Set<String>>();
	private final Set<String> mdmDevices = new HashSet<String>();
	private final int deviceLimit;
	private final JsonObject version;
	private final JsonArray domains;
	private final Map<String, String> cryptoPasswords = new HashMap<String, String>();
	/** token -> {user id, expiry millis} */
	private final Map<String, Object[]> tokens = new HashMap<String, Object[]>();
	private long tokenLifetimeMillis;

	JsonRoutes(int httpPort) throws IOException {
		this.httpPort = httpPort;
		JsonObject usersFile = parse("users.json").getAsJsonObject();
		tokenLifetimeMillis = (long) (usersFile.get("tokenHours").getAsDouble() * 3600000L);
		for (JsonElement user : usersFile.getAsJsonArray("users")) {
			users.put(key(user.getAsJsonObject().get("UID").getAsString()), user.getAsJsonObject());
		}
		JsonObject devices = parse("devices.json").getAsJsonObject();
		deviceLimit = devices.get("deviceLimit").getAsInt();
		for (Map.Entry<String, JsonElement> entry : devices.getAsJsonObject("sso").entrySet()) {
			Set<String> set = new HashSet<String>();
			for (JsonElement device : entry.getValue().getAsJsonArray()) {
				set.add(key(device.getAsString()));
			}
			ssoDevices.put(key(entry.getKey()), set);
		}
		for (JsonElement device : devices.getAsJsonArray("mdm")) {
			mdmDevices.add(device.getAsString());
		}
		version = parse("version.json").getAsJsonObject();
		domains = parse("domains.json").getAsJsonObject().getAsJsonArray("AUL");
	}

	private static JsonElement parse(String name) throws IOException {
		return JsonParser.parseString(StandInServer.resourceText(name));
	}

	boolean knows(String path) {
		return PATHS.contains(path);
	}

	synchronized void registerMdmDevice(String deviceId) {
		mdmDevices.add(deviceId);
	}

	synchronized void setTokenLifetimeSeconds(long seconds) {
		tokenLifetimeMillis = seconds * 1000L;
	}

	synchronized JsonObject answer(String path, JsonObject request) {
		switch (path) {
			case LOGIN:
				return command(request, "CommandName", "GetSecurityCode") ? login(request) : unknownCommand(request, "CommandName");
			case TOKEN:
				return command(request, "CommandName", "CheckSSOToken") ? checkToken(request) : unknownCommand(request, "CommandName");
			case DEVICE:
				return command(request, "CommandName", "UploadDeviceInfo") ? uploadDevice(request) : unknownCommand(request, "CommandName");
			case VERIFY_DEVICE:
				if (!command(request, "CommandName", "VerifyDevice")) {
					return unknownCommand(request, "CommandName");
				}
				return mdmDevices.contains(text(request, "dId")) ? StandInServer.result("0", "device verified")
						: StandInServer.result("1", "device not registered");
			case DOMAIN:
				return command(request, "CN", "GetDomainList") ? domainList() : unknownCommand(request, "CN");
			case APP_EXCHANGE:
				if (command(request, "CommandName", "GetAppVersion")) {
					return appVersion(request);
				}
				return command(request, "CommandName", "GetSvrConfig") ? serverConfig() : unknownCommand(request, "CommandName");
			case MDM_REGISTER:
				return mdmRegister(request);
			case MDM_FEEDBACK:
				JsonObject reply = new JsonObject();
				reply.addProperty("rMC", "0");
				reply.addProperty("rC", "0");
				reply.addProperty("rM", "feedback received for command " + text(request, "cID"));
				return reply;
			default:
				throw new IllegalArgumentException("no JSON route " + path);
		}
	}

	// ---- SSO ----

	private JsonObject login(JsonObject request) {
		String plain = Encrypt.Decrypt(text(request, "EToken"));
		int cut = plain == null ? -1 : plain.indexOf(Encrypt.SEPARATOR);
		if (cut < 0) {
			return StandInServer.result("1", "EToken cannot be read");
		}
		JsonObject user = users.get(key(plain.substring(0, cut)));
		String password = plain.substring(cut + 1);
		boolean byCryptoPassword = "1".equals(text(request, "LF"));
		String expected = user == null ? null
				: byCryptoPassword ? cryptoPasswords.get(key(uid(user))) : user.get("password").getAsString();
		if (expected == null || !expected.equals(password)) {
			return StandInServer.result("1", byCryptoPassword ? "wrong user id or crypto password" : "wrong user id or password");
		}
		String uid = uid(user);
		String cryptoPassword = cryptoPasswords.get(key(uid));
		if (cryptoPassword == null) {
			cryptoPassword = randomHex(16);
			cryptoPasswords.put(key(uid), cryptoPassword);
		}
		String token = randomHex(20);
		long expiry = System.currentTimeMillis() + tokenLifetimeMillis;
		tokens.put(token, new Object[] {uid, expiry});

		JsonObject reply = StandInServer.result("0", "ok");
		reply.addProperty("Token", token);
		reply.addProperty("TS", new SimpleDateFormat("yyyyMMdd HH:mm:ss", Locale.US).format(new Date(expiry)));
		reply.addProperty("CryPass", cryptoPassword);
		boolean registered = devicesOf(uid).contains(deviceKey(request));
		reply.addProperty("RegRC", registered ? "1" : "0");
		reply.addProperty("RegRM", registered ? "device registered" : "device not registered");
		JsonObject info = new JsonObject();
		for (String field : new String[] {"UID", "ENM", "CNM", "DPNM", "PNM"}) {
			info.add(field, user.get(field));
		}
		reply.add("UIF", info);
		return reply;
	}

	private JsonObject checkToken(JsonObject request) {
		String owner = tokenOwner(text(request, "Token"));
		String uid = text(request, "UId");
		if (owner == null || (uid != null && !uid.isEmpty() && !key(uid).equals(key(owner)))) {
			return StandInServer.result("1", "token unknown or expired");
		}
		return StandInServer.result("0", "token valid");
	}

	private JsonObject uploadDevice(JsonObject request) {
		String uid = text(request, "UId");
		String owner = tokenOwner(text(request, "Token"));
		if (uid == null || owner == null || !key(uid).equals(key(owner))) {
			return StandInServer.result("1", "token unknown or expired");
		}
		Set<String> devices = devicesOf(uid);
		String device = deviceKey(request);
		if (device.isEmpty()) {
			return StandInServer.result("1", "no device model (DM/DN)");
		}
		if (devices.contains(device)) {
			return StandInServer.result("0", "device already registered");
		}
		if (devices.size() >= deviceLimit && !"1".equals(text(request, "ChAdd"))) {
			return StandInServer.result("2", "the user already has " + devices.size() + " devices (limit " + deviceLimit + ")");
		}
		devices.add(device);
		return StandInServer.result("0", "device registered");
	}

	/** Device identity: DM (the model), else DN; compared without case. */
	private static String deviceKey(JsonObject request) {
		String model = text(request, "DM");
		if (model == null || model.isEmpty()) {
			model = text(request, "DN");
		}
		return model == null ? "" : key(model);
	}

	private Set<String> devicesOf(String uid) {
		Set<String> devices = ssoDevices.get(key(uid));
		if (devices == null) {
			devices = new HashSet<String>();
			ssoDevices.put(key(uid), devices);
		}
		return devices;
	}

	/** The user of a token issued here and not expired, else null. */
	private String tokenOwner(String token) {
		Object[] session = token == null ? null : tokens.get(token);
		if (session == null || (Long) session[1] < System.currentTimeMillis()) {
			return null;
		}
		return (String) session[0];
	}

	private JsonObject domainList() {
		JsonObject reply = StandInServer.result("0", "ok");
		reply.addProperty("LUT", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		String list = StandInServer.GSON.toJson(domains).replace("${port}", String.valueOf(httpPort));
		reply.add("AUL", JsonParser.parseString(list));
		return reply;
	}

	// ---- app exchange ----

	private JsonObject serverConfig() {
		String base = "http://" + StandInServer.LOOPBACK + ":" + httpPort + "/";
		JsonObject reply = StandInServer.result("0", "ok");
		reply.addProperty("PPIn", base);
		reply.addProperty("PPOu", base);
		reply.addProperty("IPIn", base + "icons/");
		reply.addProperty("IPOu", base + "icons/");
		return reply;
	}

	private JsonObject appVersion(JsonObject request) {
		String appId = text(request, "AppId");
		if (!version.get("AppId").getAsString().equals(appId)) {
			return StandInServer.result("1", "unknown app id " + appId);
		}
		String current = text(request, "CurVer");
		String latest = version.get("LateVer").getAsString();
		JsonObject reply;
		if (compareVersions(current, latest) >= 0) {
			reply = StandInServer.result("0", "the app is up to date");
		} else if (compareVersions(current, version.get("MinVer").getAsString()) < 0) {
			reply = StandInServer.result("2", "version " + current + " is no longer supported, update to " + latest);
		} else {
			reply = StandInServer.result("1", "version " + latest + " is available");
		}
		for (String field : new String[] {"AppId", "AppNM", "PKNM", "AppTP", "AppAccUrl", "LateVer", "LateVerDesc", "AppDL"}) {
			reply.add(field, version.get(field));
		}
		reply.addProperty("PKSize", String.format(Locale.ROOT, "%.3f", apkSize() / 1048576.0));
		return reply;
	}

	private long apkSize() {
		try {
			return StandInServer.readAll(StandInServer.resource(version.get("AppDL").getAsString())).length;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Compares dotted numeric versions part by part; a missing or non-numeric part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] left = a == null ? new String[0] : a.trim().split("\\.");
		String[] right = b == null ? new String[0] : b.trim().split("\\.");
		for (int i = 0; i < Math.max(left.length, right.length); i++) {
			int diff = Long.compare(part(left, i), part(right, i));
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private static long part(String[] parts, int index) {
		try {
			return index < parts.length ? Long.parseLong(parts[index].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	// ---- MDM ----

	private JsonObject mdmRegister(JsonObject request) {
		String deviceId = text(request, "dId");
		JsonObject reply = new JsonObject();
		if (deviceId != null && mdmDevices.contains(deviceId)) {
			reply.addProperty("rMC", "0");
			reply.addProperty("rC", "0");
			reply.addProperty("rM", "ok");
			JsonObject result = new JsonObject();
			result.addProperty("uUID", UUID.nameUUIDFromBytes(deviceId.getBytes(StandardCharsets.UTF_8)).toString());
			result.addProperty("dSID", "1");
			reply.add("deviceRegisterResultObj", result);
		} else {
			reply.addProperty("rMC", "1");
			reply.addProperty("rC", "1");
			reply.addProperty("rM", "device " + deviceId + " is not registered");
			JsonObject state = new JsonObject();
			state.addProperty("code", "E01");
			state.addProperty("msgId", "1");
			state.addProperty("msg", "device not registered");
			reply.add("deviceStatObj", state);
		}
		return reply;
	}

	// ---- helpers ----

	private static boolean command(JsonObject request, String field, String name) {
		return name.equals(text(request, field));
	}

	private static JsonObject unknownCommand(JsonObject request, String field) {
		return StandInServer.result("1", "unknown command " + text(request, field));
	}

	static String text(JsonObject object, String field) {
		JsonElement value = object.get(field);
		return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
	}

	private static String uid(JsonObject user) {
		return user.get("UID").getAsString();
	}

	private static String key(String text) {
		return text.trim().toLowerCase(Locale.ROOT);
	}

	private static String randomHex(int bytes) {
		byte[] random = new byte[bytes];
		RANDOM.nextBytes(random);
		StringBuilder hex = new StringBuilder();
		for (byte b : random) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
