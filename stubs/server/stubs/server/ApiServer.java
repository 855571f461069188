// Stand-in for the app's API server: serves api/* (form POST -> {status_code, message, data}), img/* and apk/* on the loopback address.
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One server per JVM: start() returns its base URL "http://127.0.0.1:PORT/" (a free port), stop() ends it.
 * Its state comes from stubs/server/data.json (relative to the working directory) and lives in memory.
 */
public final class ApiServer {

    private static ApiServer running;

    private final HttpServer http;
    private final Shop shop;
    private final String base;

    private ApiServer(Path data) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        base = "http://" + loopback.getHostAddress() + ":" + http.getAddress().getPort() + "/";
        shop = new Shop(Files.readString(data), base);
        http.createContext("/", this::handle);
        http.start();
    }

    public static String start() {
        return start(Paths.get("stubs/server/data.json"));
    }

    public static synchronized String start(Path data) {
        if (running == null) {
            try {
                running = new ApiServer(data);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return running.base;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The payment provider reports a cash order paid: the order settles as a balance payment would. */
    public static void markPaid(String orderNo) {
        synchronized (running.shop) {
            running.shop.markPaid(orderNo);
        }
    }

    /** The last SMS code sent to mobile and not used yet (also printed when sent). */
    public static String smsCode(String mobile) {
        synchronized (running.shop) {
            return running.shop.smsCode(mobile);
        }
    }

    public static void main(String[] args) {
        System.out.println("API server stand-in at " + start());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        byte[] out;
        if (path.startsWith("img/")) {
            type = "image/png";
            out = png(path);
        } else if (path.startsWith("apk/")) {
            type = "application/vnd.android.package-archive";
            out = new byte[256 * 1024];
            new Random(path.hashCode()).nextBytes(out);
        } else {
            JsonObject reply = new JsonObject();
            try {
                JsonElement data;
                synchronized (shop) {
                    shop.ship();
                    data = route(path, form(exchange));
                }
                reply.addProperty("status_code", 200);
                reply.addProperty("message", "success");
                reply.add("data", data);
            } catch (Shop.Fail f) {
                reply.addProperty("status_code", f.code);
                reply.addProperty("message", f.getMessage());
            } catch (RuntimeException e) {
                System.out.println("[api] " + path + ": " + e);
                reply.addProperty("status_code", 400);
                reply.addProperty("message", "参数错误");
            }
            System.out.println("[api] " + path + " -> " + reply.get("status_code") + " " + reply.get("message").getAsString());
            out = reply.toString().getBytes(UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private JsonElement route(String path, Map<String, String> p) {
        switch (path) {
            case "api/send_sms":
            case "api/send_code": return shop.sendSms(p);
            case "api/login/phone": return shop.loginPhone(p);
            case "api/login/mobtech": return shop.loginMobtech(p);
            case "api/bind_m": return shop.bindMobile(p);
            case "api/configwd/content": return shop.configWd(p);
            case "api/channel/config_info": return shop.channelConfig(p);
            case "api/version/check_update": return shop.checkUpdate(p);
            case "api/question/list": return shop.questions(p);
            case "api/kefu/config": return shop.kefu(p);
            case "api/goods/banner": return shop.banners(p);
            case "api/goods/category": return shop.categories(p);
            case "api/goods/list": return shop.goodsList(p);
            case "api/goods/search": return shop.search(p);
            case "api/goods/pay": return shop.goodsPay(p);
            case "api/goods/get_attr_conf": return shop.getAttr(p);
            case "api/goods/set_attr_conf": return shop.setAttr(p);
            case "api/collect_list": return shop.favourites(p);
            case "api/collect_del": return shop.deleteFavourite(p);
            case "api/box/cabinet": return shop.cabinet(p);
            case "api/box/recover_status": return shop.recoverStatus(p);
            case "api/box/recover_detail": return shop.recoverDetail(p);
            case "api/box/recover": return shop.recover(p);
            case "api/box/goods_displace_list": return shop.swapList(p);
            case "api/box/goods_displace": return shop.swap(p);
            case "api/box/open": return shop.open(p);
            case "api/box/try_play": return shop.tryPlay(p);
            case "api/box/exchange_detail": return shop.exchangeDetail(p);
            case "api/box/exchange": return shop.exchange(p);
            case "api/order/check_fare_free": return shop.checkFareFree(p);
            case "api/order/amount": return shop.amount(p);
            case "api/order/place": return shop.place(p);
            case "api/order/query": return shop.orderQuery(p);
            case "api/order/confirm_receipt": return shop.confirmReceipt(p);
            case "api/address_list": return shop.addressList(p);
            case "api/address_add": return shop.addressAdd(p);
            case "api/address_edit": return shop.addressEdit(p);
            case "api/address_delete": return shop.addressDelete(p);
            case "api/address_default": return shop.addressDefault(p);
            case "api/coupon/member": return shop.couponList(p);
            case "api/coupon/usable": return shop.couponUsable(p);
            default: throw new Shop.Fail(404, "接口不存在");
        }
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> p = new LinkedHashMap<>();
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    /** A plain square whose colour follows the name, so each picture looks different. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.95f));
        g.fillRect(0, 0, 160, 160);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
