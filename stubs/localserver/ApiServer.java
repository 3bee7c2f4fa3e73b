/*
 * Keeps every account, session, code, captcha and pending bind in memory only, so anything
 * registered or changed while it runs is lost when the process stops; the data file is read once
 * at start and never written back, whereas the app's real service keeps accounts across restarts.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app's own HTTP API (the passport, service, calendar-service and pay hosts
 * written in network/ApiClient and the api/*Api Retrofit interfaces), on loopback, with the JDK's
 * HTTP server only. Point the app at it with the system property cn.cynevik.api.server (see
 * ServerRedirectInterceptor). It checks passwords against the hashed accounts of its data file,
 * issues a token at login and requires it ("Authorization: Bearer ...") afterwards; a missing,
 * revoked or unknown token gets errcode 40001 and the response header "Authorization: 40001" that
 * AuthInterceptor turns into a logout. Subscription, festival, activity and version data come from
 * the data file. Payment, coupon and VIP calls answer unpaid and grant nothing. Every answer is
 * the envelope {status, errcode, errmsg, data}.
 *
 * Start: java -cp target/classes localserver.ApiServer [port] [data file]
 */
public final class ApiServer {
    public static final String DEFAULT_DATA = "stubs/localserver/server-data.tsv";
    static final int TOKEN_INVALID = 40001;

    private final HttpServer http;
    private final AccountStore accounts = new AccountStore();
    private final ServerData data;

    private ApiServer(int port, Path dataFile) throws IOException {
        data = ServerData.load(dataFile, accounts);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts on loopback; port 0 takes a free port. */
    public static ApiServer start(int port, Path dataFile) throws IOException {
        ApiServer server = new ApiServer(port, dataFile);
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length == 2 && args[0].equals("hash")) {
            // Prints the salt and hash columns of an account line for the given password.
            String salt = AccountStore.newSalt();
            System.out.println(salt + "\t" + AccountStore.hash(args[1], salt));
            return;
        }
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path file = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        ApiServer server = start(port, file);
        System.out.println("API server on " + server.url() + " (run the app with -Dcn.cynevik.api.server=" + server.url() + ")");
    }

    private static final class Request {
        final String method;
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final String token;

        Request(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
        }

        private void parse(String form) {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }

