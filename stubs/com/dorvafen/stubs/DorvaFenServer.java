// Stand-in for the DorvaFen server (the games' sign-in and billing server) and for Amazon's receipt
// service, neither of which can be had here. It listens on this machine at the address of the setting
// "dorvafen.server"; tests and the example start it, and its main() runs it alone.
package com.dorvafen.stubs;

import com.dorvafen.sdk.util.Config;
import com.dorvafen.threepart.AmazonVerify;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Before any addReceipt call, every lookup here answers 496, because a secret counts as known only
 * when an added receipt carries it, and a user only under that secret; Amazon's service knows a
 * developer's secret without any receipt.
 */
public class DorvaFenServer {
	// the salt of the Amazon order's access digest, which the SDK shares with its server
	static final String ACCESS_SALT = "ACCESS_SALT_PLACEHOLDER";

	private static HttpServer server;
	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> uids = new HashMap<String, String>();
	private static final Set<String> orders = new HashSet<String>();
	private static final List<String[]> receipts = new ArrayList<String[]>();
	private static final AtomicLong counter = new AtomicLong();

	interface Answer {
		int answer(HttpExchange ex, Map<String, String> form, String[] reply) throws Exception;
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		URI uri = URI.create(Config.SERVER);
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		route("/autologin", DorvaFenServer::autoLogin);
		route("/orderid", (ex, form, reply) -> {
			reply[0] = "{\"orderId\":\"" + System.currentTimeMillis() + counter.incrementAndGet() + "\"}";
			return 200;
		});
		route("/google", DorvaFenServer::google);
		route("/amazon", DorvaFenServer::amazon);
		route("/version/1.0/verifyReceiptId/", DorvaFenServer::verifyReceipt);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	private static void route(String path, Answer answer) {
		server.createContext(path, ex -> {
			String[] reply = { "" };
			int status;
			try {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				synchronized (DorvaFenServer.class) {
					status = answer.answer(ex, form(body), reply);
				}
			} catch (Exception e) {
				status = 500;
				reply[0] = String.valueOf(e);
			}
			byte[] bytes = reply[0].getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	private static String get(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	// account, password, appid: an account not seen before is registered with that password
	private static int autoLogin(HttpExchange ex, Map<String, String> form, String[] reply) {
		String account = get(form, "account");
		String password = get(form, "password");
		if (account.isEmpty() || password.isEmpty() || get(form, "appid").isEmpty()) {
			reply[0] = "{\"code\":\"2\",\"errorMsg\":\"account, password and appid are required\"}";
			return 200;
		}
		if (!passwords.containsKey(account)) {
			passwords.put(account, password);
			uids.put(account, String.valueOf(10001 + uids.size()));
		}
		if (!passwords.get(account).equals(password)) {
			reply[0] = "{\"code\":\"1\",\"errorMsg\":\"wrong password\"}";
			return 200;
		}
		String uid = uids.get(account);
		ex.getResponseHeaders().add("Set-Cookie", "uid=" + uid + "; Path=/");
		reply[0] = "{\"code\":\"0\",\"errorMsg\":\"\",\"data\":{\"uid\":\"" + uid + "\",\"token\":\""
				+ UUID.randomUUID().toString().replace("-", "") + "\"}}";
		return 200;
	}

	// a Google Play purchase (originalJson, signature) and the pay fields
	private static int google(HttpExchange ex, Map<String, String> form, String[] reply) {
		int code;
		String orderId = "";
		try {
			JSONObject purchase = new JSONObject(get(form, "originalJson"));
			orderId = purchase.getString("orderId");
			code = purchase.getInt("purchaseState") != 0 ? -2 : orders.add(orderId) ? 0 : -9;
		} catch (JSONException e) {
			code = -1;
		}
		reply[0] = "{\"code\":" + code + ",\"errorMsg\":\"\",\"orderId\":\"" + orderId + "\"}";
		return 200;
	}

	// an Amazon order, signed with its access digest
	private static int amazon(HttpExchange ex, Map<String, String> form, String[] reply) {
		String expected = AmazonVerify.md5(get(form, "appid") + get(form, "amazon_result") + get(form, "account")
				+ get(form, "orderId") + get(form, "dealPrice") + get(form, "productNum") + get(form, "uid")
				+ ACCESS_SALT);
		String code = !expected.equals(get(form, "access")) ? "-1" : orders.add("amazon " + get(form, "orderId")) ? "0" : "-9";
		reply[0] = "{\"code\":\"" + code + "\",\"errorMsg\":\"\",\"orderId\":\"" + get(form, "orderId") + "\"}";
		return 200;
	}

	// Amazon's receipt service: /version/1.0/verifyReceiptId/developer/{secret}/user/{user}/receiptId/{receipt}
	private static int verifyReceipt(HttpExchange ex, Map<String, String> form, String[] reply) {
		String[] path = ex.getRequestURI().getPath().split("/");
		if (path.length != 10) {
			return 404;
		}
		boolean secretKnown = false;
		boolean userKnown = false;
		for (String[] receipt : receipts) {
			if (!receipt[0].equals(path[5])) {
				continue;
			}
			secretKnown = true;
			if (!receipt[1].equals(path[7])) {
				continue;
			}
			userKnown = true;
			if (receipt[2].equals(path[9])) {
				reply[0] = receipt[3];
				return 200;
			}
		}
		return !secretKnown ? 496 : !userKnown ? 497 : 400;
	}

	// a receipt that Amazon's receipt service knows: only a test's own call adds one
	public static synchronized void addReceipt(String secret, String userId, String receiptId, String productId) {
		// Every receipt here says CONSUMABLE and testTransaction true whatever the product, while
		// Amazon reports the product's own type and marks only sandbox purchases as test ones.
		receipts.add(new String[] { secret, userId, receiptId, "{\"receiptId\":\"" + receiptId
				+ "\",\"productType\":\"CONSUMABLE\",\"productId\":\"" + productId + "\",\"purchaseDate\":"
				+ System.currentTimeMillis() + ",\"cancelDate\":null,\"testTransaction\":true}" });
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("DorvaFen server stand-in listening on " + server.getAddress());
	}
}
