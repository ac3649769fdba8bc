// Stand-in for the store's two servers, which cannot be reached here: the catalogue at
// http://tomcat1.appstore.example/api/ and the accounts server at http://api-server.example:8000.
// One HttpServer on 127.0.0.1 is set as the JVM's HTTP proxy (useAsProxy) and answers both hosts by
// host and path, from catalogue.json and its own state; it also serves the icons, screenshots and
// packages the records point at. The SMS sign-in service is not rebuilt: the code is printed on
// stdout and kept for codeFor().
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class StoreServer implements HttpHandler {
	static final String CATALOGUE = "tomcat1.appstore.example", ACCOUNTS = "api-server.example";
	static final String FILES = "http://" + CATALOGUE + "/files/";
	static final List<String> ACCOUNT_CALLS = Arrays.asList("POST /profiles/", "GET /profiles/",
			"POST /verificationcodes/", "PUT /mobilenumbers/", "POST /feedbacks/", "GET /beacons/", "GET /appversions/");

	private final HttpServer server;
	private final ExecutorService pool;
	private final List<Map<String, Object>> games = new ArrayList<Map<String, Object>>();
	private static final Comparator<Map<String, Object>> MOST_DOWNLOADED = Comparator.comparing((Map<String, Object> g) -> (Long) g.get("download_num")).reversed();
	private static final Comparator<Map<String, Object>> NEWEST = Comparator.comparing((Map<String, Object> g) -> (Long) g.get("last_modify")).reversed();
	private final List<Map<String, Object>> cats = new ArrayList<Map<String, Object>>();
	private final List<Map<String, Object>> banners, topicBanners;
	private final List<Object> keywords;
	private int newestVer;
	private final String vname, intro;

	private final Map<String, Map<String, String>> profiles = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, String[]> codes = new TreeMap<String, String[]>(); // mobile -> {code, issued ms}
	private final List<Map<String, String>> feedbacks = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> beacons = new ArrayList<Map<String, String>>();
	private final Map<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final AtomicInteger tagCalls = new AtomicInteger();
	private final SecureRandom random = new SecureRandom();
	private int nextUid = 10001;
	private volatile long codeLifetime = 10 * 60 * 1000;
	private volatile long chunkDelay;

	@SuppressWarnings("unchecked")
	private StoreServer() throws IOException {
		InputStream in = StoreServer.class.getResourceAsStream("/catalogue.json");
		Map<String, Object> data = (Map<String, Object>) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		in.close();
		Map<String, String> catNames = new TreeMap<String, String>();
		for (Object o : (List<Object>) data.get("categories")) {
			Map<String, Object> c = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			c.put("image", FILES + "cat-" + c.get("cat_id") + ".png");
			catNames.put(String.valueOf(c.get("cat_id")), (String) c.get("name"));
			cats.add(c);
		}
		for (Object o : (List<Object>) data.get("games")) {
			Map<String, Object> g = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			String id = String.valueOf(g.get("app_id"));
			g.put("cat_name", catNames.get(String.valueOf(g.get("cat_id"))));
			g.put("package_file", FILES + "game-" + id + ".apk");
			g.put("image_default", FILES + "icon-" + id + ".png");
			StringBuilder shots = new StringBuilder();
			long count = g.containsKey("shots") ? (Long) g.remove("shots") : 5; // the number of screenshots, five unless given
			for (int n = 1; n <= count; n++)
				shots.append(n > 1 ? "," : "").append(FILES).append("shot-").append(id).append('-').append(n).append(".png");
			g.put("image_file", shots.toString());
			games.add(g);
		}
		banners = banners((List<Object>) data.get("banners"));
		topicBanners = banners((List<Object>) data.get("topic_banners"));
		keywords = (List<Object>) data.get("keywords");
		Map<String, Object> v = (Map<String, Object>) data.get("appversion");
		newestVer = ((Long) v.get("ver")).intValue();
		vname = (String) v.get("vname");
		intro = (String) v.get("intro");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "store-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(pool);
		server.createContext("/", this);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> banners(List<Object> list) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Object o : list) {
			Map<String, Object> b = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			b.put("image_default", FILES + "banner-" + b.get("id") + ".png");
			out.add(b);
		}
		return out;
	}

	public static StoreServer start() throws IOException {
		StoreServer s = new StoreServer();
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	public void stop() {
		if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		server.stop(0);
		pool.shutdownNow();
	}

	// What tests observe and drive
	public synchronized String codeFor(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	public void setCodeLifetimeMillis(long millis) {
		codeLifetime = millis;
	}

	public synchronized void setNewestVersion(int ver) {
		newestVer = ver;
	}

	/** Pause after each 8 KB of a file, so a download can be stopped half-way. */
	public void setChunkDelayMillis(long millis) {
		chunkDelay = millis;
	}

	public synchronized List<Map<String, String>> feedbacks() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(feedbacks));
	}

	public synchronized List<Map<String, String>> beacons() {
		return Collections.unmodifiableList(new ArrayList<Map<String, String>>(beacons));
	}

	public synchronized Map<String, Map<String, String>> profiles() {
		Map<String, Map<String, String>> m = new LinkedHashMap<String, Map<String, String>>();
		for (Map.Entry<String, Map<String, String>> e : profiles.entrySet())
			m.put(e.getKey(), Collections.unmodifiableMap(new LinkedHashMap<String, String>(e.getValue())));
		return Collections.unmodifiableMap(m);
	}

	/** Puts an account in place (as a device kept from an earlier run); returns its uid. */
	public synchronized String addProfile(String atok, String mobile) {
		Map<String, String> u = newProfile(new TreeMap<String, String>());
		u.put("atok", atok);
		u.put("mobile", mobile == null ? "" : mobile);
		return u.get("uid");
	}

	public int hits(String path) {
		Integer n = hits.get(path);
		return n == null ? 0 : n;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
			String path = uri.getPath();
			hits.merge(path, 1, Integer::sum);
			String method = ex.getRequestMethod();
			String query = "GET".equals(method) ? uri.getRawQuery()
					: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			Map<String, String> p = params(query);
			if (path.startsWith("/files/"))
				file(ex, path.substring(7));
			else if (host.equals(CATALOGUE) && path.startsWith("/pages/"))
				page(ex, path);
			else if (host.equals(CATALOGUE) && path.startsWith("/api/") && "GET".equals(method))
				catalogue(ex, path.substring(5), p);
			else if (host.equals(ACCOUNTS) && ACCOUNT_CALLS.contains(method + " " + path))
				account(ex, method + " " + path, p);
			else
				send(ex, 404, "{}");
		} catch (IOException e) {
			// the client went away (a stopped download)
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "{}");
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> m = new TreeMap<String, String>();
		if (query == null || query.isEmpty())
			return m;
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static boolean has(String s) {
		return s != null && !s.isEmpty();
	}

	private static int num(String s, int def) {
		return has(s) ? Integer.parseInt(s) : def;
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/*------------------------------ catalogue ------------------------------*/

	private void catalogue(HttpExchange ex, String call, Map<String, String> p) throws IOException {
		if (call.equals("index")) {
			List<Object> index = new ArrayList<Object>();
			List<Map<String, Object>> newest = new ArrayList<Map<String, Object>>(games);
			newest.sort(NEWEST);
			int n = Math.min(5, newest.size());
			List<Map<String, Object>> popular = new ArrayList<Map<String, Object>>(newest.subList(n, newest.size()));
			popular.sort(MOST_DOWNLOADED);
			index.add(map("appList", newest.subList(0, n)));
			index.add(map("appList", popular));
			send(ex, 200, Json.write(map("BannerList", banners, "IndexDataList", index)));
		} else if (call.equals("cat")) {
			send(ex, 200, Json.write(map("CatTree", cats)));
		} else if (call.equals("app")) {
			for (Map<String, Object> g : games)
				if (String.valueOf(g.get("app_id")).equals(p.get("app_id"))) {
					send(ex, 200, Json.write(map("AppDet", g)));
					return;
				}
			send(ex, 404, "{}");
		} else if (call.equals("searchtags")) {
			List<Object> words = new ArrayList<Object>(keywords);
			Collections.rotate(words, -9 * tagCalls.getAndIncrement());
			send(ex, 200, Json.write(map("KeyWordList", words)));
		} else if (call.equals("search")) {
			search(ex, p);
		} else {
			send(ex, 404, "{}");
		}
	}

	private void search(HttpExchange ex, Map<String, String> p) throws IOException {
		String cat = p.get("cat_id"), tag = p.get("tag_id"), kw = p.get("keyword");
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : games) {
			if (has(cat) && !cat.equals(String.valueOf(g.get("cat_id"))))
				continue;
			if (has(tag) && !tagged(g, tag))
				continue;
			if (has(kw) && !(g.get("name") + "," + g.get("meta_keywords")).toLowerCase().contains(kw.toLowerCase()))
				continue;
			found.add(g);
		}
		if ("5".equals(tag)) // ranking: most downloaded first
			found.sort(MOST_DOWNLOADED);
		else if ("1".equals(tag)) // newest first
			found.sort(NEWEST);
		int per = num(p.get("numPerPage"), 10), page = num(p.get("pageNum"), 1);
		int total = Math.max(1, (found.size() + per - 1) / per);
		int from = Math.min(found.size(), (page - 1) * per);
		Map<String, Object> answer = map("result", "0", "pageResult",
				map("pageNum", page, "totalPage", total, "data", found.subList(from, Math.min(found.size(), from + per))));
		if ("3".equals(tag))
			answer.put("BannerList", topicBanners);
		send(ex, 200, Json.write(answer));
	}

	private static boolean tagged(Map<String, Object> g, String tag) {
		for (Object t : (List<?>) g.get("tags"))
			if (String.valueOf(t).equals(tag))
				return true;
		return false;
	}

	private void page(HttpExchange ex, String path) throws IOException {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(banners);
		all.addAll(topicBanners);
		for (Map<String, Object> b : all)
			if (String.valueOf(b.get("jump_param")).equals("http://" + CATALOGUE + path)) {
				String html = "<html><head><meta charset=\"utf-8\"><title>" + b.get("name") + "</title></head><body><h1>"
						+ b.get("name") + "</h1><p>" + b.get("text") + "</p></body></html>";
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
		send(ex, 404, "{}");
	}

	/*------------------------------ files ------------------------------*/

	private byte[] fileBytes(String name) throws IOException {
		byte[] b = files.get(name);
		if (b != null)
			return b;
		String[] part = name.split("[-.]");
		int colour = name.hashCode() & 0xffffff | 0x303030;
		if (name.endsWith(".png") && part[0].equals("banner"))
			b = png(480, 200, colour);
		else if (name.endsWith(".png") && part[0].equals("shot"))
			b = png(240, 400, colour);
		else if (name.endsWith(".png") && (part[0].equals("icon") || part[0].equals("cat")))
			b = png(72, 72, colour);
		else if (name.equals("huiwan-" + newestVer + ".apk"))
			b = bytes(name, 96 * 1024);
		else if (name.endsWith(".apk") && part[0].equals("game"))
			for (Map<String, Object> g : games)
				if (String.valueOf(g.get("app_id")).equals(part[1]))
					b = bytes(name, (int) Math.min(256 * 1024, 64 * 1024 + ((Number) g.get("app_size")).doubleValue() * 1024));
		if (b != null)
			files.put(name, b);
		return b;
	}

	private static byte[] bytes(String name, int size) {
		byte[] b = new byte[size];
		new Random(name.hashCode()).nextBytes(b);
		return b;
	}

	private void file(HttpExchange ex, String name) throws IOException, InterruptedException {
		byte[] b = fileBytes(name);
		if (b == null) {
			send(ex, 404, "{}");
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
		Headers h = ex.getResponseHeaders();
		h.set("Content-Type", name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive");
		if (from >= b.length) {
			h.set("Content-Range", "bytes */" + b.length);
			ex.sendResponseHeaders(416, -1);
			return;
		}
		if (range != null)
			h.set("Content-Range", "bytes " + from + "-" + (b.length - 1) + "/" + b.length);
		ex.sendResponseHeaders(range != null ? 206 : 200, b.length - from);
		OutputStream out = ex.getResponseBody();
		for (int i = from; i < b.length; i += 8192) {
			out.write(b, i, Math.min(8192, b.length - i));
			out.flush();
			if (chunkDelay > 0)
				Thread.sleep(chunkDelay);
		}
		out.close();
	}

	/** A solid-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8);
				raw.write(rgb);
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		DeflaterOutputStream d = new DeflaterOutputStream(z);
		raw.writeTo(d);
		d.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	/*------------------------------ accounts ------------------------------*/

	private static String sign(String key, Map<String, String> p) throws Exception {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet())
			b.append(e.getKey()).append(e.getValue());
		Mac mac = Mac.getInstance("HmacMD5");
		mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
		return Base64.getEncoder().encodeToString(mac.doFinal(b.toString().getBytes(StandardCharsets.UTF_8)));
	}

	private String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	private Map<String, String> newProfile(Map<String, String> p) {
		Map<String, String> u = new TreeMap<String, String>(p);
		String uid = String.valueOf(nextUid++);
		u.put("uid", uid);
		u.put("atok", token());
		u.put("reg", String.valueOf(System.currentTimeMillis()));
		u.put("mobile", "");
		profiles.put(uid, u);
		return u;
	}

	private synchronized void account(HttpExchange ex, String call, Map<String, String> p) throws Exception {
		Map<String, String> u = profiles.get(p.get("uid"));
		String key = call.equals("POST /profiles/") ? p.get("devid") : u == null ? null : u.get("atok");
		if (key == null || !sign(key, p).equals(ex.getRequestHeaders().getFirst("X-API-Request-Signature"))) {
			send(ex, 403, "{}");
			return;
		}
		long now = System.currentTimeMillis();
		if (call.equals("POST /profiles/")) {
			u = newProfile(p);
			send(ex, 200, Json.write(map("uid", u.get("uid"), "atok", u.get("atok"), "reg", u.get("reg"))));
		} else if (call.equals("GET /profiles/")) {
			send(ex, 200, Json.write(map("mobile", u.get("mobile"))));
		} else if (call.equals("POST /verificationcodes/")) {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(p.get("mobile"), new String[] { code, String.valueOf(now) });
			System.out.println("[store-server] SMS to " + p.get("mobile") + ": verification code " + code);
			send(ex, 200, "{}");
		} else if (call.equals("PUT /mobilenumbers/")) {
			String[] c = codes.get(p.get("mobile"));
			if (c == null || !c[0].equals(p.get("vcode"))) {
				send(ex, 406, "{}");
			} else if (now - Long.parseLong(c[1]) > codeLifetime) {
				send(ex, 419, "{}");
			} else if (has(u.get("mobile"))) {
				send(ex, 409, "{}");
			} else {
				codes.remove(p.get("mobile"));
				u.put("mobile", p.get("mobile"));
				u.put("atok", token());
				u.put("time", String.valueOf(now));
				send(ex, 200, Json.write(map("atok", u.get("atok"), "uid", u.get("uid"), "time", u.get("time"))));
			}
		} else if (call.equals("POST /feedbacks/")) {
			feedbacks.add(Collections.unmodifiableMap(new TreeMap<String, String>(p)));
			send(ex, 200, "{}");
		} else if (call.equals("GET /beacons/")) {
			beacons.add(Collections.unmodifiableMap(new TreeMap<String, String>(p)));
			send(ex, 200, "{}");
		} else if (newestVer > num(p.get("ver"), 0)) { // GET /appversions/
			send(ex, 200, Json.write(map("url", "http://" + ACCOUNTS + ":8000/files/huiwan-" + newestVer + ".apk",
					"ver", String.valueOf(newestVer), "intro", intro, "vname", vname)));
		} else {
			send(ex, 404, "{}");
		}
	}
}