        String get(String name) {
            return params.get(name);
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** An answer: the JSON envelope plus, for a rejected token, the logout header. */
    private static final class Answer {
        final Map<String, Object> body = new LinkedHashMap<>();
        boolean tokenRejected;

        static Answer ok(Object data) {
            Answer a = new Answer();
            a.body.put("status", 1);
            a.body.put("errcode", 0);
            a.body.put("errmsg", "");
            a.body.put("data", data);
            return a;
        }

        static Answer error(int errcode, String errmsg) {
            Answer a = new Answer();
            a.body.put("status", 0);
            a.body.put("errcode", errcode);
            a.body.put("errmsg", errmsg);
            a.body.put("data", null);
            return a;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String image = "/api/android/1.0/users/captcha/image/";
        boolean campaign = ex.getRequestURI().getPath().startsWith(ACTIVITY_IMAGE);
        if (ex.getRequestURI().getPath().startsWith(image) || campaign) {
            // Any path under the campaign prefix gets the same solid placeholder banner: the
            // campaign id and file name in the path are ignored rather than looked up.
            byte[] png = campaign ? placeholderImage() : captchaImage(ex.getRequestURI().getPath().substring(image.length()));
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(png == null ? 404 : 200, png == null ? -1 : png.length);
            try (OutputStream out = ex.getResponseBody()) {
                if (png != null) out.write(png);
            }
            return;
        }
        Answer answer;
        int code = 200;
        try {
            answer = route(new Request(ex));
            if (answer == null) {
                code = 404;
                answer = Answer.error(404, "no such endpoint: " + ex.getRequestURI().getPath());
            }
        } catch (RuntimeException e) {
            code = 500;
            answer = Answer.error(500, String.valueOf(e.getMessage()));
        }
        byte[] bytes = Json.write(answer.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (answer.tokenRejected) {
            ex.getResponseHeaders().set("Authorization", String.valueOf(TOKEN_INVALID));
        }
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Answer route(Request r) {
        String p = r.path;
        String api = "/api/android/1.0/";
        if (p.startsWith(api)) p = p.substring(api.length());
        else if (p.startsWith("/")) p = p.substring(1);
        switch (p) {
            // passport
            case "auth/login": return login(r);
            case "auth/logout": return authed(r, this::logout);
            case "users/rename": return authed(r, this::rename);
            case "auth/device/": return authed(r, this::devices);
            case "auth/device/kick": return authed(r, this::kick);
            case "users/userinfo": return authed(r, (req, s) -> Answer.ok(loginData(s)));
            case "users/bind": return authed(r, this::bind);
            case "users/code/send": return sendCode(r);
            case "users/code/verify": return verifyCode(r);
            case "users/register": return register(r);
            case "users/password/reset": return resetPassword(r);
            case "users/captcha": return captcha(r);
            case "users/phone/bind": return authed(r, this::bindPhone);
            case "users/bind/code/send": return authed(r, this::sendBindCode);
            case "users/bind/code/resend": return resendBindCode(r);
            case "users/bind/verify": return authed(r, this::verifyBindCode);
            case "users/password/set": return authed(r, this::setPassword);
            case "users/password/update": return authed(r, this::updatePassword);
            case "users/delete": return authed(r, this::deleteAccount);
            case "users/stats": return authed(r, this::stats);
            case "users/social/status": return authed(r, this::socialStatus);
            case "auth/alipay/sign":
            case "auth/alipay/callback":
            case "auth/wechat/callback":
                // Alipay and WeChat sign-in always fail here with errcode 50000, and no third
                // party is ever contacted, so only password accounts can sign in against this
                // stub.
                return Answer.error(50000, "third-party sign-in is not available");
            // service
            case "activity/items": return Answer.ok(activities());
            case "version": return version(r);
            // calendar-service
            case "calendar/festival": return festivals(r);
            case "update": return update();
            case "remind/guide": return reminderGuide();
            case "subscription": return catalogue(r.getInt("parent_id", 0));
            case "subscription/recommend": return recommend();
            case "subscription/updated": return updated(r.get("item_ids"));
            // pay: nothing is ever paid or granted
            case "activity/download/myapp": return Answer.error(50002, "no VIP activity is available");
            case "pay/wechat/mcalendar/sign":
            case "pay/alipay/mcalendar/sign":
                // Signing a WeChat or Alipay order always fails with errcode 50000, so no payment
                // order is ever created and nothing can be bought.
                return Answer.error(50000, "payment is not available");
            case "pay/wechat/mcalendar/notify":
            case "pay/alipay/mcalendar/notify":
                // Payment notifications are answered as unpaid (errcode 50001, trade_status 0)
                // without reading which order the app asks about.
                return unpaid();
            // Every coupon is rejected with errcode 50003 without reading the request, so no
            // exchange ever grants anything.
            case "coupon/exchange": return Answer.error(50003, "coupon is not valid");
            default:
                if (p.startsWith("subscription/detail/")) return detail(p.substring(20), r);
                if (p.startsWith("subscription/search/")) return search(p.substring(20));
                return null;
        }
    }

    private interface AuthedHandler {
        Answer handle(Request r, AccountStore.Session session);
    }

    private Answer authed(Request r, AuthedHandler handler) {
        AccountStore.Session session = accounts.byToken(r.token);
        if (session == null) {
            Answer a = Answer.error(TOKEN_INVALID, "login has expired, please sign in again");
            a.tokenRejected = true;
            return a;
        }
        return handler.handle(r, session);
    }

    private Answer login(Request r) {
        AccountStore.Session s = accounts.login(r.get("user_id"), r.get("password"), r.get("device_id"), r.get("device_name"));
        if (s == null) return Answer.error(10001, "wrong account or password");
        return Answer.ok(loginData(s));
    }

    private Map<String, Object> loginData(AccountStore.Session s) {
        Map<String, Object> auth = map("ad_free", 0,
                "device_number_limit", AccountStore.DEVICE_LIMIT,
                "reminder_day_number_limit", 10,
                "subscription_number_limit", 5,
                "theme_free", 0);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", String.valueOf(s.account.number));
        d.put("user_name", s.account.userName);
        // The profile fields are fixed here rather than stored: avatar_url is always empty, and
        // the account is never a VIP (mcalendar_is_vip and mcalendar_vip_expiry are 0 and the mark
        // is empty).
        d.put("avatar_url", "");
        d.put("token", s.token);
        d.put("device_limit", accounts.sessionsOf(s.account).size() > AccountStore.DEVICE_LIMIT ? 1 : 0);
        d.put("mcalendar_is_bind", s.account.bound ? 1 : 0);
        d.put("mcalendar_is_vip", 0);
        d.put("mcalendar_vip_expiry", 0);
        d.put("mcalendar_vip_mark", "");
        // The group limits are the same for every account: 3 devices, 10 reminder days and 5
        // subscriptions, with ad_free and theme_free 0, so no paid allowance is ever granted.
        d.put("mcalendar_group_auth", auth);
        return d;
    }

    /** Codes sent, by purpose and account ("register\nname@example.com"); used once. */
    private final Map<String, String> codes = new LinkedHashMap<>();

    /** The code last sent for the purpose to the account (the server's outbox), or null. */
    public synchronized String sentCode(String purpose, String account) {
        return codes.get(purpose + "\n" + account);
    }

    /**
     * Sends a six-digit code for "register" (the account must be new) or "reset" (it must
     * exist). Mail and SMS are not sent from loopback: the code is printed and kept in the outbox.
     */
    private synchronized Answer sendCode(Request r) {
        String account = r.get("account");
        String purpose = r.get("purpose");
        if (account == null || account.isBlank()) return Answer.error(10010, "account is empty");
        if ("register".equals(purpose)) {
            if (accounts.exists(account)) return Answer.error(10012, "this account is already registered");
        } else if ("reset".equals(purpose)) {
            if (!accounts.exists(account)) return Answer.error(10013, "no such account");
        } else if ("bind".equals(purpose)) {
            if (accounts.holder(account) != null) return Answer.error(10016, "this number is already bound to an account");
        } else {
            return Answer.error(10014, "unknown purpose");
        }
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        codes.put(purpose + "\n" + account, code);
        System.out.println("verification code for " + account + " (" + purpose + "): " + code);
        return Answer.ok(null);
    }

    private synchronized boolean codeMatches(String purpose, String account, String code) {
        String sent = sentCode(purpose, account);
        return sent != null && sent.equals(code);
    }

    private Answer verifyCode(Request r) {
        if (!codeMatches(r.get("purpose"), r.get("account"), r.get("code"))) return Answer.error(10011, "wrong verification code");
        return Answer.ok(null);
    }

    private synchronized Answer register(Request r) {
        String account = r.get("account");
        String password = r.get("password");
        if (!codeMatches("register", account, r.get("code"))) return Answer.error(10011, "wrong verification code");
        if (password == null || password.length() < 6) return Answer.error(10015, "the password needs at least 6 characters");
        if (accounts.exists(account)) return Answer.error(10012, "this account is already registered");
        String salt = AccountStore.newSalt();
        int at = account.indexOf('@');
        accounts.add(account, at > 0 ? account.substring(0, at) : account, salt, AccountStore.hash(password, salt));
        codes.remove("register\n" + account);
        return Answer.ok(null);
    }

    private synchronized Answer resetPassword(Request r) {
        String account = r.get("account");
        String password = r.get("password");
        if (!codeMatches("reset", account, r.get("code"))) return Answer.error(10011, "wrong verification code");
        if (password == null || password.length() < 6) return Answer.error(10015, "the password needs at least 6 characters");
        if (!accounts.setPassword(account, password)) return Answer.error(10013, "no such account");
        codes.remove("reset\n" + account);
        return Answer.ok(null);
    }

    /** Captchas issued, by id: the text to read from the image. */
    private final Map<String, String> captchas = new LinkedHashMap<>();

    /** A captcha: its id and the url of its image on this server (served by handle). */
    private synchronized Answer captcha(Request r) {
        // The captcha text is kept only so that captchaImage can draw it: no endpoint of this stub
        // compares a user's answer with it, and entries are never removed, so any request that
        // carries a captcha goes through as if it had none.
        String id = java.util.UUID.randomUUID().toString();
        String text = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        captchas.put(id, text);
        return Answer.ok(map("captcha_id", id, "captcha_url", url() + "/api/android/1.0/users/captcha/image/" + id));
    }

    private static final String ACTIVITY_IMAGE = "/activity/image/";

    /** The campaigns; one without a picture of its own gets the placeholder this server serves. */
    private List<Map<String, Object>> activities() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> activity : data.activities) {
            Map<String, Object> copy = new LinkedHashMap<>(activity);
            if ("".equals(copy.get("img_url"))) copy.put("img_url", url() + ACTIVITY_IMAGE + copy.get("id") + ".png");
            list.add(copy);
        }
        return list;
    }

    /** A plain campaign banner: a solid 360 x 120 PNG. */
    static byte[] placeholderImage() throws IOException {
        return png(360, 120, new java.awt.Color(0xE8, 0x6A, 0x5C), null);
    }

    /** The captcha's text drawn into a PNG, or null when the id is unknown. */
    synchronized byte[] captchaImage(String id) throws IOException {
        String text = captchas.get(id);
        return text == null ? null : png(120, 40, java.awt.Color.WHITE, text);
    }

    /** A PNG of one solid colour, with the text drawn on it when there is one. */
    private static byte[] png(int width, int height, java.awt.Color background, String text) throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        if (text != null) {
            g.setColor(java.awt.Color.DARK_GRAY);
            g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.BOLD, 28));
            g.drawString(text, 18, 30);
        }
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Binds the phone to the caller's account with the "bind" code sent to it. */
    private synchronized Answer bindPhone(Request r, AccountStore.Session s) {
        String phone = r.get("phone");
        if (!codeMatches("bind", phone, r.get("code"))) return Answer.error(10011, "wrong verification code");
        AccountStore.Account holder = accounts.holder(phone);
        if (holder != null && holder != s.account) return Answer.error(10016, "this number is already bound to an account");
        synchronized (accounts) {
            s.account.phone = phone;
        }
        codes.remove("bind\n" + phone);
        return Answer.ok(null);
    }

