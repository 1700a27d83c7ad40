/*
 * Stands in for BrasaRel's backend web service (http://svc.example/web/*.aspx, app-service.example,
 * the cause exchange usa.exchange.example:8008, the alert-preferences page at webhost.example and the files they serve) and for the outside services
 * the app calls: the cell-tower location look-up (www.google.com/glm/mmap) and the threat-level image
 * host (www.dhs.gov). The app's java.net.URL requests reach it through the JVM proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so every request arrives with its absolute URL
 * and is dispatched on host and path. Accounts live in memory; the server's own content (sponsor,
 * causes, essential numbers, accessories, alerts) and files come from stubs/backend-data.
 * Mail is not sent: what would be mailed (confirmation codes, passwords) is written to the log.
 */
package net.brasarel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.w3c.dom.NodeList;

public class BackendServer implements HttpHandler {
	static final String SEP = String.valueOf((char) 127);
	/** Accounts by lower-case e-mail: lower-case keys are the server's own (pwd, ai, code, verified…), upper-case keys are profile refs. */
	public final Map<String, Map<String, String>> accounts = new ConcurrentHashMap<>();
	/** Everything the server did worth seeing: "mail to a@b: …", "tip …", requests. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<>());
	/** Posted records by kind ("tip", "donate", "alert"…), each the request's parameters. */
	public final Map<String, List<Map<String, String>>> posts = new ConcurrentHashMap<>();
	/** Uploaded photos by account id, as the app's UI/photo URL serves them. */
	public final Map<String, byte[]> photos = new ConcurrentHashMap<>();
	final File data;
	final Content content;
	private HttpServer http;
	private final Random random = new Random();
	private int nextId = 1001;

	public BackendServer(File dataDir) throws IOException {
		data = dataDir;
		content = new Content(new File(dataDir, "content.xml"));
	}

