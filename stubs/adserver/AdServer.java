/*
 * STAND-IN for the ad server, which is an ad service and can't be had here. A plain HTTP server on
 * this machine that answers, under /sdk/, the paths that com.elmefen.App names, in the forms that
 * the SDK's own parsers read: the config, an ad list with its images, the download list page with
 * a real APK (built by aapt, served in byte ranges), per-user scores, and the logs, each printed.
 *
 * Start: java stubs/adserver/AdServer.java [port]   (default 8080; needs Debian's aapt)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class AdServer {

	/** The package of the one-activity app that showlist.jsp offers. */
	public static final String APP_PACKAGE = "com.elmefen.rewardapp";
	public static final int START_SCORE = 100;
	public static final int INSTALL_REWARD = 50;

	/** Every request's path and query, in arrival order. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	/** http://127.0.0.1:port/sdk/ */
	public final String base;
	public final byte[] apk;

	private final Map<String, Integer> scores = new HashMap<String, Integer>();
	private final HttpServer server;

	public static void main(String[] args) throws Exception {
		AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("ad server stand-in at " + server.base);
	}

	public AdServer(int port) throws Exception {
		apk = buildApk();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/sdk/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/sdk/";
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests whose path starts with the given name, such as "logadshow.jsp". */
	public List<String> requestsTo(String name) {
		List<String> found = new ArrayList<String>();
		synchronized (requests) {
			for (String r : requests) {
				if (r.startsWith("/sdk/" + name)) found.add(r);
			}
		}
		return found;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/sdk/".length());
		String query = ex.getRequestURI().getRawQuery();
		Map<String, String> q = parseQuery(query);
		String range = ex.getRequestHeaders().getFirst("Range");
		String line = ex.getRequestURI().getPath() + (query == null ? "" : "?" + query);
		requests.add(line);
		System.out.println(ex.getRequestMethod() + " " + line + (range == null ? "" : " Range: " + range));

		String user = q.get("uid") + "/" + q.get("imsi") + "/" + q.get("yeahyoo_id");
		if (path.equals("getconfig.jsp")) {
			send(ex, 200, "application/json", config().getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("getadlist.jsp")) {
			send(ex, 200, "application/json", adList().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("img/") && COLOURS.containsKey(path.substring(4))) {
			send(ex, 200, "image/png", png(COLOURS.get(path.substring(4))));
		} else if (path.equals("showlist.jsp")) {
			send(ex, 200, "text/html", downloadList().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("page/")) {
			send(ex, 200, "text/html", ("<html><body>Ad page " + path + "</body></html>").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("app/") && path.endsWith(".apk")) {
			sendApk(ex, range);
		} else if (path.equals("getscore.jsp")) {
			sendJson(ex, "{\"score\":" + score(user, 0) + "}");
		} else if (path.equals("spendscore.jsp")) {
			int spend = Integer.parseInt(q.get("spend"));
			synchronized (scores) {
				int have = score(user, 0);
				if (spend >= 0 && spend <= have) {
					sendJson(ex, "{\"result\":1,\"score\":" + score(user, -spend) + "}");
				} else {
					sendJson(ex, "{\"result\":2,\"score\":" + have + "}");
				}
			}
		} else if (path.equals("logsuggest.jsp")) {
			int reward = "2".equals(q.get("type")) ? INSTALL_REWARD : 0;
			sendJson(ex, "{\"result\":\"success\",\"score\":" + score(user, reward) + "}");
		} else if (path.startsWith("log") && path.endsWith(".jsp")) {
			sendJson(ex, "{\"result\":\"success\"}");
		} else {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Adds delta to the user's score, which starts at START_SCORE, and returns it. */
	private int score(String user, int delta) {
		synchronized (scores) {
			Integer now = scores.get(user);
			int score = (now == null ? START_SCORE : now) + delta;
			scores.put(user, score);
			return score;
		}
	}

	private String config() {
		return "{\"domain\":\"" + base + "\",\"get_config_uri\":\"getconfig.jsp\",\"get_ad_list_uri\":\"getadlist.jsp\","
				+ "\"ad_show_log_uri\":\"logadshow.jsp\",\"ad_click_log_uri\":\"logadclick.jsp\",\"open_log_uri\":\"logopen.jsp\","
				+ "\"ad_down_log_uri\":\"logaddown.jsp\",\"log_suggest_uri\":\"logsuggest.jsp\",\"get_openstatus_uri\":\"getopenstatus.jsp\","
				+ "\"get_downloadlist_uri\":\"showlist.jsp\",\"open_downloadlist_log_uri\":\"logopendownloadlist.jsp\","
				+ "\"get_score_uri\":\"getscore.jsp\",\"spend_score_uri\":\"spendscore.jsp\","
				+ "\"interval_get_config\":600,\"interval_get_ad_list\":900,\"interval_ad_take_turn\":1}";
	}

	/** A type-1 image ad on a colour and a type-2 icon-with-text ad on an image, weights 60 and 30. */
	private String adList() {
		return "[" + ad(1, 1, 60, "img/red.png", "", "", "000000", 1, "ffffe0b2", "")
				+ "," + ad(2, 2, 30, "", "img/blue.png", "<b>Ad two</b> icon and text", "ffffff", 2, "ff1565c0", "img/grey.png")
				+ "]";
	}

	private String ad(int id, int type, int weight, String img, String icon, String word, String font, int bgType,
			String bgColor, String bgImg) {
		return "{\"id\":" + id + ",\"type\":" + type + ",\"weight\":" + weight
				+ ",\"img_url\":\"" + url(img) + "\",\"icon_url\":\"" + url(icon) + "\",\"icon_word\":\"" + word
				+ "\",\"logo1_url\":\"\",\"logo_word\":\"\",\"logo2_url\":\"\",\"font_color\":\"" + font
				+ "\",\"bg_type\":" + bgType + ",\"bg_color\":\"" + bgColor + "\",\"bg_img_url\":\"" + url(bgImg)
				+ "\",\"to_url\":\"" + base + "page/" + id + ".html\"}";
	}

	private String url(String path) {
		return path.isEmpty() ? "" : base + path;
	}

	private String downloadList() {
		return "<html><head><meta charset=\"utf-8\"><title>热门应用</title></head><body>"
				+ "<a href=\"" + base + "app/RewardApp.apk?adid=7&appname=Reward%20App\">Reward App</a>"
				+ "</body></html>";
	}

	private static final Map<String, Color> COLOURS = new HashMap<String, Color>();
	static {
		COLOURS.put("red.png", new Color(0xC62828));
		COLOURS.put("blue.png", new Color(0x1565C0));
		COLOURS.put("grey.png", new Color(0x9E9E9E));
	}

	private static byte[] png(Color colour) throws IOException {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++)
				image.setRGB(x, y, colour.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	/** The whole APK, or the part that "Range: bytes=a-b" asks for (b past the end is cut). */
	private void sendApk(HttpExchange ex, String range) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (m == null || !m.matches()) {
			send(ex, 200, "application/vnd.android.package-archive", apk);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? apk.length - 1 : Math.min(Integer.parseInt(m.group(2)), apk.length - 1);
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + apk.length);
			send(ex, 416, "text/plain", new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + apk.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(apk, from, part, 0, part.length);
		send(ex, 206, "application/vnd.android.package-archive", part);
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> q = new HashMap<String, String>();
		if (query == null) return q;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	/** A one-activity app with a launcher activity, padded past the SDK's 10000-byte floor. */
	private static byte[] buildApk() throws Exception {
		Path dir = Files.createTempDirectory("adserver-apk");
		Files.writeString(dir.resolve("AndroidManifest.xml"),
				"<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + APP_PACKAGE + "\""
				+ " android:versionCode=\"1\" android:versionName=\"1.0\"><application android:label=\"Reward App\">"
				+ "<activity android:name=\".MainActivity\"><intent-filter>"
				+ "<action android:name=\"android.intent.action.MAIN\"/>"
				+ "<category android:name=\"android.intent.category.LAUNCHER\"/>"
				+ "</intent-filter></activity></application></manifest>");
		byte[] pad = new byte[12000];
		for (int i = 0; i < pad.length; i++) pad[i] = (byte) (i * 31 % 251);
		Files.createDirectories(dir.resolve("assets"));
		Files.write(dir.resolve("assets/pad.bin"), pad);
		Path apk = dir.resolve("RewardApp.apk");
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-0", "bin", "-M", dir.resolve("AndroidManifest.xml").toString(),
				"-A", dir.resolve("assets").toString(), "-I", System.getProperty("framework.res",
				"/usr/share/android-framework-res/framework-res.apk"), "-F", apk.toString()).inheritIO().start();
		if (aapt.waitFor() != 0) throw new IOException("aapt failed to build the stand-in's APK");
		return Files.readAllBytes(apk);
	}
}