    /** Pending binds, by bind token: the account and the phone or email address to bind to it. */
    private final Map<String, String[]> binds = new LinkedHashMap<>();

    /** Starts binding an address (phone or email) to the caller's account: a code and a bind token. */
    private synchronized Answer sendBindCode(Request r, AccountStore.Session s) {
        String address = r.get("account");
        if (address == null || address.isBlank()) return Answer.error(10010, "account is empty");
        if (accounts.holder(address) != null) return Answer.error(10016, "this address is already bound to an account");
        String token = java.util.UUID.randomUUID().toString();
        binds.put(token, new String[]{s.account.userId, address});
        sendBind(address);
        return Answer.ok(map("token", token));
    }

    private synchronized void sendBind(String address) {
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        codes.put("bind\n" + address, code);
        System.out.println("verification code for " + address + " (bind): " + code);
    }

    private synchronized Answer resendBindCode(Request r) {
        String[] bind = binds.get(r.get("token"));
        if (bind == null) return Answer.error(10017, "no such bind request");
        sendBind(bind[1]);
        return Answer.ok(null);
    }

    /** A right code binds the token's address (email when it has an "@", else phone). */
    private synchronized Answer verifyBindCode(Request r, AccountStore.Session s) {
        String[] bind = binds.get(r.get("token"));
        if (bind == null || !bind[0].equals(s.account.userId)) return Answer.error(10017, "no such bind request");
        if (!codeMatches("bind", bind[1], r.get("code"))) return Answer.error(10011, "wrong verification code");
        synchronized (accounts) {
            if (bind[1].contains("@")) s.account.email = bind[1];
            else s.account.phone = bind[1];
        }
        codes.remove("bind\n" + bind[1]);
        binds.remove(r.get("token"));
        return Answer.ok(null);
    }

