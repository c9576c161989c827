/*
 * Stand-in for the maker's account-security web service, which can't be had. It answers the
 * endpoints of shared/api.md on the loopback interface, keeps its state in memory, reads its
 * accounts from stubs/server/accounts.txt and prints every SMS code and captcha it makes, so a
 * user (or a test) can type them. JDK only.
 */
package com.lanlera.android.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StandInServer {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final int DEFAULT_PORT = 18765;
	private static final String ACCOUNTS_FILE = "stubs/server/accounts.txt";
	private static final String APP_KEY = "YOUR_APP_KEY";
	/** Captcha needed after this many wrong passwords for an account. */
	private static final int PASSWORD_TRIES = 3;
	/** Feedback from one appid needs a captcha from this many earlier messages within the window on. */
	private static final int FEEDBACK_FREE = 2;
	private static final long FEEDBACK_WINDOW = 10 * 60;

	/** Requests the client signs with the account's token key (sendcode and bind too when type is 2, unbinding). */
	private static final Set<String> TOKEN_PATHS = Set.of("protect", "readmsg", "messagedetail", "deletemsg",
			"ishasunreadmsg", "getaccountinfo", "qrcode");

	private static final String HELP_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>帮助</title></head><body>"
			+ "<h3>帮助</h3><p>1. 绑定游戏账号后，首页会显示该账号的动态口令，每30秒更新一次。</p>"
			+ "<p>2. 动态口令不准时，请在“更多”中校准时间。</p>"
			+ "<p>3. 开启游戏保护后，进入游戏需要输入动态口令。</p>"
			+ "<p>4. 扫描网页上的二维码可直接登录网页。</p></body></html>";
	private static final String PROTOCAL_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
			+ "<h3>用户协议</h3><p>使用本手机令牌即表示您同意：令牌绑定的账号只能由本人使用，"
			+ "请妥善保管手机和短信验证码；解绑账号需验证绑定手机。</p></body></html>";

	private static final class Account {
		final String name;
		final String password;
		final String nickname;
		final String header;
		String phone;

		Account(String name, String password, String nickname, String header, String phone) {
			this.name = name;
			this.password = password;
			this.nickname = nickname;
			this.header = header;
			this.phone = phone;
		}
	}

	/** An account's token: the appid it is bound to and the SMS code that bound it. */
	private static final class Binding {
		final String appid;
		final String code;
		boolean protect = true;

		Binding(String appid, String code) {
			this.appid = appid;
			this.code = code;
		}
	}

	private static final class Sms {
		final String code;
		final String phone;

		Sms(String code, String phone) {
			this.code = code;
			this.phone = phone;
		}
	}

	private static final class Message {
		final String id;
		final String title;
		final String content;
		long time;
		int status = 1;

		Message(String id, String title, String content, long time) {
			this.id = id;
			this.title = title;
			this.content = content;
			this.time = time;
		}
	}

	private record Feedback(String appid, long time, String account, String content) {
	}

	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;
	private final ExecutorService pool;
	private final String baseUrl;

	// state, keyed by lower-cased account name where an account is the key
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, Binding> bindings = new HashMap<>();
	private final Map<String, Integer> wrongPasswords = new HashMap<>();
	private final Map<String, String> captchas = new HashMap<>();
	/** key: account & appid & type */
	private final Map<String, Sms> smsCodes = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final Map<String, List<Message>> messages = new HashMap<>();
	private final List<Feedback> feedbacks = new ArrayList<>();
	private final Set<String> qrTokens = new HashSet<>();
	private int nextMessageId = 1;
	private String ver = "1.0";
	private int verType = 0;
	private String verUrl = "";
	private String verTitle = "";
	private String verText = "";
	/** Seconds the stand-in's clock (what checktime answers) runs ahead of this machine's. */
	private long clockSkew;

	private StandInServer(int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(ACCOUNTS_FILE), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s*,\\s*");
			Account a = new Account(f[0], f[1], f[2], f[3], "-".equals(f[4]) ? null : f[4]);
			accounts.put(low(a.name), a);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.createContext("/", this::handle);
	}

	public static StandInServer start(int port) throws IOException {
		StandInServer s = new StandInServer(port);
		s.server.start();
		System.out.println("[stand-in] listening at " + s.baseUrl + " with " + s.accounts.size() + " accounts");
		return s;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	/** The last SMS code made for this account, as the user reads it off the console. */
	public synchronized String lastSmsCode(String account) {
		return lastSms.get(low(account));
	}

	/** The captcha last drawn for this appid. */
	public synchronized String captchaFor(String appid) {
		return captchas.get(appid);
	}

	/** What VERSION_URL answers; type 0 normal, 1 force, 2 suggest. */
	public synchronized void setVersion(String ver, int type, String url, String title, String text) {
		this.ver = ver;
		this.verType = type;
		this.verUrl = url;
		this.verTitle = title;
		this.verText = text;
	}

	/** Sets how far (s) the stand-in's clock runs ahead of this machine's, as a phone's clock may be off. */
	public synchronized void setClockSkew(long seconds) {
		clockSkew = seconds;
	}

	/** Issues a QR login token and returns the text the qrlogin page puts in its QR code. */
	public synchronized String issueQrToken() {
		String token = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		qrTokens.add(token);
		String text = baseUrl + "qrlogin?token=" + token;
		System.out.println("[stand-in] QR code text: " + text);
		return text;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			Map<String, String> p = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), p);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (path.equals("analysis")) {
				System.out.println("[stand-in] analysis event: " + body);
				json(ex, ok("已接收"));
				return;
			}
			if (ex.getRequestMethod().equals("POST")) {
				parseForm(body, p);
			}
			boolean token = TOKEN_PATHS.contains(path)
					|| (path.equals("sendcode") || path.equals("bind")) && arg(p, "type").equals("2");
			MiniJson.Obj refused = token ? refuseToken(p) : refusePlain(p);
			if (refused != null) {
				json(ex, refused);
				return;
			}
			switch (path) {
			case "login": json(ex, login(p)); break;
			case "code": captcha(ex, p); break;
			case "checkcode": json(ex, checkCode(p)); break;
			case "sendcode": json(ex, sendCode(p)); break;
			case "bind": json(ex, bind(p)); break;
			case "protect": json(ex, protect(p)); break;
			case "readmsg": json(ex, readMsg(p)); break;
			case "messagedetail":
				Object detail = messageDetail(p);
				if (detail instanceof String) {
					send(ex, 200, "text/html; charset=utf-8", (String) detail);
				} else {
					json(ex, (MiniJson.Obj) detail);
				}
				break;
			case "deletemsg": json(ex, deleteMsg(p)); break;
			case "ishasunreadmsg": json(ex, hasUnreadMsg(p)); break;
			case "isbindtoken": json(ex, isBindToken(p)); break;
			case "getaccountinfo": json(ex, accountInfo(p)); break;
			case "checktime": json(ex, checkTime()); break;
			case "feedback": json(ex, feedback(p)); break;
			case "version": json(ex, version()); break;
			case "statistics": json(ex, statistics(p)); break;
			case "crashlog": json(ex, crashLog(p)); break;
			case "qrcode": json(ex, qrCode(p)); break;
			case "qrlogin": send(ex, 200, "text/plain; charset=utf-8", issueQrToken()); break;
			case "help.html": send(ex, 200, "text/html; charset=utf-8", HELP_PAGE); break;
			case "protocal.html": send(ex, 200, "text/html; charset=utf-8", PROTOCAL_PAGE); break;
			default: send(ex, 404, "text/plain; charset=utf-8", "not found");
			}
		} catch (RuntimeException | GeneralSecurityException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	// ---- endpoints ----

	private synchronized MiniJson.Obj login(Map<String, String> p) throws GeneralSecurityException {
		Account a = accounts.get(low(arg(p, "login_account")));
		if (a == null) {
			return fail(-1, "账号或密码错误");
		}
		String appid = arg(p, "appid");
		int wrong = wrongPasswords.getOrDefault(low(a.name), 0);
		if (wrong >= PASSWORD_TRIES) {
			String code = arg(p, "code");
			if (code.isEmpty()) {
				return fail(-7, "密码错误次数过多，请输入验证码");
			}
			if (!code.equals(captchas.get(appid))) {
				return fail(-8, "验证码错误");
			}
			captchas.remove(appid);
		}
		if (!md5Hex(a.password.getBytes(StandardCharsets.UTF_8)).equals(arg(p, "password"))) {
			wrongPasswords.put(low(a.name), wrong + 1);
			return fail(-1, "账号或密码错误");
		}
		wrongPasswords.remove(low(a.name));
		Binding b = bindings.get(low(a.name));
		int state = b == null ? 0 : b.appid.equals(appid) ? 2 : 1;
		return info(ok("登录成功").put("state", String.valueOf(state)), a);
	}

	private void captcha(HttpExchange ex, Map<String, String> p) throws IOException {
		String digits = String.format("%04d", random.nextInt(10000));
		synchronized (this) {
			captchas.put(arg(p, "appid"), digits);
		}
		System.out.println("[stand-in] captcha for appid " + arg(p, "appid") + ": " + digits);
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0xF0F0F0));
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 5; i++) {
			g.drawLine(random.nextInt(100), random.nextInt(40), random.nextInt(100), random.nextInt(40));
		}
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 26));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			g.drawString(digits.substring(i, i + 1), 10 + i * 22, 29 + random.nextInt(6) - 3);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// PNG bytes as octet-stream: on the JVM that hosts Robolectric, URL.getContent() turns image/*
		// into an ImageProducer, while ImageNetworkClient reads it as a stream, as Android gives it.
		send(ex, 200, "application/octet-stream", png.toByteArray());
	}

	private synchronized MiniJson.Obj checkCode(Map<String, String> p) {
		String appid = arg(p, "appid");
		if (!arg(p, "code").equals(captchas.get(appid))) {
			return fail(-1, "验证码错误");
		}
		Account a = accounts.get(low(arg(p, "login_account")));
		if (a == null) {
			return fail(-1, "账号不存在");
		}
		captchas.remove(appid);
		return info(ok("验证成功"), a);
	}

	private synchronized MiniJson.Obj sendCode(Map<String, String> p) {
		String name = arg(p, "login_account");
		String appid = arg(p, "appid");
		String type = arg(p, "type");
		Account a = accounts.get(low(name));
		if (a == null) {
			return fail(-1, "账号不存在");
		}
		String phone = arg(p, "is_bind_phone").equals("1") ? arg(p, "phone") : a.phone;
		if (phone == null || !phone.matches("\\d{11}")) {
			return fail(-1, "手机号码有误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(low(name) + "&" + appid + "&" + type, new Sms(code, phone));
		lastSms.put(low(name), code);
		System.out.println("[stand-in] SMS to " + phone + " for " + a.name + " (type " + type + "): " + code);
		return ok("验证码已发送");
	}

	private synchronized MiniJson.Obj bind(Map<String, String> p) {
		String name = arg(p, "login_account");
		String appid = arg(p, "appid");
		String type = arg(p, "type");
		Account a = accounts.get(low(name));
		String key = low(name) + "&" + appid + "&" + type;
		Sms sms = smsCodes.get(key);
		if (a == null || sms == null || !sms.code.equals(arg(p, "code"))) {
			return fail(-1, "验证码错误");
		}
		smsCodes.remove(key);
		if (type.equals("2")) {
			bindings.remove(low(name));
			System.out.println("[stand-in] " + a.name + " unbound from appid " + appid);
			return ok("解绑成功");
		}
		a.phone = sms.phone;
		bindings.put(low(name), new Binding(appid, sms.code));
		addMessage(a, "账号绑定成功", "您的账号" + a.name + "已绑定到本手机令牌，游戏保护已开启。");
		System.out.println("[stand-in] " + a.name + " bound to appid " + appid);
		return ok("绑定成功");
	}

	private synchronized MiniJson.Obj protect(Map<String, String> p) {
		Binding b = boundHere(arg(p, "login_account"), arg(p, "appid"));
		boolean on = arg(p, "value").equals("1");
		String state = on ? "开启" : "关闭";
		if (b.protect == on) {
			return fail(-1, "游戏保护已是" + state + "状态");
		}
		b.protect = on;
		Account a = accounts.get(low(arg(p, "login_account")));
		addMessage(a, "游戏保护已" + state, "您的账号" + a.name + "于" + format(now()) + state + "了游戏保护。");
		return ok("游戏保护已" + state);
	}

	private synchronized MiniJson.Obj readMsg(Map<String, String> p) {
		long start = Long.parseLong(arg(p, "start").isEmpty() ? "0" : arg(p, "start"));
		int num = Integer.parseInt(arg(p, "num").isEmpty() ? "10" : arg(p, "num"));
		List<Message> list = messagesOf(arg(p, "login_account"));
		List<MiniJson.Obj> items = new ArrayList<>();
		for (int i = list.size() - 1; i >= 0 && items.size() < num; i--) {
			Message m = list.get(i);
			if (start == 0 || m.time < start) {
				items.add(new MiniJson.Obj().put("id", m.id).put("title", m.title).put("content", m.content)
						.put("time", String.valueOf(m.time)).put("status", m.status));
			}
		}
		return ok("获取成功").put("items", items);
	}

	/** The message's HTML page (and the message marked read), or the error answer. */
	private synchronized Object messageDetail(Map<String, String> p) {
		for (Message m : messagesOf(arg(p, "login_account"))) {
			if (m.id.equals(arg(p, "id"))) {
				m.status = 2;
				return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(m.title)
						+ "</title></head><body><h3>" + escape(m.title) + "</h3><p>" + format(m.time) + "</p><p>"
						+ escape(m.content) + "</p></body></html>";
			}
		}
		return fail(-1, "消息不存在");
	}

	private synchronized MiniJson.Obj deleteMsg(Map<String, String> p) {
		Set<String> ids = new HashSet<>(List.of(arg(p, "ids").split(",")));
		if (!messagesOf(arg(p, "login_account")).removeIf(m -> ids.contains(m.id))) {
			return fail(-1, "消息不存在");
		}
		return ok("删除成功");
	}

	private synchronized MiniJson.Obj hasUnreadMsg(Map<String, String> p) {
		for (Message m : messagesOf(arg(p, "login_account"))) {
			if (m.status == 1) {
				return ok("有未读消息");
			}
		}
		return fail(-1, "没有未读消息");
	}

	private synchronized MiniJson.Obj isBindToken(Map<String, String> p) {
		List<MiniJson.Obj> info = new ArrayList<>();
		List<String> unbound = new ArrayList<>();
		for (String name : arg(p, "login_account").split(",")) {
			if (name.isEmpty()) {
				continue;
			}
			if (boundHere(name, arg(p, "appid")) != null) {
				Account a = accounts.get(low(name));
				info.add(new MiniJson.Obj().put("account", name).put("nickname", a.nickname).put("header", a.header));
			} else {
				unbound.add(name);
			}
		}
		return ok("获取成功").put("info", info).put("account", unbound);
	}

	private synchronized MiniJson.Obj accountInfo(Map<String, String> p) {
		return info(ok("获取成功"), accounts.get(low(arg(p, "login_account"))));
	}

	private synchronized MiniJson.Obj checkTime() {
		return ok("校时成功").put("time", String.valueOf(now() + clockSkew));
	}

	private synchronized MiniJson.Obj feedback(Map<String, String> p) {
		String appid = arg(p, "appid");
		long now = now();
		int recent = 0;
		for (Feedback f : feedbacks) {
			if (f.appid().equals(appid) && now - f.time() < FEEDBACK_WINDOW) {
				recent++;
			}
		}
		if (recent >= FEEDBACK_FREE) {
			if (!arg(p, "code").equals(captchas.get(appid))) {
				return fail(-8, "留言过于频繁，请输入验证码");
			}
			captchas.remove(appid);
		}
		Feedback f = new Feedback(appid, now, arg(p, "login_account"), arg(p, "content"));
		feedbacks.add(f);
		System.out.println("[stand-in] feedback from " + f.account() + " (" + arg(p, "model") + ", Android "
				+ arg(p, "system_version") + ", app " + arg(p, "version") + "): " + f.content());
		return ok("留言成功");
	}

	private synchronized MiniJson.Obj version() {
		return ok("获取成功").put("ver", ver).put("type", String.valueOf(verType)).put("url", verUrl)
				.put("notice_title", verTitle).put("notice_text", verText);
	}

	private synchronized MiniJson.Obj statistics(Map<String, String> p) {
		String json;
		try {
			json = new String(Base64.getDecoder().decode(arg(p, "json")), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return fail(-1, "统计数据有误");
		}
		if (!MiniJson.isArrayOfObjects(json)) {
			return fail(-1, "统计数据有误");
		}
		System.out.println("[stand-in] statistics: " + json);
		return ok("上报成功");
	}

	private synchronized MiniJson.Obj crashLog(Map<String, String> p) {
		System.out.println("[stand-in] crash log from appid " + arg(p, "appid") + " (" + arg(p, "model") + ", "
				+ arg(p, "os") + ", app " + arg(p, "version") + ", ch " + arg(p, "ch") + "):\n" + arg(p, "log"));
		return ok("上报成功");
	}

	private synchronized MiniJson.Obj qrCode(Map<String, String> p) {
		if (!qrTokens.remove(arg(p, "token"))) {
			return fail(-26, "二维码已失效，请重新扫描");
		}
		System.out.println("[stand-in] QR token " + arg(p, "token") + " logged in as " + arg(p, "login_account"));
		return ok("登录成功");
	}

	// ---- state helpers ----

	/** null when the account is bound to this appid and the sign matches its token key, else the answer. */
	private synchronized MiniJson.Obj refuseToken(Map<String, String> p) throws GeneralSecurityException {
		Binding b = boundHere(arg(p, "login_account"), arg(p, "appid"));
		if (b == null) {
			return fail(-12, "该账号已不在本手机绑定");
		}
		return signOk(p, b.code) ? null : fail(-3, "签名错误");
	}

	/** null when the sign matches the plain app key (or is empty), else the answer. */
	private static MiniJson.Obj refusePlain(Map<String, String> p) throws GeneralSecurityException {
		return signOk(p, null) ? null : fail(-3, "签名错误");
	}

	private Binding boundHere(String name, String appid) {
		Binding b = bindings.get(low(name));
		return b != null && b.appid.equals(appid) ? b : null;
	}

	private List<Message> messagesOf(String name) {
		return messages.computeIfAbsent(low(name), k -> new ArrayList<>());
	}

	private void addMessage(Account a, String title, String content) {
		List<Message> list = messagesOf(a.name);
		list.add(new Message(String.valueOf(nextMessageId++), title, content, now()));
		// Pages are asked for by time ("older than start"), so times are kept strictly falling
		// from the newest message back; messages of the same second would otherwise be skipped.
		for (int i = list.size() - 2; i >= 0 && list.get(i).time >= list.get(i + 1).time; i--) {
			list.get(i).time = list.get(i + 1).time - 1;
		}
	}

	private static MiniJson.Obj info(MiniJson.Obj obj, Account a) {
		return obj.put("is_bind_phone", a.phone != null ? 1 : 2).put("bind_phone", a.phone != null ? a.phone : "")
				.put("nickname", a.nickname).put("header", a.header);
	}

	private static MiniJson.Obj ok(String msg) {
		return fail(0, msg);
	}

	private static MiniJson.Obj fail(int ret, String msg) {
		return new MiniJson.Obj().put("ret", String.valueOf(ret)).put("msg", msg);
	}

	// ---- sign: the client's BaseData and TokenVCodeUtil.makeAppKey ----

	/** An empty sign is accepted; code is the account's token code, or null for the plain app key. */
	private static boolean signOk(Map<String, String> p, String code) throws GeneralSecurityException {
		String sign = arg(p, "sign");
		if (sign.isEmpty()) {
			return true;
		}
		String appkey = APP_KEY + (code == null ? "" : makeAppKey(arg(p, "login_account"), arg(p, "appid"), code)) + "&";
		TreeMap<String, String> sorted = new TreeMap<>(p);
		sorted.remove("sign");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		String enc = URLEncoder.encode(sb.toString(), StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A");
		String md5 = md5Hex((appkey + enc).getBytes(StandardCharsets.UTF_8));
		return sign.equals(Base64.getEncoder().encodeToString(md5.getBytes(StandardCharsets.UTF_8)));
	}

	private static String makeAppKey(String account, String appid, String code) throws GeneralSecurityException {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((appid + "&" + code + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		return md5Hex(mac.doFinal((account.toLowerCase() + "&" + code + "&").getBytes(StandardCharsets.UTF_8)));
	}

	private static String md5Hex(byte[] data) throws GeneralSecurityException {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	// ---- HTTP helpers ----

	private static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static String arg(Map<String, String> p, String key) {
		return p.getOrDefault(key, "");
	}

	private static String low(String name) {
		return name == null ? "" : name.toLowerCase();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000));
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange ex, MiniJson.Obj obj) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", obj.toString());
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
