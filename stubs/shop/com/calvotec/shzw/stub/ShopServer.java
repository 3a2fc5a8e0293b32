package com.calvotec.shzw.stub;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the shop's HTTP API server, which can't be had here: answers every call of
 * com.personal.frame.util.HttpService at /mall_app/?url=PATH (POST form field "json") from an
 * in-memory store loaded from stubs/shop/shop.json, and serves the PNGs beside it at /img/NAME.
 * Payment is a billing service: order/pay answers a plain page and marks nothing paid.
 */
public class ShopServer {

	private static final String DIR = "stubs/shop/";
	/** What a refused call answers as data: the call's shape, empty (the app reads it anyway). */
	private static final Map<String, String> EMPTY = new HashMap<>();
	static {
		EMPTY.put("/user/info", "{'name':'','order_num':{'await_pay':'0','await_ship':'0','shipped':'0','finished':'0'}}");
		for (String list : new String[] {"/order/list", "/user/collect/list", "/search", "/address/list", "/category", "/home/CharacteristicChina"}) {
			EMPTY.put(list, "[]");
		}
		EMPTY.put("/cart/list", "{'goods_list':[]}");
		EMPTY.put("/flow/checkOrder", "{'goods_list':[],'has_consignee':0}");
		EMPTY.put("/region", "{'regions':[],'more':0}");
		EMPTY.put("/goods", "{'comments':[],'page_more':{'more':0}}");
		EMPTY.put("/flow/wlgz", "{'json_data':[]}");
		EMPTY.put("/home/home", "{'top_ad':[],'middle_ad':[],'floors':[],'hot_goods':[]}");
	}
	private static ShopServer shared;