    /** A first password, only for an account that has none. */
    private Answer setPassword(Request r, AccountStore.Session s) {
        String password = r.get("password");
        if (s.account.hash != null) return Answer.error(10018, "a password is already set");
        if (password == null || password.length() < 6) return Answer.error(10015, "the password needs at least 6 characters");
        accounts.changePassword(s.account, password, s);
        return Answer.ok(null);
    }

    /** A new password after the old one: the account's other sessions end. */
    private Answer updatePassword(Request r, AccountStore.Session s) {
        String password = r.get("password");
        if (!s.account.passwordIs(r.get("old_password"))) return Answer.error(10019, "the old password is wrong");
        if (password == null || password.length() < 6) return Answer.error(10015, "the password needs at least 6 characters");
        accounts.changePassword(s.account, password, s);
        return Answer.ok(null);
    }

    private Answer deleteAccount(Request r, AccountStore.Session s) {
        accounts.delete(s.account);
        return Answer.ok(null);
    }

    /**
     * The account's counters. This server keeps none of the user's notes, schedules, to-dos or
     * goals, so those count 0; used days count from the account's creation (the day it began is 1).
     */
    private Answer stats(Request r, AccountStore.Session s) {
        long days = (System.currentTimeMillis() - s.account.createdAt) / 86_400_000L + 1;
        // The note, schedule, to-do and goal counts are fixed at 0 for every account. Only
        // used_days is derived, for example an account created 49 hours ago gives 49 / 24 = 2,
        // plus 1, which is 3.
        return Answer.ok(map("note_count", 0, "schedule_count", 0, "todo_count", 0, "goal_count", 0, "used_days", days));
    }

