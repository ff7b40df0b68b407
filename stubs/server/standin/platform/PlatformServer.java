/*
 * Stand-in for the SDK's platform HTTP server (every TzApi URL): config, login and registration, user
 * info, SMS and mailbox codes, phone binding, real-name, anti-addiction, pay way, pay list, pay info,
 * order status, Google notifications, logs and reports, plus the web pages and images the SDK opens.
 * Every API reply is HTTP 200 with JSON {"status","msg","data"}.
 * Users, sessions, codes and orders live in memory. Seeded at start: user "demo01", password "demo123",
 * mailbox "demo01@example.test" (the SDK never sends a mailbox; one is attached only by this seed, by the
 * floating-ball page's "bind mailbox" form, or by setMailbox/addUser).
 * SMS and mailbox codes are random, printed to stdout and readable with smsCode/mailCode.
 * Run: java standin.platform.PlatformServer [port]; settings as -Dplatform.zf_fs=3 and so on (see below).
 */
package standin.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class PlatformServer {
    public static final String DEMO_USER = "demo01", DEMO_PASSWORD = "demo123", DEMO_MAILBOX = "demo01@example.test";
    private static final long CODE_LIFE_MS = 10 * 60 * 1000;

    /** A platform account. key is "nap:<device id>", "facebook:<token>" or "google:<token>" for those logins. */
    public static class User {
        public String userId, username = "", password = "", nick = "", phone = "", mailbox = "", key = "";
        public int regSdkId, realAuth;
    }

    public static class Order {
        public String orderId, userId, cpOrderId, sdk, currency, mcId, goodsName, roleId, notifyUrl, purchaseToken = "";
        public int price;
        public double money;
        public boolean paid;
    }

    private record Code(String value, long expires) {
    }

    // Settings (what varies between runs); defaults from -Dplatform.* system properties.
    private volatile int zfFs = Integer.getInteger("platform.zf_fs", 4);
    private volatile int pvStatus = Integer.getInteger("platform.pv_status", 0);
    private volatile int realAuth = Integer.getInteger("platform.real_auth", 0);
    private volatile String realAuthMsg = System.getProperty("platform.real_auth_msg", "Please verify your real name before paying.");
    private volatile int upReq = Integer.getInteger("platform.up_req", 0);
    private volatile String qzUp = System.getProperty("platform.qz_up", "A new version is required.");
    private volatile String kxUp = System.getProperty("platform.kx_up", "A new version is available.");
    private volatile String hr = System.getProperty("platform.hr");
    private volatile int addictionStatus = Integer.getInteger("platform.addiction_status", 0);
    private volatile String addictionMsg = System.getProperty("platform.addiction_msg", "");
    private volatile long gameTimeLimit = Long.getLong("platform.game_time_limit", 0L);
    private volatile int ape = Integer.getInteger("platform.ape", 0);
    private volatile int rv = Integer.getInteger("platform.rv", 30);
    private volatile int retrySpan = Integer.getInteger("platform.retry_span", 3);
    private volatile int retryTotal = Integer.getInteger("platform.retry_total", 20);
    private volatile boolean configFail = Boolean.getBoolean("platform.config_fail");

    // State
    private final List<User> users = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>(), mailCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<Map<String, String>>> recorded = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> nextReplies = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUserId = 10001, nextOrderId = 100001;

    private HttpServer http;
    private ExecutorService executor;

    public static PlatformServer start(int port) throws IOException {
        PlatformServer s = new PlatformServer();
        s.addUser(DEMO_USER, DEMO_PASSWORD, DEMO_MAILBOX);
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "platform-standin");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", ex -> {
            try {
                s.handle(ex);
            } finally {
                ex.close();
            }
        });
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws Exception {
        PlatformServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("Platform stand-in at " + s.baseUrl() + " (user " + DEMO_USER + " / " + DEMO_PASSWORD
                + ", mailbox " + DEMO_MAILBOX + "); point the SDK at it with -Dtz.api.base=" + s.baseUrl());
        Thread.currentThread().join();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- settings ----

    /** PS_WAY data.zf_fs: 1 PayActivity with Google, 4 PayActivity without Google, 3 straight to Google. */
    public void setZfFs(int zfFs) { this.zfFs = zfFs; }

    /** CONFIG channel_info.pv_status: 1 plays the intro video at first init. */
    public void setPvStatus(int pvStatus) { this.pvStatus = pvStatus; }

    /** CONFIG switch_config.real_auth (0 off, 1 closable, 2 forced real-name; >0 turns anti-addiction on). */
    public void setRealAuth(int realAuth, String msg) { this.realAuth = realAuth; this.realAuthMsg = msg; }

    /** VR_CG vr_info: upReq 1 forced, 2 optional, 0 none; hr null means this server's update page. */
    public void setUpdate(int upReq, String qzUp, String kxUp, String hr) {
        this.upReq = upReq; this.qzUp = qzUp; this.kxUp = kxUp; this.hr = hr;
    }

    /** ADDICTION_URL data: status 1 closable reminder, other non-closable; an empty msg shows nothing. */
    public void setAddiction(int status, String msg, long gameTimeLimit) {
        this.addictionStatus = status; this.addictionMsg = msg; this.gameTimeLimit = gameTimeLimit;
    }

    /** SAT_LOG data.ape (1 shows the score dialog) and CONFIG sr.rv (min role level, -1 never). */
    public void setSatLog(int ape, int rv) { this.ape = ape; this.rv = rv; }

    /** CONFIG event.razer_pay_retry_span (seconds) and razer_pay_retry_total (ORDER_INFO polling). */
    public void setRetry(int span, int total) { this.retrySpan = span; this.retryTotal = total; }

    /** true makes CONFIG_URL answer status -1 (init fails). */
    public void setConfigFail(boolean fail) { this.configFail = fail; }

    /** For a test: the next request on an API path, e.g. "sdk/login", gets this JSON body as it is. */
    public synchronized void replyNext(String path, String body) { nextReplies.put(path, body); }

    // ---- data for tests ----

    public synchronized User addUser(String username, String password, String mailbox) {
        User u = newUser(1);
        u.username = username;
        u.password = password;
        u.nick = username;
        u.mailbox = mailbox == null ? "" : mailbox;
        return u;
    }

    public synchronized void setMailbox(String username, String mailbox) { find(x -> x.username.equals(username)).mailbox = mailbox; }

    public synchronized User user(String username) { return find(x -> x.username.equals(username)); }

    public synchronized List<User> users() { return new ArrayList<>(users); }

    /** The last SMS code generated for a phone (null if none). */
    public synchronized String smsCode(String phone) { Code c = smsCodes.get(phone); return c == null ? null : c.value; }

    /** The last mailbox code generated for a mailbox (null if none). */
    public synchronized String mailCode(String mailbox) { Code c = mailCodes.get(mailbox); return c == null ? null : c.value; }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    public synchronized Order order(String orderId) { return orders.get(orderId); }

    /** Marks an order paid, as the pay page's "Pay" button does. */
    public synchronized void markPaid(String orderId) { orders.get(orderId).paid = true; }

    /** Parameters of every request received on a path, e.g. "log/app", "sdk/login" (oldest first). */
    public synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(recorded.getOrDefault(path, List.of()));
    }

    public List<Map<String, String>> appLogs() { return requests("log/app"); }

    public List<Map<String, String>> ttLogs() { return requests("log/tt"); }

    public List<Map<String, String>> roleReports() { return requests("sdk/role_report"); }

    public List<Map<String, String>> eventStores() { return requests("sdk/event_store"); }

    public List<Map<String, String>> satLogs() { return requests("sat/log"); }

    /** NOTIFICATION posts (with "app_id" added from the path). */
    public List<Map<String, String>> notifications() { return requests("pay/google/notify/"); }

    /** Posts to the notify_url this server hands out for Google orders. */
    public List<Map<String, String>> notifyUrlPosts() { return requests("pay/google/consumed"); }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = host == null ? baseUrl() : "http://" + host + "/";
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Map<String, String> p = new LinkedHashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String page = path.equals("pay/page") || path.startsWith("pages/") ? page(path, p) : null;
            if (path.startsWith("img/") && path.endsWith(".png")) {
                type = "image/png";
                out = png(path);
            } else if (page != null || path.startsWith("pages/")) {
                type = "text/html; charset=utf-8";
                code = page == null ? 404 : 200;
                out = (page == null ? "<html><body>Not found</body></html>" : page).getBytes(StandardCharsets.UTF_8);
            } else {
                out = api(path, p, base).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = ("{\"status\":500,\"msg\":" + JSONObject.quote("Server error: " + e) + "}").getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            into.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** A parameter, trimmed; absent and the literal "null" give "". */
    private static String v(Map<String, String> p, String key) {
        String s = p.get(key);
        return s == null || s.equals("null") ? "" : s.trim();
    }

    private synchronized JSONObject api(String path, Map<String, String> p, String b) throws JSONException {
        String route = path;
        if (path.startsWith("pay/google/notify/")) {
            route = "pay/google/notify/";
            p.put("app_id", path.substring(route.length()));
        }
        recorded.computeIfAbsent(route, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        if (nextReplies.containsKey(route)) return new JSONObject(nextReplies.remove(route));
        switch (route) {
            case "sdk/config": return config(p, b);
            case "sdk/login": return login(p);
            case "sdk/user_info": {
                User u = session(p);
                return u == null ? expired() : ok(info(u));
            }
            case "sdk/version_check": {
                if (session(p) == null) return expired();
                return ok(o("vr_info", o("up_req", upReq, "qz_up", qzUp, "kx_up", kxUp, "hr", hr == null ? b + "pages/update.html" : hr)));
            }
            case "sdk/sms_send": {
                String phone = v(p, "phone_num");
                if (phone.isEmpty()) return err(-3009, "Please enter a phone number");
                System.out.println("[platform] SMS code for " + phone + ": " + newCode(smsCodes, phone));
                return ok(null);
            }
            case "sdk/bind_phone": return bindPhone(p, true);
            case "sdk/unbind_phone": return bindPhone(p, false);
            case "sdk/mailbox_check": {
                User u = find(x -> x.username.equals(v(p, "account")));
                String mailbox = v(p, "mailbox");
                if (u == null || mailbox.isEmpty() || !mailbox.equalsIgnoreCase(u.mailbox)) return err(-3020, "Account and mailbox do not match");
                return ok(null);
            }
            case "sdk/mailbox_code": {
                User u = byMailbox(v(p, "mailbox"));
                if (u == null) return err(-3020, "This mailbox is not bound to any account");
                System.out.println("[platform] Mailbox code for " + u.mailbox + ": " + newCode(mailCodes, u.mailbox));
                return ok(null);
            }
            case "sdk/mailbox_reset_pwd": {
                User u = byMailbox(v(p, "mailbox"));
                String pwd = v(p, "new_psw");
                if (u == null) return err(-3020, "This mailbox is not bound to any account");
                if (pwd.length() < 6 || pwd.length() > 20) return err(-3009, "The password must be 6-20 characters");
                if (!takeCode(mailCodes, u.mailbox, v(p, "code"))) return err(-3010, "Wrong or expired code");
                u.password = pwd;
                return ok(null);
            }
            case "sdk/mailbox_find_account": {
                User u = byMailbox(v(p, "mailbox"));
                if (u == null || u.username.isEmpty()) return err(-3020, "No account is bound to this mailbox");
                return ok(o("account", u.username));
            }
            case "sdk/real_auth": {
                User u = session(p);
                if (u == null) return expired();
                if (v(p, "real_name").isEmpty() || !v(p, "id_card").matches("\\d{15}|\\d{17}[\\dXx]"))
                    return err(-3030, "Please enter a valid name and ID card number");
                u.realAuth = 1;
                return ok(o("real_auth", 1));
            }
            case "sdk/addiction": {
                if (session(p) == null) return expired();
                return ok(o("status", addictionStatus, "msg", addictionMsg, "game_time_limit", gameTimeLimit));
            }
            case "pay/way": {
                if (session(p) == null) return expired();
                return ok(o("zf_fs", zfFs));
            }
            case "pay/list": return payList(p, b);
            case "pay/create": return payCreate(p, b);
            case "pay/order_info": {
                if (session(p) == null) return expired();
                Order order = orders.get(v(p, "order_id"));
                if (order == null || !order.userId.equals(v(p, "user_id"))) return err(-3040, "Order not found");
                return ok(o("pf_order_id", order.orderId, "product_name", order.goodsName, "usd_amount", order.price / 100.0,
                        "currency_code", order.currency, "pay_finish", order.paid ? 1 : 0));
            }
            case "pay/page/confirm": {
                Order order = orders.get(v(p, "order_id"));
                if (order == null) return err(-3040, "Order not found");
                order.paid = true;
                return ok(null);
            }
            case "pay/google/notify/":
            case "pay/google/consumed": {
                JSONObject purchase;
                try {
                    purchase = new JSONObject(v(p, "google_json"));
                } catch (JSONException e) {
                    return err(-3009, "Bad google_json");
                }
                Order order = orders.get(purchase.optString("obfuscatedAccountId"));
                if (order == null) return err(-3040, "Order not found");
                order.paid = true;
                order.purchaseToken = v(p, "token");
                return ok(null);
            }
            case "ball/bind_mailbox": {
                User u = session(v(p, "user_id"), v(p, "user_token"));
                String mailbox = v(p, "mailbox");
                if (u == null) return expired();
                if (!mailbox.matches("[^@\\s]+@[^@\\s]+")) return err(-3009, "Please enter a valid mailbox");
                User other = byMailbox(mailbox);
                if (other != null && other != u) return err(-3011, "This mailbox is bound to another account");
                u.mailbox = mailbox;
                return ok(info(u).put("user_id", u.userId));
            }
            case "sdk/event_store": {
                String ident = v(p, "ident");
                return ok(o("of", ident.equals("level_10") || ident.equals("level_60") ? 1 : 0));
            }
            case "sat/log": return ok(o("ape", ape, "im", b + "img/score.png", "gl", b + "pages/fbpromo.html"));
            case "log/app":
            case "log/tt":
            case "sdk/role_report": return ok(null);
            case "sdk/yx_cfg": return ok(new JSONObject());
            case "android/ver_status": return ok(o("is_auth", 1, "channel_id", "0"));
            default:
                System.out.println("[platform] unknown path /" + path + " " + p);
                return err(404, "Unknown path /" + path);
        }
    }

    private JSONObject config(Map<String, String> p, String b) throws JSONException {
        if (configFail) return err(-1, "Config unavailable");
        if (!v(p, "app_id").matches("\\d+") || !v(p, "channel_id").matches("\\d+")) return err(-3009, "app_id and channel_id must be numeric");
        JSONArray kf = new JSONArray().put(o("key", "Email", "value", "support@example.test")).put(o("key", "FB", "value", "fb.me/standin"));
        return ok(o(
                "switch_config", o("real_auth", realAuth, "real_auth_msg", realAuthMsg, "android_fast_login", 0),
                "channel_info", o("shouquan_album_status", 0, "shouquan_open_status", 0, "kf_detail", kf,
                        "fb_kf", b + "pages/fb_kf.html",
                        "register_agreement_url", b + "pages/agreement.html",
                        "privacy_agreement_url", b + "pages/privacy.html",
                        "xfq_zydz", b + "pages/ball.html", "fb_zydz", b + "pages/fbpromo.html",
                        "xfq_open", 1, "pv_status", pvStatus,
                        "lg_fs", o("facebook", 1, "google", 1, "no_account", 1),
                        "xfq_menus", o("xfq_zh", 1, "xfq_zx", 1, "xfq_lb", 1, "xfq_kf", 1, "xfq_cz", 1)),
                "xfq_wh", o("hp_w_len", 543, "hp_h_len", 375),
                "sr", o("rv", rv),
                "event", o("razer_pay_retry_span", retrySpan, "razer_pay_retry_total", retryTotal),
                "basic", o("topup", o("title", "Top-up notice", "content", "<p>Top-ups are credited to the role that paid.</p>"))));
    }

    private JSONObject login(Map<String, String> p) throws JSONException {
        String sdk = v(p, "sdk"), uid = v(p, "uid"), token = v(p, "token");
        User u;
        int isNew = 0;
        switch (sdk) {
            case "account":
                u = find(x -> x.username.equals(uid));
                if (u == null || uid.isEmpty() || !u.password.equals(token)) return err(-3000, "Wrong account or password");
                break;
            case "account_reg":
                if (uid.length() < 4 || uid.length() > 20 || token.length() < 6 || token.length() > 20)
                    return err(-3009, "The username must be 4-20 characters and the password 6-20");
                if (find(x -> x.username.equals(uid)) != null) return err(-3004, "This username is already taken");
                u = newUser(1);
                u.username = uid;
                u.password = token;
                u.nick = uid;
                isNew = 1;
                break;
            case "account_nap": {
                String device = !v(p, "create_unique").isEmpty() ? v(p, "create_unique") : !v(p, "uuid").isEmpty() ? v(p, "uuid") : v(p, "imei_idfa");
                if (device.isEmpty()) return err(-3009, "No device id");
                u = find(x -> x.key.equals("nap:" + device));
                if (u == null) {
                    u = newUser(3);
                    u.key = "nap:" + device;
                    u.nick = "Guest" + u.userId;
                    isNew = 1;
                }
                break;
            }
            case "phone":
                if (!takeCode(smsCodes, uid, token)) return err(-3010, "Wrong or expired code");
                u = find(x -> x.phone.equals(uid));
                if (u == null) {
                    u = newUser(2);
                    u.phone = uid;
                    u.nick = uid;
                    isNew = 1;
                }
                break;
            case "facebook":
            case "google":
                if (token.isEmpty()) return err(-3009, "Missing sign-in token");
                u = find(x -> x.key.equals(sdk + ":" + token));
                if (u == null) {
                    u = newUser(sdk.equals("facebook") ? 4 : 5);
                    u.key = sdk + ":" + token;
                    u.nick = (sdk.equals("facebook") ? "FB" : "Google") + u.userId;
                    isNew = 1;
                }
                break;
            default:
                return err(-3009, "Unknown login type " + sdk);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder t = new StringBuilder();
        for (byte x : bytes) t.append(String.format("%02x", x));
        sessions.put(t.toString(), u.userId);
        return ok(o("token", t.toString(), "user_id", u.userId, "is_new", isNew, "nick", u.nick, "name", u.username));
    }

    private JSONObject bindPhone(Map<String, String> p, boolean bind) throws JSONException {
        User u = session(p);
        String phone = v(p, "phone_num");
        if (u == null) return expired();
        if (phone.isEmpty()) return err(-3009, "Please enter a phone number");
        if (bind) {
            User other = find(x -> x.phone.equals(phone));
            if (other != null && other != u) return err(-3011, "This phone is bound to another account");
        } else {
            if (u.regSdkId == 2) return err(-3012, "An account registered by phone cannot unbind it");
            if (!phone.equals(u.phone)) return err(-3012, "This phone is not bound to the account");
        }
        if (!takeCode(smsCodes, phone, v(p, "sms_code"))) return err(-3010, "Wrong or expired code");
        u.phone = bind ? phone : "";
        return ok(null);
    }

    private JSONObject payList(Map<String, String> p, String b) throws JSONException {
        if (session(p) == null) return expired();
        int cents;
        try {
            cents = Integer.parseInt(v(p, "money"));
        } catch (NumberFormatException e) {
            return err(-3009, "Bad money");
        }
        double usd = cents / 100.0;
        JSONArray stalls = new JSONArray().put(o("id", "s" + cents, "currency", "USD", "money", usd, "goods_name", v(p, "goods_name")));
        JSONArray payment = new JSONArray()
                .put(o("pay_id", "testpay", "pay_msg", "Test Pay", "pay_img", b + "img/testpay.png", "currency", "USD",
                        "tip_msg", "", "money", usd, "id", "m" + cents, "pay_stall", stalls))
                .put(o("pay_id", "testwallet", "pay_msg", "Test Wallet", "pay_img", b + "img/testwallet.png", "currency", "USD",
                        "tip_msg", "", "money", usd, "id", "w" + cents, "pay_stall", new JSONArray()));
        return ok(new JSONArray().put(o("name", "Test Land", "national_flag_img", b + "img/flag.png", "payment", payment)));
    }

    private JSONObject payCreate(Map<String, String> p, String b) throws JSONException {
        User u = find(x -> x.userId.equals(v(p, "user_id")));
        if (u == null) return err(-3040, "Unknown user");
        Order order = new Order();
        try {
            order.price = Integer.parseInt(v(p, "price"));
            order.money = v(p, "money").isEmpty() ? order.price / 100.0 : Double.parseDouble(v(p, "money"));
        } catch (NumberFormatException e) {
            return err(-3009, "Bad price");
        }
        order.sdk = v(p, "sdk");
        if (order.sdk.isEmpty()) return err(-3009, "Missing pay method");
        int first = orders.values().stream().anyMatch(x -> x.userId.equals(u.userId) && x.paid) ? 0 : 1;
        order.orderId = "PF" + nextOrderId++;
        order.userId = u.userId;
        order.cpOrderId = v(p, "order_id");
        order.currency = v(p, "currency_code").isEmpty() ? "USD" : v(p, "currency_code");
        order.mcId = v(p, "mc_id");
        order.goodsName = v(p, "goods_name");
        order.roleId = v(p, "role_id");
        order.notifyUrl = v(p, "notify_url");
        orders.put(order.orderId, order);
        JSONObject param = order.sdk.equals("google")
                ? o("order_id", order.orderId, "product_id", "goods_" + v(p, "goods_id"), "notify_url", b + "pay/google/consumed")
                : o("is_mc", 0, "order_id", order.orderId, "pay_url", b + "pay/page?order_id=" + order.orderId);
        return ok(o("is_first_charge", first, "pay_param", param));
    }

    // ---- state helpers ----

    private User newUser(int regSdkId) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.regSdkId = regSdkId;
        users.add(u);
        return u;
    }

    private User find(Predicate<User> test) {
        for (User u : users) if (test.test(u)) return u;
        return null;
    }

    private User byMailbox(String mailbox) {
        return mailbox.isEmpty() ? null : find(x -> x.mailbox.equalsIgnoreCase(mailbox));
    }

    private User session(Map<String, String> p) {
        return session(v(p, "user_id"), v(p, "token"));
    }

    private User session(String userId, String token) {
        String id = sessions.get(token);
        return id != null && id.equals(userId) ? find(x -> x.userId.equals(id)) : null;
    }

    private String newCode(Map<String, Code> codes, String key) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key, new Code(code, System.currentTimeMillis() + CODE_LIFE_MS));
        return code;
    }

    /** Checks a code and uses it up (it stays readable through smsCode/mailCode). */
    private boolean takeCode(Map<String, Code> codes, String key, String code) {
        Code c = codes.get(key);
        if (c == null || code.isEmpty() || !c.value.equals(code) || c.expires < System.currentTimeMillis()) return false;
        codes.put(key, new Code(c.value, 0));
        return true;
    }

    // ---- JSON helpers ----

    private static JSONObject info(User u) throws JSONException {
        return o("bind_phone", u.phone.isEmpty() ? 0 : 1, "phone", u.phone,
                "bind_account", u.username.isEmpty() || u.password.isEmpty() ? 0 : 1,
                "bind_fb", u.key.startsWith("facebook:") ? 1 : 0, "bind_google", u.key.startsWith("google:") ? 1 : 0,
                "reg_sdk_id", u.regSdkId, "nick", u.nick, "user_name", u.username);
    }

    private static JSONObject o(Object... kv) throws JSONException {
        JSONObject j = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
        return j;
    }

    private static JSONObject ok(Object data) throws JSONException {
        JSONObject j = o("status", 200, "msg", "ok");
        return data == null ? j : j.put("data", data);
    }

    private static JSONObject err(int status, String msg) throws JSONException {
        return o("status", status, "msg", msg);
    }

    private static JSONObject expired() throws JSONException {
        return err(-6000, "Login expired, please log in again");
    }

    // ---- pages and images ----

    private synchronized byte[] png(String name) throws IOException {
        byte[] bytes = images.get(name);
        if (bytes == null) {
            BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
            int rgb = name.hashCode() & 0xFFFFFF;
            for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(name, bytes = out.toByteArray());
        }
        return bytes;
    }

    private static final String BACK = "function goback(){history.length>1?history.back():android.close()}"
            + "function fblogin(t){}function fbzx(t){}function fbsharecallback(r){var e=document.getElementById('r');if(e)e.textContent='Shared: '+r}";

    private String page(String path, Map<String, String> p) {
        String body;
        switch (path) {
            case "pay/page": {
                Order order;
                synchronized (this) {
                    order = orders.get(v(p, "order_id"));
                }
                if (order == null) return html("Payment", "<p>Unknown order.</p>");
                body = "<p>Order " + order.orderId + ": " + esc(order.goodsName) + ", " + order.currency + " " + order.money + "</p>"
                        + "<button onclick=\"pay()\">Pay</button> <button onclick=\"window.android&&android.close()\">Cancel</button>"
                        + "<script>function pay(){fetch('/pay/page/confirm?order_id=" + order.orderId
                        + "').then(function(){window.android&&android.close()})}</script>";
                return html("Payment", body);
            }
            case "pages/ball.html":
                body = "<p id=\"u\"></p><input id=\"m\" placeholder=\"mailbox\"> <button onclick=\"bind()\">Bind mailbox</button>"
                        + "<p><button onclick=\"android.logout()\">Log out</button> <button onclick=\"android.close()\">Close</button></p>"
                        + "<script>var q=new URLSearchParams(location.search);"
                        + "document.getElementById('u').textContent='User '+q.get('user_id');"
                        + "function bind(){fetch('/ball/bind_mailbox?user_id='+encodeURIComponent(q.get('user_id'))"
                        + "+'&user_token='+encodeURIComponent(q.get('user_token'))+'&mailbox='+encodeURIComponent(document.getElementById('m').value))"
                        + ".then(function(r){return r.json()}).then(function(j){"
                        + "if(j.status==200)android.updateUser(JSON.stringify({param:{data:j.data}}));android.toast(j.msg)})}"
                        + BACK + "</script>";
                return html("Account", body);
            case "pages/fbpromo.html":
                body = "<button onclick=\"android.fb_fx(JSON.stringify({param:{u:location.origin+'/pages/fbpromo.html',t:'Come and play'}}))\">Share</button> "
                        + "<button onclick=\"android.fb_dz(JSON.stringify({param:{u:location.origin+'/pages/fb_kf.html'}}))\">Our page</button> "
                        + "<button onclick=\"android.close()\">Close</button><p id=\"r\"></p><script>" + BACK + "</script>";
                return html("Facebook", body);
            case "pages/agreement.html": return html("User agreement", "<p>Stand-in user agreement.</p>");
            case "pages/privacy.html": return html("Privacy policy", "<p>Stand-in privacy policy.</p>");
            case "pages/fb_kf.html": return html("Customer service", "<p>Stand-in Facebook customer-service page.</p>");
            case "pages/update.html": return html("Update", "<p>Stand-in download page for the new version.</p>");
            default: return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
