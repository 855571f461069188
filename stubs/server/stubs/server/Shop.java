// Stand-in for the API server's data and rules: accounts, balances, boxes, cabinet, orders, addresses, coupons, favourites.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Each endpoint method reads the form fields and returns the reply's data; a Fail becomes an error reply. */
final class Shop {

    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** data.json */
    static final class Data {
        JsonObject config, kefu;
        JsonArray banners, categories, questions;
        Gift new_user;
        Release release;
        List<Screen> screens;
        List<Goods> goods;
        List<Box> boxes;
        List<Kind> coupons;
    }

    static final class Gift {
        String headerpic;
        double bean, coin;
        Map<Integer, Integer> boxes;
        List<Integer> coupons, favorites;
    }

    static final class Release {
        int vercode, remind;
        String vername, content, newsite;
    }

    static final class Screen {
        int id, min, max;
        String name;
    }

    static final class Goods {
        int id, category, type, integral_price, sell_num, stock, good_type;
        String name, image, sell_price, good_cost;
        boolean delay;
        Map<String, List<String>> attr_conf;

        boolean hasSpecs() {
            return attr_conf.values().stream().anyMatch(v -> !v.isEmpty());
        }
    }

    static final class Box {
        int id;
        String name, icon;
        double price;
        int[] goods;
    }

    static final class Kind {
        int id, type, days;
        String title, introl;
        double money, money_limit;
    }

    static final class User {
        int uid;
        String token = "", mobile, nickname, headerpic;
        double bean, coin;
        final Map<Integer, Integer> boxes = new TreeMap<>();
    }

    /** A won or bought goods of a user; status 1 in the cabinet, 2 awaiting shipment, 4 shipped, 5 received, 7 out of stock, 11 delayed, -2 refunding. */
    static final class Item {
        int id, uid, status = 1;
        Goods goods;
        double value;
        String express, color, model, size;
        long shipAt;
    }

    static final class Address {
        int id, uid;
        boolean isDefault;
        String name, mobile, address, created, updated;
    }

    static final class Coupon {
        int id, uid;
        Kind kind;
        String end;
        boolean used;
    }

    static final class Order {
        String no;
        int uid, type, payType;
        JsonArray body;
        double cash, bean, coin;
        Coupon coupon;
        boolean paid;
    }

    private static final Gson GSON = new Gson();

    private final Data data;
    private final JsonObject config;
    private final String base;
    private final List<User> users = new ArrayList<>();
    private final Map<Integer, Item> items = new TreeMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Coupon> coupons = new ArrayList<>();
    private final Map<Integer, int[]> favourites = new TreeMap<>(); // id -> {uid, goods id}
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int lastId;

    Shop(String json, String base) {
        data = GSON.fromJson(json, Data.class);
        config = data.config;
        this.base = base;
    }

    JsonElement sendSms(Map<String, String> p) {
        String mobile = mobile(p);
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        smsTimes.put(mobile, System.currentTimeMillis());
        System.out.println("[sms] " + mobile + " 验证码 " + code);
        return new JsonObject();
    }

    String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    JsonElement loginPhone(Map<String, String> p) {
        String mobile = mobile(p);
        checkCode(p, mobile);
        return login(users.stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElseGet(() -> newUser(mobile)));
    }

    /** One-tap sign-in: the operator's tokens make a new account without a mobile number. */
    JsonElement loginMobtech(Map<String, String> p) {
        if (s(p, "opToken").isEmpty() || s(p, "token").isEmpty() || s(p, "operator").isEmpty()) {
            throw new Fail(400, "一键登录失败，请使用验证码登录");
        }
        return login(newUser(""));
    }

    JsonElement bindMobile(Map<String, String> p) {
        User u = me(p);
        String mobile = mobile(p);
        checkCode(p, mobile);
        if (users.stream().anyMatch(x -> x != u && x.mobile.equals(mobile))) throw new Fail(400, "该手机号已绑定其他账号");
        u.mobile = mobile;
        return userJson(u);
    }

    JsonElement configWd(Map<String, String> p) {
        JsonElement value = config.get(need(p, "key", "缺少配置项"));
        return o("content", value != null && value.isJsonPrimitive() ? value.getAsString() : "");
    }

    JsonElement channelConfig(Map<String, String> p) {
        return o("channel", s(p, "channel"), "coin_status", coinStatus(p));
    }

