// The shop server replacement (stubs/server): its state (catalogue, accounts, addresses, orders, uploads) and the API actions.
package shopserver;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Shop {

	static final String BASE = "http://interface.shopservice.example/";
	/** queryHistoryOrder time=1 lists orders younger than this, time=2 the older ones. */
	static final long RECENT_MILLIS = 30L * 24 * 60 * 60 * 1000;

	private static final Set<String> NEED_LOGIN = Set.of("userLogout", "updateNickName", "updatePhoneNumber",
			"ordUserChangePsw", "getAddressList", "addDAddress", "updateDAddress", "deleteDeliveryAddress",
			"queryDefaultAddress", "checkHOrder", "submitOrder", "getUploadToken", "submitQTOrder",
			"queryHistoryOrder", "queryOrderByID", "cancelOrder", "deleteOrder");

	static final class Product {
		int id, category, stock;
		String name, brand, price, promotionprice, barCode, description, feature;
	}

	static final class User {
		String phone, nickname, password, token;
		final List<Address> addresses = new ArrayList<>();
		int defaultId;
	}

	static final class Address {
		int id;
		String contacts, tel, province, country, regional, community, address;
	}

	static final class Item {
		int productId, num;
		String name, price, img;
	}

	static final class Order {
		String orderid, phone, type, totalPrice, deliveryprice, goodsnum, checkcode, name, tel, address;
		String qtkey = "", voicelength = "0", content = "";
		int seq, state, addressId;
		long created;
		boolean deleted;
		final List<Item> items = new ArrayList<>();
	}

	/** A refused request: the reply gets success false and this message. */
	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String emsg) {
			super(emsg, null, false, false);
		}
	}

	final JSONObject settings;
	final Map<Integer, JSONObject> categories = new LinkedHashMap<>();
	final Map<Integer, Product> products = new LinkedHashMap<>();
	final JSONArray areas, communities, keywords, rotation;
	final Map<Integer, List<Integer>> ads = new LinkedHashMap<>();

	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, User> tokens = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	final List<JSONObject> feedback = new ArrayList<>();
	final List<JSONObject> devices = new ArrayList<>();
	final Set<String> uploadTokens = new HashSet<>();
	final Map<String, byte[]> uploads = new LinkedHashMap<>();
	private int nextAddressId = 1, nextOrderSeq = 1;
	private final SecureRandom random = new SecureRandom();

	Shop(JSONObject data) throws JSONException {
		settings = data.getJSONObject("settings");
		JSONArray cats = data.getJSONArray("categories");
		for (int i = 0; i < cats.length(); i++) {
			JSONObject c = cats.getJSONObject(i);
			categories.put(c.getInt("id"), c);
		}
		JSONArray prods = data.getJSONArray("products");
		for (int i = 0; i < prods.length(); i++) {
			JSONObject j = prods.getJSONObject(i);
			Product p = new Product();
			p.id = j.getInt("id");
			p.category = j.getInt("category");
			p.stock = j.getInt("stock");
			p.name = j.getString("name");
			p.brand = j.getString("brand");
			p.price = j.getString("price");
			p.promotionprice = j.getString("promotionprice");
			p.barCode = j.getString("bar_code");
			p.description = j.getString("description");
			p.feature = j.getString("feature");
			products.put(p.id, p);
		}
		areas = data.getJSONArray("areas");
		communities = data.getJSONArray("communities");
		keywords = data.getJSONArray("keywords");
		JSONArray adList = data.getJSONArray("ads");
		for (int i = 0; i < adList.length(); i++) {
			JSONObject a = adList.getJSONObject(i);
			List<Integer> ids = new ArrayList<>();
			JSONArray pa = a.getJSONArray("products");
			for (int k = 0; k < pa.length(); k++) {
				ids.add(pa.getInt(k));
			}
			ads.put(a.getInt("isshow"), ids);
		}
		rotation = new JSONArray();
		JSONArray rot = data.getJSONArray("rotation");
		for (int i = 0; i < rot.length(); i++) {
			JSONObject r = rot.getJSONObject(i);
			int id = r.getInt("id");
			rotation.put(new JSONObject().put("id", id).put("name", r.getString("name"))
					.put("imgurl", BASE + "img/r/" + id + ".png")
					.put("oimgurl", r.getBoolean("link") ? "http://www.appvendor.example/promo/" + id + ".htm" : "0"));
		}
	}

	// ---------------------------------------------------------------- dispatch

	/** Runs one API action; the reply always has success, emsg and token. */
	synchronized JSONObject handle(String action, Map<String, String> p) {
		User u = tokens.get(p.getOrDefault("token", ""));
		JSONObject r = new JSONObject();
		try {
			r.put("success", false).put("emsg", "").put("token", u == null ? "" : u.token);
			if (NEED_LOGIN.contains(action) && u == null) {
				throw new Refusal("请先登录");
			}
			switch (action) {
			case "initialize": initialize(r); break;
			case "submitDeviceInfo": devices.add(new JSONObject(p)); r.put("emsg", "ok"); break;
			case "getVerificationCode": getVerificationCode(p, u, r); break;
			case "checkVerificationCode": checkVerificationCode(p, r); break;
			case "ordUserRegistration": ordUserRegistration(p, r); break;
			case "ordUserLogin": ordUserLogin(p, r); break;
			case "userLogout": userLogout(u, r); break;
			case "ordUserChangePsw": ordUserChangePsw(p, u, r); break;
			case "ordForgotPsw": ordForgotPsw(p, r); break;
			case "updatePhoneNumber": updatePhoneNumber(p, u, r); break;
			case "updateNickName": updateNickName(p, u, r); break;
			case "getAddressList": getAddressList(u, r); break;
			case "addDAddress": addDAddress(p, u, r); break;
			case "updateDAddress": updateDAddress(p, u, r); break;
			case "deleteDeliveryAddress": deleteDeliveryAddress(p, u, r); break;
			case "queryDefaultAddress": queryDefaultAddress(u, r); break;
			case "downloadCategories": downloadCategories(p, r); break;
			case "queryProductList": queryProductList(p, r); break;
			case "searchProduct": searchProduct(p, r); break;
			case "getProductByID": productReply(products.get(num(p, "productid", 0)), r); break;
			case "scanBarCode": productReply(byBarCode(str(p, "barcode").trim()), r); break;
			case "getKeyList": r.put("data", keywords); break;
			case "advertisement": advertisement(p, r); break;
			case "checkHOrder": checkHOrder(p, r); break;
			case "submitOrder": submitOrder(p, u, r); break;
			case "submitQTOrder": submitQTOrder(p, u, r); break;
			case "queryHistoryOrder": queryHistoryOrder(p, u, r); break;
			case "queryOrderByID": queryOrderByID(p, u, r); break;
			case "cancelOrder": cancelOrder(p, u, r); break;
			case "deleteOrder": ownOrder(p, u).deleted = true; r.put("emsg", "订单已删除"); break;
			case "addAdviceInfo": addAdviceInfo(p, u, r); break;
			case "queryArea": r.put("emsg", "ok").put("version", settings.getString("area_ver")).put("data", areas); break;
			case "queryCommunity": queryCommunity(p, r); break;
			case "getUploadToken": r.put("uptoken", newUploadToken()); break;
			default: throw new Refusal("未知的接口");
			}
			r.put("success", true);
		} catch (Refusal e) {
			put(r, "emsg", e.getMessage());
		} catch (JSONException | NumberFormatException e) {
			put(r, "emsg", "参数错误");
		}
		return r;
	}

	// ---------------------------------------------------------------- home, catalogue

	private void initialize(JSONObject r) throws JSONException {
		JSONArray cats = new JSONArray();
		for (JSONObject c : categories.values()) {
			if (c.getInt("pid") == -1) {
				cats.put(categoryJson(c));
			}
		}
		JSONArray imagepath = new JSONArray();
		for (int slot : ads.keySet()) {
			imagepath.put(new JSONObject().put("isshow", slot).put("adimg", BASE + "img/ad/" + slot + ".png"));
		}
		r.put("data", new JSONObject().put("version", new JSONObject(settings.toString())).put("category", cats)
				.put("imagepath", imagepath).put("rotationimg", rotation.toString()));
	}

	private JSONObject categoryJson(JSONObject c) throws JSONException {
		int id = c.getInt("id");
		return new JSONObject().put("id", id).put("pid", c.getInt("pid")).put("goodsname", c.getString("goodsname"))
				.put("goodsimg", BASE + "img/c/" + id + ".png").put("descript", c.getString("descript"));
	}

	private void downloadCategories(Map<String, String> p, JSONObject r) throws JSONException {
		int id = num(p, "category_id", 0);
		JSONArray data = new JSONArray();
		for (JSONObject c : categories.values()) {
			if (id == 0 || c.getInt("pid") == id) {
				data.put(categoryJson(c));
			}
		}
		r.put("data", data);
	}

	private void queryProductList(Map<String, String> p, JSONObject r) throws JSONException {
		int id = num(p, "category_id", 0);
		List<Product> list = new ArrayList<>();
		for (Product pr : products.values()) {
			JSONObject c = categories.get(pr.category);
			if (pr.category == id || c != null && c.getInt("pid") == id) {
				list.add(pr);
			}
		}
		r.put("data", listJson(page(list, p)));
	}

	private void searchProduct(Map<String, String> p, JSONObject r) throws JSONException {
		String k = str(p, "keyword").trim().toLowerCase(Locale.ROOT);
		if (k.isEmpty()) {
			throw new Refusal("请输入搜索关键字");
		}
		List<Product> list = new ArrayList<>();
		for (Product pr : products.values()) {
			if (pr.name.toLowerCase(Locale.ROOT).contains(k) || pr.brand.toLowerCase(Locale.ROOT).contains(k)
					|| categoryName(pr).contains(k) || pr.barCode.equals(k)) {
				list.add(pr);
			}
		}
		r.put("data", listJson(page(list, p)));
	}

	private void advertisement(Map<String, String> p, JSONObject r) throws JSONException {
		List<Integer> ids = ads.get(num(p, "isshow", 0));
		if (ids == null) {
			throw new Refusal("没有该广告位");
		}
		List<Product> list = new ArrayList<>();
		for (int id : ids) {
			list.add(products.get(id));
		}
		r.put("data", listJson(list));
	}

	private void productReply(Product pr, JSONObject r) throws JSONException {
		if (pr == null) {
			throw new Refusal("没有找到该商品");
		}
		JSONObject j = itemJson(pr).put("product_description", pr.description).put("feature", pr.feature)
				.put("ishas", pr.stock > 0 ? 1 : 0);
		r.put("data", new JSONArray().put(j));
	}

	private Product byBarCode(String code) {
		for (Product pr : products.values()) {
			if (pr.barCode.equals(code)) {
				return pr;
			}
		}
		return null;
	}

	private String categoryName(Product pr) throws JSONException {
		JSONObject c = categories.get(pr.category);
		return c == null ? "" : c.getString("goodsname");
	}

	private JSONObject itemJson(Product pr) throws JSONException {
		return new JSONObject().put("id", pr.id).put("product_name", pr.name).put("product_price", pr.price)
				.put("promotionprice", pr.promotionprice).put("product_img", BASE + "img/p/" + pr.id + ".png")
				.put("bar_code", pr.barCode).put("product_brand", pr.brand).put("product_category", categoryName(pr));
	}

	private JSONArray listJson(List<Product> list) throws JSONException {
		JSONArray a = new JSONArray();
		for (Product pr : list) {
			a.put(itemJson(pr));
		}
		return a;
	}

	/** The 1-based page `page` of `pagesize` items (default 10); a short page is the last one. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = num(p, "pagesize", 10);
		if (size < 1) {
			size = 10;
		}
		int from = (Math.max(num(p, "page", 1), 1) - 1) * size;
		return from >= list.size() ? List.of() : list.subList(from, Math.min(from + size, list.size()));
	}

	private void queryCommunity(Map<String, String> p, JSONObject r) throws JSONException {
		Set<Integer> under = new HashSet<>();
		under.add(num(p, "area_id", 0));
		for (int pass = 0; pass < 3; pass++) {
			for (int i = 0; i < areas.length(); i++) {
				if (under.contains(areas.getJSONObject(i).getInt("pid"))) {
					under.add(areas.getJSONObject(i).getInt("id"));
				}
			}
		}
		JSONArray data = new JSONArray();
		for (int i = 0; i < communities.length(); i++) {
			if (under.contains(communities.getJSONObject(i).getInt("pid"))) {
				data.put(communities.getJSONObject(i));
			}
		}
		r.put("data", data);
	}

	// ---------------------------------------------------------------- accounts

	private void getVerificationCode(Map<String, String> p, User u, JSONObject r) throws JSONException {
		String phone = str(p, "mobilenumber").trim();
		int type = num(p, "type", -1);
		if (!phone.matches("1[0-9]{10}")) {
			throw new Refusal("手机号码格式不正确");
		}
		boolean known = users.containsKey(phone);
		if (type == 0 && known) {
			throw new Refusal("该手机号已注册");
		} else if (type == 1 && u == null) {
			throw new Refusal("请先登录");
		} else if (type == 1 && known) {
			throw new Refusal("该手机号已被使用");
		} else if (type == 2 && !known) {
			throw new Refusal("该手机号未注册");
		} else if (type < 0 || type > 2) {
			throw new Refusal("参数错误");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone + "/" + type, code);
		System.out.println("SMS to " + phone + ": " + code);
		r.put("emsg", "验证码已发送");
	}

	private void checkVerificationCode(Map<String, String> p, JSONObject r) throws JSONException {
		String code = codes.get(str(p, "mobilenumber").trim() + "/0");
		if (code == null || !code.equals(str(p, "code").trim())) {
			throw new Refusal("验证码错误");
		}
		r.put("emsg", "验证码正确");
	}

	/** Consumes the code of this number and type if it matches. */
	private void takeCode(String phone, int type, String code) {
		if (!code.trim().equals(codes.get(phone + "/" + type))) {
			throw new Refusal("验证码错误");
		}
		codes.remove(phone + "/" + type);
	}

	private void ordUserRegistration(Map<String, String> p, JSONObject r) throws JSONException {
		String phone = str(p, "mobilenumber").trim();
		if (users.containsKey(phone)) {
			throw new Refusal("该手机号已注册");
		}
		if (str(p, "password").isEmpty()) {
			throw new Refusal("密码不能为空");
		}
		takeCode(phone, 0, str(p, "checkcode"));
		User u = new User();
		u.phone = phone;
		u.nickname = str(p, "nickname").trim().isEmpty() ? phone : str(p, "nickname").trim();
		u.password = str(p, "password");
		users.put(phone, u);
		r.put("emsg", "注册成功").put("token", newToken(u));
	}

	private void ordUserLogin(Map<String, String> p, JSONObject r) throws JSONException {
		User u = users.get(str(p, "mobilenumber").trim());
		if (u == null) {
			throw new Refusal("该手机号未注册");
		}
		if (!u.password.equals(str(p, "password"))) {
			throw new Refusal("密码错误");
		}
		r.put("emsg", "登录成功").put("nickname", u.nickname).put("token", newToken(u));
	}

	private String newToken(User u) {
		if (u.token != null) {
			tokens.remove(u.token);
		}
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		u.token = sb.toString();
		tokens.put(u.token, u);
		return u.token;
	}

	private void userLogout(User u, JSONObject r) throws JSONException {
		tokens.remove(u.token);
		u.token = null;
		r.put("emsg", "已退出登录").put("token", "");
	}

	private void ordUserChangePsw(Map<String, String> p, User u, JSONObject r) throws JSONException {
		if (!u.password.equals(str(p, "oldpassword"))) {
			throw new Refusal("原密码错误");
		}
		if (str(p, "newpassword").isEmpty()) {
			throw new Refusal("新密码不能为空");
		}
		u.password = str(p, "newpassword");
		r.put("emsg", "密码修改成功");
	}

	private void ordForgotPsw(Map<String, String> p, JSONObject r) throws JSONException {
		String phone = str(p, "mobilenumber").trim();
		User u = users.get(phone);
		if (u == null) {
			throw new Refusal("该手机号未注册");
		}
		if (str(p, "newpassword").isEmpty()) {
			throw new Refusal("新密码不能为空");
		}
		takeCode(phone, 2, str(p, "checkcode"));
		u.password = str(p, "newpassword");
		r.put("emsg", "密码重置成功");
	}

	private void updatePhoneNumber(Map<String, String> p, User u, JSONObject r) throws JSONException {
		String phone = str(p, "newmobilenumber").trim();
		if (!u.password.equals(str(p, "password"))) {
			throw new Refusal("密码错误");
		}
		if (users.containsKey(phone)) {
			throw new Refusal("该手机号已被使用");
		}
		if (str(p, "newpassword").isEmpty()) {
			throw new Refusal("密码不能为空");
		}
		takeCode(phone, 1, str(p, "checkcode"));
		users.remove(u.phone);
		for (Order o : orders) {
			if (o.phone.equals(u.phone)) {
				o.phone = phone;
			}
		}
		u.phone = phone;
		u.password = str(p, "newpassword");
		users.put(phone, u);
		r.put("emsg", "手机号码修改成功");
	}

	private void updateNickName(Map<String, String> p, User u, JSONObject r) throws JSONException {
		String nickname = str(p, "nickname").trim();
		if (nickname.isEmpty()) {
			throw new Refusal("昵称不能为空");
		}
		u.nickname = nickname;
		r.put("emsg", "昵称修改成功");
	}

	// ---------------------------------------------------------------- addresses

	private void getAddressList(User u, JSONObject r) throws JSONException {
		JSONArray data = new JSONArray();
		for (Address a : u.addresses) {
			data.put(addressJson(u, a));
		}
		r.put("data", data);
	}

	static JSONObject addressJson(User u, Address a) throws JSONException {
		return new JSONObject().put("id", a.id).put("is_default", a.id == u.defaultId ? 1 : 0)
				.put("contacts", a.contacts).put("contact_number", a.tel).put("provinceName", a.province)
				.put("countryName", a.country).put("regionalName", a.regional).put("communityName", a.community)
				.put("address", a.address);
	}

	private void fillAddress(Address a, Map<String, String> p) {
		a.contacts = str(p, "contacts").trim();
		a.tel = str(p, "contact_number").trim();
		a.province = str(p, "provinceName").trim();
		a.country = str(p, "countryName").trim();
		a.regional = str(p, "regionalName").trim().isEmpty() ? "-" : str(p, "regionalName").trim();
		a.community = str(p, "communityName").trim().isEmpty() ? "-" : str(p, "communityName").trim();
		a.address = str(p, "address").trim();
		if (a.contacts.isEmpty() || a.tel.isEmpty() || a.province.isEmpty() || a.country.isEmpty()
				|| a.address.isEmpty()) {
			throw new Refusal("请填写完整的地址信息");
		}
	}

	private void addDAddress(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Address a = new Address();
		fillAddress(a, p);
		a.id = nextAddressId++;
		u.addresses.add(a);
		if (u.defaultId == 0) {
			u.defaultId = a.id;
		}
		r.put("emsg", "地址添加成功").put("addressid", a.id);
	}

	private Address ownAddress(User u, int id) {
		for (Address a : u.addresses) {
			if (a.id == id) {
				return a;
			}
		}
		throw new Refusal("该地址不存在");
	}

	private void updateDAddress(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Address a = ownAddress(u, num(p, "id", 0));
		fillAddress(new Address(), p); // refuses an incomplete address before a is touched
		fillAddress(a, p);
		r.put("emsg", "地址修改成功");
	}

	private void deleteDeliveryAddress(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Address a = ownAddress(u, num(p, "id", 0));
		u.addresses.remove(a);
		if (u.defaultId == a.id) {
			u.defaultId = 0;
		}
		r.put("emsg", "地址已删除");
	}

	private void queryDefaultAddress(User u, JSONObject r) throws JSONException {
		if (u.addresses.isEmpty()) {
			r.put("type", 0);
		} else if (u.defaultId == 0) {
			r.put("type", 1);
		} else {
			Address a = ownAddress(u, u.defaultId);
			r.put("type", 2).put("data", new JSONObject().put("id", a.id).put("name", a.contacts).put("tel", a.tel)
					.put("provinces", a.province).put("counties", a.country).put("regional", a.regional)
					.put("community", a.community).put("address", a.address));
		}
	}

	// ---------------------------------------------------------------- cart and orders

	private void checkHOrder(Map<String, String> p, JSONObject r) throws JSONException {
		JSONArray data = new JSONArray();
		for (String s : str(p, "goodsids").trim().split("\\s+")) {
			if (s.isEmpty()) {
				continue;
			}
			Product pr = products.get(Integer.parseInt(s));
			data.put(new JSONObject().put("id", Integer.parseInt(s)).put("ishas", pr != null && pr.stock > 0 ? 1 : 0)
					.put("ispromotion", pr != null && !pr.promotionprice.equals("0") ? 1 : 0)
					.put("product_price", pr == null ? "0" : pr.price));
		}
		r.put("data", data);
	}

	private Order newOrder(User u, Map<String, String> p, Address a, String type) {
		Order o = new Order();
		o.phone = u.phone;
		o.type = type;
		o.checkcode = String.format("%04d", random.nextInt(10000));
		o.addressId = a.id;
		o.name = str(p, "name").isEmpty() ? a.contacts : str(p, "name");
		o.tel = str(p, "tel").isEmpty() ? a.tel : str(p, "tel");
		o.address = str(p, "address").isEmpty() ? a.province + a.country + a.address : str(p, "address");
		return o;
	}

	private void place(Order o) {
		o.seq = nextOrderSeq++;
		o.created = System.currentTimeMillis();
		o.orderid = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(o.created) + String.format("%04d", o.seq);
		orders.add(o);
	}

	private void submitOrder(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Address a = ownAddress(u, num(p, "address_id", 0));
		JSONArray lines = new JSONArray(str(p, "data"));
		if (lines.length() == 0) {
			throw new Refusal("请选择要购买的商品");
		}
		Order o = newOrder(u, p, a, "0");
		BigDecimal total = BigDecimal.ZERO;
		int count = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject l = lines.getJSONObject(i);
			Product pr = products.get(Integer.parseInt(l.getString("product_id")));
			int n = Integer.parseInt(l.getString("product_number"));
			if (pr == null || n < 1) {
				throw new Refusal("商品不存在");
			}
			if (pr.stock < n) {
				throw new Refusal("部分商品缺货");
			}
			if (new BigDecimal(l.getString("product_price")).compareTo(new BigDecimal(pr.price)) != 0) {
				throw new Refusal("价格有变化");
			}
			Item it = new Item();
			it.productId = pr.id;
			it.num = n;
			it.name = pr.name;
			it.price = pr.price;
			it.img = BASE + "img/p/" + pr.id + ".png";
			o.items.add(it);
			total = total.add(new BigDecimal(pr.price).multiply(BigDecimal.valueOf(n)));
			count += n;
		}
		if (total.compareTo(new BigDecimal(settings.getString("lowprice"))) < 0) {
			throw new Refusal("未达到起送价格");
		}
		for (Item it : o.items) {
			products.get(it.productId).stock -= it.num;
		}
		o.totalPrice = total.setScale(2, RoundingMode.HALF_UP).toPlainString();
		o.deliveryprice = total.compareTo(new BigDecimal(settings.getString("deliveryrange"))) >= 0 ? "0"
				: settings.getString("deliveryprice");
		o.goodsnum = String.valueOf(count);
		place(o);
		r.put("emsg", "订单提交成功");
	}

	private void submitQTOrder(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Address a = ownAddress(u, num(p, "address_id", 0));
		String key = str(p, "qturl").trim();
		String content = str(p, "content").trim();
		if (!key.isEmpty() && !uploads.containsKey(key)) {
			throw new Refusal("语音文件不存在");
		}
		if (key.isEmpty() && content.isEmpty()) {
			throw new Refusal("请输入订单内容");
		}
		Order o = newOrder(u, p, a, key.isEmpty() ? "2" : "1");
		o.qtkey = key;
		o.content = content;
		o.voicelength = str(p, "voicelength").isEmpty() ? "0" : str(p, "voicelength");
		o.totalPrice = "0";
		o.deliveryprice = str(p, "deliveryprice").isEmpty() ? settings.getString("deliveryprice")
				: str(p, "deliveryprice");
		o.goodsnum = "0";
		place(o);
		r.put("emsg", "订单提交成功");
	}

	private void queryHistoryOrder(Map<String, String> p, User u, JSONObject r) throws JSONException {
		boolean recent = num(p, "time", 1) != 2;
		long now = System.currentTimeMillis();
		List<Order> list = new ArrayList<>();
		for (Order o : orders) {
			if (o.phone.equals(u.phone) && !o.deleted && (now - o.created < RECENT_MILLIS) == recent) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparingLong((Order o) -> o.created).thenComparingInt(o -> o.seq).reversed());
		JSONArray data = new JSONArray();
		for (Order o : page(list, p)) {
			data.put(new JSONObject().put("orderid", o.orderid).put("total_price", o.totalPrice)
					.put("deliveryprice", o.deliveryprice).put("goodsnum", o.goodsnum).put("checkcode", o.checkcode)
					.put("bill_status", String.valueOf(o.state)).put("createtime", createtime(o))
					.put("ordertype", o.type));
		}
		r.put("data", data);
	}

	static String createtime(Order o) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(o.created);
	}

	private Order ownOrder(Map<String, String> p, User u) {
		String id = str(p, "order_id").trim();
		for (Order o : orders) {
			if (o.orderid.equals(id) && o.phone.equals(u.phone) && !o.deleted) {
				return o;
			}
		}
		throw new Refusal("订单不存在");
	}

	private void queryOrderByID(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Order o = ownOrder(p, u);
		r.put("info", new JSONObject().put("name", o.name).put("tel", o.tel).put("address", o.address));
		if (o.type.equals("0")) {
			JSONArray data = new JSONArray();
			for (Item it : o.items) {
				data.put(new JSONObject().put("id", it.productId).put("goodsname", it.name).put("goodsnum", it.num)
						.put("goodsprice", it.price).put("imgpath", it.img));
			}
			r.put("data", data);
		} else {
			r.put("data", new JSONObject().put("qturl", voiceUrl(o)).put("voicelength", o.voicelength)
					.put("content", o.content));
		}
	}

	static String voiceUrl(Order o) {
		return o.qtkey.isEmpty() ? "" : BASE + "voice/" + o.qtkey;
	}

	private void cancelOrder(Map<String, String> p, User u, JSONObject r) throws JSONException {
		Order o = ownOrder(p, u);
		if (o.state != 0) {
			throw new Refusal("该订单已不能取消");
		}
		o.state = 3;
		for (Item it : o.items) {
			products.get(it.productId).stock += it.num;
		}
		r.put("emsg", "订单已取消");
	}

	// ---------------------------------------------------------------- feedback, uploads

	private void addAdviceInfo(Map<String, String> p, User u, JSONObject r) throws JSONException {
		if (str(p, "content").trim().isEmpty()) {
			throw new Refusal("请输入反馈内容");
		}
		feedback.add(new JSONObject().put("content", str(p, "content")).put("contact", str(p, "contact"))
				.put("mobilenumber", u == null ? "" : u.phone).put("time", System.currentTimeMillis()));
		r.put("emsg", "感谢您的反馈");
	}

	private String newUploadToken() throws JSONException {
		byte[] sign = new byte[15];
		random.nextBytes(sign);
		Base64.Encoder b64 = Base64.getUrlEncoder();
		String policy = new JSONObject().put("scope", "voice")
				.put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
		String token = "shopstub:" + b64.encodeToString(sign) + ":"
				+ b64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
		uploadTokens.add(token);
		return token;
	}

	/** Qiniu's form upload: stores the file under key; null when done, else what is wrong. */
	synchronized String upload(String token, String key, byte[] file) {
		// Only tokens that this server issued are accepted, and the deadline in their policy is
		// never checked, unlike Qiniu, which verifies a token's signature and rejects it once its
		// deadline has passed.
		if (token == null || !uploadTokens.contains(token)) {
			return "bad token";
		}
		if (key == null || key.isEmpty() || file == null) {
			return "key or file missing";
		}
		uploads.put(key, file);
		return null;
	}

	// ---------------------------------------------------------------- helpers

	static String str(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	static int num(Map<String, String> p, String name, int dflt) {
		String v = str(p, name).trim();
		return v.isEmpty() ? dflt : Integer.parseInt(v);
	}

	private static void put(JSONObject r, String k, Object v) {
		try {
			r.put(k, v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
