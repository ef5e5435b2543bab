/*
 * Plain stand-in for the game's server (api.service.example): not the real service.
 * It serves on 127.0.0.1 the paths TbaAPI names under /seven-service-tba/, on the same ports:
 * https on 7891 (registration), 7892 (entries) and 7894 (everything else), with a self-signed
 * certificate for localhost made at the first start, and http on 7890 (the competition terms
 * page). Its data (active grid, How to Play message, shows, prizes, and how often an entry wins
 * an instant prize) comes from server-data.json beside this class; users, entries, won prizes and
 * messages are kept in memory until it stops. Replies are {"content": AES256CipherUtil.encrypt(json)},
 * as BaseAPI reads them; a request it cannot read gets {"error": "..."}.
 * The app is pointed at it with -Dtba.api.host=localhost -Dtba.api.key=<the hex start() returns>.
 */
package com.talvevia.seven.tba.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talvevia.seven.tba.api.AES256CipherUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.codec.binary.Hex;
import org.codehaus.jackson.map.ObjectMapper;

public class TbaServerStandIn {

	public static final int HTTP_PORT = 7890;
	public static final int REGISTER_PORT = 7891;
	public static final int ENTRY_PORT = 7892;
	public static final int API_PORT = 7894;

	private static final String PROD = "/seven-service-tba/";
	private static final String API = PROD + "api/private/";

	private static final String HOST = "127.0.0.1";
	private static final String PASSWORD = "standin";

	private static final ObjectMapper mapper = new ObjectMapper();

	/** Made once per JVM, so the key stays the same across stops and starts. */
	private static SSLContext sslContext;
	private static String publicKeyHex;

	private static List<HttpServer> servers = new ArrayList<HttpServer>();

	// data from server-data.json, as it changes while running
	private static int grid;
	private static String message;
	private static int instantWinEvery;
	private static List<Object> shows;
	private static List<Map<String, Object>> prizes;

	// kept in memory while running
	private static Map<String, Map<String, Object>> users;
	private static Map<String, List<Map<String, Object>>> wonPrizes;
	private static Map<String, Object> latestWinner;
	private static int entries;
	private static List<Map<String, Object>> messages;

	/**
	 * Starts the servers unless they are running, and returns the hex of the DER encoded public
	 * key of their certificate (the value for tba.api.key).
	 */
	@SuppressWarnings("unchecked")
	public static synchronized String start() {
		if (!servers.isEmpty()) {
			return publicKeyHex;
		}
		try {
			if (sslContext == null) {
				makeCertificate();
			}

			InputStream in = TbaServerStandIn.class.getResourceAsStream("server-data.json");
			Map<String, Object> data = mapper.readValue(in, Map.class);
			in.close();
			grid = (Integer) data.get("grid");
			message = (String) data.get("message");
			instantWinEvery = (Integer) data.get("instantWinEvery");
			shows = (List<Object>) data.get("shows");
			prizes = (List<Map<String, Object>>) data.get("prizes");
			users = new HashMap<String, Map<String, Object>>();
			wonPrizes = new HashMap<String, List<Map<String, Object>>>();
			latestWinner = null;
			entries = 0;
			messages = new ArrayList<Map<String, Object>>();

			HttpServer http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
			http.createContext(PROD + "static/tcs.html", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws IOException {
					InputStream page = TbaServerStandIn.class.getResourceAsStream("tcs.html");
					byte[] bytes = page.readAllBytes();
					page.close();
					send(exchange, "text/html; charset=utf-8", bytes);
				}
			});
			servers.add(http);

			HttpsServer register = https(REGISTER_PORT);
			register.createContext(API + "registration/process.json", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws Exception {
					Map<String, Object> user = new LinkedHashMap<String, Object>(readContent(body));
					String appId = UUID.randomUUID().toString();
					user.put("appId", appId);
					users.put(appId, user);
					reply(exchange, user);
				}
			});

