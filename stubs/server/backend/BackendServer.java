/*
 * Runs a JDK HttpServer on a free loopback port and routes each request by path: file paths go to
 * ranged downloads, paths containing /sns/ go to the WeChat handlers, and an empty last segment
 * goes to the HTML app server. Every other name is recorded, passed through checkSignature and
 * answered by the switch in answer while the object lock is held. Replies take the form
 * {"result":{code,msg,data}}. Tests seed and read the shared maps through the synchronized
 * methods. Captcha GUIDs and WeChat codes are removed when they are presented, so each one works
 * only once.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the app's HTTP backend (account, SMS, captcha, lock, binding, version, file and
 * upload services), on loopback. It keeps its state in memory and answers each request from what
 * it received: it checks the HASH and HASHDATA signatures and the interface code the client
 * computes, decrypts identiCode and pdmm with the keys the client uses, and only accepts SMS and
 * captcha codes that it generated itself. Codes a person would read (the SMS on the phone, the
 * captcha picture) are readable through {@link #smsCode} and {@link #captchaText}.
 */
public class BackendServer {

	public static final String OK = "000000";
	public static final String LOCKED = "1000004";
	public static final String NOT_BOUND = "1000044";

	/** Interface codes the client sends in APPSERVERCODE, by the last path segment. */
	private static final Map<String, String> CODES = new HashMap<String, String>();
	static {
		String[][] table = { { "getCheckImage2.do", "GETCHECKIMAGE2" },
				{ "userLogin.do", "APPUSERLOGIN" }, { "sendSMSMessageV2.do", "SENDSMSMESSAGEV2" },
				{ "cancleLogin.do", "CANCLELOGIN" }, { "getAppVersion.do", "GETAPPVERSION" },
				{ "detailV2.do", "detailV2" }, { "userLoginV2.do", "USERLOGINV2" },
				{ "userLoginV4.do", "USERLOGINV4" },
				{ "getVerificationCode.do", "GETVERIFICATIONCODE" },
				{ "getCodeByForget.do", "GETCODEBYFORGET" },
				{ "getVerCodeForBingTel.do", "GETVERCODEFORBINGTEL" },
				{ "validateSMSCode.do", "VALIDATESMSCODE" },
				{ "registerAccount2.do", "REGISTERACCOUNT2" }, { "changePd2.do", "CHANGEPD2" },
				{ "userBindingTel.do", "USERBINDINGTEL" },
				{ "checkDeviceLocked.do", "CHECKDEVICELOCKED" },
				{ "getAccountList.do", "GETACCOUNTLIST" }, { "setDefault.do", "SETDEFAULT" },
				{ "savefileinfo.do", "SAVEFILEINFO" } };
		for (String[] row : table) {
			CODES.put(row[0], row[1]);
		}
	}

	/** One account of the backend. */
	public static class Account {
		public final String id;
		public final String phone;
		public String password;
		public String name;
		/** loginType (4 WeChat, 5 QQ, 6 Weibo) -> union id */
		public final Map<Integer, String> unionIds = new HashMap<Integer, String>();
		public String defaultType = "0";

		Account(String id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
			this.name = phone;
		}
	}

	private final HttpServer server;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> validatedPhones = new HashSet<String>();
	private final Map<String, String> captchas = new HashMap<String, String>();
	private final Map<String, String> captchaPictures = new HashMap<String, String>();
	private final Set<String> lockedDevices = new HashSet<String>();
	private final Set<String> loggedIn = new HashSet<String>();
	private final List<String> requests = new ArrayList<String>();
	private int nextId = 1000;
	private JSONObject appVersion;
	private JSONObject htmlApp;
	private final List<String> logs = new ArrayList<String>();
	private final Set<String> appServices = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private long cutOffAt = -1;
	private final List<String> ranges = new ArrayList<String>();
	/** WeChat sign-in: authorization code -> [openid, nickname]; access token -> the same */
	private final Map<String, String[]> wechatCodes = new HashMap<String, String[]>();
	private final Map<String, String[]> wechatTokens = new HashMap<String, String[]>();
	/** upload hashcode -> [declared size, received bytes, filecode when whole] */
	private final Map<String, Object[]> uploads = new HashMap<String, Object[]>();