    JsonElement checkUpdate(Map<String, String> p) {
        Release r = data.release;
        if (intOr(s(p, "vercode"), 0) >= r.vercode) return o("status", 0, "remind", 0, "vername", "", "content", "", "newsite", "");
        return o("status", 1, "remind", r.remind, "vername", r.vername, "content", r.content, "newsite", url(r.newsite));
    }

    JsonElement questions(Map<String, String> p) {
        return data.questions;
    }

    /** Customer service config with whether and how much the user has paid. */
    JsonElement kefu(Map<String, String> p) {
        User u = me(p);
        double paid = orders.values().stream().filter(o -> o.uid == u.uid && o.paid).mapToDouble(o -> o.cash).sum();
        JsonObject k = data.kefu.deepCopy();
        k.addProperty("member_id", u.uid);
        k.addProperty("nickname", u.nickname);
        k.addProperty("is_pay", paid > 0 ? 1 : 0);
        k.addProperty("all_pay", money(paid));
        return k;
    }

    JsonElement banners(Map<String, String> p) {
        JsonArray list = data.banners.deepCopy();
        list.forEach(b -> {
            JsonObject o = b.getAsJsonObject();
            o.addProperty("image", url(o.get("image").getAsString()));
            o.addProperty("url", url(o.get("url").getAsString()));
        });
        return o("list", list);
    }

    /** Shop categories, the bean price ranges, and the user's beans. */
    JsonElement categories(Map<String, String> p) {
        User u = who(p);
        return o("list", data.categories, "screen", data.screens, "money2", u == null ? 0 : u.bean);
    }