	public static BackendServer start(int port) throws IOException {
		BackendServer server = new BackendServer(new File(System.getProperty("brasarel.backend.data", "stubs/backend-data")));
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.http.createContext("/", server);
		server.http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; }));
		server.http.start();
		server.log("BrasaRel backend on 127.0.0.1:" + server.port());
		return server;
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() { http.stop(0); }

	public static void main(String[] args) throws IOException {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Point the app at it: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
	}

	void record(String kind, Map<String, String> q) {
		posts.computeIfAbsent(kind, k -> Collections.synchronizedList(new ArrayList<>())).add(q);
	}

	void log(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	/** The last confirmation code "mailed" to this address, or null. */
	public String mailedCode(String email) {
		Map<String, String> acct = accounts.get(email.toLowerCase());
		return acct == null ? null : acct.get("code");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":.*", "");
			String path = uri.getPath();
			Map<String, String> q = params(uri.getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("POST".equals(ex.getRequestMethod()) && !path.equals("/glm/mmap")) q.putAll(params(new String(body, StandardCharsets.UTF_8)));
			log(ex.getRequestMethod() + " " + host + path + (q.containsKey("app") ? " app=" + q.get("app") : ""));
			String name = path.substring(path.lastIndexOf('/') + 1);
			if (host.endsWith("google.com") && path.equals("/glm/mmap")) { reply(ex, "application/binary", cellLocation(body)); return; }
			switch (name.toLowerCase()) {
				case "ir.aspx": reply(ex, "text/plain", urlEncode(registerService(q))); return;
				case "cs.aspx": reply(ex, "text/plain", urlEncode(causeSelection(q))); return;
				case "rt.aspx": reply(ex, "text/plain", tip(q)); return;    // A_ReportTip reads the reply as it comes
				case "tu.aspx": reply(ex, "text/plain", urlEncode(tokenUpdate(q))); return;
				case "sulr.aspx": reply(ex, "text/plain", urlEncode(video(q))); return;
				case "mx.aspx": reply(ex, "text/plain", urlEncode(donate(q))); return;
				case "is_home.aspx": reply(ex, "text/html", shop(q)); return;
				case "prefs.aspx": reply(ex, "text/plain", alertPrefs(q)); return;    // from prefs.htm's script
				default:
					byte[] photo = path.contains("/photos/") ? photos.get(name.replaceAll("\\..*", "")) : null;
					if (photo != null) { reply(ex, type(name), photo); return; }
					File file = new File(new File(data, "files"), name);
					if (name.length() > 0 && file.isFile()) { reply(ex, type(name), Files.readAllBytes(file.toPath())); return; }
					ex.sendResponseHeaders(404, -1);
			}
		} catch (Exception e) {
			log("error: " + e);
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** ir.aspx: app=register | signup | verify | update | forgot. */
	synchronized String registerService(Map<String, String> q) {
		String app = q.getOrDefault("app", "");
		String email = q.getOrDefault("a", "").trim().toLowerCase();
		Map<String, String> acct = accounts.get(email);
		if (app.equals("signup")) {
			if (acct != null && "1".equals(acct.get("verified"))) return fail("102", "An account with this e-mail already exists");
			if (acct == null) {
				acct = Collections.synchronizedMap(new LinkedHashMap<>());
				acct.put("ai", String.valueOf(nextId++));
				accounts.put(email, acct);
			}
			acct.put("pwd", q.getOrDefault("x", ""));
			acct.put("phone", q.getOrDefault("p", ""));
			acct.put("code", String.valueOf(100000 + random.nextInt(900000)));
			acct.put("DI", "D" + acct.get("ai"));
			acct.put("GN", (q.getOrDefault("fn", "") + " " + q.getOrDefault("ln", "")).trim());
			acct.put("GE", email);
			acct.put("GB", q.getOrDefault("db", ""));
			acct.put("GG", q.getOrDefault("gn", ""));
			acct.put("GY", q.getOrDefault("cn", ""));
			log("mail to " + email + ": your BrasaRel confirmation code is " + acct.get("code"));
			return "<ice stat=\"ok\"><ref ai=\"" + acct.get("ai") + "\"/></ice>";
		}
		if (acct == null) return fail("101", "Account Reference Missing");
		if (app.equals("forgot")) {
			log("mail to " + email + ": your BrasaRel password is " + acct.get("pwd"));
			return "<ice stat=\"ok\"><ref msg=\"Password sent\"/></ice>";
		}
		if (app.equals("verify")) {
			if (!acct.get("ai").equals(q.get("ai")) || !acct.get("code").equals(q.getOrDefault("rc", "").trim()))
				return fail("103", "Invalid verification code");
			acct.put("verified", "1");
			acct.put("ap", q.getOrDefault("ap", "0"));
		}
		else if (!"1".equals(acct.get("verified"))) return fail("101", "Account Reference Missing");
		if (!acct.get("pwd").equals(q.getOrDefault("x", ""))) return fail("104", "Incorrect login credentials");
		if (app.equals("update")) {
			update(acct, q);
			return "<ice stat=\"ok\"><ref DI=\"" + acct.get("DI") + "\"/></ice>";
		}
		if (q.get("p") != null) acct.put("phone", q.get("p"));
		if (q.get("q") != null) acct.put("token", q.get("q"));
		return profile(acct);
	}

	Map<String, String> byDevice(String deviceId) {
		for (Map<String, String> acct : accounts.values()) if (acct.get("DI") != null && acct.get("DI").equals(deviceId)) return acct;
		return null;
	}

	/** cs.aspx?d=device&c=cause&s=1|0: chooses (answers the cause's CauseData) or drops a cause. */
	synchronized String causeSelection(Map<String, String> q) {
		Map<String, String> acct = byDevice(q.get("d"));
		if (acct == null) return fail("101", "Account Reference Missing");
		String id = q.getOrDefault("c", "");
		org.w3c.dom.Element cause = null;
		for (org.w3c.dom.Element c : content.causes()) if (id.equals(Content.refValue(c, "CauseID"))) cause = c;
		if (cause == null) return fail("301", "Unknown cause");
		List<String> chosen = new ArrayList<>(List.of(acct.getOrDefault("causes", "").split(",")));
		chosen.remove(id);
		chosen.remove("");
		if ("1".equals(q.get("s"))) chosen.add(id);
		acct.put("causes", String.join(",", chosen));
		log("causes of " + acct.get("GE") + ": " + acct.get("causes"));
		return "<ice stat=\"ok\">" + ("1".equals(q.get("s")) ? Content.toXml(cause) : "") + "</ice>";
	}

	/** rt.aspx POST: a tip (d device, m text, l location, a anonymous, s test, r kind, i photo). */
	String tip(Map<String, String> q) {
		if (q.getOrDefault("m", "").trim().length() == 0 && !q.containsKey("i")) return fail("401", "Please describe the tip");
		if (q.containsKey("i")) q.put("i", unescapeImage(q.get("i")).length + " bytes");
		record("tip", q);
		log("tip from " + q.get("d") + ": " + q.get("r") + ": " + q.get("m"));
		return "<ice stat=\"ok\"><ref tip=\"" + posts.get("tip").size() + "\"/></ice>";
	}

	/** tu.aspx: p=1 hands out the next alert this account has not confirmed (badge 4 INFO, 5 PLUG); p=0 with i=AID confirms one. */
	synchronized String tokenUpdate(Map<String, String> q) {
		Map<String, String> acct = byDevice(q.get("d"));
		if (acct == null) return "<alertlist stat=\"fail\"/>";
		if (q.get("t") != null && !q.get("t").equals("null")) acct.put("token", q.get("t"));
		List<String> done = List.of(acct.getOrDefault("alerts", "").split(","));
		if ("0".equals(q.get("p"))) {
			acct.put("alerts", (acct.getOrDefault("alerts", "") + "," + q.get("i")).replaceAll("^,", ""));
			return "<alertlist stat=\"ok\"/>";
		}
		String type = "4".equals(q.get("b")) ? "INFO" : "5".equals(q.get("b")) ? "PLUG" : null;
		for (org.w3c.dom.Element alert : content.list("alerts")) {
			if (done.contains(Content.refValue(alert, "AID")) || (type != null && !type.equals(Content.refValue(alert, "AType")))) continue;
			log("alert " + Content.refValue(alert, "AID") + " to " + acct.get("GE"));
			return "<alertlist stat=\"ok\">" + Content.toXml(alert) + "</alertlist>";
		}
		return "<alertlist stat=\"none\"/>";
	}

	/** prefs.aspx?d=device&name=1|0…: the alert preferences ticked on prefs.htm (the profile's OPT page), kept as "prefs". */
	synchronized String alertPrefs(Map<String, String> q) {
		Map<String, String> acct = byDevice(q.remove("d"));
		if (acct == null) return fail("101", "Account Reference Missing");
		acct.put("prefs", q.toString());
		log("alert preferences of " + acct.get("GE") + ": " + q);
		return "<ice stat=\"ok\"/>";
	}

	/** sulr.aspx?d=device&c=TAG: the video of that tag; A_Sponsor cuts 4 characters off each end of the reply. */
	String video(Map<String, String> q) {
		record("video", q);
		for (org.w3c.dom.Element v : content.list("videos")) if (v.getAttribute("tag").equalsIgnoreCase(q.getOrDefault("c", ""))) return "url:" + v.getAttribute("url") + ":end";
		return "url::end";
	}

	/** mx.aspx?d&a&r=DONATE&s=code&n=keyword: a donation through a cause's server-side (provider) contribution. */
	String donate(Map<String, String> q) {
		if (byDevice(q.get("d")) == null) return "<mxs stat=\"fail\"><err ref=\"101\" msg=\"Account Reference Missing\"/></mxs>";
		NodeList all = content.root.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			org.w3c.dom.Element contribution = (org.w3c.dom.Element) all.item(i);
			if (!contribution.getTagName().endsWith("Contribution")) continue;
			String pre = contribution.getTagName().startsWith("Sponsor") ? "Sponsor" : "";
			if (q.getOrDefault("s", "").equals(Content.refValue(contribution, pre + "CSCode")) && q.getOrDefault("n", "").equals(Content.refValue(contribution, pre + "CKeyWord"))
					&& Content.refValue(contribution, pre + "CProvider") != null) {
				q.put("amount", Content.refValue(contribution, pre + "CDonate"));
				record("donate", q);
				log("donation " + q.get("amount") + " from " + q.get("a") + " to " + q.get("n"));
				return "<mxs stat=\"ok\"><ref donation=\"" + posts.get("donate").size() + "\"/></mxs>";
			}
		}
		return "<mxs stat=\"fail\"><err ref=\"202\" msg=\"Unknown donation code\"/></mxs>";
	}

	/** is_home.aspx?d=device&p=phone&b=s|c: the shop page of the sticker (s) or wallet card (c); there is no payment here, so an order stays unpaid. */
	String shop(Map<String, String> q) {
		Map<String, String> acct = byDevice(q.get("d"));
		String item = "c".equals(q.get("b")) ? "BrasaRel Wallet Card" : "BrasaRel Sticker";
		q.put("status", "unpaid");
		record("shop", q);
		return "<html><head><title>" + item + "</title></head><body><h3>" + item + "</h3><p>For "
			+ xmlEscape(acct != null ? acct.get("GN") : "a BrasaRel user") + ", phone " + xmlEscape(q.getOrDefault("p", "")) + " (device " + xmlEscape(q.get("d")) + ").</p>"
			+ "<p>Payment is not available here: the order stays unpaid.</p></body></html>";
	}

	/** www.google.com/glm/mmap: the cell-tower location look-up, in the binary form LA_Contacts and A_ReportTip write and read. */
	byte[] cellLocation(byte[] body) throws IOException {
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(body));
		in.readShort(); in.readLong(); in.readUTF(); in.readUTF(); in.readUTF(); in.readUTF(); in.readByte();
		in.readInt(); in.readInt(); in.readInt(); in.readUTF();
		String cid = String.valueOf(in.readInt()), lac = String.valueOf(in.readInt());
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
		out.writeShort(0); out.writeByte(0);
		// Only cells listed under cells in content.xml are found here, while Google's look-up
		// answers from its own tower data, so every other cell gets the not-found reply.
		for (org.w3c.dom.Element cell : content.list("cells")) {
			if (cell.getAttribute("cid").equals(cid) && cell.getAttribute("lac").equals(lac)) {
				out.writeInt(0);
				out.writeInt((int) Math.round(Double.parseDouble(cell.getAttribute("lat")) * 1000000));
				out.writeInt((int) Math.round(Double.parseDouble(cell.getAttribute("lng")) * 1000000));
				out.writeInt(1000); out.writeInt(0); out.writeUTF("");
				log("cell " + cid + "/" + lac + " at " + cell.getAttribute("lat") + "," + cell.getAttribute("lng"));
				return bytes.toByteArray();
			}
		}
		out.writeInt(1);    // not found
		return bytes.toByteArray();
	}

	/** Stores the profile fields an app=update POST sends (dk names the wizard pages they come from), the activation (ap) and a new password (nx). */
	void update(Map<String, String> acct, Map<String, String> q) {
		for (Map.Entry<String, String> e : q.entrySet()) {
			String k = e.getKey();
			if (k.matches("hf|aa|av|in|ir|a1|a2|gc|gs|gy|gz|gh|gd|ht|hp|hb|hn|hd|hc|he|hl|ho|ha|hm|hh")) acct.put(k.toUpperCase(), e.getValue());
		}
		if (q.containsKey("ecn")) {
			acct.keySet().removeIf(k -> k.matches("[NRPSCT][0-6]"));
			String[] keys = {"ecn", "N", "ecr", "R", "ecp", "P", "ecs", "S", "ecc", "C", "ecm", "T"};
			for (int k = 0; k < keys.length; k += 2) {
				String[] values = q.getOrDefault(keys[k], "").split(SEP, -1);
				for (int i = 0; i < values.length && i < 7; i++) acct.put(keys[k + 1] + i, values[i]);
			}
		}
		if (q.containsKey("ap")) acct.put("ap", q.get("ap"));
		if (q.containsKey("nx")) acct.put("pwd", q.get("nx"));    // A_Sticker's change of password, x being the current one
		if (q.containsKey("up")) {
			photos.put(acct.get("ai"), unescapeImage(q.get("up")));
			acct.put("UI", "http://svc.example/web/photos/" + acct.get("ai") + ".jpg");
		}
		log("update " + acct.get("GE") + " dk=" + q.get("dk"));
	}


	/** Reverses the app's image escaping: the bytes were sent as Cp1252 text (the five undefined bytes as their own value), 0 as 0xAB, 0xAB/0xAE/0xAF prefixed by 0xAF. */
	static byte[] unescapeImage(String text) {
		byte[] in = text.getBytes(java.nio.charset.Charset.forName("Cp1252"));
		for (int i = 0; i < in.length; i++) if (in[i] == '?' && text.charAt(i) != '?') in[i] = (byte) text.charAt(i);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < in.length; i++) {
			if (in[i] == (byte) 0xAF && i + 1 < in.length) out.write(in[++i]);
			else out.write(in[i] == (byte) 0xAB ? 0 : in[i]);
		}
		return out.toByteArray();
	}

	/** The register / verify reply: the account's refs, then the server's content. */
	String profile(Map<String, String> acct) {
		StringBuilder xml = new StringBuilder("<ice stat=\"ok\">");
		synchronized (acct) {
			for (Map.Entry<String, String> e : acct.entrySet())
				if (Character.isUpperCase(e.getKey().charAt(0))) xml.append(ref(e.getKey(), e.getValue()));
			if (!acct.containsKey("GW")) xml.append(ref("GW", acct.get("pwd")));
		}
		xml.append(content.profileXml(acct));
		return xml.append("</ice>").toString();
	}

	static String ref(String key, String value) {
		return "<ref " + key + "=\"" + xmlEscape(value) + "\"/>";
	}

	static String fail(String ref, String msg) {
		return "<ice stat=\"fail\"><err ref=\"" + ref + "\" msg=\"" + xmlEscape(msg) + "\"/></ice>";
	}

	static String xmlEscape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String urlEncode(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	static Map<String, String> params(String raw) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) continue;
			String value = pair.substring(eq + 1);
			try { value = URLDecoder.decode(value, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { /* kept as sent */ }
			map.put(pair.substring(0, eq), value);
		}
		return map;
	}

	static String type(String name) {
		return name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : name.endsWith(".jpg") ? "image/jpeg"
			: name.endsWith(".htm") || name.endsWith(".html") ? "text/html" : name.endsWith(".mp4") ? "video/mp4" : "text/plain";
	}

	static void reply(HttpExchange ex, String type, String body) throws IOException {
		reply(ex, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) { out.write(body); }
	}
}