	public BackendServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Base of the service URLs, ending in "/". */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/netplatform-web/service/";
	}

	public void stop() {
		server.stop(0);
	}

	// ------------------------------------------------------------------ state seen by tests

	public synchronized Account addAccount(String phone, String password) {
		Account account = new Account(String.valueOf(nextId++), phone, password);
		accounts.put(phone, account);
		return account;
	}

	public synchronized Account account(String phone) {
		return accounts.get(phone);
	}

	/** The SMS code last sent to this phone, as its owner would read it. */
	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** The text drawn in the captcha picture with this GUID. */
	public synchronized String captchaText(String guid) {
		return captchas.get(guid);
	}

	/** The app version the update check answers with; path is relative to the download host. */
	public synchronized void setAppVersion(String version, String versionName, String path,
			String updateDesc) throws Exception {
		appVersion = new JSONObject().put("version", version).put("fileId", 1).put("score", 5)
				.put("description", "").put("languages", "zh").put("updateDate", "2026-12-17")
				.put("company", "dlxx").put("hashValue", "").put("path", path)
				.put("updateDesc", updateDesc).put("versionName", versionName);
	}

	/** The HTML app package the detail query answers with. */
	public synchronized void setHtmlApp(String version, String path) throws Exception {
		htmlApp = new JSONObject().put("appId", "11103817").put("appName", "news").put("typeId", "1001")
				.put("summary", "").put("path", path).put("hash_value", "").put("filesize", "0")
				.put("issg", "0").put("appCode", "news_0603").put("starLevel", 5).put("iconurl", "")
				.put("version", version).put("version_name", version).put("company", "dlxx")
				.put("introduce", new JSONArray());
	}

	/** An interface code the HTML app server (the base URL itself) answers for. */
	public synchronized void addAppService(String appServerCode) {
		appServices.add(appServerCode);
	}

	/** The logs uploaded so far. */
	public synchronized List<String> logs() {
		return new ArrayList<String>(logs);
	}

	/** The text drawn in this captcha picture (its PNG bytes), as a person looking at it reads it. */
	public synchronized String captchaText(byte[] picture) {
		return captchaPictures.get(Base64.getEncoder().encodeToString(picture));
	}

	public synchronized void setLocked(String deviceId, boolean locked) {
		if (locked) {
			lockedDevices.add(deviceId);
		} else {
			lockedDevices.remove(deviceId);
		}
	}

	public synchronized boolean isLoggedIn(String nameCode) {
		return loggedIn.contains(nameCode);
	}

	/** Interface names (last path segment) of the requests received so far. */
	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** Serves these bytes at {@link #fileUrl}, with Range. */
	public synchronized void putFile(String name, byte[] bytes) {
		files.put(name, bytes);
	}

	public String fileUrl(String name) {
		return baseUrl() + "files/" + name;
	}

	/** The next file download stops after this many bytes, as a dropped connection would. */
	public synchronized void cutOffNextDownloadAt(long bytes) {
		cutOffAt = bytes;
	}

	/** Range headers of the file requests, in order ("" for none). */
	public synchronized List<String> ranges() {
		return new ArrayList<String>(ranges);
	}

	/** The bytes of an upload that arrived whole, by its filecode. */
	public synchronized byte[] uploaded(String filecode) {
		for (Object[] upload : uploads.values()) {
			if (filecode.equals(upload[2])) {
				return ((ByteArrayOutputStream) upload[1]).toByteArray();
			}
		}
		return null;
	}

	/** The one-time code the WeChat client hands the app once this user agrees to sign in. */
	public synchronized String wechatCode(String openid, String nickname) {
		String code = "wxcode-" + random.nextInt(Integer.MAX_VALUE);
		wechatCodes.put(code, new String[] { openid, nickname });
		return code;
	}

	// ------------------------------------------------------------------ dispatch

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (path.startsWith("/netplatform-web/service/files/")) {
				serveFile(exchange, name);
				return;
			}
			if (path.contains("/sns/")) {
				weixin(exchange, name);
				return;
			}
			byte[] raw = readAll(exchange.getRequestBody());
			exchange.setAttribute("body", raw);
			if (name.isEmpty()) {
				appServer(exchange);
				return;
			}
			synchronized (this) {
				requests.add(name);
			}
			String error = checkSignature(exchange, name, raw);
			if (error != null) {
				reply(exchange, result("999999", error));
				return;
			}
			String body = new String(raw, StandardCharsets.UTF_8);
			JSONObject json = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
			JSONObject answer;
			synchronized (this) {
				answer = answer(name, json, exchange);
			}
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			reply(exchange, answer);
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		}
	}

	private JSONObject answer(String name, JSONObject json, HttpExchange exchange)
			throws Exception {
		switch (name) {
		case "getCheckImage2.do":
			return captcha();
		case "userLoginV2.do":
			return passwordLogin(json, "photoUrl");
		case "userLogin.do":
			return passwordLogin(json, "allowedApp");
		case "userLoginV4.do":
			return unionLogin(json);
		case "sendSMSMessageV2.do":
			return smsLogin(json);
		case "cancleLogin.do":
			return logout(json);
		case "getVerificationCode.do":
			return sendSms(json.getString("phoneNum"), false);
		case "getCodeByForget.do":
		case "getVerCodeForBingTel.do":
			return sendSms(json.getString("phoneNum"), true);
		case "validateSMSCode.do":
			return validateSms(json.getString("phoneNum"), json.getString("smsCode"));
		case "registerAccount2.do":
			return register(json);
		case "changePd2.do":
			return resetPassword(json);
		case "userBindingTel.do":
			return bindPhone(json);
		case "checkDeviceLocked.do":
			return result(lockedDevices.contains(exchange.getRequestHeaders().getFirst("deviceId"))
					? LOCKED : OK, "");
		case "getAccountList.do":
			return accountList(json);
		case "setDefault.do":
			return setDefault(json);
		case "getAppVersion.do":
			return appVersion == null ? result("000002", "没有版本信息") : result(OK, "", appVersion);
		case "detailV2.do":
			return htmlApp == null ? result("000002", "没有该应用") : result(OK, "", htmlApp);
		case "uploadCrashLog.do":
			String text = new String((byte[]) exchange.getAttribute("body"), StandardCharsets.UTF_8);
			int start = text.indexOf("\r\n\r\n") + 4;
			int end = text.lastIndexOf("\r\n--");
			if (start < 4 || end <= start) {
				return result("000002", "日志为空");
			}
			logs.add(text.substring(start, end));
			return result(OK, "");
		case "savefileinfo.do":
			return saveFileInfo(json);
		case "saveblock.do":
			return saveBlock(exchange);
		default:
			return null;
		}
	}

	// ------------------------------------------------------------------ accounts

	private JSONObject captcha() throws Exception {
		String guid = Long.toHexString(random.nextLong());
		String text = String.valueOf(1000 + random.nextInt(9000));
		captchas.put(guid, text);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(80, 30,
				java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		g.setColor(java.awt.Color.BLACK);
		g.drawString(text, 20, 20);
		g.dispose();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		JSONObject data = new JSONObject();
		data.put("GUID", guid);
		data.put("io", Base64.getEncoder().encodeToString(png.toByteArray()));
		captchaPictures.put(data.getString("io"), text);
		return result(OK, "", data);
	}

	/** A captcha is required once one was issued for this GUID; it can be used once. */
	private String checkCaptcha(JSONObject json) {
		String guid = json.optString("GUID", "");
		if (guid.isEmpty()) {
			return null;
		}
		String text = captchas.remove(guid);
		if (text == null || !text.equals(json.optString("checkCode"))) {
			return "验证码错误";
		}
		return null;
	}

	/**
	 * Account and password login (the external and the internal interface differ only in one
	 * field of the answer): captcha first when one was issued, then the password.
	 */
	private JSONObject passwordLogin(JSONObject json, String extraField) throws Exception {
		JSONObject identity = new JSONObject(decrypt("YOUR_AES_KEY", json.getString("identiCode")));
		String captchaError = checkCaptcha(json);
		if (captchaError != null) {
			return result("1000037", captchaError);
		}
		Account account = accounts.get(identity.getString("nameCode"));
		if (account == null || !account.password.equals(identity.getString("password"))) {
			return result("000001", "帐号或密码错误");
		}
		loggedIn.add(account.phone);
		JSONObject data = user(account);
		data.put(extraField, "");
		return result(OK, "登录成功", data);
	}

	private JSONObject unionLogin(JSONObject json) throws Exception {
		JSONObject identity = new JSONObject(decrypt("YOUR_AES_KEY", json.getString("identiCode")));
		String unionId = identity.getString("unionId");
		int loginType = json.getInt("loginType");
		for (Account account : accounts.values()) {
			if (unionId.equals(account.unionIds.get(loginType))) {
				loggedIn.add(account.phone);
				JSONObject data = user(account);
				data.put("MMAMID", account.id);
				data.put("wxopenid", optUnion(account, 4));
				data.put("qqopenid", optUnion(account, 5));
				data.put("sinaopenid", optUnion(account, 6));
				return result(OK, "登录成功", data);
			}
		}
		return result(NOT_BOUND, "未绑定帐号");
	}

	private JSONObject smsLogin(JSONObject json) throws Exception {
		JSONObject identity = new JSONObject(decrypt("YOUR_AES_KEY", json.getString("identiCode")));
		Account account = accounts.get(identity.getString("nameCode"));
		if (account == null) {
			return result("000001", "帐号不存在");
		}
		String code = newSmsCode(account.phone);
		JSONObject answer = result(OK, "已发送");
		answer.getJSONObject("result").put("VIPCODE", code);
		return answer;
	}

	private JSONObject logout(JSONObject json) throws Exception {
		if (!loggedIn.remove(json.getString("nameCode"))) {
			return result("000001", "帐号未登录");
		}
		return result(OK, "已退出");
	}

	private JSONObject sendSms(String phone, boolean mustExist) {
		if (phone.isEmpty()) {
			return result("000002", "手机号码为空");
		}
		if (!mustExist && accounts.containsKey(phone)) {
			return result("000002", "该手机号已注册");
		}
		newSmsCode(phone);
		return result(OK, "验证码已发送");
	}

	private String newSmsCode(String phone) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(phone, code);
		validatedPhones.remove(phone);
		return code;
	}

	private JSONObject validateSms(String phone, String code) {
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return result("000002", "验证码错误");
		}
		validatedPhones.add(phone);
		return result(OK, "验证通过");
	}

	private JSONObject register(JSONObject json) throws Exception {
		String phone = json.getString("phoneNum");
		if (!validatedPhones.remove(phone)) {
			return result("000002", "请先验证手机号");
		}
		if (accounts.containsKey(phone)) {
			return result("000002", "该手机号已注册");
		}
		Account account = addAccount(phone, decrypt("AES_KEY_PLACEHOLDER", json.getString("pdmm")));
		smsCodes.remove(phone);
		JSONObject data = new JSONObject();
		data.put("userId", account.id);
		JSONObject answer = result(OK, "注册成功", data);
		return answer;
	}

	private JSONObject resetPassword(JSONObject json) throws Exception {
		String phone = json.getString("phoneNum");
		Account account = accounts.get(phone);
		if (account == null || !validatedPhones.remove(phone)) {
			return result("000002", "请先验证手机号");
		}
		account.password = decrypt("AES_KEY_PLACEHOLDER", json.getString("pdmm"));
		smsCodes.remove(phone);
		return result(OK, "修改密码成功");
	}

	private JSONObject bindPhone(JSONObject json) throws Exception {
		String phone = json.getString("phoneNum");
		String code = json.optString("checkCode", "");
		if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
			return result("000002", "验证码错误");
		}
		smsCodes.remove(phone);
		Account account = accounts.get(phone);
		if (account == null) {
			account = addAccount(phone, "");
		}
		account.unionIds.put(Integer.parseInt(json.getString("loginType")), json.getString("unionId"));
		return result(OK, "绑定成功");
	}

	private JSONObject accountList(JSONObject json) throws Exception {
		Account account = byId(json.getString("userId"));
		if (account == null) {
			return result("000001", "帐号不存在");
		}
		String[][] types = { { "0", "手机" }, { "4", "微信" }, { "5", "QQ" }, { "6", "微博" } };
		JSONArray data = new JSONArray();
		for (String[] type : types) {
			String value = "0".equals(type[0]) ? account.phone
					: account.unionIds.get(Integer.parseInt(type[0]));
			if (value == null) {
				continue;
			}
			JSONObject item = new JSONObject();
			item.put("id", Integer.parseInt(account.id));
			item.put("account", value);
			item.put("atype", type[0]);
			item.put("atypeName", type[1]);
			item.put("nickName", account.name);
			item.put("isDefault", type[0].equals(account.defaultType) ? "1" : "0");
			JSONObject category = new JSONObject();
			category.put("code", Integer.parseInt(type[0]));
			category.put("name", type[1]);
			category.put("list", new JSONArray().put(item));
			data.put(category);
		}
		JSONObject answer = result(OK, "");
		answer.getJSONObject("result").put("typeCount", data.length());
		answer.getJSONObject("result").put("data", data);
		return answer;
	}

	private JSONObject setDefault(JSONObject json) throws Exception {
		Account account = byId(json.getString("userId"));
		String atype = json.getString("atype");
		String value = account == null ? null : "0".equals(atype) ? account.phone
				: account.unionIds.get(Integer.parseInt(atype));
		if (value == null || !value.equals(json.getString("account"))) {
			return result("000001", "没有该绑定帐号");
		}
		account.defaultType = atype;
		return result(OK, "设置成功");
	}

	private Account byId(String id) {
		for (Account account : accounts.values()) {
			if (account.id.equals(id)) {
				return account;
			}
		}
		return null;
	}

	private static JSONObject user(Account account) throws Exception {
		JSONObject data = new JSONObject();
		data.put("id", account.id);
		data.put("nameCode", account.phone);
		data.put("name", account.name);
		data.put("tel", account.phone);
		data.put("email", "");
		data.put("appStoreVersion", "1");
		return data;
	}

	/** The open id of a bound sign-in; null leaves an unbound one out of the reply. */
	private static String optUnion(Account account, int type) {
		return account.unionIds.get(type);
	}

	// ------------------------------------------------------------------ WeChat open platform

	/**
	 * The two WeChat interfaces the app calls: a code it issued is exchanged once for a token and
	 * the user's openid; the user's nickname and picture are given for a token and its openid.
	 */
	private synchronized void weixin(HttpExchange exchange, String name) throws Exception {
		JSONObject query = params(exchange.getRequestURI().getRawQuery());
		JSONObject answer = new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
		if ("access_token".equals(name)) {
			String[] user = wechatCodes.remove(query.optString("code"));
			if (user != null) {
				String token = "wxtoken-" + random.nextInt(Integer.MAX_VALUE);
				wechatTokens.put(token, user);
				// Unlike WeChat's access_token interface, this stub ignores appid, secret and
				// grant_type and answers with only access_token and openid, leaving out
				// expires_in, refresh_token and scope.
				answer = new JSONObject().put("access_token", token).put("openid", user[0]);
			}
		} else {
			String[] user = wechatTokens.get(query.optString("access_token"));
			if (user != null && user[0].equals(query.optString("openid"))) {
				// WeChat's userinfo answer also carries the openid and further profile fields;
				// this stub gives only the nickname and a picture URL under its own files path.
				answer = new JSONObject().put("nickname", user[1])
						.put("headimgurl", baseUrl() + "files/" + user[0] + ".png");
			}
		}
		reply(exchange, answer);
	}

	// ------------------------------------------------------------------ HTML app server

	/**
	 * The pages' own requests (signed with the NETPLAT client code): answers with what it received,
	 * the method, the interface code and the parameters; an unknown interface code gets 404.
	 */
	private void appServer(HttpExchange exchange) throws Exception {
		com.sun.net.httpserver.Headers h = exchange.getRequestHeaders();
		String code = h.getFirst("APPSERVERCODE");
		String[] parts = { h.getFirst("deviceId"), h.getFirst("APPCLIENTCODE"), h.getFirst("APPCODE"),
				code, h.getFirst("TIMESTAMP"), "YOUR_PREHASH" };
		boolean known;
		synchronized (this) {
			known = appServices.contains(code);
		}
		if (!known || Arrays.asList(parts).contains(null)) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		Arrays.sort(parts);
		if (!md5(String.join("", parts)).equals(h.getFirst("HASH"))) {
			reply(exchange, result("999999", "签名错误"));
			return;
		}
		String query = "GET".equals(exchange.getRequestMethod()) ? exchange.getRequestURI().getRawQuery()
				: new String((byte[]) exchange.getAttribute("body"), StandardCharsets.UTF_8);
		JSONObject data = new JSONObject().put("method", exchange.getRequestMethod())
				.put("appServerCode", code).put("params", params(query));
		reply(exchange, result(OK, "", data));
	}

	/** The parameters of a query string or form body. */
	private static JSONObject params(String query) throws Exception {
		JSONObject params = new JSONObject();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(java.net.URLDecoder.decode(kv[0], "UTF-8"),
						kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return params;
	}

	// ------------------------------------------------------------------ files and uploads

	private void serveFile(HttpExchange exchange, String name) throws IOException {
		byte[] bytes;
		long cut;
		String range = exchange.getRequestHeaders().getFirst("Range");
		synchronized (this) {
			bytes = files.get(name);
			cut = cutOffAt;
			cutOffAt = -1;
			ranges.add(range == null ? "" : range);
		}
		if (bytes == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int from = 0;
		if (range != null && range.startsWith("bytes=")) {
			from = Integer.parseInt(range.substring(6, range.indexOf('-')));
			exchange.getResponseHeaders().set("Content-Range",
					"bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
		}
		exchange.getResponseHeaders().set("Content-Type", name.endsWith(".apk")
				? "application/vnd.android.package-archive" : "application/octet-stream");
		exchange.sendResponseHeaders(range == null ? 200 : 206, bytes.length - from);
		OutputStream os = exchange.getResponseBody();
		int end = cut >= 0 ? (int) Math.min(bytes.length, from + cut) : bytes.length;
		os.write(bytes, from, end - from);
		os.flush();
		if (end < bytes.length) {
			// a dropped connection: the client gets fewer bytes than announced
			exchange.close();
			return;
		}
		os.close();
	}

	private JSONObject saveFileInfo(JSONObject json) throws Exception {
		String hash = json.optString("hashcode", "");
		if (hash.isEmpty()) {
			return result("000002", "文件摘要为空");
		}
		Object[] upload = uploads.get(hash);
		if (upload == null) {
			upload = new Object[] { Long.parseLong(json.getString("filesize")),
					new ByteArrayOutputStream(), null };
			uploads.put(hash, upload);
		}
		JSONObject data = new JSONObject();
		data.put("blocksize", "512000");
		data.put("range", String.valueOf(((ByteArrayOutputStream) upload[1]).size()));
		data.put("hashcode", hash);
		data.put("isfinished", upload[2] == null ? "0" : "1");
		if (upload[2] != null) {
			data.put("filecode", upload[2]);
		}
		return result(OK, "", data);
	}

	/** One multipart part of an upload, at the offset given in the range header. */
	private JSONObject saveBlock(HttpExchange exchange) throws Exception {
		com.sun.net.httpserver.Headers h = exchange.getRequestHeaders();
		Object[] upload = uploads.get(h.getFirst("hashcode"));
		if (upload == null) {
			return result("000002", "未登记的文件");
		}
		ByteArrayOutputStream received = (ByteArrayOutputStream) upload[1];
		if (Integer.parseInt(h.getFirst("range")) != received.size()) {
			return result("000002", "分段位置错误");
		}
		String type = h.getFirst("Content-Type");
		String delimiter = "--" + type.substring(type.indexOf("boundary=") + 9);
		byte[] body = (byte[]) exchange.getAttribute("body");
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(delimiter)) + 4;
		int end = text.lastIndexOf("\r\n" + delimiter + "--");
		received.write(body, start, end - start);
		JSONObject data = new JSONObject();
		data.put("range", String.valueOf(received.size()));
		if (received.size() >= (Long) upload[0]) {
			if (!md5(received.toByteArray()).equals(h.getFirst("hashcode"))) {
				return result("000002", "文件校验失败");
			}
			upload[2] = "F" + (nextId++);
			data.put("filecode", upload[2]);
		}
		data.put("isfinished", upload[2] == null ? "0" : "1");
		return result(OK, "", data);
	}

	// ------------------------------------------------------------------ protocol

	/**
	 * The client signs TIMESTAMP, its device id and app and interface codes (HASH), and the body
	 * (HASHDATA); the interface code must be the one of the path.
	 */
	private static String checkSignature(HttpExchange exchange, String name, byte[] body) {
		if ("saveblock.do".equals(name)) {
			com.sun.net.httpserver.Headers h = exchange.getRequestHeaders();
			String[] parts = { h.getFirst("deviceId"), h.getFirst("APPCLIENTCODE"),
					h.getFirst("APPCODE"), "SAVEBLOCK", h.getFirst("TIMESTAMP"), "PRE_HASH_PLACEHOLDER" };
			Arrays.sort(parts);
			return md5(String.join("", parts)).equals(h.getFirst("HASH")) ? null : "签名错误";
		}
		String expected = CODES.get(name);
		if (expected == null) {
			return null;
		}
		com.sun.net.httpserver.Headers h = exchange.getRequestHeaders();
		String code = h.getFirst("APPSERVERCODE");
		if (!expected.equals(code)) {
			return "接口编码错误: " + code;
		}
		String[] parts = { h.getFirst("deviceId"), h.getFirst("APPCLIENTCODE"), h.getFirst("APPCODE"),
				code, h.getFirst("TIMESTAMP"), "jsepc" };
		for (String part : parts) {
			if (part == null) {
				return "签名参数缺失";
			}
		}
		Arrays.sort(parts);
		if (!md5(String.join("", parts)).equals(h.getFirst("HASH"))) {
			return "签名错误";
		}
		String hashData = md5(new String(body, StandardCharsets.UTF_8) + h.getFirst("TIMESTAMP")
				+ h.getFirst("deviceId"));
		if (!hashData.equals(h.getFirst("HASHDATA"))) {
			return "数据签名错误";
		}
		return null;
	}

	public static JSONObject result(String code, String msg) {
		return result(code, msg, null);
	}

	public static JSONObject result(String code, String msg, Object data) {
		try {
			JSONObject result = new JSONObject();
			result.put("code", code);
			result.put("msg", msg);
			if (data != null) {
				result.put("data", data);
			}
			return new JSONObject().put("result", result);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void reply(HttpExchange exchange, JSONObject answer) throws IOException {
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static String md5(String s) {
		return md5(s.getBytes(StandardCharsets.UTF_8));
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String decrypt(String key, String base64) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
				Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
	}
}