    private Answer socialStatus(Request r, AccountStore.Session s) {
        Map<String, Object> d = new LinkedHashMap<>();
        synchronized (accounts) {
            for (String kind : new String[]{"wechat", "qq", "alipay"}) {
                String nickname = s.account.social.get(kind);
                d.put("status_" + kind, nickname != null ? 1 : 0);
                d.put("nickname_" + kind, nickname);
            }
        }
        return Answer.ok(d);
    }

    private Answer logout(Request r, AccountStore.Session s) {
        accounts.revoke(s);
        return Answer.ok(null);
    }

    private Answer rename(Request r, AccountStore.Session s) {
        String name = r.get("user_name");
        if (name == null || name.isBlank()) return Answer.error(10002, "user name is empty");
        synchronized (accounts) {
            s.account.userName = name.trim();
        }
        return Answer.ok(null);
    }

    private Answer devices(Request r, AccountStore.Session s) {
        List<Object> list = new ArrayList<>();
        List<AccountStore.Session> sessions = accounts.sessionsOf(s.account);
        for (AccountStore.Session other : sessions) {
            list.add(map("id", other.id,
                    "device_name", other.deviceName,
                    "st", other.signedInAt,
                    "is_current", other == s ? 1 : 0));
        }
        Map<String, Object> d = map("remain_times", Math.max(0, AccountStore.DEVICE_LIMIT - sessions.size()),
                "device_list", list);
        return Answer.ok(d);
    }

    private Answer kick(Request r, AccountStore.Session s) {
        String ids = r.get("ids");
        if (ids == null || ids.isBlank()) return Answer.error(10003, "no device chosen");
        accounts.kick(s, Arrays.asList(ids.split(",")));
        return Answer.ok(loginData(s));
    }

    private Answer bind(Request r, AccountStore.Session s) {
        // Any non-empty bind_id marks the account as bound: the id is neither checked nor stored,
        // so a later userinfo call reports mcalendar_is_bind 1 whatever id was sent.
        if (r.get("bind_id") == null || r.get("bind_id").isEmpty()) return Answer.error(10004, "bind_id is empty");
        synchronized (accounts) {
            s.account.bound = true;
        }
        return Answer.ok(null);
    }

    private Answer version(Request r) {
        int current = r.getInt("version_code", 0);
        Map<String, Object> latest = null;
        for (Map<String, Object> v : data.versions) {
            if (latest == null || (int) v.get("version_code") > (int) latest.get("version_code")) latest = v;
        }
        return Answer.ok(latest != null && (int) latest.get("version_code") > current ? latest : null);
    }

    private Answer festivals(Request r) {
        int year = r.getInt("year", -1);
        String country = r.get("country_code");
        List<Object> list = new ArrayList<>();
        if (country == null || country.equals("86")) {
            for (ServerData.Festival f : data.festivals) {
                if (f.year != year) continue;
                list.add(map("festival_day", f.day,
                        "festival_name", f.name,
                        "year", f.year,
                        "holiday", f.holiday,
                        "workday", f.workday));
            }
        }
        return Answer.ok(list);
    }

