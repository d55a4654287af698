/*
 * Serves made-up content where a live backend would send real files: any path on an image or photo
 * host gets a 120×120 square whose colour comes from the path's hash, and each song address gets
 * audio built from the song's id by Audio.wav.
 */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the app's backend, which can't be had: one server on 127.0.0.1:80 and :443 that
 * answers every host stubs/hosts names; like a careful backend, it takes a password, ticket or
 * token only over https (else 403), and serves the update only over https. It serves
 * /handle/ProcessHandle.ashx (Api), the songs' audio on the music domains (Audio), a plain
 * image for every image path, and update.example's version.xml with its APK. Files honour Range.
 * Usage: java -cp classes:gson.jar stub.Server <dir holding seed.json and work/server.p12> <keystore password>
 */
public class Server {
	static final Set<String> IMAGE_HOSTS = Set.of("img.musicsite.example", "img.musichost.example",
			"img.musicapp.example", "img.photohost.example", "img.musicplayer.example", "images.example");
	static final String UPDATE_HOST = "update.example";
	static final Set<String> SECRETS = Set.of("pwd", "ticket", "auth_ticket", "access_token");

	private final Data d;
	private final Api api;
	private final Map<String, byte[]> images = new ConcurrentHashMap<>();
	private final Map<String, Data.Song> songFiles = new HashMap<>();
	private final Set<String> photoHosts;
	private final byte[] apk;

	Server(Data d) {
		this.d = d;
		api = new Api(d);
		for (Data.Song s : d.songs) {
			d.domains.stream().filter(x -> x.id == s.domainid)
					.forEach(x -> songFiles.put(host(x.domainname) + s.songurl, s));
		}
		photoHosts = Set.copyOf(d.photoalbums.stream().map(a -> host(a.domainname)).toList());
		// The APK body is one line of text repeated 150 times, so a device that downloads it gets
		// no package it could install.
		apk = ("Stand-in APK of version " + d.version.versionName + "\n").repeat(150).getBytes(StandardCharsets.UTF_8);
	}

	public static void main(String[] args) throws Exception {
		Path dir = Path.of(args[0]);
		Server s = new Server(Data.load(dir.resolve("seed.json")));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl(dir.resolve("work/server.p12"), args[1].toCharArray())));
		for (HttpServer h : new HttpServer[] { http, https }) {
			h.createContext("/", s::serve);
			h.setExecutor(Executors.newCachedThreadPool());
			h.start();
		}
		System.out.println("stub server: started on http://127.0.0.1:80 and https://127.0.0.1:443 ("
				+ s.d.users.size() + " users, " + s.d.songs.size() + " songs)");
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop(0);
			https.stop(0);
			System.out.println("stub server: stopped");
			Runtime.getRuntime().halt(0); // stopped as asked: not a failure (143) for whoever started it
		}));
	}

	private static SSLContext ssl(Path keystore, char[] pass) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String host = String.valueOf(x.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
			String path = x.getRequestURI().getPath();
			boolean post = x.getRequestMethod().equals("POST");
			boolean tls = x instanceof HttpsExchange;
			if (path.equalsIgnoreCase("/handle/ProcessHandle.ashx")) {
				String form = post ? new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
						: x.getRequestURI().getRawQuery();
				Map<String, String> f = form(form);
				if (!tls && f.keySet().stream().anyMatch(SECRETS::contains)) {
					send(x, 403, "text/plain; charset=utf-8", "credentials only over https".getBytes(StandardCharsets.UTF_8));
				} else {
					send(x, 200, "application/json; charset=utf-8", api.handle(post, f).getBytes(StandardCharsets.UTF_8));
				}
			} else if (host.equals(UPDATE_HOST) && !tls) {
				send(x, 403, "text/plain; charset=utf-8", "https only".getBytes(StandardCharsets.UTF_8));
			} else if (host.equals(UPDATE_HOST) && path.equals("/version.xml")) {
				Data.Version v = d.version;
				String xml = "<version><versionCode>" + v.versionCode + "</versionCode><versionName>" + esc(v.versionName)
						+ "</versionName><updates>" + esc(v.updates) + "</updates><url>https://" + UPDATE_HOST + esc(v.apk)
						+ "</url></version>";
				send(x, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			} else if (host.equals(UPDATE_HOST) && path.equals(d.version.apk)) {
				file(x, apk, "application/vnd.android.package-archive");
			} else if (songFiles.containsKey(host + path)) {
				Data.Song s = songFiles.get(host + path);
				if (file(x, Audio.wav(s.id), "audio/x-wav") == 0) api.played(s);
			} else if (IMAGE_HOSTS.contains(host) || photoHosts.contains(host)) {
				send(x, 200, "image/png", images.computeIfAbsent(imageKey(path), Server::png));
			} else {
				send(x, 404, "text/plain; charset=utf-8", ("no such file: " + host + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	/** Sends the file, or the part Range asks for (206); returns the first byte sent, or -1. */
	private static int file(HttpExchange x, byte[] b, String type) throws IOException {
		String range = x.getRequestHeaders().getFirst("Range");
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(x, 200, type, b);
			return 0;
		}
		String[] se = range.substring(6).split(",")[0].split("-", 2);
		int from, to = b.length - 1;
		try {
			if (se[0].isBlank()) {
				from = Math.max(0, b.length - Integer.parseInt(se[1].trim()));
			} else {
				from = Integer.parseInt(se[0].trim());
				if (se.length > 1 && !se[1].isBlank()) to = Math.min(to, Integer.parseInt(se[1].trim()));
			}
		} catch (NumberFormatException e) {
			send(x, 200, type, b);
			return 0;
		}
		if (from > to) {
			x.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(x, 416, type, new byte[0]);
			return -1;
		}
		x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(b, from, part, 0, part.length);
		send(x, 206, type, part);
		return from;
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		boolean head = x.getRequestMethod().equals("HEAD");
		x.sendResponseHeaders(code, body.length == 0 || head ? -1 : body.length);
		if (!head) x.getResponseBody().write(body);
	}

	/** The same image for /p, /images/p, /imagesp, /Show/p and /show/3/p. */
	static String imageKey(String path) {
		String low = path.toLowerCase();
		if (low.startsWith("/show/3/")) return path.substring(7);
		if (low.startsWith("/show/")) return path.substring(5);
		if (low.startsWith("/images/")) return path.substring(7);
		if (low.startsWith("/images")) return "/" + path.substring(7);
		return path;
	}

	/** A plain 120×120 square, its colour taken from the path. */
	private static byte[] png(String key) {
		BufferedImage img = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f));
		g.fillRect(0, 0, 120, 120);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** A form body or query: raw spaces and raw UTF-8 pass, %xx and + are decoded. */
	static Map<String, String> form(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null) return p;
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int i = kv.indexOf('=');
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// a raw % stays as it came
			}
			p.put((i < 0 ? kv : kv.substring(0, i)).trim(), v);
		}
		return p;
	}

	private static String host(String url) {
		return URI.create(url).getHost().toLowerCase();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
