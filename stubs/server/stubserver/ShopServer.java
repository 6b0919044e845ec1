/*
 * 替身服务器（stand-in，不属于应用本身）：代替应用连接的商城服务器。
 * 在 JDK 自带的 com.sun.net.httpserver 上回答三个地址：
 *   /appAPI/servlet/AppServlet     商城业务（登录、购物车、地址、订单、佣金、商品……），真实地按内存状态计算；
 *   /appAPI/servlet/AppPayServlet  银行支付网关的简单替身（银行列表、绑卡、支付令牌；是否扣款成功由测试开关决定）；
 *   /download/app.apk              版本记录 version_url 指向的下载（很小的字节体）。
 * 状态只在内存里，启动时从旁边的数据文件 stubs/server/shop-data.json 读入（系统属性 shop.data 可改路径）。
 * 地址与端口来自系统属性 shop.server（默认 http://127.0.0.1:17765）。
 * 单独运行：mvn -q test-compile exec:java -Dexec.mainClass=stubserver.ShopServer -Dexec.classpathScope=test
 * 测试里：ShopServer s = ShopServer.start(url); ... s.setPaymentsPaid(true); ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ShopServer {

	public static final String DEFAULT_URL = "http://127.0.0.1:17765";
	static final String SHOP_PATH = "/appAPI/servlet/AppServlet";
	static final String PAY_PATH = "/appAPI/servlet/AppPayServlet";
	static final String APK_PATH = "/download/app.apk";
	static final int PAGE_SIZE = 10;
	static final String UNPAID = "10001", PAID = "10002";

	/** 操作名（请求里的标志字段） */
	static final String[] SHOP_OPS = { "getVersionList", "getInitInfo", "getMainFrmHotProduct", "getAllProudctListfy",
			"goodsCates", "selLikeGoods", "getUserLogin", "Inviting", "RegisteredUser", "updatepassword", "getUserInfo",
			"AddFeedback", "getUserRecharge", "getAllBonus", "getAllBalance", "withdrawMoney", "getUserDetails",
			"getUserLevel", "getAllChildrenCount", "setShopping", "getShopping", "updaShopping", "delShopping",
			"getReceiveAddressList", "delAddress", "saveReceiveAddress", "getOrderList", "paymentByDeposit",
			"getuserorderList2", "getuserorderList", "orderDelete", "searchOrder", "selectInvoiceno" };
	static final String[] PAY_OPS = { "getInstList", "Agreement", "createPaymentOrder", "precheckForPayment",
			"payment", "updateUserAccountList", "precheckForSign", "unsign" };

	private final HttpServer http;
	private final String base;
	private boolean paymentsPaid;
	private int seq = 1000;

	// 内存状态
	private final List<String> cates = new ArrayList<String>();
	private final List<JSONObject> goods = new ArrayList<JSONObject>(), hot = new ArrayList<JSONObject>(),
			banks = new ArrayList<JSONObject>(), users = new ArrayList<JSONObject>(), bonus = new ArrayList<JSONObject>(),
			recharges = new ArrayList<JSONObject>(), addresses = new ArrayList<JSONObject>(),
			orders = new ArrayList<JSONObject>(), cart = new ArrayList<JSONObject>(), cards = new ArrayList<JSONObject>(),
			feedback = new ArrayList<JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private JSONObject version, init;

	public static void main(String[] args) throws Exception {
		ShopServer s = start(System.getProperty("shop.server", DEFAULT_URL));
		System.out.println("stand-in shop server at " + s.base + SHOP_PATH + " and " + s.base + PAY_PATH);
		Thread.currentThread().join();
	}

	/** 绑定地址、从数据文件读入新的状态并开始服务 */
	public static ShopServer start(String baseUrl) throws IOException {
		return new ShopServer(baseUrl);
	}

	/** 立即释放端口 */
	public void stop() {
		http.stop(0);
	}

	/** 计费开关（只给测试用）：false 时 payment 回答未支付 */
	public synchronized void setPaymentsPaid(boolean paid) {
		paymentsPaid = paid;
	}

	private ShopServer(String baseUrl) throws IOException {
		URI u = URI.create(baseUrl);
		base = "http://" + u.getHost() + ":" + u.getPort();
		try {
			load(System.getProperty("shop.data", "stubs/server/shop-data.json"));
		} catch (JSONException e) {
			throw new IOException("bad shop data file: " + e.getMessage(), e);
		}
		http = HttpServer.create(new InetSocketAddress(u.getHost(), u.getPort()), 0);
		http.createContext(SHOP_PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex, false);
			}
		});
		http.createContext(PAY_PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex, true);
			}
		});
		http.createContext(APK_PATH, new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				reply(ex, "application/vnd.android.package-archive",
						"stand-in apk of the stub shop server\n".getBytes(StandardCharsets.UTF_8));
			}
		});
		http.start();
	}

	private void load(String file) throws IOException, JSONException {
		JSONObject d = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
		JSONArray c = d.getJSONArray("categories");
		for (int i = 0; i < c.length(); i++) {
			cates.add(c.getString(i));
		}
		fill(goods, d, "goods");
		fill(hot, d, "hot");
		fill(banks, d, "banks");
		fill(users, d, "users");
		fill(bonus, d, "bonus");
		fill(recharges, d, "recharges");
		fill(addresses, d, "addresses");
		fill(orders, d, "orders");
		version = d.getJSONObject("version");
		version.put("version_url", base + APK_PATH);
		init = d.getJSONObject("init");
		for (JSONObject u : users) { // 佣金余额 = 佣金记录之和
			BigDecimal sum = BigDecimal.ZERO;
			for (JSONObject b : bonus) {
				if (b.getString("user_id").equals(u.getString("id"))) {
					sum = sum.add(dec(b.getString("BONUS_VALUE")));
				}
			}
			u.put("bonus", money(sum));
		}
	}

	private static void fill(List<JSONObject> list, JSONObject d, String key) throws JSONException {
		JSONArray a = d.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++) {
			list.add(a.getJSONObject(i));
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex, boolean pay) throws IOException {
		String body;
		try {
			Map<String, String> p = params(ex);
			synchronized (this) {
				body = (pay ? pay(p) : shop(p)).toString();
			}
		} catch (Exception e) {
			body = "{\"code\":\"502\",\"message\":\"server error: " + e.toString().replace('"', '\'') + "\"}";
		}
		reply(ex, "application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	/** 表单（及查询串）解码一次；应用把多数值先 URLEncoder.encode 过，所以每个值再解码一次 */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		String q = ex.getRequestURI().getRawQuery();
		String all = (q == null ? "" : q + "&") + buf.toString("UTF-8");
		Map<String, String> p = new LinkedHashMap<String, String>();
		for (String kv : all.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException e) {
				// 原样传来的值里有孤立的 %：保留
			}
			p.put(k, v);
		}
		return p;
	}

	// ---------------------------------------------------------------- AppServlet

	private JSONObject shop(Map<String, String> p) throws Exception {
		String op = op(p, SHOP_OPS);
		if (op == null) {
			return fail("502", "unknown operation");
		}
		JSONObject u;
		JSONArray rows = new JSONArray();
		switch (op) {
		case "getVersionList":
			rows.put(version);
			return list(op, rows);
		case "getInitInfo":
			if (blank(p.get("device")) || init.getString("APPSYS").equalsIgnoreCase(p.get("device"))) {
				rows.put(init);
			}
			return list(op, rows);
		case "getMainFrmHotProduct":
			for (JSONObject h : hot) {
				JSONObject g = goodsById(h.getString("goods_id"));
				if (g != null) {
					JSONObject r = copy(g);
					r.put("goods_id", g.getString("id"));
					r.put("bannerImg", h.getString("bannerImg"));
					rows.put(r);
				}
			}
			return list(op, rows);
		case "getAllProudctListfy": {
			int page = Math.max(1, toInt(p.get("page"), 1));
			for (int i = (page - 1) * PAGE_SIZE; i < goods.size() && i < page * PAGE_SIZE; i++) {
				rows.put(copy(goods.get(i)));
			}
			return list("getAllProudctList", rows);
		}
		case "goodsCates":
			for (String c : cates) {
				rows.put(new JSONObject().put("cate_title", c));
			}
			return list("getGoodsLists", rows);
		case "selLikeGoods": {
			String name = str(p.get("goodname"));
			boolean byCate = "2".equals(p.get("selectStatus"));
			for (JSONObject g : goods) {
				if (byCate ? g.getString("category").equals(name)
						: g.getString("name").toLowerCase().contains(name.trim().toLowerCase())) {
					rows.put(copy(g));
				}
			}
			return list("getGoodsLists", rows);
		}

		case "getUserLogin":
			u = userByName(p.get("username"));
			if (u == null || !u.getString("password").equals(p.get("password"))) {
				return fail("502", "用户名或密码不正确");
			}
			rows.put(new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
					.put("discount", u.getString("discount")));
			return list(op, rows);
		case "Inviting":
			u = userByName(p.get("inviter"));
			if (u == null) {
				return fail("502", "邀请人不存在");
			}
			rows.put(new JSONObject().put("id", u.getString("id")).put("nickname", u.getString("username")));
			return list(op, rows);
		case "RegisteredUser": {
			String name = str(p.get("username")).trim();
			if (name.isEmpty() || blank(p.get("password"))) {
				return fail("502", "用户名和密码不能为空");
			}
			if (userByName(name) != null) {
				return fail("503", "用户名已存在");
			}
			JSONObject inviter = null;
			if (!blank(p.get("inviter"))) {
				inviter = userByName(p.get("inviter"));
				if (inviter == null) {
					return fail("502", "邀请人不存在");
				}
			}
			int id = 0;
			for (JSONObject x : users) {
				id = Math.max(id, toInt(x.getString("id"), 0));
			}
			users.add(new JSONObject().put("id", String.valueOf(id + 1)).put("username", name)
					.put("password", p.get("password")).put("discount", "0").put("balance", "0.00")
					.put("inviter", inviter == null ? "" : inviter.getString("id")).put("created_time", now())
					.put("remark", inviter == null ? "" : inviter.getString("username") + " 邀请").put("bonus", "0.00"));
			return ok("注册成功");
		}
		case "updatepassword":
			u = userByName(p.get("username"));
			if (u == null) {
				return fail("502", "用户不存在");
			}
			if (!u.getString("password").equals(p.get("password_old"))) {
				return fail("503", "原密码不正确");
			}
			if (blank(p.get("password"))) {
				return fail("502", "新密码不能为空");
			}
			u.put("password", p.get("password"));
			return ok("修改成功");
		case "getUserInfo":
			u = userByName(p.get("username"));
			if (u != null) {
				rows.put(new JSONObject().put("id", u.getString("id")).put("username", u.getString("username"))
						.put("money", u.getString("balance")));
			}
			return (u == null ? fail("502", "用户不存在") : ok(null)).put("userInfo", rows);
		case "AddFeedback":
			if (blank(p.get("feedback_desc"))) {
				return fail("502", "反馈内容不能为空");
			}
			feedback.add(new JSONObject().put("user_id", str(p.get("user_id")))
					.put("feedback_type", str(p.get("feedback_type"))).put("feedback_desc", p.get("feedback_desc"))
					.put("user_contact", str(p.get("user_contact"))).put("sys_client", str(p.get("sys_client")))
					.put("created_time", now()));
			return ok("反馈成功");
		case "getUserRecharge":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			return list(op, ofUser(recharges, u, "updated_time", "money", "remark"));
		case "getAllBonus":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			return flat(new JSONObject().put("allBonus", u.getString("bonus")));
		case "getAllBalance":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			return flat(new JSONObject().put("allBalance", u.getString("balance")));
		case "withdrawMoney": {
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			BigDecimal b = dec(u.getString("bonus"));
			if (b.signum() <= 0) {
				return fail("502", "没有可转入的佣金");
			}
			u.put("balance", money(dec(u.getString("balance")).add(b)));
			u.put("bonus", "0.00");
			return ok("转入帐户余额成功");
		}
		case "getUserDetails":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			return list(op, ofUser(bonus, u, "order_id", "CREATED_DTM_LOC", "BONUS_VALUE"));
		case "getUserLevel":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			for (JSONObject x : users) {
				if (x.getString("inviter").equals(u.getString("id"))) {
					rows.put(pick(x, "id", "username", "created_time", "remark"));
				}
			}
			return list(op, rows);
		case "getAllChildrenCount":
			if ((u = userByName(p.get("username"))) == null) {
				return fail("502", "用户不存在");
			}
			return flat(new JSONObject().put("count", String.valueOf(team(u.getString("id")))));

		case "setShopping": {
			u = user(p.get("user_id"));
			JSONObject g = goodsById(p.get("good_id"));
			int n = toInt(p.get("goods_amount"), 0);
			if (u == null || g == null || n < 1) {
				return fail("502", "添加失败");
			}
			JSONObject c = cartItem(u, g.getString("id"));
			if (c == null) {
				cart.add(new JSONObject().put("user_id", u.getString("id")).put("good_id", g.getString("id"))
						.put("goods_amount", n));
			} else {
				c.put("goods_amount", c.getInt("goods_amount") + n);
			}
			return ok("添加成功");
		}
		case "getShopping":
			if ((u = user(p.get("user_id"))) == null) {
				return fail("502", "用户不存在");
			}
			for (JSONObject c : cart) {
				JSONObject g = goodsById(c.getString("good_id"));
				if (c.getString("user_id").equals(u.getString("id")) && g != null) {
					rows.put(pick(g, "id", "img", "name", "sell_price", "supplier_price", "ts_price", "market_price")
							.put("goods_amount", String.valueOf(c.getInt("goods_amount"))));
				}
			}
			return list(op, rows);
		case "updaShopping": {
			u = user(p.get("user_id"));
			JSONObject c = u == null ? null : cartItem(u, p.get("good_id"));
			int n = toInt(p.get("goods_amount"), 0);
			if (c == null || n < 1) {
				return fail("502", "数量修改失败");
			}
			c.put("goods_amount", n);
			return ok("修改成功");
		}
		case "delShopping": {
			u = user(p.get("user_id"));
			JSONObject c = u == null ? null : cartItem(u, p.get("good_id"));
			if (c == null) {
				return fail("502", "购物车里没有该商品");
			}
			cart.remove(c);
			return ok("删除成功");
		}

		case "getReceiveAddressList":
			if ((u = user(p.get("userid2"))) == null) {
				return fail("502", "用户不存在");
			}
			return list(op, ofUser(addresses, u, "id", "receive_name", "receive_phone", "receive_idnumber",
					"consignee_province", "consignee_city", "consignee_district", "receive_address"));
		case "delAddress": {
			JSONObject a = find(addresses, "id", p.get("id"));
			if (a == null) {
				return fail("502", "地址不存在");
			}
			addresses.remove(a);
			return ok("删除成功");
		}

		case "saveReceiveAddress":
			return saveOrder(p);
		case "getOrderList": {
			JSONObject o = order(p.get("order_id"));
			if (o == null) {
				return fail("502", "订单不存在");
			}
			rows.put(orderRow(o));
			return list(op, rows);
		}
		case "paymentByDeposit": {
			JSONObject o = order(p.get("orderID"));
			if (o == null || !UNPAID.equals(o.getString("order_status"))) {
				return fail("502", "订单不存在或已支付");
			}
			u = user(o.getString("user_id"));
			if (!md5(u.getString("password")).equalsIgnoreCase(str(p.get("password")))) {
				return fail("502", "支付密码不正确");
			}
			BigDecimal total = dec(o.getString("price")), bal = dec(u.getString("balance"));
			if (bal.compareTo(total) < 0) {
				return fail("502", "余额不足");
			}
			u.put("balance", money(bal.subtract(total)));
			o.put("order_status", PAID);
			return ok("支付成功");
		}
		case "getuserorderList2":
		case "getuserorderList": {
			u = user(p.get(op.equals("getuserorderList2") ? "userid4" : "userid3"));
			if (u == null) {
				return fail("502", "用户不存在");
			}
			String status = str(p.get("order_status"));
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.getString("user_id").equals(u.getString("id"))
						&& (status.isEmpty() || "all".equals(status) || status.equals(o.getString("order_status")))) {
					rows.put(orderRow(o));
				}
			}
			return list(op, rows);
		}
		case "searchOrder": {
			if ((u = user(p.get("userID"))) == null) {
				return fail("502", "用户不存在");
			}
			String m = str(p.get("searchMessage")).trim();
			for (int i = orders.size() - 1; i >= 0; i--) {
				JSONObject o = orders.get(i);
				if (o.getString("user_id").equals(u.getString("id"))
						&& (o.getString("goods_name").contains(m) || o.getString("order_id").contains(m))) {
					rows.put(orderRow(o));
				}
			}
			return list(op, rows);
		}
		case "orderDelete": {
			JSONObject o = order(p.get("order_id"));
			if (o == null || !UNPAID.equals(o.getString("order_status"))) {
				return fail("502", "只能取消未付款的订单");
			}
			orders.remove(o);
			return ok("取消成功");
		}
		case "selectInvoiceno": {
			JSONObject o = order(p.get("order_id"));
			JSONObject l = o == null ? null : o.optJSONObject("logistics");
			if (l == null) {
				return fail("502", "暂无物流信息");
			}
			return flat(copy(l));
		}
		default:
			return fail("502", "unknown operation");
		}
	}

	/** saveReceiveAddress：新建未付款订单并存下地址；带 order_id 时改那张订单 */
	private JSONObject saveOrder(Map<String, String> p) throws Exception {
		JSONObject u = user(p.get("user_id"));
		if (u == null) {
			return fail("502", "用户不存在");
		}
		JSONObject g = goodsById(p.get("product_id"));
		if (g == null) {
			return fail("502", "商品不存在");
		}
		int n = toInt(p.get("commodity_amount"), 0);
		if (n < 1) {
			return fail("502", "购买数量不正确");
		}
		if (n > toInt(g.getString("store_nums"), 0)) {
			return fail("505", "库存不足");
		}
		JSONObject o;
		if (!blank(p.get("order_id"))) {
			o = order(p.get("order_id"));
			if (o == null || !o.getString("user_id").equals(u.getString("id"))
					|| !UNPAID.equals(o.getString("order_status"))) {
				return fail("502", "订单不存在或已支付");
			}
		} else {
			o = new JSONObject().put("order_id", new SimpleDateFormat("yyyyMMdd").format(new Date()) + (++seq))
					.put("user_id", u.getString("id")).put("order_status", UNPAID).put("created_date", now());
			orders.add(o);
			JSONObject a = new JSONObject().put("user_id", u.getString("id"))
					.put("receive_name", str(p.get("receive_name"))).put("receive_phone", str(p.get("receive_phone")))
					.put("receive_idnumber", str(p.get("consignee_idcard")))
					.put("consignee_province", str(p.get("consignee_province")))
					.put("consignee_city", str(p.get("consignee_city")))
					.put("consignee_district", str(p.get("consignee_district")))
					.put("receive_address", str(p.get("receive_address")));
			boolean known = false;
			for (JSONObject x : addresses) {
				known |= pick(x, a.names()).toString().equals(a.toString());
			}
			if (!known) {
				addresses.add(a.put("id", String.valueOf(++seq)));
			}
		}
		BigDecimal unit = blank(p.get("unit_price")) ? dec(g.getString("sell_price")) : dec(p.get("unit_price"));
		o.put("goods_id", g.getString("id")).put("goods_name", str(p.get("commodity_name")))
				.put("img", g.getString("img")).put("goods_amount", String.valueOf(n))
				.put("unit_price", unit.toPlainString())
				.put("price", blank(p.get("price")) ? unit.multiply(new BigDecimal(n)).toPlainString() : p.get("price"))
				.put("consignee_name", str(p.get("receive_name")))
				.put("consignee_phone", str(p.get(blank(p.get("consignee_mobile")) ? "receive_phone" : "consignee_mobile")))
				.put("consignee_idcard", str(p.get("consignee_idcard")))
				.put("consignee_country", str(p.get("consignee_country")))
				.put("consignee_postcode", str(p.get("consignee_postcode")))
				.put("consignee_province", str(p.get("consignee_province")))
				.put("consignee_city", str(p.get("consignee_city")))
				.put("consignee_district", str(p.get("consignee_district")))
				.put("consignee_address", str(p.get("receive_address")));
		if (o.getString("goods_name").isEmpty()) {
			o.put("goods_name", g.getString("name"));
		}
		JSONArray rows = new JSONArray().put(new JSONObject().put("order_id", o.getString("order_id")));
		return list("saveOrder", rows);
	}

	// ---------------------------------------------------------------- AppPayServlet

	private JSONObject pay(Map<String, String> p) throws Exception {
		String op = op(p, PAY_OPS);
		if (op == null) {
			return fail("502", "unknown operation");
		}
		JSONObject r = new JSONObject().put("returnCode", "SUCCESS").put("returnMessage", "成功");
		switch (op) {
		case "getInstList": {
			JSONArray rows = new JSONArray();
			String type = str(p.get("bankCardType"));
			for (JSONObject b : banks) {
				if (type.isEmpty() || type.equals(b.getString("bankCardType"))) {
					rows.put(copy(b));
				}
			}
			return r.put("bankList", rows);
		}
		case "Agreement": {
			JSONArray rows = new JSONArray();
			JSONObject u = payUser(p);
			for (JSONObject c : cards) {
				if (u != null && c.getString("user_id").equals(u.getString("id"))
						&& matches(c, p, "agreementNo", "bankCode", "bankCardType")) {
					JSONObject row = copy(c);
					row.remove("user_id");
					rows.put(row);
				}
			}
			return rows.length() == 0 ? new JSONObject().put("returnCode", "SUCCESS") : r.put("agreementInfoList", rows);
		}
		case "precheckForSign": {
			JSONObject u = payUser(p);
			if (u == null) {
				return payFail("会员不存在");
			}
			for (String k : new String[] { "bankCode", "bankCardType", "bankCardNo", "realName", "idNo", "idType",
					"mobileNo" }) {
				if (blank(p.get(k))) {
					return payFail("签约信息不完整：" + k);
				}
			}
			for (JSONObject c : cards) {
				if (c.getString("user_id").equals(u.getString("id"))
						&& c.getString("bankCardNo").equals(p.get("bankCardNo"))) {
					return payFail("该银行卡已绑定");
				}
			}
			JSONObject c = new JSONObject().put("user_id", u.getString("id")).put("agreementNo", "AG" + (++seq))
					.put("outMemberId", md5(u.getString("id")));
			for (String k : new String[] { "bankCardNo", "bankCardType", "bankCode", "bankName", "idNo", "idType",
					"realName", "mobileNo", "cvv2", "validThru", "requestNo" }) {
				c.put(k, str(p.get(k)));
			}
			cards.add(c);
			return r.put("returnMessage", "签约成功").put("agreementNo", c.getString("agreementNo"));
		}
		case "unsign":
			for (JSONObject c : cards) {
				if (c.getString("agreementNo").equals(p.get("agreementNo"))
						&& (blank(p.get("principalId")) || c.getString("outMemberId").equalsIgnoreCase(p.get("principalId")))) {
					cards.remove(c);
					return r.put("returnMessage", "解约成功");
				}
			}
			return payFail("协议不存在");
		case "createPaymentOrder": {
			BigDecimal amount;
			try {
				amount = dec(p.get("amount"));
			} catch (NumberFormatException e) {
				amount = BigDecimal.ZERO;
			}
			if (amount.signum() <= 0) {
				return payFail("金额不正确");
			}
			String no = str(p.get("merchantOrderNo"));
			JSONObject o = order(no);
			if (o != null && !UNPAID.equals(o.getString("order_status"))) {
				return payFail("订单已支付");
			}
			String token = "TK" + (++seq) + Long.toHexString(System.nanoTime());
			sessions.put(token, new JSONObject().put("merchantOrderNo", no).put("amount", money(amount))
					.put("productName", str(p.get("productName"))).put("remark", str(p.get("remark")))
					.put("paid", false).put("credited", false));
			return r.put("sessionToken", token).put("amount", money(amount)).put("merchantOrderNo", no);
		}
		case "precheckForPayment": {
			if (!sessions.containsKey(str(p.get("sessionToken")))) {
				return payFail("支付会话无效");
			}
			JSONObject u = payUser(p);
			boolean bound = false;
			for (JSONObject c : cards) {
				bound |= u != null && c.getString("user_id").equals(u.getString("id"))
						&& c.getString("agreementNo").equals(p.get("agreementNo"));
			}
			return bound ? r.put("returnMessage", "已受理") : payFail("银行卡未绑定");
		}
		case "payment": {
			JSONObject s = sessions.get(str(p.get("sessionToken")));
			if (s == null) {
				return payFail("支付会话无效");
			}
			if (s.getBoolean("paid")) {
				return payFail("该笔已支付");
			}
			if (!paymentsPaid) {
				return new JSONObject().put("returnCode", "FAILED").put("returnMessage", "支付未完成");
			}
			s.put("paid", true);
			JSONObject o = order(s.getString("merchantOrderNo"));
			if (o != null) {
				o.put("order_status", PAID);
			}
			return r.put("returnMessage", "支付成功");
		}
		case "updateUserAccountList": {
			JSONObject u = user(p.get("userID"));
			JSONObject s = sessions.get(str(p.get("sessionToken")));
			if (u == null || s == null || !s.getBoolean("paid") || s.getBoolean("credited")
					|| order(s.getString("merchantOrderNo")) != null) {
				return payFail("充值未完成");
			}
			s.put("credited", true);
			u.put("balance", money(dec(u.getString("balance")).add(dec(s.getString("amount")))));
			recharges.add(new JSONObject().put("user_id", u.getString("id")).put("updated_time", now())
					.put("money", s.getString("amount"))
					.put("remark", blank(s.getString("remark")) ? s.getString("productName") : s.getString("remark")));
			return r.put("returnMessage", "充值成功").put("money", u.getString("balance"));
		}
		default:
			return fail("502", "unknown operation");
		}
	}

	// ---------------------------------------------------------------- helpers

	private static String op(Map<String, String> p, String[] ops) {
		for (String o : ops) {
			if (p.containsKey(o)) {
				return o;
			}
		}
		return null;
	}

	/** 先按 id 找，再按用户名找 */
	private JSONObject user(String idOrName) throws JSONException {
		JSONObject u = find(users, "id", idOrName);
		return u != null ? u : userByName(idOrName);
	}

	private JSONObject userByName(String name) throws JSONException {
		return find(users, "username", name);
	}

	/** 支付网关：outMemberId = 用户 id 的小写 MD5，或 userID */
	private JSONObject payUser(Map<String, String> p) throws JSONException {
		for (JSONObject u : users) {
			if (md5(u.getString("id")).equalsIgnoreCase(str(p.get("outMemberId")))) {
				return u;
			}
		}
		return blank(p.get("userID")) ? null : user(p.get("userID"));
	}

	private int team(String id) throws JSONException {
		int n = 0;
		for (JSONObject x : users) {
			if (x.getString("inviter").equals(id)) {
				n += 1 + team(x.getString("id"));
			}
		}
		return n;
	}

	private JSONObject goodsById(String id) throws JSONException {
		return find(goods, "id", id);
	}

	private JSONObject order(String id) throws JSONException {
		return find(orders, "order_id", id);
	}

	/** 列表里 key 的值等于 value 的第一条，没有则 null */
	private static JSONObject find(List<JSONObject> list, String key, String value) throws JSONException {
		for (JSONObject x : list) {
			if (x.getString(key).equals(value)) {
				return x;
			}
		}
		return null;
	}

	private JSONObject cartItem(JSONObject u, String goodId) throws JSONException {
		for (JSONObject c : cart) {
			if (c.getString("user_id").equals(u.getString("id")) && c.getString("good_id").equals(goodId)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject orderRow(JSONObject o) throws JSONException {
		JSONObject r = copy(o);
		r.remove("logistics");
		return r;
	}

	private static JSONArray ofUser(List<JSONObject> list, JSONObject u, String... keys) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject x : list) {
			if (x.getString("user_id").equals(u.getString("id"))) {
				rows.put(pick(x, keys));
			}
		}
		return rows;
	}

	private static boolean matches(JSONObject c, Map<String, String> p, String... keys) {
		for (String k : keys) {
			if (!blank(p.get(k)) && !p.get(k).equals(c.optString(k))) {
				return false;
			}
		}
		return true;
	}

	private static JSONObject pick(JSONObject x, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, x.opt(k));
		}
		return r;
	}

	private static JSONObject pick(JSONObject x, JSONArray keys) throws JSONException {
		String[] k = new String[keys.length()];
		for (int i = 0; i < k.length; i++) {
			k[i] = keys.getString(i);
		}
		return pick(x, k);
	}

	private static JSONObject copy(JSONObject x) throws JSONException {
		return new JSONObject(x.toString());
	}

	private static JSONObject ok(String message) throws JSONException {
		JSONObject r = new JSONObject().put("code", "200");
		return message == null ? r : r.put("message", message);
	}

	private static JSONObject fail(String code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject payFail(String message) throws JSONException {
		return new JSONObject().put("returnCode", "FAILED").put("returnMessage", message);
	}

	/** {"code":"200","data":[{key:[rows]}]} */
	private static JSONObject list(String key, JSONArray rows) throws JSONException {
		return ok(null).put("data", new JSONArray().put(new JSONObject().put(key, rows)));
	}

	/** {"code":"200","data":[{flat fields}]} */
	private static JSONObject flat(JSONObject fields) throws JSONException {
		return ok(null).put("data", new JSONArray().put(fields));
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static BigDecimal dec(String s) {
		return new BigDecimal(str(s).trim());
	}

	private static String money(BigDecimal d) {
		return d.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static int toInt(String s, int def) {
		try {
			return Integer.parseInt(str(s).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