    /** type "1": bean goods (type 1) in the price range id; else cash goods (type 2) of the category id. */
    JsonElement goodsList(Map<String, String> p) {
        int id = intOr(s(p, "id"), 0);
        if (!"1".equals(s(p, "type"))) return goodsRows(p, g -> g.type == 2 && g.category == id);
        Screen r = data.screens.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, "分类不存在"));
        return goodsRows(p, g -> g.type == 1 && g.integral_price >= r.min && g.integral_price <= r.max);
    }

    /** keyword in the name, price (beans for bean goods, yuan for cash goods) within min..max. */
    JsonElement search(Map<String, String> p) {
        String key = s(p, "keyword");
        int min = intOr(s(p, "min"), 0), max = intOr(s(p, "max"), Integer.MAX_VALUE);
        return goodsRows(p, g -> {
            double price = g.type == 1 ? g.integral_price : Double.parseDouble(g.good_cost);
            return g.name.contains(key) && price >= min && price <= max;
        });
    }

    JsonElement favourites(Map<String, String> p) {
        User u = me(p);
        List<JsonObject> rows = new ArrayList<>();
        favourites.forEach((id, f) -> {
            if (f[0] != u.uid) return;
            JsonObject row = goodsRow(goods(f[1]));
            row.addProperty("id", id);
            row.addProperty("member_id", u.uid);
            rows.add(row);
        });
        return o("list", page(p, rows, 20));
    }

    JsonElement deleteFavourite(Map<String, String> p) {
        User u = me(p);
        for (String id : need(p, "id", "收藏不存在").split(",")) {
            int[] f = favourites.get(intOr(id.trim(), 0));
            if (f == null || f[0] != u.uid) throw new Fail(404, "收藏不存在");
            favourites.remove(intOr(id.trim(), 0));
        }
        return new JsonObject();
    }

    /** The order amount of one goods bought from the store: type 1 for cash, 5 for beans. */
    JsonElement goodsPay(Map<String, String> p) {
        JsonArray body = new JsonArray();
        body.add(o("id", num(need(p, "goods_id", "商品不存在")), "nums", Math.max(1, intOr(s(p, "nums"), 1))));
        User u = me(p);
        return amountJson(u, calc(u, intOr(s(p, "type"), 1), body));
    }

    JsonElement getAttr(Map<String, String> p) {
        Goods g = goods(num(need(p, "goods_id", "商品不存在")));
        return o("attr_conf", g.attr_conf, "goods_id", g.id, "id", g.id, "select", false, "list_image", url(g.image), "name", g.name,
                "icon", url(g.image), "sell_price", Double.parseDouble(g.sell_price), "integral_price", g.integral_price,
                "good_cost", Double.parseDouble(g.good_cost));
    }

    /** Saves the chosen color, model and size of a cabinet item; each must be one the goods offers. */
    JsonElement setAttr(Map<String, String> p) {
        Item it = held(me(p), num(need(p, "mg_id", "藏品不存在")));
        JsonObject chosen = JsonParser.parseString(need(p, "attr_conf", "请选择商品规格")).getAsJsonObject();
        String[] keys = {"color", "model", "size"}, values = new String[3];
        for (int i = 0; i < 3; i++) {
            JsonElement v = chosen.get(keys[i]);
            values[i] = v == null || v.isJsonNull() || v.getAsString().isEmpty() ? null : v.getAsString();
            if (values[i] != null && !it.goods.attr_conf.get(keys[i]).contains(values[i])) throw new Fail(400, "规格不存在");
        }
        it.color = values[0];
        it.model = values[1];
        it.size = values[2];
        return new JsonObject();
    }

    /** status 0: unopened boxes; 2: not shipped yet (with out of stock, delayed, refunding); 4: shipped and received; else that status. */
    JsonElement cabinet(Map<String, String> p) {
        User u = me(p);
        int status = intOr(s(p, "status"), 0);
        List<Integer> group = status == 2 ? List.of(2, 7, 11, -2) : status == 4 ? List.of(4, 5, 8) : List.of(status);
        List<JsonObject> rows = new ArrayList<>();
        if (status == 0) u.boxes.forEach((id, n) -> rows.add(boxRow(box(id), n)));
        items.values().stream().filter(it -> it.uid == u.uid && group.contains(it.status))
                .sorted((a, b) -> b.id - a.id).forEach(it -> rows.add(itemRow(it)));
        JsonArray list = new JsonArray();
        page(p, rows, intOr(s(p, "size"), 20)).forEach(list::add);
        return list;
    }

    JsonElement recoverStatus(Map<String, String> p) {
        User u = me(p);
        return o("status", items.values().stream().filter(it -> it.uid == u.uid && it.status == 1).count(),
                "change_button", config.get("change_button").getAsInt());
    }

    JsonElement recoverDetail(Map<String, String> p) {
        return o("bean", value(held(me(p), need(p, "ids", "您还未选择商品"))));
    }

    /** type 1: the goods go back for beans, the price of the box each came from. */
    JsonElement recover(Map<String, String> p) {
        User u = me(p);
        if (!"1".equals(s(p, "type"))) throw new Fail(400, "不支持的回收方式");
        List<Item> chosen = held(u, need(p, "ids", "您还未选择商品"));
        chosen.forEach(it -> items.remove(it.id));
        u.bean = round(u.bean + value(chosen));
        return o("nums", value(chosen));
    }

    /** In-stock goods whose bean price the chosen items' value covers, 9 a page. */
    JsonElement swapList(Map<String, String> p) {
        List<Item> chosen = held(me(p), need(p, "mg_ids", "请选择要置换的商品"));
        List<JsonObject> rows = data.goods.stream().filter(g -> swappable(chosen, g))
                .map(g -> cabinetRow(g.id, 0, 1, 1, "", g, null, g.integral_price, null, new JsonObject())).collect(Collectors.toList());
        return o("goods", page(p, rows, 9), "has_page", rows.size() > intOr(s(p, "page"), 1) * 9);
    }

    JsonElement swap(Map<String, String> p) {
        User u = me(p);
        List<Item> chosen = held(u, need(p, "mg_ids", "请选择要置换的商品"));
        Goods g = goods(num(need(p, "goods_id", "请选择商品")));
        if (!swappable(chosen, g)) throw new Fail(400, "该商品不可置换");
        chosen.forEach(it -> items.remove(it.id));
        return o("id", newItem(u, g, g.integral_price).id);
    }

    /** Opens nums boxes (of the first ids the user still holds): each draws a goods of its pool into the cabinet. */
    JsonElement open(Map<String, String> p) {
        User u = me(p);
        List<Integer> ids = ints(need(p, "ids", "请选择盲盒"));
        JsonArray got = new JsonArray();
        Box box = null;
        double value = 0;
        for (int n = Math.max(1, intOr(s(p, "nums"), 1)); n > 0; n--) {
            Integer id = ids.stream().filter(x -> u.boxes.getOrDefault(x, 0) > 0).findFirst().orElse(null);
            if (id == null) break;
            if (u.boxes.merge(id, -1, Integer::sum) == 0) u.boxes.remove(id);
            box = box(id);
            Goods g = draw(box);
            newItem(u, g, box.price);
            got.add(openRow(g));
            value += box.price;
        }
        if (box == null) throw new Fail(400, "没有可开启的盲盒");
        return openResult(box, got, value, ids.stream().mapToInt(x -> u.boxes.getOrDefault(x, 0)).sum());
    }

    /** A draw from the box's pool that nobody keeps. */
    JsonElement tryPlay(Map<String, String> p) {
        Box box = box(num(need(p, "box_id", "盲盒不存在")));
        JsonArray got = new JsonArray();
        got.add(openRow(draw(box)));
        return openResult(box, got, box.price, 0);
    }

    JsonElement exchangeDetail(Map<String, String> p) {
        Item it = stockOut(me(p), p);
        return o("exchange_bean", (int) Math.round(it.value), "exchange_coin", "0", "good_type", it.goods.good_type,
                "goods_name", it.goods.name, "list_image", url(it.goods.image), "mg_id", String.valueOf(it.id));
    }

    /** Out of stock: virtual goods (good_type 3) are refunded after a review, others exchanged for their beans. */
    JsonElement exchange(Map<String, String> p) {
        User u = me(p);
        Item it = stockOut(u, p);
        if (it.goods.good_type == 3) {
            it.status = -2;
        } else {
            items.remove(it.id);
            u.bean = round(u.bean + Math.round(it.value)); // the offer that exchangeDetail showed
        }
        return new JsonObject();
    }

    JsonElement confirmReceipt(Map<String, String> p) {
        Item it = mine(me(p), num(need(p, "mg_id", "藏品不存在")));
        if (it.status != 4 && it.status != 8) throw new Fail(400, "当前状态不可确认收货");
        it.status = 5;
        return new JsonObject();
    }

    /** The warehouse ships paid items ship_after_seconds after payment. */
    void ship() {
        for (Item it : items.values()) {
            if (it.status == 2 && it.shipAt <= System.currentTimeMillis()) {
                it.status = 4;
                it.express = "SF" + String.format(Locale.ROOT, "%012d", random.nextInt(Integer.MAX_VALUE) * 1000L + random.nextInt(1000));
            }
        }
    }

    /** Free shipping from free_num goods; window_type 1 when the cabinet holds enough to choose more, else 0 (open more boxes). */
    JsonElement checkFareFree(Map<String, String> p) {
        User u = me(p);
        int selected = 0;
        for (JsonElement e : JsonParser.parseString(need(p, "goods", "您还未选择商品")).getAsJsonArray()) {
            selected += e.getAsJsonObject().get("nums").getAsInt();
        }
        int free = config.get("free_num").getAsInt();
        long held = items.values().stream().filter(it -> it.uid == u.uid && it.status == 1).count();
        return o("window_type", held >= free ? 1 : 0, "fare", selected >= free ? 0 : config.get("fare").getAsDouble(),
                "free_num", free, "select_num", selected, "differ_num", Math.max(0, free - selected));
    }

    JsonElement amount(Map<String, String> p) {
        User u = me(p);
        return amountJson(u, calc(u, num(need(p, "type", "订单类型错误")), body(p)));
    }

    /** Settles at once what needs no cash (beans, coins, coupons); a cash amount waits for the cashier page and markPaid. */
    JsonElement place(Map<String, String> p) {
        User u = me(p);
        Order o = new Order();
        o.uid = u.uid;
        o.type = num(need(p, "type", "订单类型错误"));
        o.body = body(p);
        o.payType = intOr(s(p, "pay_type"), 1);
        Calc c = calc(u, o.type, o.body);
        int address = intOr(s(p, "members_address_id"), 0);
        if (o.type != 2 && addresses.stream().noneMatch(a -> a.id == address && a.uid == u.uid)) throw new Fail(400, "请选择收货地址");
        o.cash = c.cash;
        o.bean = c.bean;
        if (!s(p, "cm_id").isEmpty()) {
            if (o.payType != 1) throw new Fail(400, "优惠券仅支持现金支付");
            int id = intOr(s(p, "cm_id"), 0);
            o.coupon = usable(u, c.couponType, c.base).stream().filter(k -> k.id == id).findFirst().orElseThrow(() -> new Fail(400, "该优惠券不可用"));
            o.cash = round(Math.max(0, o.cash - o.coupon.kind.money));
        }
        if (o.payType == 5) {
            if (o.type != 2 || coinStatus(p) <= 0) throw new Fail(400, "该订单不支持彩币支付");
            o.coin = o.cash;
            o.cash = 0;
        } else if (o.payType == 4) {
            o.bean = round(o.bean + o.cash);
            o.cash = 0;
        } else if (o.payType < 1 || o.payType > 3) {
            throw new Fail(400, "请选择支付方式");
        }
        if (u.bean < o.bean) throw new Fail(400, "彩豆余额不足");
        if (u.coin < o.coin) throw new Fail(400, "彩币余额不足");
        o.no = date("yyyyMMddHHmmss", 0) + (++lastId);
        orders.put(o.no, o);
        if (o.cash == 0) settle(o);
        return o("content", o.paid ? "" : base + "h5/#/pay?order_no=" + o.no, "order_no", o.no,
                "type", String.valueOf(o.payType), "order_amount", money(o.cash));
    }

    JsonElement orderQuery(Map<String, String> p) {
        User u = me(p);
        Order o = orders.get(need(p, "order_no", "订单不存在"));
        if (o == null || o.uid != u.uid) throw new Fail(404, "订单不存在");
        JsonObject r = o("order_no", o.no, "type", o.type, "pay_status", o.paid ? "success" : "wait", "order_amount", money(o.cash));
        if (o.type == 2) {
            JsonObject line = o.body.get(0).getAsJsonObject();
            Box box = box(line.get("id").getAsInt());
            r.add("box", o("num", line.get("nums").getAsInt(), "id", box.id, "name", box.name, "icon", url(box.icon)));
        }
        return r;
    }

    /** The payment provider's confirmation of a cash order; only tests call it. */
    void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        if (!o.paid) settle(o);
    }

    JsonElement addressList(Map<String, String> p) {
        User u = me(p);
        return o("list", addresses.stream().filter(a -> a.uid == u.uid)
                .sorted((a, b) -> a.isDefault != b.isDefault ? (a.isDefault ? -1 : 1) : b.id - a.id)
                .map(this::addressRow).collect(Collectors.toList()));
    }

    /** The first address of a user is the default one. */
    JsonElement addressAdd(Map<String, String> p) {
        User u = me(p);
        Address a = new Address();
        a.id = ++lastId;
        a.uid = u.uid;
        a.created = date("yyyy-MM-dd HH:mm:ss", 0);
        fill(a, p);
        if (addresses.stream().noneMatch(x -> x.uid == u.uid)) a.isDefault = true;
        addresses.add(a);
        if (a.isDefault) makeDefault(a);
        return addressRow(a);
    }

    JsonElement addressEdit(Map<String, String> p) {
        Address a = address(me(p), s(p, "id"));
        fill(a, p);
        if (a.isDefault) makeDefault(a);
        return addressRow(a);
    }

    JsonElement addressDelete(Map<String, String> p) {
        User u = me(p);
        for (String id : need(p, "id", "地址不存在").split(",")) addresses.remove(address(u, id.trim()));
        return new JsonObject();
    }

    JsonElement addressDefault(Map<String, String> p) {
        makeDefault(address(me(p), s(p, "id")));
        return new JsonObject();
    }

    JsonElement couponList(Map<String, String> p) {
        User u = me(p);
        String today = date("yyyy-MM-dd", 0);
        return o("list", page(p, coupons.stream().filter(k -> k.uid == u.uid && !k.used && k.end.compareTo(today) >= 0)
                .map(this::couponRow).collect(Collectors.toList()), 20));
    }

    JsonElement couponUsable(Map<String, String> p) {
        double amount;
        try {
            amount = Double.parseDouble(need(p, "amount", "金额错误").replace(",", ""));
        } catch (NumberFormatException e) {
            throw new Fail(400, "金额错误");
        }
        return o("list", usable(me(p), intOr(s(p, "type"), 0), amount).stream().map(this::couponRow).collect(Collectors.toList()));
    }

    private static final class Calc {
        double goods, fare, cash, bean, base;
        int couponType, nums;
        Goods goodsLine;
        Box boxLine;
    }

    /** Order types: 1 cash goods, 2 boxes, 4 delivery of cabinet items (fare below free_num), 5 bean goods, 6 delivery of a swapped item. */
    private Calc calc(User u, int type, JsonArray body) {
        if (body.size() == 0) throw new Fail(400, "请选择商品");
        Calc c = new Calc();
        List<Item> chosen = new ArrayList<>();
        for (JsonElement e : body) {
            JsonObject line = e.getAsJsonObject();
            int id = line.get("id").getAsInt(), n = line.has("nums") ? Math.max(1, line.get("nums").getAsInt()) : 1;
            c.nums += n;
            if (type == 1 || type == 5) {
                c.goodsLine = goods(id);
                c.goods += Double.parseDouble(c.goodsLine.good_cost) * n;
                c.bean += c.goodsLine.integral_price * n;
            } else if (type == 2) {
                c.boxLine = box(id);
                c.goods += c.boxLine.price * n;
            } else if (type == 4 || type == 6) {
                Item it = held(u, id);
                if (it.goods.hasSpecs() && it.color == null && it.model == null && it.size == null) throw new Fail(400, "请选择商品规格");
                if (chosen.contains(it)) throw new Fail(400, "商品重复");
                chosen.add(it);
            } else {
                throw new Fail(400, "订单类型错误");
            }
        }
        c.goods = round(c.goods);
        if (type != 5) c.bean = 0;
        if (type == 1 || type == 5) c.fare = config.get("store_fare").getAsDouble();
        if (type == 4 || type == 6) c.fare = chosen.size() >= config.get("free_num").getAsInt() ? 0 : config.get("fare").getAsDouble();
        c.cash = round(type == 5 ? c.fare : c.goods + c.fare);
        c.couponType = type == 1 || type == 2 ? type : type == 5 ? 0 : 4;
        c.base = type == 4 || type == 6 ? c.fare : c.goods;
        return c;
    }

    private JsonElement amountJson(User u, Calc c) {
        Goods g = c.goodsLine;
        Box b = c.boxLine;
        return o("coupon_num", usable(u, c.couponType, c.base).size(), "goods_amount", c.goods, "order_amount", c.cash,
                "fare", c.fare, "integral_price", c.bean, "buy_tips", g == null && b == null ? config.get("cfg_delivery_tips").getAsString() : "",
                "id", g != null ? g.id : b != null ? b.id : 0, "list_image", g != null ? url(g.image) : b != null ? url(b.icon) : "",
                "name", g != null ? g.name : b != null ? b.name : "", "nums", String.valueOf(c.nums),
                "sell_price", g != null ? g.good_cost : b != null ? money(b.price) : "0");
    }

    private void settle(Order o) {
        User u = users.stream().filter(x -> x.uid == o.uid).findFirst().orElseThrow();
        if (u.bean < o.bean || u.coin < o.coin) throw new Fail(400, "余额不足");
        u.bean = round(u.bean - o.bean);
        u.coin = round(u.coin - o.coin);
        if (o.coupon != null) o.coupon.used = true;
        for (JsonElement e : o.body) {
            JsonObject line = e.getAsJsonObject();
            int id = line.get("id").getAsInt(), n = line.has("nums") ? Math.max(1, line.get("nums").getAsInt()) : 1;
            if (o.type == 2) {
                u.boxes.merge(id, n, Integer::sum);
            } else if (o.type == 1 || o.type == 5) {
                for (int i = 0; i < n; i++) dispatch(newItem(u, goods(id), goods(id).integral_price));
            } else if (items.containsKey(id) && items.get(id).uid == u.uid && items.get(id).status == 1) {
                dispatch(items.get(id));
            }
        }
        o.paid = true;
    }

    /** Out of stock: 7; goods marked delay: 11; else 2 until the warehouse ships it. */
    private void dispatch(Item it) {
        if (it.goods.stock <= 0) {
            it.status = 7;
            return;
        }
        it.goods.stock--;
        it.status = it.goods.delay ? 11 : 2;
        it.shipAt = System.currentTimeMillis() + config.get("ship_after_seconds").getAsLong() * 1000;
    }

    private Goods draw(Box box) {
        return goods(box.goods[random.nextInt(box.goods.length)]);
    }

    private boolean swappable(List<Item> chosen, Goods g) {
        return g.integral_price <= value(chosen) && g.stock > 0 && chosen.stream().noneMatch(it -> it.goods == g);
    }

    /** Coupon type 1 goods, 2 boxes, 4 freight; usable when the amount reaches money_limit. */
    private List<Coupon> usable(User u, int type, double amount) {
        String today = date("yyyy-MM-dd", 0);
        return coupons.stream().filter(k -> k.uid == u.uid && !k.used && k.end.compareTo(today) >= 0 && k.kind.type == type
                && k.kind.money_limit <= amount).collect(Collectors.toList());
    }

    private int coinStatus(Map<String, String> p) {
        JsonElement status = config.getAsJsonObject("coin_status").get(s(p, "channel"));
        return status == null ? 0 : status.getAsInt();
    }

    private User newUser(String mobile) {
        Gift gift = data.new_user;
        User u = new User();
        u.uid = ++lastId;
        u.mobile = mobile;
        u.nickname = "多多" + (mobile.isEmpty() ? String.valueOf(10000 + u.uid) : mobile.substring(7));
        u.headerpic = url(gift.headerpic);
        u.bean = gift.bean;
        u.coin = gift.coin;
        u.boxes.putAll(gift.boxes);
        for (Kind kind : data.coupons) {
            if (!gift.coupons.contains(kind.id)) continue;
            Coupon k = new Coupon();
            k.id = ++lastId;
            k.uid = u.uid;
            k.kind = kind;
            k.end = date("yyyy-MM-dd", kind.days * 86_400_000L);
            coupons.add(k);
        }
        gift.favorites.forEach(id -> favourites.put(++lastId, new int[]{u.uid, id}));
        users.add(u);
        return u;
    }

    /** A new token each time: an earlier session of the account ends. */
    private JsonElement login(User u) {
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        return userJson(u);
    }

    private Item newItem(User u, Goods g, double value) {
        Item it = new Item();
        it.id = ++lastId;
        it.uid = u.uid;
        it.goods = g;
        it.value = value;
        items.put(it.id, it);
        return it;
    }

    /** A code is good for 5 minutes and once. */
    private void checkCode(Map<String, String> p, String mobile) {
        String code = need(p, "code", "请输入验证码");
        if (!code.equals(smsCodes.get(mobile))) throw new Fail(400, "验证码错误");
        if (System.currentTimeMillis() - smsTimes.get(mobile) > 5 * 60_000) throw new Fail(400, "验证码已过期，请重新获取");
        smsCodes.remove(mobile);
    }

    private void fill(Address a, Map<String, String> p) {
        a.name = need(p, "name", "收货人不能为空");
        a.mobile = need(p, "mobile", "手机号不能为空");
        if (!a.mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        a.address = need(p, "address", "详细地址不能为空");
        a.isDefault = "1".equals(s(p, "is_default"));
        a.updated = date("yyyy-MM-dd HH:mm:ss", 0);
    }

    private void makeDefault(Address a) {
        addresses.stream().filter(x -> x.uid == a.uid).forEach(x -> x.isDefault = x == a);
    }

    private User who(Map<String, String> p) {
        String token = s(p, "token");
        return token.isEmpty() ? null : users.stream().filter(u -> u.token.equals(token)).findFirst().orElse(null);
    }

    private User me(Map<String, String> p) {
        User u = who(p);
        if (u == null) throw new Fail(401, "登录已失效，请重新登录");
        return u;
    }

    private Goods goods(int id) {
        return data.goods.stream().filter(g -> g.id == id).findFirst().orElseThrow(() -> new Fail(404, "商品不存在"));
    }

    private Box box(int id) {
        return data.boxes.stream().filter(b -> b.id == id).findFirst().orElseThrow(() -> new Fail(404, "盲盒不存在"));
    }

    private Item mine(User u, int id) {
        Item it = items.get(id);
        if (it == null || it.uid != u.uid) throw new Fail(404, "藏品不存在");
        return it;
    }

    /** An item still in the cabinet. */
    private Item held(User u, int id) {
        Item it = mine(u, id);
        if (it.status != 1) throw new Fail(400, "藏品已提货或已回收");
        return it;
    }

    private List<Item> held(User u, String ids) {
        List<Item> list = ints(ids).stream().distinct().map(id -> held(u, id)).collect(Collectors.toList());
        if (list.isEmpty()) throw new Fail(400, "您还未选择商品");
        return list;
    }

    private Item stockOut(User u, Map<String, String> p) {
        Item it = mine(u, num(need(p, "mg_id", "藏品不存在")));
        if (it.status != 7) throw new Fail(400, "当前状态不可兑换");
        return it;
    }

    private Address address(User u, String id) {
        int n = intOr(id, 0);
        return addresses.stream().filter(a -> a.id == n && a.uid == u.uid).findFirst().orElseThrow(() -> new Fail(404, "地址不存在"));
    }

    private JsonObject userJson(User u) {
        return o("uid", u.uid, "token", u.token, "mobile", u.mobile, "nickname", u.nickname, "headerpic", u.headerpic);
    }

    private JsonObject goodsRow(Goods g) {
        return o("id", g.id, "obj_id", g.id, "integral_price", g.integral_price, "list_image", url(g.image), "name", g.name,
                "sell_num", g.sell_num, "member_id", 0, "type", g.type, "status", 1, "created", "", "updated", "",
                "sell_price", g.sell_price, "good_cost", g.good_cost);
    }

    private JsonElement goodsRows(Map<String, String> p, Predicate<Goods> filter) {
        return o("list", page(p, data.goods.stream().filter(filter).map(this::goodsRow).collect(Collectors.toList()), 20));
    }

    /** A CabinetBlindBoxBean: a box (b) held nums times, or a goods (g). */
    private JsonObject cabinetRow(int id, int mgId, int nums, int status, String label, Goods g, Box b, double value, String express, JsonObject attr) {
        String price = g == null ? money(b.price) : g.good_cost;
        return o("selsctor", false, "exchange_bean", value, "exchange_coin", 0, "icon", url(g == null ? b.icon : g.image), "id", id,
                "name", g == null ? b.name : g.name, "nums", nums, "status", status, "status_label", label, "type", g == null ? "box" : "goods",
                "bean_price", g == null ? price : String.valueOf(g.integral_price), "sell_price", price, "bean_amount", g == null ? 0 : g.integral_price,
                "mg_id", mgId, "order_amount", Double.parseDouble(price), "express_no", express, "show_sel_specs", g != null && g.hasSpecs() ? 1 : 0,
                "user_sel_specs", attr.size() > 0 ? 1 : 0, "good_type", g == null ? 0 : g.good_type, "isTip", false, "attr_conf", attr);
    }

    private JsonObject boxRow(Box b, int nums) {
        return cabinetRow(b.id, b.id, nums, 0, "待开盒", null, b, 0, null, new JsonObject());
    }

    private JsonObject itemRow(Item it) {
        JsonObject attr = o("color", it.color, "model", it.model, "size", it.size);
        attr.entrySet().removeIf(e -> e.getValue().isJsonNull());
        String label = Map.of(1, "待提货", 2, "待发货", 4, "已发货", 5, "已完成", 7, "缺货", 11, "延迟发货").getOrDefault(it.status, "退款中");
        return cabinetRow(it.goods.id, it.id, 1, it.status, label, it.goods, null, it.value, it.express, attr);
    }

    private JsonObject openRow(Goods g) {
        return o("id", g.id, "name", g.name, "icon", url(g.image), "sell_price", g.good_cost);
    }

    /** bean_nums: the beans the drawn goods would bring back; cheap_box: the cheapest box; again_box: this box. */
    private JsonObject openResult(Box box, JsonArray got, double value, int waiting) {
        Box cheap = data.boxes.stream().min((x, y) -> Double.compare(x.price, y.price)).orElseThrow();
        return o("bean_nums", (int) Math.round(value), "goods", got, "wait_open_nums", waiting, "box_id", box.id,
                "cheap_box_id", cheap.id, "cheap_box_price", cheap.price, "again_box_id", box.id, "again_box_price", box.price);
    }

    private JsonObject addressRow(Address a) {
        return o("id", a.id, "member_id", a.uid, "user_name", a.name, "mobile", a.mobile, "address", a.address,
                "is_default", a.isDefault ? 1 : 2, "created", a.created, "updated", a.updated);
    }

    private JsonObject couponRow(Coupon k) {
        return o("id", k.kind.id, "title", k.kind.title, "money", k.kind.money, "money_limit", k.kind.money_limit,
                "type", k.kind.type, "end", k.end, "introl", k.kind.introl, "cm_id", k.id);
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return j;
    }

    private String url(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : base + path;
    }

    private static double value(List<Item> list) {
        return round(list.stream().mapToDouble(it -> it.value).sum());
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    private static String date(String pattern, long later) {
        return new SimpleDateFormat(pattern, Locale.ROOT).format(new Date(System.currentTimeMillis() + later));
    }

    private static <T> List<T> page(Map<String, String> p, List<T> all, int size) {
        int from = Math.max(0, (intOr(s(p, "page"), 1) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static JsonArray body(Map<String, String> p) {
        return JsonParser.parseString(need(p, "body", "请选择商品")).getAsJsonArray();
    }

    private static List<Integer> ints(String json) {
        List<Integer> list = new ArrayList<>();
        JsonParser.parseString(json).getAsJsonArray().forEach(e -> list.add(e.getAsInt()));
        return list;
    }

    private static String mobile(Map<String, String> p) {
        String mobile = need(p, "mobile", "请输入手机号");
        if (!mobile.matches("1\\d{10}")) throw new Fail(400, "手机号格式不正确");
        return mobile;
    }

    private static String s(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    private static String need(Map<String, String> p, String key, String message) {
        String v = s(p, key);
        if (v.isEmpty() || v.equals("null")) throw new Fail(400, message);
        return v;
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "参数错误");
        }
    }

    private static int intOr(String v, int def) {
        try {
            return Integer.parseInt(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
