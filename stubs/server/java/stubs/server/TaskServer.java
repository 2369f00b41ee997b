// Stands in for the app's task and withdraw server, which can't be had: the REST server under /api/v1 that
// app.theme.ApiClient, TaskApi, UserAccountApi and TaskCoinHelper call (13 endpoints), plus the stats and
// remote-config address of app.theme.ServerConfig (POST <rApiUrl>/stats, GET <fkeyUrl>/config/<key>),
// the lottery H5 page (GET /lottery.html, a plain page whose buttons call the app's bridge "native",
// app.theme.RewardJsBridge) and the colour-emoji package of app.theme.EmojiDataProvider
// (GET /iptd/an/emoji/package answers {url, md5} of a zip of one plain square per skin tone).
// A small working replacement on the loopback (JDK HttpServer + Gson), state kept in memory per user.
// Every /api/v1 answer is HTTP 200 with {"message":{"code","messageInfo","serverTime"},"result":...}
// (the payout history puts its list under "results"); code 200 means success.
// Users are known by the headers ApiClient sends: X-User-Token (when the app has stored one; it must be
// a token this server issued) or else X-Device-Id (a user is created on first sight).
// Run: java -cp <gson.jar>:<classes> stubs.server.TaskServer [port]   (default port 8391, the app's api_base_url)
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public final class TaskServer {

    public static final String HEADER_DEVICE_ID = "X-Device-Id";
    public static final String HEADER_TOKEN = "X-User-Token";
    public static final int DEFAULT_PORT = 8391;

    // Business codes. The app reads 200, 3003-3009, 3016, 4001, 4003, 5003, 6001, 6002.
    public static final int OK = 200;
    public static final int NO_IDENTITY = 1001, BAD_USER_TOKEN = 1002;
    public static final int PHONE_FORMAT = 3003, SMS_TOO_OFTEN = 3004, SMS_CODE_WRONG = 3005, SMS_CODE_EXPIRED = 3006,
            PHONE_BOUND_ELSEWHERE = 3007, SMS_DAILY_LIMIT = 3008, VERIFY_FAILED = 3009,
            NAME_EMPTY = 3010, WECHAT_CODE_MISSING = 3015, WECHAT_BOUND_ELSEWHERE = 3016;
    public static final int TASK_REQUEST_LIMIT = 4001, TASK_TOKEN_INVALID = 4002, TASK_COIN_LIMIT = 4003,
            TASK_UNKNOWN = 4004, RELATED_TOKEN_INVALID = 4005;
    public static final int GOLD_NOT_ENOUGH = 5001, NOT_BOUND = 5002, PAYOUT_INTERVAL = 5003,
            PAYOUT_TOKEN_INVALID = 5004, AMOUNT_INVALID = 5005;
    public static final int BANNED_EXIT = 6001, BANNED = 6002;

    /** Task ids: 6 H5 mission video, 7 keyboard coin, 8 double coin (of the last task-7 claim), 9 H5 bonus chest. */
    private static final Map<Integer, int[]> TASKS = new HashMap<>(); // id -> {coin, daily limit}
    static {
        TASKS.put(6, new int[]{100, 10});
        TASKS.put(7, new int[]{20, 30});
        TASKS.put(8, new int[]{0, 30});
        TASKS.put(9, new int[]{50, 10});
    }
    public static final long DAILY_COIN_LIMIT = 5000;
    public static final long SMS_RESEND_MS = 60_000, SMS_VALID_MS = 5 * 60_000;
    public static final int SMS_DAILY_MAX = 10;

    /** The lottery page: what it shows and does is the bridge's (token, device id, countdown, ads, videos). */
    private static final String LOTTERY_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>抽奖</title></head><body>\n"
            + "<p id=\"who\"></p>\n"
            + "<button id=\"video\" onclick=\"native.showIncentiveVideo(true)\">看视频领金币</button>\n"
            + "<button onclick=\"native.showIncentiveVideo(false)\">看视频开宝箱</button>\n"
            + "<button onclick=\"native.showInterstitialAd()\">抽奖</button>\n"
            + "<script>\n"
            + "document.getElementById('who').textContent = native.getDeviceId() + (native.getToken() ? '' : ' (未登录)');\n"
            + "function tick() { var ms = native.getVideoCountDownTime(), b = document.getElementById('video');\n"
            + "  b.disabled = ms > 0; b.textContent = ms > 0 ? Math.ceil(ms / 1000) + ' 秒后再看' : '看视频领金币'; }\n"
            + "tick(); setInterval(tick, 1000);\n"
            + "</script></body></html>\n";

    /** The skin tones (Fitzpatrick 1-2 to 6), each one's placeholder colour, and the emoji of the app's emoji_color_map.json. */
    private static final String[] TONES = {"1f3fb", "1f3fc", "1f3fd", "1f3fe", "1f3ff"};
    private static final int[] TONE_COLOURS = {0xF7DECE, 0xF3D2A2, 0xD5AB88, 0xAF7E57, 0x7C533E};
    private static final String[] TONED_EMOJI = {"1f44b", "1f44c", "1f44d", "1f44f"};
    private byte[] emojiZip;

    private static final class Payout {
        long createTime, payout;
        BigDecimal money;
        int status; // 0 applied, 1 verifying, 2 failed, 3 paid (PayoutHistoryBean)
        String reason;
    }

    private static final class User {
        long id;
        String deviceId, token, day, phone, name, wechat, payoutToken;
        long gold, coinToday, coinYesterday;
        int banCode, smsToday;
        boolean phoneBind, wechatBind, nameBind;
        final Map<Integer, Integer> played = new HashMap<>();
        final Map<Integer, String> pendingTask = new HashMap<>();
        String lastCoinToken; // the token of the last task-7 claim, for task 8's relatedToken
        int lastCoinAmount;
        final Set<String> checkIns = new LinkedHashSet<>();
        final Map<String, Sms> sms = new HashMap<>(); // phone -> the code issued to this user
        final List<Payout> payouts = new ArrayList<>(); // newest first
    }

    private static final class Sms {
        String code;
        long issuedAt;
    }

    /** An answer: business code, text, and the result under resultKey (omitted when null). */
    private static final class Reply {
        final int code;
        final String info;
        final Object result;
        final String resultKey;

        Reply(int code, String info, Object result, String resultKey) {
            this.code = code;
            this.info = info;
            this.result = result;
            this.resultKey = resultKey;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byDevice = new LinkedHashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, User> phoneOwner = new HashMap<>();
    private final Map<String, User> wechatOwner = new HashMap<>();
    private final List<JsonElement> reports = new ArrayList<>();
    private final Map<String, String> configs = new HashMap<>();
    private long nextUserId = 10001;
    private int dayOffset;
    private long goldPerYuan = 1000;
    private HttpServer http;
    private ExecutorService executor;

    private TaskServer() {
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static TaskServer start(int port) throws IOException {
        TaskServer s = new TaskServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "TaskServer");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.executor);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        TaskServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("TaskServer listening on " + s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The host root the app's base address setting takes, ending in "/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /**
     * The same host without the "/" at the end, for ServerConfig's rApiUrl and fkeyUrl, to which it appends
     * "/stats" and "/config/<key>" (the JDK server can't route a request line that starts with "//").
     */
    public String rootUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- test hooks (the same as the /stub/* requests) ----

    /** The stats reports posted so far, oldest first, as posted. */
    public synchronized List<JsonElement> reports() {
        return new ArrayList<>(reports);
    }

    public synchronized void clearReports() {
        reports.clear();
    }

    /** The SMS code last issued for a phone (to any user), or null. */
    public synchronized String smsCode(String phone) {
        Sms last = null;
        for (User u : byDevice.values()) {
            Sms sms = u.sms.get(phone);
            if (sms != null && (last == null || sms.issuedAt >= last.issuedAt)) last = sms;
        }
        return last == null ? null : last.code;
    }

    /** The state of the user with this device id (created if unknown), as /stub/user shows it. */
    public synchronized JsonObject user(String deviceId) {
        return dump(userFor(deviceId));
    }

    public synchronized void setGold(String deviceId, long gold) {
        userFor(deviceId).gold = gold;
    }

    /** 0 lifts the ban; 6001 or 6002 bans the user with that code. */
    public synchronized void ban(String deviceId, int code) {
        userFor(deviceId).banCode = code;
    }

    /** Moves a payout (0 = newest) to a status; a payout that fails gives its gold back. */
    public synchronized void setPayoutStatus(String deviceId, int index, int status, String reason) {
        User u = userFor(deviceId);
        Payout p = u.payouts.get(index);
        if (status == 2 && p.status != 2) {
            u.gold += p.payout;
        }
        p.status = status;
        p.reason = reason;
    }

    /** The value GET /config/<key> serves (ServerConfig's remote config). */
    public synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    /** Starts the next day: the daily counts start again. */
    public synchronized void nextDay() {
        dayOffset++;
    }

    /** The rate the payouts' money is worked out with; GET /user hands it to the app, which converts with it. */
    public synchronized void setGoldPerYuan(long rate) {
        goldPerYuan = rate;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            // A request line "//x/y" parses as authority "x": put it back into the path.
            String raw = (uri.getScheme() == null && uri.getRawAuthority() != null ? "//" + uri.getRawAuthority() : "")
                    + (uri.getRawPath() == null ? "" : uri.getRawPath());
            String path = raw.replaceAll("/{2,}", "/");
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(uri.getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(parseForm(body));
            }
            if (path.startsWith("/api/v1/")) {
                Reply r;
                synchronized (this) {
                    r = api(method, path.substring("/api/v1".length()), params, ex.getRequestHeaders());
                }
                JsonObject env = new JsonObject();
                JsonObject message = new JsonObject();
                message.addProperty("code", r.code);
                message.addProperty("messageInfo", r.info);
                message.addProperty("serverTime", System.currentTimeMillis());
                env.add("message", message);
                if (r.result != null) {
                    env.add(r.resultKey, gson.toJsonTree(r.result));
                }
                send(ex, r.code == 404 ? 404 : r.code == 405 ? 405 : 200, "application/json; charset=utf-8", env.toString());
            } else if (path.equals("/stats")) {
                stats(ex, method, params, body);
            } else if (path.startsWith("/config/")) {
                String key = URLDecoder.decode(path.substring("/config/".length()), StandardCharsets.UTF_8);
                synchronized (this) {
                    if (method.equals("GET")) {
                        String value = configs.get(key);
                        send(ex, value == null ? 404 : 200, "text/plain; charset=utf-8", value == null ? "" : value);
                    } else {
                        configs.put(key, body);
                        send(ex, 200, "text/plain; charset=utf-8", "");
                    }
                }
            } else if (path.equals("/lottery.html")) {
                send(ex, 200, "text/html; charset=utf-8", LOTTERY_PAGE);
            } else if (path.equals("/iptd/an/emoji/package")) {
                JsonObject result = new JsonObject();
                result.addProperty("url", baseUrl() + "iptd/an/emoji/package.zip");
                result.addProperty("md5", md5(emojiZip()));
                send(ex, 200, "application/json; charset=utf-8", "{\"message\":{\"code\":200},\"result\":" + result + "}");
            } else if (path.equals("/iptd/an/emoji/package.zip")) {
                send(ex, 200, "application/zip", emojiZip());
            } else if (path.startsWith("/stub/")) {
                admin(ex, method, path, params);
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void stats(HttpExchange ex, String method, Map<String, String> params, String body) throws IOException {
        synchronized (this) {
            if (method.equals("POST") || method.equals("PUT")) {
                JsonElement report;
                try {
                    report = JsonParser.parseString(body);
                } catch (RuntimeException e) {
                    report = new JsonPrimitive(body);
                }
                reports.add(report);
                send(ex, 200, "application/json; charset=utf-8", "{\"code\":200}");
            } else if (method.equals("DELETE")) {
                reports.clear();
                send(ex, 200, "application/json; charset=utf-8", "[]");
            } else {
                // GET /stats[?key=K]: the recorded reports, oldest first; key keeps those whose "key" is K.
                JsonArray list = new JsonArray();
                String key = params.get("key");
                for (JsonElement r : reports) {
                    if (key == null || (r.isJsonObject() && r.getAsJsonObject().has("key")
                            && key.equals(r.getAsJsonObject().get("key").getAsString()))) {
                        list.add(r);
                    }
                }
                send(ex, 200, "application/json; charset=utf-8", list.toString());
            }
        }
    }

    private void admin(HttpExchange ex, String method, String path, Map<String, String> p) throws IOException {
        String json = "application/json; charset=utf-8";
        synchronized (this) {
            String device = p.get("device");
            if (path.equals("/stub/users")) {
                JsonArray all = new JsonArray();
                for (User u : byDevice.values()) {
                    all.add(dump(u));
                }
                send(ex, 200, json, all.toString());
            } else if (path.equals("/stub/user") && device != null) {
                if (method.equals("POST")) {
                    if (p.containsKey("gold")) setGold(device, Long.parseLong(p.get("gold")));
                    if (p.containsKey("ban")) ban(device, Integer.parseInt(p.get("ban")));
                }
                send(ex, 200, json, user(device).toString());
            } else if (path.equals("/stub/sms") && p.get("phone") != null) {
                String code = smsCode(p.get("phone"));
                send(ex, code == null ? 404 : 200, json, code == null ? "{}"
                        : "{\"phone\":\"" + p.get("phone") + "\",\"code\":\"" + code + "\"}");
            } else if (path.equals("/stub/payout") && method.equals("POST") && device != null) {
                setPayoutStatus(device, Integer.parseInt(p.getOrDefault("index", "0")),
                        Integer.parseInt(p.get("status")), p.get("reason"));
                send(ex, 200, json, user(device).toString());
            } else if (path.equals("/stub/nextday") && method.equals("POST")) {
                nextDay();
                send(ex, 200, json, "{\"today\":\"" + today() + "\"}");
            } else if (path.equals("/stub/rate") && method.equals("POST")) {
                setGoldPerYuan(Long.parseLong(p.get("goldPerYuan")));
                send(ex, 200, json, "{\"goldPerYuan\":" + goldPerYuan + "}");
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "not found: " + method + " " + path);
            }
        }
    }

    // ---- the 13 endpoints ----

    private Reply api(String method, String route, Map<String, String> p, Headers headers) {
        String token = headers.getFirst(HEADER_TOKEN);
        String device = headers.getFirst(HEADER_DEVICE_ID);
        User u;
        if (token != null && !token.isEmpty()) {
            u = byToken.get(token);
            if (u == null) return fail(BAD_USER_TOKEN, "invalid user token");
        } else if (device != null && !device.isEmpty()) {
            u = userFor(device);
        } else {
            return fail(NO_IDENTITY, "no device id or user token");
        }
        rollDay(u);
        String call = method + " " + route;
        if (u.banCode != 0 && !call.equals("GET /user")) {
            return fail(u.banCode, u.banCode == BANNED_EXIT ? "banned, exit" : "account banned");
        }
        if (route.startsWith("/task/")) {
            int id;
            try {
                id = Integer.parseInt(route.substring("/task/".length()));
            } catch (NumberFormatException e) {
                return fail(TASK_UNKNOWN, "unknown task");
            }
            if (method.equals("GET")) return getTask(u, id);
            if (method.equals("POST")) return submitTask(u, id, p.get("taskToken"), p.get("relatedToken"));
            return fail(405, "method not allowed");
        }
        switch (call) {
            case "GET /user": return login(u, p.get("date"));
            case "GET /user/bind/status": return ok(status(u));
            case "POST /user/bind/wechat": return bindWechat(u, p.get("code"));
            case "POST /user/bind/name": return bindName(u, p.get("name"));
            case "POST /user/bind/phone": return sendSms(u, p.get("phone"));
            case "PUT /user/bind/phone": return verifyPhone(u, p.get("phone"), p.get("code"));
            case "POST /user/bind/phone/flash": return bindFlash(u, p);
            case "GET /coin/payout": return getPayout(u);
            case "POST /coin/payout": return requestPayout(u, p.get("amount"), p.get("token"));
            case "GET /coin/payout/history": return history(u);
            default: return fail(404, "no such endpoint: " + call);
        }
    }

    /** GET /user[?date=D]: the user with its token and the gold-per-yuan rate; a date records a check-in for that date. */
    private Reply login(User u, String date) {
        if (date != null && !date.isEmpty()) {
            u.checkIns.add(date);
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("userId", u.id);
        r.put("nickName", u.nameBind ? u.name : "user" + u.id);
        r.put("token", u.token);
        Map<String, Object> coin = new LinkedHashMap<>();
        coin.put("total", u.gold);
        coin.put("yesterday", u.coinYesterday);
        coin.put("today", u.coinToday);
        r.put("coin", coin);
        Map<String, Object> check = new LinkedHashMap<>();
        check.put("todayChecked", u.checkIns.contains(today()));
        check.put("dayChecked", u.checkIns.size());
        r.put("checkStatus", check);
        r.put("blocked", u.banCode != 0);
        r.put("goldPerYuan", goldPerYuan); // the app keeps it as its withdraw rate (TaskServerIdentity.getGoldPerYuan)
        return ok(r);
    }

    private Reply getTask(User u, int id) {
        int[] task = TASKS.get(id);
        if (task == null) return fail(TASK_UNKNOWN, "unknown task " + id);
        int played = u.played.getOrDefault(id, 0);
        if (played >= task[1]) return fail(TASK_REQUEST_LIMIT, "daily request limit reached");
        if (u.coinToday >= DAILY_COIN_LIMIT) return fail(TASK_COIN_LIMIT, "daily coin limit reached");
        String taskToken = newToken();
        u.pendingTask.put(id, taskToken);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("taskToken", taskToken);
        r.put("totalPlayed", played);
        r.put("leftCount", task[1] - played);
        return ok(r);
    }

    /** POST /task/{id}: taskToken is md5 of the token GET handed out; task 8 also sends md5 of the last task-7 token. */
    private Reply submitTask(User u, int id, String taskToken, String relatedToken) {
        int[] task = TASKS.get(id);
        if (task == null) return fail(TASK_UNKNOWN, "unknown task " + id);
        int played = u.played.getOrDefault(id, 0);
        if (played >= task[1]) return fail(TASK_REQUEST_LIMIT, "daily request limit reached");
        if (u.coinToday >= DAILY_COIN_LIMIT) return fail(TASK_COIN_LIMIT, "daily coin limit reached");
        String pending = u.pendingTask.get(id);
        if (pending == null || taskToken == null || !md5(pending).equalsIgnoreCase(taskToken)) {
            return fail(TASK_TOKEN_INVALID, "invalid task token");
        }
        int coin = task[0];
        if (id == 8) {
            if (u.lastCoinToken == null || relatedToken == null || !md5(u.lastCoinToken).equalsIgnoreCase(relatedToken)) {
                return fail(RELATED_TOKEN_INVALID, "invalid related token");
            }
            coin = u.lastCoinAmount;
            u.lastCoinToken = null; // a claim is doubled once
        }
        coin = (int) Math.min(coin, DAILY_COIN_LIMIT - u.coinToday);
        u.pendingTask.remove(id);
        u.played.put(id, played + 1);
        u.gold += coin;
        u.coinToday += coin;
        if (id == 7) {
            u.lastCoinToken = pending;
            u.lastCoinAmount = coin;
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("getCoin", coin);
        return ok(r);
    }

    private Reply bindWechat(User u, String code) {
        if (code == null || code.isEmpty()) return fail(WECHAT_CODE_MISSING, "no WeChat code");
        // The stand-in takes the OAuth code itself for the WeChat account it names.
        User owner = wechatOwner.get(code);
        if (owner != null && owner != u) return fail(WECHAT_BOUND_ELSEWHERE, "WeChat bound to another account");
        if (u.wechat != null) wechatOwner.remove(u.wechat);
        wechatOwner.put(code, u);
        u.wechat = code;
        u.wechatBind = true;
        return ok(status(u));
    }

    private Reply bindName(User u, String name) {
        if (name == null || name.trim().isEmpty()) return fail(NAME_EMPTY, "name is empty");
        u.name = name.trim();
        u.nameBind = true;
        return ok(status(u));
    }

    /** POST /user/bind/phone: issues a 6-digit SMS code (printed; read back with smsCode or /stub/sms). */
    private Reply sendSms(User u, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail(PHONE_FORMAT, "bad phone number");
        User owner = phoneOwner.get(phone);
        if (owner != null && owner != u) return fail(PHONE_BOUND_ELSEWHERE, "phone bound to another account");
        Sms last = u.sms.get(phone);
        long now = System.currentTimeMillis();
        if (last != null && now - last.issuedAt < SMS_RESEND_MS) return fail(SMS_TOO_OFTEN, "code sent less than 60 s ago");
        if (u.smsToday >= SMS_DAILY_MAX) return fail(SMS_DAILY_LIMIT, "daily SMS limit reached");
        Sms sms = new Sms();
        sms.code = String.format("%06d", random.nextInt(1_000_000));
        sms.issuedAt = now;
        u.sms.put(phone, sms);
        u.smsToday++;
        System.out.println("[TaskServer] SMS to " + phone + ": " + sms.code);
        return ok(null);
    }

    private Reply verifyPhone(User u, String phone, String code) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail(PHONE_FORMAT, "bad phone number");
        User owner = phoneOwner.get(phone);
        if (owner != null && owner != u) return fail(PHONE_BOUND_ELSEWHERE, "phone bound to another account");
        Sms sms = u.sms.get(phone);
        if (sms == null) return fail(VERIFY_FAILED, "no code was sent to this phone");
        if (System.currentTimeMillis() - sms.issuedAt > SMS_VALID_MS) return fail(SMS_CODE_EXPIRED, "code expired");
        if (!sms.code.equals(code)) return fail(SMS_CODE_WRONG, "wrong code");
        u.sms.remove(phone);
        bindPhoneTo(u, phone);
        return ok(status(u));
    }

    /** One-key bind: the carrier token can only be resolved by the carrier; the stand-in needs every field present. */
    private Reply bindFlash(User u, Map<String, String> p) {
        for (String f : new String[]{"accessToken", "telecom", "timeStamp", "randoms", "version", "device", "sign"}) {
            String v = p.get(f);
            if (v == null || v.isEmpty()) return fail(VERIFY_FAILED, "missing " + f);
        }
        // Unlike a one-key bind, which resolves the carrier token to a phone number, this records
        // no number. The user's phone becomes null and phoneBind becomes true. A number bound
        // before is taken out of phoneOwner, so no later account is refused it as bound elsewhere.
        bindPhoneTo(u, null);
        return ok(status(u));
    }

    private void bindPhoneTo(User u, String phone) {
        if (u.phone != null) phoneOwner.remove(u.phone);
        if (phone != null) phoneOwner.put(phone, u);
        u.phone = phone;
        u.phoneBind = true;
    }

    /** GET /coin/payout: the gold and a fresh one-use token, whose md5 the payout request must carry. */
    private Reply getPayout(User u) {
        u.payoutToken = newToken();
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", u.gold);
        r.put("token", u.payoutToken);
        return ok(r);
    }

    /** POST /coin/payout: amount is gold. One payout at a time: a new one waits until the last is failed or paid. */
    private Reply requestPayout(User u, String amount, String token) {
        if (!(u.phoneBind && u.wechatBind && u.nameBind)) return fail(NOT_BOUND, "bind phone, WeChat and name first");
        if (u.payoutToken == null || token == null || !md5(u.payoutToken).equalsIgnoreCase(token)) {
            return fail(PAYOUT_TOKEN_INVALID, "invalid payout token");
        }
        long gold;
        try {
            gold = Long.parseLong(amount);
        } catch (NumberFormatException | NullPointerException e) {
            return fail(AMOUNT_INVALID, "bad amount");
        }
        if (gold <= 0) return fail(AMOUNT_INVALID, "bad amount");
        for (Payout p : u.payouts) {
            if (p.status == 0 || p.status == 1) return fail(PAYOUT_INTERVAL, "the last payout is still in review");
        }
        if (gold > u.gold) return fail(GOLD_NOT_ENOUGH, "not enough gold");
        u.payoutToken = null;
        u.gold -= gold;
        Payout p = new Payout();
        p.createTime = System.currentTimeMillis();
        p.payout = gold;
        p.money = BigDecimal.valueOf(gold).divide(BigDecimal.valueOf(goldPerYuan), 2, RoundingMode.DOWN);
        u.payouts.add(0, p);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("total", u.gold);
        return ok(r);
    }

    private Reply history(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Payout p : u.payouts) {
            list.add(payoutJson(p));
        }
        return new Reply(OK, "success", list, "results");
    }

    // ---- helpers ----

    private User userFor(String deviceId) {
        User u = byDevice.get(deviceId);
        if (u == null) {
            u = new User();
            u.id = nextUserId++;
            u.deviceId = deviceId;
            u.token = newToken();
            u.day = today();
            byDevice.put(deviceId, u);
            byToken.put(u.token, u);
        }
        return u;
    }

    private void rollDay(User u) {
        String today = today();
        if (!today.equals(u.day)) {
            u.coinYesterday = LocalDate.parse(u.day).plusDays(1).toString().equals(today) ? u.coinToday : 0;
            u.coinToday = 0;
            u.played.clear();
            u.pendingTask.clear();
            u.smsToday = 0;
            u.day = today;
        }
    }

    private String today() {
        return LocalDate.now().plusDays(dayOffset).toString();
    }

    private Map<String, Object> status(User u) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("wechatBind", u.wechatBind);
        r.put("nameBind", u.nameBind);
        r.put("phoneBind", u.phoneBind);
        return r;
    }

    private Map<String, Object> payoutJson(Payout p) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("createTime", p.createTime);
        r.put("payout", p.payout);
        r.put("money", p.money);
        r.put("status", p.status);
        r.put("reason", p.reason);
        return r;
    }

    private JsonObject dump(User u) {
        rollDay(u);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("deviceId", u.deviceId);
        r.put("userId", u.id);
        r.put("token", u.token);
        r.put("gold", u.gold);
        r.put("coinToday", u.coinToday);
        r.put("played", u.played);
        r.putAll(status(u));
        r.put("phone", u.phone);
        r.put("name", u.name);
        r.put("wechat", u.wechat);
        r.put("banCode", u.banCode);
        r.put("checkIns", u.checkIns);
        List<Map<String, Object>> payouts = new ArrayList<>();
        for (Payout p : u.payouts) payouts.add(payoutJson(p));
        r.put("payouts", payouts);
        return gson.toJsonTree(r).getAsJsonObject();
    }

    private static Reply ok(Object result) {
        return new Reply(OK, "success", result, "result");
    }

    private static Reply fail(int code, String info) {
        return new Reply(code, info, null, "result");
    }

    private String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] b) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(b));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** The colour-emoji package in the layout the app unpacks: drawable/emoji_u<base>_<tone>.png. */
    private synchronized byte[] emojiZip() throws IOException {
        if (emojiZip == null) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (String base : TONED_EMOJI) {
                    for (int t = 0; t < TONES.length; t++) {
                        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
                        int[] pixels = new int[32 * 32];
                        Arrays.fill(pixels, TONE_COLOURS[t]);
                        image.setRGB(0, 0, 32, 32, pixels, 0, 32);
                        ByteArrayOutputStream png = new ByteArrayOutputStream();
                        ImageIO.write(image, "png", png);
                        out.putNextEntry(new ZipEntry("drawable/emoji_u" + base + "_" + TONES[t] + ".png"));
                        png.writeTo(out);
                        out.closeEntry();
                    }
                }
            }
            emojiZip = zip.toByteArray();
        }
        return emojiZip;
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) ex.getResponseBody().write(bytes);
    }
}