	private final HttpServer http;
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private JsonObject db;
	private JsonObject paginated;
	private int seq;

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String desc) {
			super(desc);
			this.code = code;
		}
	}

	public static synchronized ShopServer shared() {
		if (shared == null) {
			shared = new ShopServer(0);
		}
		return shared;
	}

	public static void main(String[] args) {
		System.out.println(new ShopServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080).api());
	}

	private ShopServer(int port) {
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		http.createContext("/mall_app/", ex -> {
			String path = param(ex.getRequestURI().getRawQuery(), "url");
			String json = param(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "json");
			String body = path.equals("/pay/return") ? "<html><body><p>支付结果以支付服务为准。</p></body></html>"
					: reply(path, json.isEmpty() ? new JsonObject() : parse(json).getAsJsonObject());
			send(ex, path.equals("/pay/return") ? "text/html; charset=utf-8" : "application/json; charset=utf-8",
					body.replace("{host}", host()).getBytes(StandardCharsets.UTF_8));
		});
		http.createContext("/img/", ex -> {
			File f = new File(DIR + new File(ex.getRequestURI().getPath()).getName());
			send(ex, "image/png", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
		});
		reset();
		http.start();
	}

	// ---- the tests' side ----

	/** Reloads shop.json: a fresh store, no sessions. */
	public synchronized void reset() {
		try {
			db = parse(new String(Files.readAllBytes(Paths.get(DIR + "shop.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		sessions.clear();
		seq = 1000;
	}

	public String api() {
		return host() + "/mall_app/?url=";
	}

	public synchronized String[] signIn(String name, String password) {
		JsonObject session = login(name, password).getAsJsonObject("session");
		return new String[] {s(session, "uid"), s(session, "sid")};
	}

	// ---- HTTP ----

	private String host() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	private static String param(String query, String name) {
		for (String part : query == null ? new String[0] : query.split("&")) {
			if (part.startsWith(name + "=")) {
				return URLDecoder.decode(part.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		return "";
	}

	private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private synchronized String reply(String path, JsonObject req) {
		paginated = paged(0, 0, false);
		JsonObject out;
		try {
			JsonElement data = call(path, req);
			out = json("status", json("succeed", 1, "error_code", 0, "error_desc", ""), "data", data);
		} catch (Fail f) {
			paginated = paged(0, 0, false);
			out = json("status", json("succeed", 0, "error_code", f.code, "error_desc", f.getMessage()),
					"data", parse(EMPTY.containsKey(path) ? EMPTY.get(path) : "{}"));
		}
		out.add("paginated", paginated);
		return new GsonBuilder().disableHtmlEscaping().create().toJson(out);
	}

	private JsonElement call(String path, JsonObject req) {
		switch (path) {
		case "/user/signup": return signup(req);
		case "/user/signin": return login(s(req, "name"), s(req, "password"));
		case "/home/home": return home();
		case "/category": return db.get("category");
		case "/home/CharacteristicChina": return db.get("halls");
		case "/region": return regions(s(req, "parent_id"));
		case "/version": return json("status", i(obj(db, "version"), "android_code") > i(req, "android_code") ? 1 : 0, "url", s(obj(db, "version"), "url"));
		case "/search": return search(obj(req, "filter"), req);
		case "/goods": return goods(req);
		}
		JsonObject u = user(req);
		switch (path) {
		case "/user/info": return userInfo(u);
		case "/user/collect/create": return collect(u, s(req, "goods_id"));
		case "/user/collect/list": return page(collections(u), req);
		case "/user/collect/delete": return removed(arr(u, "collect"), "rec_id", s(req, "rec_id"));
		case "/cart/create": return addToCart(u, req);
		case "/cart/list": return cart(u);
		case "/cart/updateall": return updateCart(u, obj(req, "goods_list"));
		case "/cart/delete": return removed(arr(u, "cart"), "rec_id", s(req, "rec_id"));
		case "/address/list": return arr(u, "addresses");
		case "/address/info": return address(u, s(req, "address_id"));
		case "/address/add": return addAddress(u, obj(req, "address"));
		case "/address/update": return fill(address(u, s(req, "address_id")), obj(req, "address"));
		case "/address/delete": return deleteAddress(u, s(req, "address_id"));
		case "/address/setDefault": return setDefault(u, address(u, s(req, "address_id")));
		case "/flow/checkOrder": return checkOrder(u, req);
		case "/flow/done": return flowDone(u, req);
		case "/order/list": return orders(u, req);
		case "/order/orderdetail": return orderDetail(u, order(u, s(req, "order_id")));
		case "/order/cancel": return move(order(u, s(req, "order_id")), "await_pay", "cancelled", "该订单不能取消");
		case "/order/affirmReceived": return move(order(u, s(req, "order_id")), "shipped", "finished", "该订单不能确认收货");
		case "/order/pay": return pay(order(u, s(req, "order_id")), s(req, "pay_id"));
		case "/flow/wlgz": return tracking(order(u, s(req, "order_id")), s(req, "kuwei_name"));
		case "/comments": return comment(u, req);
		}
		throw new Fail(404, "未知接口" + path);
	}

	// ---- users and sessions ----

	private JsonObject signup(JsonObject req) {
		if (s(req, "name").isEmpty() || s(req, "password").isEmpty()) {
			throw new Fail(101, "请填写用户名和密码");
		}
		if (find(arr(db, "users"), "name", s(req, "name")) != null) {
			throw new Fail(11, "用户名已存在");
		}
		arr(db, "users").add(json("id", id(), "name", s(req, "name"), "password", s(req, "password"), "email", s(req, "email"),
				"addresses", new JsonArray(), "collect", new JsonArray(), "cart", new JsonArray(), "orders", new JsonArray()));
		return login(s(req, "name"), s(req, "password"));
	}

	private JsonObject login(String name, String password) {
		JsonObject u = find(arr(db, "users"), "name", name);
		if (u == null || !s(u, "password").equals(password)) {
			throw new Fail(6, "用户名或密码错误");
		}
		String sid = UUID.randomUUID().toString();
		sessions.put(sid, u);
		return json("session", json("uid", s(u, "id"), "sid", sid));
	}

	private JsonObject user(JsonObject req) {
		JsonObject session = obj(req, "session");
		if (s(session, "sid").isEmpty()) {
			throw new Fail(10011, "请先登录");
		}
		JsonObject u = sessions.get(s(session, "sid"));
		if (u == null || !s(u, "id").equals(s(session, "uid"))) {
			throw new Fail(100, "登录已过期");
		}
		return u;
	}

	private JsonObject userInfo(JsonObject u) {
		JsonObject num = json("await_pay", "0", "await_ship", "0", "shipped", "0", "finished", "0");
		for (JsonObject o : objs(arr(u, "orders"))) {
			if (num.has(listType(o))) {
				num.addProperty(listType(o), String.valueOf(i(num, listType(o)) + 1));
			}
		}
		return json("name", s(u, "name"), "order_num", num);
	}

	// ---- catalogue ----

	private JsonObject home() {
		JsonObject home = obj(db, "home");
		JsonArray hot = new JsonArray();
		for (JsonObject g : objs(arr(db, "goods"))) {
			if (i(g, "is_hot") == 1) {
				JsonObject h = brief(g);
				h.addProperty("goods_thumb", s(g, "image"));
				hot.add(h);
			}
		}
		return json("top_ad", home.get("top_ad"), "middle_ad", home.get("middle_ad"), "floors", home.get("floors"), "hot_goods", hot);
	}

	private JsonObject regions(String parent) {
		JsonArray list = new JsonArray();
		for (JsonObject r : objs(arr(db, "regions"))) {
			if (s(r, "parent_id").equals(parent)) {
				list.add(r);
			}
		}
		return json("regions", list, "more", 0);
	}

	/** Keywords in the name, category (or its parent), kuwei; sorted by is_hot, price_desc or price_asc. */
	private JsonArray search(JsonObject filter, JsonObject req) {
		String category = s(filter, "category_id");
		String kuwei = s(filter, "kuwei");
		String sort = s(filter, "sort_by");
		List<JsonObject> found = new ArrayList<>();
		goods:
		for (JsonObject g : objs(arr(db, "goods"))) {
			for (String word : s(filter, "keywords").trim().split("\\s+")) {
				if (!s(g, "goods_name").contains(word)) {
					continue goods;
				}
			}
			if ((category.isEmpty() || category.equals(s(g, "category_id")) || category.equals(parentCategory(s(g, "category_id"))))
					&& (kuwei.isEmpty() || find(arr(g, "kuwei"), "kid", kuwei) != null)) {
				found.add(g);
			}
		}
		if (sort.equals("is_hot")) {
			found.sort(Comparator.comparingInt(g -> -i(g, "is_hot")));
		} else if (sort.startsWith("price_")) {
			found.sort(Comparator.comparingDouble(g -> d(g, "shop_price")));
			if (sort.equals("price_desc")) {
				Collections.reverse(found);
			}
		}
		JsonArray list = new JsonArray();
		for (JsonObject g : found) {
			list.add(brief(g));
		}
		return page(list, req);
	}

	private String parentCategory(String child) {
		for (JsonObject first : objs(arr(db, "category"))) {
			if (find(arr(first, "children"), "id", child) != null) {
				return s(first, "id");
			}
		}
		return "";
	}

	/** Goods detail with a page of its comments; collected and rec_id for the session's user, if any. */
	private JsonObject goods(JsonObject req) {
		JsonObject g = goods(s(req, "goods_id"));
		JsonObject info = brief(g);
		JsonArray pictures = new JsonArray();
		for (JsonElement p : arr(g, "pictures")) {
			pictures.add(img(p.getAsString()));
		}
		info.add("pictures", pictures);
		info.add("specification", arr(g, "specification"));
		info.add("kuwei", arr(g, "kuwei"));
		JsonObject c;
		try {
			c = find(arr(user(req), "collect"), "goods_id", s(g, "goods_id"));
		} catch (Fail loggedOut) {
			c = null;
		}
		info.addProperty("collected", c == null ? 0 : 1);
		info.addProperty("rec_id", s(c, "rec_id"));
		JsonArray comments = page(arr(g, "comments"), req);
		return json("goods", info, "comments", comments, "page_more", paginated);
	}

	private JsonObject goods(String id) {
		JsonObject g = find(arr(db, "goods"), "goods_id", id);
		if (g == null) {
			throw new Fail(101, "商品不存在");
		}
		return g;
	}

	/** The goods as the lists show it (Product, CollectData, hot goods, base of GoodsInfo). */
	private static JsonObject brief(JsonObject g) {
		return json("goods_id", s(g, "goods_id"), "goods_name", s(g, "goods_name"), "name", s(g, "goods_name"),
				"shop_price", s(g, "shop_price"), "market_price", s(g, "market_price"), "img", img(s(g, "image")));
	}

	private static JsonObject img(String url) {
		return json("thumb", url, "small", url, "url", url);
	}

	private JsonObject kuwei(String kid) {
		return find(arr(db, "kuwei"), "kid", kid);
	}

	/** A goods row of a cart, checkout or order: unit price with the chosen specification values, number, picture. */
	private JsonObject line(JsonObject row) {
		JsonObject g = goods(s(row, "goods_id"));
		List<String> spec = strs(row.get("spec"));
		double price = d(g, "shop_price");
		JsonArray attrs = new JsonArray();
		for (JsonObject sp : objs(arr(g, "specification"))) {
			for (JsonObject v : objs(arr(sp, "value"))) {
				if (spec.contains(s(v, "id"))) {
					price += d(v, "price");
					attrs.add(json("id", s(v, "id"), "name", s(sp, "name") + ":" + s(v, "name")));
				}
			}
		}
		JsonObject l = brief(g);
		for (Map.Entry<String, JsonElement> e : json("goods_number", s(row, "goods_number"), "goods_price", money(price),
				"formated_shop_price", money(price), "subtotal", money(price * i(row, "goods_number")),
				"goods_thumb", s(g, "image"), "goods_attr", attrs).entrySet()) {
			l.add(e.getKey(), e.getValue());
		}
		return l;
	}

	// ---- collections and cart ----

	private JsonObject collect(JsonObject u, String goodsId) {
		goods(goodsId);
		JsonObject c = find(arr(u, "collect"), "goods_id", goodsId);
		if (c == null) {
			c = json("rec_id", id(), "goods_id", goodsId);
			prepend(u, "collect", c);
		}
		return json("rec_id", s(c, "rec_id"));
	}

	private JsonArray collections(JsonObject u) {
		JsonArray list = new JsonArray();
		for (JsonObject c : objs(arr(u, "collect"))) {
			JsonObject b = brief(goods(s(c, "goods_id")));
			b.addProperty("rec_id", s(c, "rec_id"));
			list.add(b);
		}
		return list;
	}

	/** Adds to the number of the same goods, specification and kuwei; refuses more than the kuwei's stock. */
	private JsonObject addToCart(JsonObject u, JsonObject req) {
		JsonObject g = goods(s(req, "goods_id"));
		JsonObject stock = s(req, "kuwei").isEmpty() && arr(g, "kuwei").size() > 0 ? objs(arr(g, "kuwei")).get(0)
				: find(arr(g, "kuwei"), "kuwei_name", s(req, "kuwei"));
		if (stock == null) {
			throw new Fail(101, "请选择库位");
		}
		List<String> spec = strs(req.get("spec"));
		Collections.sort(spec);
		JsonObject row = null;
		for (JsonObject r : objs(arr(u, "cart"))) {
			List<String> rs = strs(r.get("spec"));
			Collections.sort(rs);
			if (s(r, "goods_id").equals(s(g, "goods_id")) && s(r, "kid").equals(s(stock, "kid")) && rs.equals(spec)) {
				row = r;
			}
		}
		int number = Math.max(1, i(req, "number")) + (row == null ? 0 : i(row, "goods_number"));
		if (number > i(stock, "store_num")) {
			throw new Fail(10008, "库存不足");
		}
		if (row == null) {
			row = json("rec_id", id(), "goods_id", s(g, "goods_id"), "kid", s(stock, "kid"), "spec", req.has("spec") ? req.get("spec") : new JsonArray());
			arr(u, "cart").add(row);
		}
		row.addProperty("goods_number", String.valueOf(number));
		return new JsonObject();
	}

	private JsonObject cart(JsonObject u) {
		JsonArray list = new JsonArray();
		for (JsonObject row : objs(arr(u, "cart"))) {
			JsonObject l = line(row);
			JsonObject stock = find(arr(goods(s(row, "goods_id")), "kuwei"), "kid", s(row, "kid"));
			l.addProperty("rec_id", s(row, "rec_id"));
			l.addProperty("kuwei", s(stock, "kuwei_name"));
			l.addProperty("store", i(stock, "store_num"));
			list.add(l);
		}
		return json("goods_list", list);
	}

	/** goods_list maps rec_id to the new number. */
	private JsonObject updateCart(JsonObject u, JsonObject numbers) {
		for (Map.Entry<String, JsonElement> e : numbers.entrySet()) {
			JsonObject row = find(arr(u, "cart"), "rec_id", e.getKey());
			if (row == null) {
				throw new Fail(101, "购物车中没有该商品");
			}
			row.addProperty("goods_number", String.valueOf(Math.max(1, e.getValue().getAsInt())));
		}
		return new JsonObject();
	}

	// ---- addresses ----

	private JsonObject address(JsonObject u, String id) {
		JsonObject a = find(arr(u, "addresses"), "address_id", id);
		if (a == null) {
			throw new Fail(101, "地址不存在");
		}
		return a;
	}

	/** The user's first address becomes the default one. */
	private JsonObject addAddress(JsonObject u, JsonObject src) {
		arr(u, "addresses").add(fill(json("address_id", id(), "default_address", arr(u, "addresses").size() == 0 ? 1 : 0), src));
		return new JsonObject();
	}

	/** Copies the fields Address.toJson sends, with the region names. */
	private JsonObject fill(JsonObject a, JsonObject src) {
		for (String k : new String[] {"consignee", "tel", "mobile", "email", "zipcode", "address"}) {
			a.addProperty(k, s(src, k));
		}
		a.addProperty("address_name", s(src, "address"));
		for (String k : new String[] {"country", "province", "city", "district"}) {
			a.addProperty(k, s(src, k));
			a.addProperty(k + "_name", s(find(arr(db, "regions"), "id", s(src, k)), "name"));
		}
		return a;
	}

	private JsonObject deleteAddress(JsonObject u, String id) {
		boolean wasDefault = i(address(u, id), "default_address") == 1;
		removed(arr(u, "addresses"), "address_id", id);
		if (wasDefault && arr(u, "addresses").size() > 0) {
			setDefault(u, objs(arr(u, "addresses")).get(0));
		}
		return new JsonObject();
	}

	private JsonObject setDefault(JsonObject u, JsonObject chosen) {
		for (JsonObject a : objs(arr(u, "addresses"))) {
			a.addProperty("default_address", a == chosen ? 1 : 0);
		}
		return new JsonObject();
	}

	/** The default address, else the first, else null. */
	private JsonObject consignee(JsonObject u) {
		JsonObject a = find(arr(u, "addresses"), "default_address", "1");
		return a != null || arr(u, "addresses").size() == 0 ? a : objs(arr(u, "addresses")).get(0);
	}

	// ---- checkout and orders ----

	/** The cart rows whose goods_id the request lists in "goods_id". */
	private List<JsonObject> chosen(JsonObject u, JsonObject req) {
		List<String> ids = strs(req.get("goods_id"));
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject row : objs(arr(u, "cart"))) {
			if (ids.contains(s(row, "goods_id"))) {
				rows.add(row);
			}
		}
		if (rows.isEmpty()) {
			throw new Fail(10009, "请选择商品");
		}
		return rows;
	}

	/** The chosen cart goods grouped by kuwei, each with its shipping choices, and the consignee. */
	private JsonObject checkOrder(JsonObject u, JsonObject req) {
		Map<String, JsonObject> groups = new LinkedHashMap<>();
		for (JsonObject row : chosen(u, req)) {
			JsonObject k = kuwei(s(row, "kid"));
			JsonObject group = groups.get(s(k, "kid"));
			if (group == null) {
				JsonArray shipping = new JsonArray();
				for (JsonObject sh : objs(arr(k, "shipping"))) {
					shipping.add(json("shipping_id", s(sh, "shipping_id"), "shipping_name", s(sh, "shipping_name"),
							"shipping_fee", s(sh, "shipping_fee"), "shipping_fee_formated", s(sh, "shipping_fee")));
				}
				group = json("kid", s(k, "kid"), "kuwei_name", s(k, "kuwei_name"), "shipping_list", shipping,
						"shipping_fee", s(objs(shipping).get(0), "shipping_fee"), "goods_price", "0", "goods_number", "0", "projects", new JsonArray());
				groups.put(s(k, "kid"), group);
			}
			JsonObject l = line(row);
			l.addProperty("rec_id", s(row, "rec_id"));
			arr(group, "projects").add(l);
			group.addProperty("goods_price", money(d(group, "goods_price") + d(l, "subtotal")));
			group.addProperty("goods_number", String.valueOf(i(group, "goods_number") + i(l, "goods_number")));
		}
		JsonObject a = consignee(u);
		return json("goods_list", array(groups.values()), "consignee", a, "has_consignee", a == null ? 0 : 1, "user_surplus", 0);
	}

	/** An unpaid order from the chosen cart goods, shipping per kuwei from "shipping" {kid: shipping_id}; they leave the cart. */
	private JsonObject flowDone(JsonObject u, JsonObject req) {
		List<JsonObject> rows = chosen(u, req);
		JsonObject a = consignee(u);
		if (a == null) {
			throw new Fail(10010, "请添加收货地址");
		}
		String id = id();
		JsonObject o = json("order_id", id, "order_sn", new SimpleDateFormat("yyyyMMdd").format(new Date()) + "0" + id,
				"order_time", now(), "state", "await_pay", "address", parse(a.toString()));
		Map<String, JsonObject> groups = new LinkedHashMap<>();
		for (JsonObject row : rows) {
			String kid = s(row, "kid");
			if (!groups.containsKey(kid)) {
				JsonArray shipping = arr(kuwei(kid), "shipping");
				String chosen = s(obj(req, "shipping"), kid);
				groups.put(kid, json("kid", kid, "shipping_id", find(shipping, "shipping_id", chosen) != null ? chosen
						: s(objs(shipping).get(0), "shipping_id"), "includes", new JsonArray()));
			}
			arr(groups.get(kid), "includes").add(json("goods_id", s(row, "goods_id"), "goods_number", s(row, "goods_number"),
					"spec", row.get("spec"), "is_comment", 0));
			removed(arr(u, "cart"), "rec_id", s(row, "rec_id"));
		}
		o.add("groups", array(groups.values()));
		prepend(u, "orders", o);
		return json("order_id", id, "order_sn", s(o, "order_sn"));
	}

	/** The list an order shows in: its state, but a finished one whose goods all have comments in none. */
	private static String listType(JsonObject o) {
		if (s(o, "state").equals("finished")) {
			for (JsonObject group : objs(arr(o, "groups"))) {
				if (find(arr(group, "includes"), "is_comment", "0") != null) {
					return "finished";
				}
			}
			return "commented";
		}
		return s(o, "state");
	}

	private JsonArray orders(JsonObject u, JsonObject req) {
		String type = s(req, "type");
		JsonArray list = new JsonArray();
		for (JsonObject o : objs(arr(u, "orders"))) {
			if (type.isEmpty() || type.equals("all") || type.equals(listType(o))) {
				list.add(orderInfo(o));
			}
		}
		return page(list, req);
	}

	private JsonObject order(JsonObject u, String id) {
		JsonObject o = find(arr(u, "orders"), "order_id", id);
		if (o == null) {
			throw new Fail(101, "订单不存在");
		}
		return o;
	}

	/** An order as OrderData reads it: order_type 0..3 (cancelled: 3 with is_cancel 1), goods by kuwei, amounts. */
	private JsonObject orderInfo(JsonObject o) {
		double goods = 0;
		double shipping = 0;
		JsonArray list = new JsonArray();
		for (JsonObject group : objs(arr(o, "groups"))) {
			JsonObject k = kuwei(s(group, "kid"));
			JsonObject sh = find(arr(k, "shipping"), "shipping_id", s(group, "shipping_id"));
			shipping += d(sh, "shipping_fee");
			JsonArray includes = new JsonArray();
			for (JsonObject item : objs(arr(group, "includes"))) {
				JsonObject l = line(item);
				l.addProperty("is_comment", i(item, "is_comment"));
				goods += d(l, "subtotal");
				includes.add(l);
			}
			list.add(json("kuwei", s(k, "kuwei_name"), "kuwei_shipping_fee", s(sh, "shipping_fee"), "includes", includes));
		}
		int type = List.of("await_pay", "await_ship", "shipped").indexOf(s(o, "state"));
		return json("order_id", s(o, "order_id"), "order_sn", s(o, "order_sn"), "order_time", s(o, "order_time"),
				"order_type", type < 0 ? 3 : type, "is_cancel", s(o, "state").equals("cancelled") ? 1 : 0, "goods_list", list,
				"goods_amount", money(goods), "all_goods_money", money(goods), "formated_shipping_fee", money(shipping),
				"total_fee", Math.round((goods + shipping) * 100) / 100.0, "surplus", "0.00", "user_surplus", 0, "payment", arr(db, "payment"));
	}

	private JsonObject orderDetail(JsonObject u, JsonObject o) {
		JsonObject a = o.has("address") ? obj(o, "address") : find(arr(u, "addresses"), "address_id", s(o, "address_id"));
		return json("order_info", orderInfo(o), "address_info", a == null ? new JsonObject() : a);
	}

	private JsonObject move(JsonObject o, String from, String to, String refusal) {
		if (!s(o, "state").equals(from)) {
			throw new Fail(10012, refusal);
		}
		o.addProperty("state", to);
		return new JsonObject();
	}

	/** The billing service's page: the amount and a link back to the app; nothing is paid here. */
	private JsonObject pay(JsonObject o, String payId) {
		if (!s(o, "state").equals("await_pay")) {
			throw new Fail(10012, "该订单无需支付");
		}
		return json("pay_online", "<html><head><meta charset=\"utf-8\"></head><body><h3>订单 " + s(o, "order_sn") + " 应付 ¥"
				+ money(orderInfo(o).get("total_fee").getAsDouble()) + "</h3><p>支付方式：" + s(find(arr(db, "payment"), "pay_id", payId), "pay_name")
				+ "</p><a href=\"{host}/mall_app/?url=/pay/return&order_id=" + s(o, "order_id") + "&from=app\">返回应用</a></body></html>");
	}

	private JsonObject tracking(JsonObject o, String kuweiName) {
		if (!s(o, "state").equals("shipped") && !s(o, "state").equals("finished")) {
			throw new Fail(10012, "该订单尚未发货");
		}
		JsonObject group = objs(arr(o, "groups")).get(0);
		for (JsonObject g : objs(arr(o, "groups"))) {
			if (s(kuwei(s(g, "kid")), "kuwei_name").equals(kuweiName)) {
				group = g;
			}
		}
		JsonObject sh = find(arr(kuwei(s(group, "kid")), "shipping"), "shipping_id", s(group, "shipping_id"));
		return json("shipping_name", s(sh, "shipping_name"), "shipping_sn", s(group, "shipping_sn"), "json_data", arr(group, "steps"));
	}

	/** Stores the comment with the goods and marks that goods of the (finished) order commented. */
	private JsonObject comment(JsonObject u, JsonObject req) {
		if (s(req, "content").trim().isEmpty()) {
			throw new Fail(101, "请填写评论内容");
		}
		JsonObject o = order(u, s(req, "order_id"));
		JsonObject item = null;
		for (JsonObject group : objs(arr(o, "groups"))) {
			for (JsonObject e : objs(arr(group, "includes"))) {
				if (item == null && s(e, "goods_id").equals(s(req, "goods_id")) && i(e, "is_comment") == 0) {
					item = e;
				}
			}
		}
		if (!s(o, "state").equals("finished") || item == null) {
			throw new Fail(10012, "该商品不能评价");
		}
		item.addProperty("is_comment", 1);
		prepend(goods(s(req, "goods_id")), "comments",
				json("author", s(u, "name"), "content", s(req, "content"), "create", now(), "rank", s(req, "comment_rank")));
		return new JsonObject();
	}

	// ---- JSON helpers ----

	/** One page of a list by the request's pagination {page, count}; sets paginated {total, count, more}. */
	private JsonArray page(JsonArray all, JsonObject req) {
		int page = Math.max(1, i(obj(req, "pagination"), "page"));
		int count = i(obj(req, "pagination"), "count") > 0 ? i(obj(req, "pagination"), "count") : 10;
		JsonArray out = new JsonArray();
		for (int k = (page - 1) * count; k < Math.min(all.size(), page * count); k++) {
			out.add(all.get(k));
		}
		paginated = paged(all.size(), out.size(), page * count < all.size());
		return out;
	}

	private static JsonObject paged(int total, int count, boolean more) {
		return json("total", total, "count", count, "more", more ? 1 : 0);
	}

	/** A JSON object from key, value pairs (strings, numbers or JSON). */
	private static JsonObject json(Object... pairs) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < pairs.length; k += 2) {
			Object v = pairs[k + 1];
			o.add((String) pairs[k], v instanceof JsonElement ? (JsonElement) v : v == null ? JsonNull.INSTANCE
					: v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(v.toString()));
		}
		return o;
	}

	private static JsonArray array(Iterable<JsonObject> items) {
		JsonArray list = new JsonArray();
		for (JsonObject item : items) {
			list.add(item);
		}
		return list;
	}

	private static List<JsonObject> objs(JsonArray list) {
		List<JsonObject> objs = new ArrayList<>();
		for (JsonElement e : list) {
			objs.add(e.getAsJsonObject());
		}
		return objs;
	}

	private JsonObject removed(JsonArray list, String key, String value) {
		for (int k = 0; k < list.size(); k++) {
			if (s(list.get(k).getAsJsonObject(), key).equals(value)) {
				list.remove(k);
				return new JsonObject();
			}
		}
		throw new Fail(101, "记录不存在");
	}

	private static void prepend(JsonObject owner, String key, JsonElement item) {
		JsonArray list = new JsonArray();
		list.add(item);
		list.addAll(arr(owner, key));
		owner.add(key, list);
	}

	private static JsonObject find(JsonArray list, String key, String value) {
		for (JsonObject o : objs(list)) {
			if (s(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	private static JsonArray arr(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
	}

	private static JsonObject obj(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : new JsonObject();
	}

	private static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int i(JsonObject o, String key) {
		return s(o, key).isEmpty() ? 0 : (int) Double.parseDouble(s(o, key));
	}

	private static double d(JsonObject o, String key) {
		return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
	}

	/** Ids given as a JSON array or as one comma-separated string. */
	private static List<String> strs(JsonElement e) {
		List<String> list = new ArrayList<>();
		if (e != null && e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray()) {
				list.add(x.getAsString());
			}
		} else if (e != null && e.isJsonPrimitive() && !e.getAsString().isEmpty()) {
			Collections.addAll(list, e.getAsString().split(","));
		}
		return list;
	}

	private static JsonElement parse(String json) {
		return new JsonParser().parse(json);
	}

	private static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String id() {
		return String.valueOf(++seq);
	}
}
