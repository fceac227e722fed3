// The shop server replacement (stubs/server): the HTTP server on 127.0.0.1:80 (API, Qiniu upload, images, pages) and its Java API for the start and the tests.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One running server at a time. start() reads stubs/server/data.json (or the file named by the
 * system property shopserver.data) afresh; all state then lives in memory until stop().
 */
public final class ShopServer {

	/** JVM-wide, so that a server started from another class loader (a Robolectric sandbox) is stopped too. */
	private static final String RUNNING = "shopserver.stop";
	private static ShopServer current;

	private final HttpServer http;
	private final Shop shop;

	private ShopServer(Shop shop) throws IOException {
		this.shop = shop;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::exchange);
		http.start();
	}

	// ---------------------------------------------------------------- Java API

	/** Starts the server with fresh data, stopping one that runs already in this JVM. */
	public static synchronized ShopServer start() {
		stop();
		try {
			String path = System.getProperty("shopserver.data", "stubs/server/data.json");
			String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
			ShopServer s = new ShopServer(new Shop(new JSONObject(text)));
			current = s;
			System.getProperties().put(RUNNING, (Runnable) () -> s.http.stop(0));
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("shop server: " + e, e);
		}
	}

	/** Stops the running server, if any; port 80 is free again on return. */
	public static synchronized void stop() {
		Object running = System.getProperties().remove(RUNNING);
		if (running instanceof Runnable) {
			((Runnable) running).run();
		}
		current = null;
	}

	private static Shop shop() {
		if (current == null) {
			throw new IllegalStateException("shop server not started");
		}
		return current.shop;
	}

	/** The last verification code "sent" to number for type (0 register, 1 change mobile, 2 forgotten password), or null. */
	public static String lastCode(String number, int type) {
		Shop s = shop();
		synchronized (s) {
			return s.codes.get(number + "/" + type);
		}
	}

	/** Creates an account as registration does; password is the plain one, stored as the app's hash of number + password. */
	public static void addUser(String number, String nickname, String password) {
		Shop s = shop();
		synchronized (s) {
			Shop.User u = new Shop.User();
			u.phone = number;
			u.nickname = nickname;
			u.password = md5(number + password);
			s.users.put(number, u);
		}
	}

	/** The account of number: mobilenumber, nickname, password (hash), token ("" if none), addresses as getAddressList gives them; null if none. */
	public static JSONObject user(String number) {
		Shop s = shop();
		synchronized (s) {
			Shop.User u = s.users.get(number);
			if (u == null) {
				return null;
			}
			try {
				JSONArray addresses = new JSONArray();
				for (Shop.Address a : u.addresses) {
					addresses.put(Shop.addressJson(u, a));
				}
				return new JSONObject().put("mobilenumber", u.phone).put("nickname", u.nickname)
						.put("password", u.password).put("token", u.token == null ? "" : u.token)
						.put("addresses", addresses);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * All orders, oldest first, each with orderid, mobilenumber, ordertype, bill_status (int),
	 * total_price, deliveryprice, goodsnum, checkcode, createtime, address_id, name, tel, address,
	 * deleted, items [{id, goodsname, goodsnum, goodsprice}], qturl, voicelength, content.
	 */
	public static JSONArray orders() {
		Shop s = shop();
		synchronized (s) {
			try {
				JSONArray a = new JSONArray();
				for (Shop.Order o : s.orders) {
					JSONArray items = new JSONArray();
					for (Shop.Item it : o.items) {
						items.put(new JSONObject().put("id", it.productId).put("goodsname", it.name)
								.put("goodsnum", it.num).put("goodsprice", it.price));
					}
					a.put(new JSONObject().put("orderid", o.orderid).put("mobilenumber", o.phone)
							.put("ordertype", o.type).put("bill_status", o.state).put("total_price", o.totalPrice)
							.put("deliveryprice", o.deliveryprice).put("goodsnum", o.goodsnum)
							.put("checkcode", o.checkcode).put("createtime", Shop.createtime(o))
							.put("address_id", o.addressId).put("name", o.name).put("tel", o.tel)
							.put("address", o.address).put("deleted", o.deleted).put("items", items)
							.put("qturl", Shop.voiceUrl(o)).put("voicelength", o.voicelength)
							.put("content", o.content));
				}
				return a;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The shop's side of an order: state 0 new, 1 delivering, 2 done, 3 closed; totalPrice (e.g. "23.50") or null to keep it. */
	public static void setOrder(String orderid, int state, String totalPrice) {
		Shop.Order o = order(orderid);
		synchronized (current.shop) {
			o.state = state;
			if (totalPrice != null) {
				o.totalPrice = totalPrice;
			}
		}
	}

	/** Dates an order back (or forward); orders older than 30 days are listed under time=2. */
	public static void setOrderCreated(String orderid, long epochMillis) {
		Shop.Order o = order(orderid);
		synchronized (current.shop) {
			o.created = epochMillis;
		}
	}

	private static Shop.Order order(String orderid) {
		Shop s = shop();
		synchronized (s) {
			for (Shop.Order o : s.orders) {
				if (o.orderid.equals(orderid)) {
					return o;
				}
			}
		}
		throw new IllegalArgumentException("no order " + orderid);
	}

	/** Changes a product's stock (0 = out of stock) and, unless null, its price. */
	public static void setProduct(int id, int stock, String price) {
		Shop s = shop();
		synchronized (s) {
			Shop.Product p = s.products.get(id);
			p.stock = stock;
			if (price != null) {
				p.price = price;
			}
		}
	}

	/** Changes a setting that initialize gives (e.g. style, category_ver, area_ver, ipend). */
	public static void setSetting(String key, String value) {
		Shop s = shop();
		synchronized (s) {
			try {
				s.settings.put(key, value);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The stored feedback: [{content, contact, mobilenumber ("" if anonymous), time}]. */
	public static JSONArray feedback() {
		Shop s = shop();
		synchronized (s) {
			return new JSONArray(s.feedback);
		}
	}

	/** The recorded submitDeviceInfo requests, each with all its params. */
	public static JSONArray devices() {
		Shop s = shop();
		synchronized (s) {
			return new JSONArray(s.devices);
		}
	}

	/** The keys of the uploaded files. */
	public static Set<String> uploadKeys() {
		Shop s = shop();
		synchronized (s) {
			return new TreeSet<>(s.uploads.keySet());
		}
	}

	/** The uploaded file under key, or null. */
	public static byte[] upload(String key) {
		Shop s = shop();
		synchronized (s) {
			return s.uploads.get(key);
		}
	}

	/** Starts the server alone and waits. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("shop server on http://127.0.0.1:80/");
		new CountDownLatch(1).await();
	}

	// ---------------------------------------------------------------- HTTP

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/api/")) {
				Map<String, String> params = new HashMap<>();
				form(ex.getRequestURI().getRawQuery(), params);
				form(new String(body, StandardCharsets.UTF_8), params);
				JSONObject reply = shop.handle(path.substring(5), params);
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else if (ex.getRequestMethod().equals("POST") && path.equals("/")) {
				qiniuUpload(ex, body);
			} else if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
			} else if (path.startsWith("/voice/")) {
				byte[] file;
				synchronized (shop) {
					file = shop.uploads.get(path.substring(7));
				}
				if (file == null) {
					send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "audio/amr", file);
				}
			} else if (path.equals("/protocol/index.htm")) {
				page(ex, "用户协议", "<p>欢迎使用本店的购物服务。注册即表示您同意：</p>"
						+ "<p>1. 请妥善保管账号和密码；</p><p>2. 订单以商家确认为准，缺货商品不予配送；</p>"
						+ "<p>3. 配送时请向配送员出示订单验证码。</p>");
			} else if (path.matches("/promo/\\d+\\.htm")) {
				promo(ex, Integer.parseInt(path.replaceAll("\\D", "")));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Qiniu's form upload (multipart token, key, file); the SDK counts only 200 with an X-Reqid header as done. */
	private void qiniuUpload(HttpExchange ex, byte[] body) throws Exception {
		Map<String, byte[]> parts = new HashMap<>();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (b.find()) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
				int head = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
				if (name.find()) {
					String content = part.substring(head + 4);
					content = content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content;
					parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
				}
			}
		}
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		String error = shop.upload(token, key, parts.get("file"));
		JSONObject reply = new JSONObject();
		if (error == null) {
			StringBuilder hash = new StringBuilder();
			for (byte x : MessageDigest.getInstance("SHA-1").digest(parts.get("file"))) {
				hash.append(String.format("%02x", x));
			}
			reply.put("hash", hash).put("key", key);
		} else {
			reply.put("error", error);
		}
		// Headers.putAll keeps the name's case; add() would send "X-reqid", which the SDK does not see.
		ex.getResponseHeaders().putAll(Map.of("X-Reqid", List.of(Long.toHexString(System.nanoTime()))));
		send(ex, error == null ? 200 : error.equals("bad token") ? 401 : 400, "application/json",
				reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A one-colour PNG: name_N.png is N x N pixels (the size variants), else a default size by folder. */
	private static void image(HttpExchange ex, String name) throws IOException {
		String base = name.replaceAll("\\.[^./]*$", "");
		Matcher m = Pattern.compile("(.*)_(\\d{2,3})$").matcher(base);
		int w = 240;
		if (m.matches()) {
			base = m.group(1);
			w = Integer.parseInt(m.group(2));
		}
		int h = base.startsWith("r/") || base.startsWith("ad/") ? w / 2 : base.startsWith("splash/") ? w * 5 / 3 : w;
		send(ex, 200, "image/png", Png.solid(w, h, Png.colourFor(base)));
	}

	/** The page a rotation image links to (its oimgurl, opened with ?userid=..&token=..). */
	private void promo(HttpExchange ex, int id) throws Exception {
		JSONObject item = null;
		synchronized (shop) {
			for (int i = 0; i < shop.rotation.length(); i++) {
				if (shop.rotation.getJSONObject(i).getInt("id") == id
						&& !shop.rotation.getJSONObject(i).getString("oimgurl").equals("0")) {
					item = shop.rotation.getJSONObject(i);
				}
			}
		}
		if (item == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> q = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), q);
		page(ex, item.getString("name"), "<p>" + item.getString("name") + "：活动商品限时优惠，欢迎选购。</p><p>用户："
				+ Shop.str(q, "userid").replaceAll("[<>&\"]", "") + "</p>");
	}

	private static void page(HttpExchange ex, String title, String body) throws IOException {
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
