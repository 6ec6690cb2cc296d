package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the game's servers (not rebuilt): one process that keeps its accounts in memory and
 * answers each path that the SDKs call in the form that they parse. The hosts setting
 * (-Djdk.net.hosts.file) sends the code's host names here; https uses the key store that the build
 * makes. It stops when its standard input closes, that is when the process that started it ends.
 */
public class GameServer {
	public static void main(String[] args) throws Exception {
		String keyStore = System.getProperty("standin.keystore", "target/standin/server.p12");
		char[] password = System.getProperty("standin.password", "changeit").toCharArray();
		int httpsPort = Integer.getInteger("standin.httpsPort", 443);
		int httpPort = Integer.getInteger("standin.httpPort", 80);

		final LansavelApi lansavel = new LansavelApi(System.getProperty("standin.clients", "1001=lansavel-demo-secret"));

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyStore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		final ZqApi zq = new ZqApi(System.getProperty("standin.zqApps", "test001=1"));
		// The ZQ SDK's passport calls come over https too.
		listen(https, new Api() {
			@Override
			public String[] answer(String host, String path, String rawQuery, Map<String, String> query) throws Exception {
				return (host.startsWith("pass") ? zq : lansavel).answer(host, path, rawQuery, query);
			}
		});
		listen(HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50), zq);
		int payPort = Integer.getInteger("standin.payPort", 81);
		listen(HttpServer.create(new InetSocketAddress("127.0.0.1", payPort), 50), zq);
		log("listening: https " + httpsPort + ", http " + httpPort + ", MyCard's pay server " + payPort);

		// Ends with the process that started it.
		while (System.in.read() != -1) {
		}
		log("standard input closed: stopping");
		System.exit(0);
	}

	private static void listen(HttpServer server, final Api api) {
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) {
				serve(exchange, api);
			}
		});
		server.start();
	}

	/** "a=1,b=2" as a map: the clients' secrets and the apps' keys that the server knows. */
	static Map<String, String> pairs(String text) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split(",")) {
			String[] kv = pair.split("=", 2);
			map.put(kv[0], kv[1]);
		}
		return map;
	}

	interface Api {
		/** The answer's status and body; null for an unknown path. */
		String[] answer(String host, String path, String rawQuery, Map<String, String> query) throws Exception;
	}

	static void serve(HttpExchange exchange, Api api) {
		try {
			// The SDKs' base URLs end with '/' and their paths start with one: "//SDK/init.do" is
			// no authority here, so the request line is split by hand.
			String uri = exchange.getRequestURI().toString();
			int mark = uri.indexOf('?');
			String path = (mark < 0 ? uri : uri.substring(0, mark)).replaceAll("/+", "/");
			String rawQuery = mark < 0 ? null : uri.substring(mark + 1);
			if ("POST".equals(exchange.getRequestMethod())) {
				rawQuery = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			}
			String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
			String[] answer = api.answer(host, path, rawQuery, parseQuery(rawQuery));
			if (answer == null) {
				answer = new String[] {"404", "unknown path " + path};
			}
			log(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange ? "https://" : "") + host + path + " -> " + answer[0] + " " + answer[1]);
			// "file:" answers with that file's bytes (a picture).
			byte[] body = answer[1].startsWith("file:") ? java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(answer[1].substring(5)))
					: answer[1].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		} catch (Exception e) {
			log("failed: " + e);
			exchange.close();
		}
	}

	static Map<String, String> parseQuery(String raw) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
				}
			}
		}
		return query;
	}

	static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "utf-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** MD5 of the UTF-8 text, 32 lowercase hex digits. */
	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	static synchronized void log(String line) {
		System.out.println(line);
		System.out.flush();
	}
}