    /**
     * The reminder guide: one section whose templates are the festivals on file, each a
     * non-repeating all-day reminder on its day (remind_date in epoch milliseconds).
     */
    private Answer reminderGuide() {
        List<Object> items = new ArrayList<>();
        int id = 0;
        for (ServerData.Festival f : data.festivals) {
            items.add(map("id", ++id, "content", f.name, "remark", "", "remind_date", f.day * 1000L,
                    "type", 3, "repeat_type", 0, "remind_mode", 1, "compute_type", 0,
                    "is_allday", 1, "is_lunar", 0, "background", "", "background_large", ""));
        }
        List<Object> sections = new ArrayList<>();
        sections.add(map("name", "节日", "data", items));
        return Answer.ok(sections);
    }

    private Answer update() {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> e : data.festivalUpdates.entrySet()) {
            list.add(map("year", e.getKey(), "updated_at", e.getValue()));
        }
        Map<String, Object> d = map("festival", list);
        return Answer.ok(d);
    }

    private Map<String, Object> node(ServerData.Item it) {
        ServerData.Item parent = data.items.get(it.parentId);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("item_id", it.id);
        d.put("item_name", it.name);
        d.put("item_comment", it.comment);
        d.put("item_icon", it.icon);
        d.put("is_parent", it.isParent);
        d.put("parent_id", it.parentId);
        d.put("parent_name", parent == null ? "" : parent.name);
        d.put("type_id", it.typeId);
        d.put("type_name", data.types.getOrDefault(it.typeId, ""));
        d.put("created_at", it.updatedAt);
        d.put("updated_at", it.updatedAt);
        d.put("is_selected", 0);
        return d;
    }

    private Answer catalogue(int parentId) {
        List<Object> list = new ArrayList<>();
        for (Map.Entry<Integer, String> type : data.types.entrySet()) {
            List<Object> nodes = new ArrayList<>();
            for (ServerData.Item it : data.items.values()) {
                if (it.typeId == type.getKey() && it.parentId == parentId) nodes.add(node(it));
            }
            if (nodes.isEmpty()) continue;
            list.add(map("type_id", type.getKey(), "type_name", type.getValue(), "type_node", nodes));
        }
        return Answer.ok(list);
    }

    private Answer recommend() {
        List<Object> list = new ArrayList<>();
        for (ServerData.Item it : data.items.values()) {
            if (it.recommended == 1) list.add(node(it));
        }
        return Answer.ok(list);
    }

    private Answer search(String keyword) {
        List<Object> list = new ArrayList<>();
        String k = keyword.trim();
        if (k.isEmpty()) return Answer.error(10005, "keyword is empty");
        for (ServerData.Item it : data.items.values()) {
            if (it.isParent == 0 && (it.name.contains(k) || it.comment.contains(k))) list.add(node(it));
        }
        return Answer.ok(list);
    }

    private Answer updated(String itemIds) {
        List<Object> list = new ArrayList<>();
        if (itemIds != null) {
            for (String id : itemIds.split(",")) {
                ServerData.Item it = id.isBlank() ? null : data.items.get(Integer.valueOf(id.trim()));
                if (it == null) continue;
                list.add(map("item_id", it.id, "updated_at", it.updatedAt));
            }
        }
        return Answer.ok(list);
    }

    /** Without a year: the item's events; with a year (and month 1-12): its almanac days. */
    private Answer detail(String id, Request r) {
        ServerData.Item it;
        try {
            it = data.items.get(Integer.valueOf(id));
        } catch (NumberFormatException e) {
            it = null;
        }
        if (it == null) return Answer.error(40400, "no such subscription");
        int year = r.getInt("year", -1);
        List<Object> list = new ArrayList<>();
        if (year < 0) {
            for (ServerData.Event e : data.events.getOrDefault(it.id, List.of())) {
                list.add(map("timestamp", e.time, "text", e.text, "comment", e.comment));
            }
        } else {
            int month = r.getInt("month", 0);
            for (ServerData.HuangLi h : data.huangli.getOrDefault(it.id, List.of())) {
                if (h.year != year || (month >= 1 && month <= 12 && h.month != month)) continue;
                list.add(map("time", h.time, "suit", h.suit, "avoid", h.avoid));
            }
        }
        return Answer.ok(list);
    }

    private Answer unpaid() {
        Answer a = Answer.error(50001, "the order is not paid");
        // The unpaid answer carries an empty trade_no, so the app never gets an order number back
        // from this stub.
        Map<String, Object> d = map("trade_no", "", "trade_status", 0);
        a.body.put("data", d);
        return a;
    }

    /** A JSON object of key, value pairs in order. */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }
}