			HttpsServer entry = https(ENTRY_PORT);
			entry.createContext(API + "competition/entry.json", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws Exception {
					reply(exchange, enter(readContent(body)));
				}
			});

			HttpsServer api = https(API_PORT);
			// The data of this start: the prizes' quantities are lowered in place.
			serveOne(api, "cache/grid.json", "number", grid);
			serveOne(api, "cache/message.json", "message", message);
			serveOne(api, "cache/shows.json", "shows", shows);
			serveOne(api, "prize/remaining.json", "prizes", prizes);
			api.createContext(API + "prize/myprize.json", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws Exception {
					String appId = queryParam(exchange, "appId");
					List<Map<String, Object>> won = wonPrizes.get(appId);
					reply(exchange, one("prizes", won == null ? new ArrayList<Object>() : won));
				}
			});
			api.createContext(API + "cache/winner.json", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws Exception {
					reply(exchange, latestWinner);
				}
			});
			api.createContext(API + "contact/send.json", new Handler() {
				@Override
				void answer(HttpExchange exchange, String body) throws Exception {
					messages.add(readContent(body));
					// no content: the app reads an empty reply as sent
					send(exchange, "application/json; charset=utf-8",
							mapper.writeValueAsBytes(one("content", AES256CipherUtil.encrypt(""))));
				}
			});

			for (HttpServer server : servers) {
				server.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("The server stand-in could not start", e);
		}
		return publicKeyHex;
	}

	public static synchronized void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/**
	 * Runs the stand-in alone until the process is ended.
	 */
	public static void main(String[] args) {
		String key = start();
		System.out.println("Server stand-in on 127.0.0.1, ports " + HTTP_PORT + " (http), " + REGISTER_PORT + ", "
				+ ENTRY_PORT + ", " + API_PORT + " (https)");
		System.out.println("Point the app at it with: -Dtba.api.host=localhost -Dtba.api.key=" + key);
	}

	/**
	 * Counts the entry; every instantWinEvery-th entry, starting with the first, wins the first
	 * prize in the data file's order that is still in stock, with a new redeem code.
	 */
	private static Map<String, Object> enter(Map<String, Object> entry) {
		entries++;
		Map<String, Object> won = null;
		if ((entries - 1) % instantWinEvery == 0) {
			for (Map<String, Object> prize : prizes) {
				int quantity = (Integer) prize.get("quantity");
				if (quantity > 0) {
					prize.put("quantity", quantity - 1);
					won = new LinkedHashMap<String, Object>();
					won.put("name", prize.get("name"));
					won.put("icon", prize.get("icon"));
					won.put("code", UUID.randomUUID().toString().substring(0, 8).toUpperCase());
					String appId = (String) entry.get("appId");
					if (!wonPrizes.containsKey(appId)) {
						wonPrizes.put(appId, new ArrayList<Map<String, Object>>());
					}
					wonPrizes.get(appId).add(won);
					latestWinner = new LinkedHashMap<String, Object>();
					latestWinner.put("firstname", entry.get("firstname"));
					latestWinner.put("prize", prize.get("name"));
					break;
				}
			}
		}
		Map<String, Object> reply = new LinkedHashMap<String, Object>(entry);
		reply.put("instantWin", won != null);
		reply.put("prize", won);
		return reply;
	}

	/**
	 * The request's "content", decrypted: {"json": {...}, "type": ...}; returns its "json".
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> readContent(String body) throws Exception {
		Map<String, Object> request = mapper.readValue(body, Map.class);
		Map<String, Object> content = mapper.readValue(AES256CipherUtil.decrypt((String) request.get("content")), Map.class);
		Map<String, Object> json = (Map<String, Object>) content.get("json");
		if (json == null) {
			throw new IllegalArgumentException("no json in content");
		}
		return json;
	}

	private static String queryParam(HttpExchange exchange, String name) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv[0].equals(name) && kv.length == 2) {
					return URLDecoder.decode(kv[1], "UTF-8");
				}
			}
		}
		return null;
	}

	private static Map<String, Object> one(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(key, value);
		return map;
	}

	private static void reply(HttpExchange exchange, Object json) throws Exception {
		String content = AES256CipherUtil.encrypt(mapper.writeValueAsString(json));
		send(exchange, "application/json; charset=utf-8", mapper.writeValueAsBytes(one("content", content)));
	}

	private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Answers a GET of the path with {field: value}. */
	private static void serveOne(HttpsServer server, String path, final String field, final Object value) {
		server.createContext(API + path, new Handler() {
			@Override
			void answer(HttpExchange exchange, String body) throws Exception {
				reply(exchange, one(field, value));
			}
		});
	}

	/**
	 * Reads the request and answers it under the class lock, so the servers share the data safely.
	 * A request it cannot read gets {"error": "..."}.
	 */
	private abstract static class Handler implements HttpHandler {

		abstract void answer(HttpExchange exchange, String body) throws Exception;

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			try {
				String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
				synchronized (TbaServerStandIn.class) {
					answer(exchange, body);
				}
			} catch (Exception e) {
				send(exchange, "application/json; charset=utf-8",
						mapper.writeValueAsBytes(one("error", "Cannot read the request")));
			} finally {
				exchange.close();
			}
		}
	}

	private static HttpsServer https(int port) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
		servers.add(server);
		return server;
	}

	/**
	 * Makes a key pair and a self-signed certificate for localhost with the running JDK's keytool
	 * in a temporary keystore, and builds the TLS context from it.
	 */
	private static void makeCertificate() throws Exception {
		File dir = Files.createTempDirectory("tba-server").toFile();
		File file = new File(dir, "server.p12");
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", file.getPath(),
				"-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		if (process.waitFor() != 0) {
			throw new IOException("keytool failed: " + output);
		}

		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(file);
		keyStore.load(in, PASSWORD.toCharArray());
		in.close();
		file.delete();
		dir.delete();

		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);

		Certificate cert = keyStore.getCertificate("localhost");
		publicKeyHex = Hex.encodeHexString(cert.getPublicKey().getEncoded());
		sslContext = context;
	}
}
