// Stand-in for the app's backend server.
// The real backend cannot be had, so this is a small working replacement written from the app's
// callers (data/api/ApiService.kt and the repositories/sync code that read its answers). It keeps
// everything in memory (see Store), binds 127.0.0.1 only, and does the real work from what it is
// sent: captchas, signed login tokens, user settings and bindings, diary storage with version
// checks, usage statistics, image upload and serving, a font catalogue served from this machine's
// fonts, and billing order parameters. No payment ever completes and nothing here makes a user
// subscribed; only test code may change a stored user's subscribeStatus.
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd").withResolverStyle(ResolverStyle.STRICT);
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final Pattern MOBILE = Pattern.compile("\\d{11}");
    private static final Pattern REMIND_TIME = Pattern.compile("([01]\\d|2[0-3]):[0-5]\\d");
    private static final long CAPTCHA_TTL_MS = 10 * 60 * 1000L;
    private static final int CAPTCHA_MAX_FAILS = 5;
    private static final long TOKEN_TTL_S = 30L * 24 * 3600;
    private static final int MAX_UPLOAD_BYTES = 20 * 1024 * 1024;
    private static final String VERSION_CONFLICT = "DIARY_VERSION_CONFLICT";
    /** The app's configured (placeholder) third-party app ids, which the order parameters must carry. */
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String ALIPAY_APP_ID = "YOUR_ALIPAY_APP_ID";

    /** Plans offered by product-list; order matters (the app fills lifetime, yearly, monthly cards by position). */
    private static final List<Product> PRODUCTS = List.of(
            new Product("diary_vip_lifetime", "终身会员", "限时优惠", "LIFE_TIME", "198", "128", null,
                    "一次购买，永久解锁全部会员功能", true),
            new Product("diary_vip_yearly", "年度会员", "推荐", "YEAR", "98", "38", "3.17",
                    "按年订阅，到期前可随时取消", false),
            new Product("diary_vip_monthly", "月度会员", null, "MONTH", "12", "8", "8",
                    "按月订阅，到期前可随时取消", false));
    private static final List<String> TRADE_METHODS = List.of("WEIXIN_PAY", "ALI_PAY");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private final SecureRandom random = new SecureRandom();
    private final byte[] tokenSecret = new byte[32];
    private final String merchantKey;
    private final String baseUrl;
    private final boolean verbose;
    private final Map<String, Endpoint> routes = new HashMap<>();
    private final List<FontEntry> fonts;
    private volatile KeyPair alipayKeys;

    // ------------------------------------------------------------------ public API

    /** Starts a server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) {
        return start(port, false);
    }

    private static BackendServer start(int port, boolean verbose) {
        try {
            return new BackendServer(port, verbose);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    /** The app's Retrofit base URL, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl() { return baseUrl; }

    public Store store() { return store; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        BackendServer server = start(port, true);
        System.out.println("Backend stand-in listening on " + server.baseUrl());
        CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            server.stop();
            done.countDown();
        }));
        done.await();
    }

    // ------------------------------------------------------------------ setup

    private BackendServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        random.nextBytes(tokenSecret);
        this.merchantKey = randomHex(16);
        // Without TCP_NODELAY, small answers wait ~40 ms on delayed ACKs (headers and body go out as separate writes).
        if (System.getProperty("sun.net.httpserver.nodelay") == null) System.setProperty("sun.net.httpserver.nodelay", "true");
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        });
        this.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        this.fonts = findFonts();

        post("diary/api/login/v1/mobile-captcha", r -> sendCaptcha(r, "login"));
        post("diary/api/login/v1/mobile", this::loginByMobile);
        post("diary/api/login/v1/wx", r -> loginByThird(r, "WEIXIN_ID"));
        post("diary/api/login/v1/qq", r -> loginByThird(r, "QQ_ID"));
        post("diary/api/user/v1/moblie-bind-captcha", r -> sendCaptcha(r, "bind"));
        post("diary/api/user/v1/moblie-bind", this::bindMobile);
        post("diary/api/user/v1/third-acount-bind", this::bindThird);
        post("diary/api/user/v1/third-acount-unbind", this::unbindThird);
        post("diary/api/user/v1/revoke", this::revoke);
        post("diary/api/user/v1/query", this::queryUser);
        post("diary/api/user/v1/setting", r -> applySettings(requireUser(r), r.json()));
        post("diary/api/user/v1/cloud-sync-set", r -> {
            JsonObject in = new JsonObject();
            in.add("cloudSync", r.json().get("cloudSync"));
            return applySettings(requireUser(r), in);
        });
        post("diary/api/user/v1/push-token-sync", r -> {
            JsonObject body = r.json(), in = new JsonObject();
            in.add("umengToken", body.has("umengToken") ? body.get("umengToken") : body.get("token"));
            return applySettings(requireUser(r), in);
        });
        post("diary/api/user/v1/app/use-statistics", this::useStatistics);
        post("diary/api/user/v1/app/use-time-add", this::addUseTime);
        post("diary/api/track/v1/event", this::trackEvent);
        post("diary/api/record/v1/save", this::saveDiary);
        post("diary/api/record/v1/query", this::queryDiaries);
        post("diary/api/common/v1/fonts", r -> fontList());
        post("diary/api/file/v1/img-upload", this::uploadImage);
        post("diary/api/subscribe/v1/product-list", r -> productList());
        post("diary/api/subscribe/v1/trade-pay", this::tradePay);

        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    private void post(String path, Endpoint e) { routes.put(path, e); }

    // ------------------------------------------------------------------ dispatch

    @FunctionalInterface
    private interface Endpoint { JsonElement call(Req r) throws Exception; }

    /** A business error answered in the envelope (ret "0"). */
    private static final class ApiError extends RuntimeException {
        final int status; final String code;
        ApiError(String code, String message) { this(200, code, message); }
        ApiError(int status, String code, String message) { super(message); this.status = status; this.code = code; }
    }

    private final class Req {
        final HttpExchange ex; final byte[] body; private JsonObject json;
        Req(HttpExchange ex, byte[] body) { this.ex = ex; this.body = body; }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        JsonObject json() {
            if (json != null) return json;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return json = new JsonObject();
            try {
                JsonElement el = JsonParser.parseString(text);
                if (!el.isJsonObject()) throw new ApiError(400, "PARAM_ERROR", "请求体必须是 JSON 对象");
                return json = el.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new ApiError(400, "PARAM_ERROR", "请求体不是合法的 JSON");
            }
        }
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/").replaceFirst("^/", "");
        int status = 500;
        String ret = "-";
        try {
            if (path.startsWith("static/")) {
                status = serveStatic(ex, method, path);
                return;
            }
            Endpoint endpoint = routes.get(path);
            JsonObject envelope;
            if (endpoint == null) {
                status = 404;
                envelope = envelope("0", "NOT_FOUND", "接口不存在: /" + path, JsonNull.INSTANCE);
            } else if (!"POST".equals(method)) {
                status = 405;
                envelope = envelope("0", "METHOD_NOT_ALLOWED", "请使用 POST", JsonNull.INSTANCE);
                ex.getResponseHeaders().set("Allow", "POST");
            } else {
                try {
                    Req req = new Req(ex, readBody(ex.getRequestBody()));
                    JsonElement data;
                    synchronized (store) {
                        data = endpoint.call(req);
                    }
                    status = 200;
                    envelope = envelope("1", null, null, data == null ? JsonNull.INSTANCE : data);
                } catch (ApiError e) {
                    status = e.status;
                    envelope = envelope("0", e.code, e.getMessage(), JsonNull.INSTANCE);
                }
            }
            ret = envelope.get("ret").getAsString() + (envelope.get("errCode").isJsonNull() ? "" : " " + envelope.get("errCode").getAsString());
            sendJson(ex, status, envelope);
        } catch (Exception e) {
            status = 500;
            ret = "0 SERVER_ERROR " + e;
            try {
                sendJson(ex, 500, envelope("0", "SERVER_ERROR", "服务器内部错误: " + e.getMessage(), JsonNull.INSTANCE));
            } catch (Exception ignored) {
                // connection already gone
            }
            if (!verbose) e.printStackTrace();
        } finally {
            ex.close();
            if (verbose) System.out.println("[http] " + method + " /" + path + " -> " + status + " ret=" + ret);
        }
    }

    private static byte[] readBody(InputStream in) throws IOException {
        byte[] b = in.readNBytes(MAX_UPLOAD_BYTES + 1);
        if (b.length > MAX_UPLOAD_BYTES) throw new ApiError(413, "PAYLOAD_TOO_LARGE", "请求体过大");
        return b;
    }

    private static JsonObject envelope(String ret, String errCode, String errMsg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret", ret);
        o.addProperty("errCode", errCode);
        o.addProperty("errMsg", errMsg);
        o.add("data", data);
        o.addProperty("serverTime", System.currentTimeMillis());
        return o;
    }

    private static void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    // ------------------------------------------------------------------ tokens

    private String issueToken(Store.User u) {
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        long now = System.currentTimeMillis() / 1000;
        JsonObject payload = new JsonObject();
        payload.addProperty("userId", u.userId);
        payload.addProperty("userName", u.userName);
        payload.addProperty("iat", now);
        payload.addProperty("exp", now + TOKEN_TTL_S);
        String signingInput = b64url(GSON.toJson(header).getBytes(StandardCharsets.UTF_8)) + "."
                + b64url(GSON.toJson(payload).getBytes(StandardCharsets.UTF_8));
        return signingInput + "." + b64url(hmacSha256(tokenSecret, signingInput));
    }

    /** The userId of a token this server signed and that has not expired, else null. */
    private String verifyToken(String token) {
        if (token == null) return null;
        token = token.trim();
        if (token.regionMatches(true, 0, "Bearer ", 0, 7)) token = token.substring(7).trim();
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) return null;
        try {
            byte[] expected = hmacSha256(tokenSecret, parts[0] + "." + parts[1]);
            if (!MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) return null;
            JsonObject payload = JsonParser.parseString(
                    new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
            if (payload.has("exp") && payload.get("exp").getAsLong() < System.currentTimeMillis() / 1000) return null;
            return payload.get("userId").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The logged-in user of this request; answers an error when the token is missing, bad, or its account is gone. */
    private Store.User requireUser(Req r) {
        String token = r.header("X-Token");
        if (token == null || token.isBlank()) throw new ApiError("TOKEN_MISSING", "请先登录");
        String userId = verifyToken(token);
        if (userId == null) throw new ApiError("TOKEN_INVALID", "登录已失效，请重新登录");
        Store.User u = store.users.get(userId);
        if (u == null) throw new ApiError("ACCOUNT_NOT_EXIST", "当前账户不存在或者已注销");
        return u;
    }

    // ------------------------------------------------------------------ login

    private JsonElement sendCaptcha(Req r, String purpose) {
        JsonObject in = r.json();
        Store.User user = "bind".equals(purpose) ? requireUser(r) : null;
        String mobile = requireMobile(in);
        String owner = store.mobileIndex.get(mobile);
        if (user != null && owner != null && !owner.equals(user.userId)) {
            throw new ApiError("MOBILE_ALREADY_BOUND", "该手机号已绑定其他账号");
        }
        Store.Captcha c = new Store.Captcha();
        c.purpose = purpose;
        c.mobile = mobile;
        c.code = String.format("%06d", random.nextInt(1_000_000));
        c.expiresAt = System.currentTimeMillis() + CAPTCHA_TTL_MS;
        store.captchas.put(purpose + ":" + mobile, c);
        System.out.println("[captcha] " + purpose + " code for " + mobile + ": " + c.code);
        System.out.flush();
        return null;
    }

    /** Checks and consumes a code; answers an error when it is missing, expired or wrong. */
    private void checkCaptcha(String purpose, String mobile, String code) {
        String key = purpose + ":" + mobile;
        Store.Captcha c = store.captchas.get(key);
        if (c == null) throw new ApiError("CAPTCHA_INVALID", "请先获取验证码");
        if (c.expiresAt < System.currentTimeMillis()) {
            store.captchas.remove(key);
            throw new ApiError("CAPTCHA_EXPIRED", "验证码已过期，请重新获取");
        }
        if (code == null || !c.code.equals(code.trim())) {
            if (++c.failedAttempts >= CAPTCHA_MAX_FAILS) store.captchas.remove(key);
            throw new ApiError("CAPTCHA_INVALID", "验证码错误");
        }
        store.captchas.remove(key);
    }

    private JsonElement loginByMobile(Req r) {
        JsonObject in = r.json();
        String mobile = requireMobile(in);
        checkCaptcha("login", mobile, str(in, "captcha"));
        String userId = store.mobileIndex.get(mobile);
        Store.User u = userId == null ? null : store.users.get(userId);
        if (u == null) {
            u = newUser("用户" + mobile.substring(mobile.length() - 4));
            u.userMobile = mobile;
            store.mobileIndex.put(mobile, u.userId);
        }
        u.lastLoginAt = System.currentTimeMillis();
        return new JsonPrimitive(issueToken(u));
    }

    private JsonElement loginByThird(Req r, String accountType) {
        String identity = str(r.json(), "identityToken");
        if (identity == null || identity.isBlank()) throw new ApiError("PARAM_ERROR", "identityToken 不能为空");
        String key = accountType + ":" + identity;
        String userId = store.thirdIndex.get(key);
        Store.User u = userId == null ? null : store.users.get(userId);
        if (u == null) {
            u = newUser(null);
            u.userName = defaultThirdName(accountType) + u.userId.substring(u.userId.length() - 4);
            setThirdBinding(u, accountType, identity, defaultThirdName(accountType), null);
            store.thirdIndex.put(key, u.userId);
        }
        u.lastLoginAt = System.currentTimeMillis();
        return new JsonPrimitive(issueToken(u));
    }

    private Store.User newUser(String userName) {
        Store.User u = new Store.User();
        u.id = store.nextUserNumber++;
        String userId;
        do {
            userId = (1 + random.nextInt(9)) + String.format("%09d", random.nextInt(1_000_000_000));
        } while (store.users.containsKey(userId) || store.revokedUserIds.contains(userId));
        u.userId = userId;
        u.userName = userName;
        u.subscribeStatus = "UNSUBSCRIBED";
        u.cloudSync = "false";
        u.createdAt = System.currentTimeMillis();
        store.users.put(userId, u);
        return u;
    }

    // ------------------------------------------------------------------ user

    private JsonElement queryUser(Req r) {
        String token = r.header("X-Token");
        if (token == null || token.isBlank()) throw new ApiError("TOKEN_MISSING", "请先登录");
        String userId = verifyToken(token);
        if (userId == null) throw new ApiError("TOKEN_INVALID", "登录已失效，请重新登录");
        Store.User u = store.users.get(userId);
        return u == null ? null : userInfo(u); // ret "1" + null data: the account is gone
    }

    private static JsonObject userInfo(Store.User u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("userId", u.userId);
        o.addProperty("userName", u.userName);
        o.addProperty("userAvatar", u.userAvatar);
        o.addProperty("userEmail", u.userEmail);
        o.addProperty("userMobile", u.userMobile);
        o.addProperty("subscribeStatus", u.subscribeStatus);
        o.addProperty("subscribeType", u.subscribeType);
        o.addProperty("subscribeProductType", u.subscribeProductType);
        o.addProperty("subscribeProductId", u.subscribeProductId);
        o.addProperty("subscribeProductName", u.subscribeProductName);
        o.addProperty("subscribeExpireTime", u.subscribeExpireTime);
        o.addProperty("subscribeEffectiveTime", u.subscribeEffectiveTime);
        o.addProperty("openAppPassword", u.appPassword != null && !u.appPassword.isEmpty());
        o.addProperty("subscribeOrderNo", u.subscribeOrderNo);
        String cloudSync = u.cloudSync == null ? "false" : u.cloudSync;
        o.addProperty("cloudSync", cloudSync);
        JsonObject setting = new JsonObject();
        setting.addProperty("umengToken", u.umengToken);
        setting.addProperty("diaryRemindTime", u.diaryRemindTime);
        setting.addProperty("cloudSync", cloudSync);
        setting.addProperty("appPassword", u.appPassword);
        o.add("setting", setting);
        o.addProperty("bindWeixin", u.wxIdentity != null);
        o.addProperty("wxName", u.wxIdentity != null ? u.wxName : null);
        o.addProperty("bindQq", u.qqIdentity != null);
        o.addProperty("qqName", u.qqIdentity != null ? u.qqName : null);
        o.addProperty("bindHuawei", u.hwIdentity != null);
        o.addProperty("hwName", u.hwIdentity != null ? u.hwName : null);
        return o;
    }

    /** diary/api/user/v1/setting: validates every key first, then applies them all. Unknown keys are ignored. */
    private JsonElement applySettings(Store.User u, JsonObject in) {
        Map<String, String> accepted = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (e.getValue() == null || e.getValue().isJsonNull()) continue;
            if (!e.getValue().isJsonPrimitive()) throw new ApiError("PARAM_ERROR", e.getKey() + " 必须是字符串");
            String v = e.getValue().getAsString();
            switch (e.getKey()) {
                case "cloudSync":
                    if (!v.equals("true") && !v.equals("false")) throw new ApiError("PARAM_ERROR", "cloudSync 只能是 true 或 false");
                    break;
                case "diaryRemindTime":
                    if (!v.isEmpty() && !REMIND_TIME.matcher(v).matches()) throw new ApiError("PARAM_ERROR", "diaryRemindTime 格式应为 HH:mm");
                    break;
                case "umengToken":
                case "appPassword":
                    if (v.length() > 512) throw new ApiError("PARAM_ERROR", e.getKey() + " 过长");
                    break;
                default:
                    continue;
            }
            accepted.put(e.getKey(), v);
        }
        accepted.forEach((k, v) -> {
            switch (k) {
                case "cloudSync": u.cloudSync = v; break;
                case "diaryRemindTime": u.diaryRemindTime = v; break;
                case "umengToken": u.umengToken = v.isEmpty() ? null : v; break;
                case "appPassword": u.appPassword = v.isEmpty() ? null : v; break;
                default: break;
            }
        });
        return null;
    }

    private JsonElement bindMobile(Req r) {
        Store.User u = requireUser(r);
        JsonObject in = r.json();
        String mobile = requireMobile(in);
        String owner = store.mobileIndex.get(mobile);
        if (owner != null && !owner.equals(u.userId)) throw new ApiError("MOBILE_ALREADY_BOUND", "该手机号已绑定其他账号");
        checkCaptcha("bind", mobile, str(in, "captcha"));
        if (u.userMobile != null) store.mobileIndex.remove(u.userMobile);
        u.userMobile = mobile;
        store.mobileIndex.put(mobile, u.userId);
        return null;
    }

    private JsonElement bindThird(Req r) {
        Store.User u = requireUser(r);
        JsonObject in = r.json();
        String type = requireAccountType(in);
        String identity = str(in, "authorizationCode");
        if (identity == null || identity.isBlank()) throw new ApiError("PARAM_ERROR", "authorizationCode 不能为空");
        String key = type + ":" + identity;
        String owner = store.thirdIndex.get(key);
        if (owner != null && !owner.equals(u.userId)) {
            throw new ApiError("THIRD_ACCOUNT_ALREADY_BOUND", "该" + defaultThirdName(type).replace("用户", "") + "账号已绑定其他账号");
        }
        String previous = thirdIdentity(u, type);
        if (previous != null) store.thirdIndex.remove(type + ":" + previous);
        String nick = str(in, "nickName"), avatar = str(in, "headImgUrl");
        setThirdBinding(u, type, identity, nick == null || nick.isBlank() ? defaultThirdName(type) : nick,
                avatar == null || avatar.isBlank() ? null : avatar);
        if (u.userAvatar == null && avatar != null && !avatar.isBlank()) u.userAvatar = avatar;
        store.thirdIndex.put(key, u.userId);
        return null;
    }

    private JsonElement unbindThird(Req r) {
        Store.User u = requireUser(r);
        String type = requireAccountType(r.json());
        String identity = thirdIdentity(u, type);
        if (identity == null) throw new ApiError("THIRD_ACCOUNT_NOT_BOUND", "尚未绑定该账号");
        int loginMethods = (u.userMobile != null ? 1 : 0) + (u.wxIdentity != null ? 1 : 0)
                + (u.qqIdentity != null ? 1 : 0) + (u.hwIdentity != null ? 1 : 0);
        if (loginMethods <= 1) throw new ApiError("LAST_LOGIN_METHOD", "这是当前唯一的登录方式，无法解绑");
        store.thirdIndex.remove(type + ":" + identity);
        setThirdBinding(u, type, null, null, null);
        return null;
    }

    private static String thirdIdentity(Store.User u, String type) {
        switch (type) {
            case "WEIXIN_ID": return u.wxIdentity;
            case "QQ_ID": return u.qqIdentity;
            default: return u.hwIdentity;
        }
    }

    private static void setThirdBinding(Store.User u, String type, String identity, String name, String avatar) {
        switch (type) {
            case "WEIXIN_ID": u.wxIdentity = identity; u.wxName = name; u.wxAvatar = avatar; break;
            case "QQ_ID": u.qqIdentity = identity; u.qqName = name; u.qqAvatar = avatar; break;
            default: u.hwIdentity = identity; u.hwName = name; break;
        }
    }

    private static String defaultThirdName(String type) {
        switch (type) {
            case "WEIXIN_ID": return "微信用户";
            case "QQ_ID": return "QQ用户";
            default: return "华为用户";
        }
    }

    private static String requireAccountType(JsonObject in) {
        String type = str(in, "accountType");
        if (!"WEIXIN_ID".equals(type) && !"QQ_ID".equals(type) && !"HUAWEI_ID".equals(type)) {
            throw new ApiError("PARAM_ERROR", "accountType 只能是 WEIXIN_ID、QQ_ID 或 HUAWEI_ID");
        }
        return type;
    }

    /** Deletes the account and its data; its tokens then resolve to no user. */
    private JsonElement revoke(Req r) {
        Store.User u = requireUser(r);
        store.users.remove(u.userId);
        store.mobileIndex.values().removeIf(u.userId::equals);
        store.thirdIndex.values().removeIf(u.userId::equals);
        store.diaries.remove(u.userId);
        store.files.values().removeIf(f -> u.userId.equals(f.userId));
        if (u.userMobile != null) {
            store.captchas.remove("login:" + u.userMobile);
            store.captchas.remove("bind:" + u.userMobile);
        }
        store.revokedUserIds.add(u.userId);
        return null;
    }

    private JsonElement addUseTime(Req r) {
        Store.User u = requireUser(r);
        JsonElement v = r.json().get("useTimeSeconds");
        long seconds;
        try {
            if (v == null || v.isJsonNull() || !v.isJsonPrimitive()) throw new NumberFormatException();
            seconds = new java.math.BigDecimal(v.getAsString().trim()).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            throw new ApiError("PARAM_ERROR", "useTimeSeconds 必须是整数秒");
        }
        if (seconds < 0) throw new ApiError("PARAM_ERROR", "useTimeSeconds 不能为负数");
        u.useTimeSeconds += seconds;
        return null;
    }

    private JsonElement useStatistics(Req r) {
        Store.User u = requireUser(r);
        int count = 0, words = 0, images = 0;
        TreeMap<String, int[]> years = new TreeMap<>(java.util.Comparator.reverseOrder());
        Map<String, Store.Diary> mine = store.diaries.getOrDefault(u.userId, Map.of());
        for (Store.Diary d : mine.values()) {
            if (d.isDeleted || isContentEmpty(d.content)) continue;
            int w = toInt(d.wordCount), i = toInt(d.imageCount);
            count++; words += w; images += i;
            int[] y = years.computeIfAbsent(d.diaryDate.substring(0, 4), k -> new int[3]);
            y[0]++; y[1] += w; y[2] += i;
        }
        JsonObject o = new JsonObject();
        o.addProperty("totalUseTimeSeconds", u.useTimeSeconds);
        o.addProperty("totalDiaryCount", count);
        o.addProperty("totalDiaryWordCount", words);
        o.addProperty("totalDailyImageCount", images);
        JsonArray ys = new JsonArray();
        years.forEach((year, y) -> {
            JsonObject yo = new JsonObject();
            yo.addProperty("diaryYear", year);
            yo.addProperty("diaryCount", y[0]);
            yo.addProperty("dailyWordCount", y[1]);
            yo.addProperty("dailyImageCount", y[2]);
            ys.add(yo);
        });
        o.add("yearStatistics", ys);
        return o;
    }

    /** Stores an event; a valid login attaches the user, but none is needed (events are sent before login too). */
    private JsonElement trackEvent(Req r) {
        JsonObject in = r.json();
        String eventId = str(in, "eventId");
        if (eventId == null || eventId.isBlank()) throw new ApiError("PARAM_ERROR", "eventId 不能为空");
        Store.Event e = new Store.Event();
        e.eventId = eventId;
        String userId = verifyToken(r.header("X-Token"));
        e.userId = userId != null && store.users.containsKey(userId) ? userId : null;
        e.time = System.currentTimeMillis();
        for (Map.Entry<String, JsonElement> p : in.entrySet()) {
            if (!p.getKey().equals("eventId") && p.getValue().isJsonPrimitive()) e.params.put(p.getKey(), p.getValue().getAsString());
        }
        e.platform = r.header("platform");
        e.appVersion = r.header("appVersion");
        e.model = r.header("model");
        e.oaid = r.header("oaid");
        store.events.add(e);
        return null;
    }

    // ------------------------------------------------------------------ diaries

    private static void requireMember(Store.User u) {
        if (!"SUBSCRIBED".equals(u.subscribeStatus)) throw new ApiError("SUBSCRIPTION_REQUIRED", "云同步为会员功能，请先开通会员");
    }

    private JsonElement saveDiary(Req r) {
        Store.User u = requireUser(r);
        requireMember(u);
        JsonObject in = r.json();
        String date = requireDate(in, "diaryDate");
        String modifiedAt = requireDateTime(in, "modifiedAt");
        String createdAt = str(in, "createdAt");
        if (createdAt == null || createdAt.isBlank()) createdAt = modifiedAt;
        else createdAt = requireDateTime(in, "createdAt");
        String content = str(in, "content");
        boolean deleted = bool(in, "isDeleted");

        Map<String, Store.Diary> mine = store.diaries.computeIfAbsent(u.userId, k -> new HashMap<>());
        Store.Diary d = mine.get(date);
        if (d != null && LocalDateTime.parse(d.modifiedAt, DATE_TIME).isAfter(LocalDateTime.parse(modifiedAt, DATE_TIME))) {
            throw new ApiError(VERSION_CONFLICT, "云端已有更新的版本（" + d.modifiedAt + "）");
        }
        if (d == null) {
            d = new Store.Diary();
            d.id = randomHex(16);
            d.userId = u.userId;
            d.diaryDate = date;
            d.createdAt = createdAt;
            mine.put(date, d);
        }
        d.content = content == null ? "" : content;
        d.wordCount = countOrZero(str(in, "wordCount"));
        d.imageCount = countOrZero(str(in, "imageCount"));
        d.modifiedAt = modifiedAt;
        d.isDeleted = deleted;
        d.savedAt = System.currentTimeMillis();
        return new JsonPrimitive(d.id);
    }

    private JsonElement queryDiaries(Req r) {
        Store.User u = requireUser(r);
        requireMember(u);
        JsonObject in = r.json();
        LocalDate start = LocalDate.parse(requireDate(in, "diaryStartDate"), DATE);
        LocalDate end = LocalDate.parse(requireDate(in, "diaryEndDate"), DATE);
        if (start.isAfter(end)) throw new ApiError("PARAM_ERROR", "diaryStartDate 不能晚于 diaryEndDate");
        List<Store.Diary> found = new ArrayList<>();
        for (Store.Diary d : store.diaries.getOrDefault(u.userId, Map.of()).values()) {
            LocalDate day = LocalDate.parse(d.diaryDate, DATE);
            if (!day.isBefore(start) && !day.isAfter(end)) found.add(d);
        }
        found.sort(java.util.Comparator.comparing(d -> d.diaryDate));
        JsonArray out = new JsonArray();
        for (Store.Diary d : found) {
            JsonObject o = new JsonObject();
            o.addProperty("id", d.id);
            o.addProperty("diaryDate", d.diaryDate);
            // A deleted diary goes out with empty content: the app treats empty content as deleted.
            o.addProperty("content", d.isDeleted ? "" : d.content);
            o.addProperty("wordCount", d.isDeleted ? "0" : d.wordCount);
            o.addProperty("imageCount", d.isDeleted ? "0" : d.imageCount);
            o.addProperty("createdAt", d.createdAt);
            o.addProperty("modifiedAt", d.modifiedAt);
            out.add(o);
        }
        return out;
    }

    /** Same rule as the app: only a JSON object with a non-empty "segments" array has content. */
    private static boolean isContentEmpty(String content) {
        if (content == null || content.isBlank()) return true;
        try {
            JsonElement el = JsonParser.parseString(content);
            if (!el.isJsonObject()) return true;
            JsonElement seg = el.getAsJsonObject().get("segments");
            return seg == null || !seg.isJsonArray() || seg.getAsJsonArray().isEmpty();
        } catch (JsonParseException e) {
            return true;
        }
    }

    // ------------------------------------------------------------------ files

    private JsonElement uploadImage(Req r) {
        Store.User u = requireUser(r);
        Map<String, Part> parts = parseMultipart(r.body, r.header("Content-Type"));
        Part file = parts.get("file");
        if (file == null || file.data.length == 0) throw new ApiError("PARAM_ERROR", "缺少图片文件（字段 file）");
        String[] type = imageType(file.data);
        if (type == null) throw new ApiError("FILE_TYPE_UNSUPPORTED", "仅支持 WebP、JPEG、PNG、GIF 图片");
        Store.StoredFile f = new Store.StoredFile();
        f.id = randomHex(12);
        f.userId = u.userId;
        f.fileName = f.id + "." + type[1];
        f.originalName = file.fileName;
        f.contentType = type[0];
        f.bytes = file.data;
        f.url = baseUrl + "static/img/" + f.fileName;
        f.createdAt = System.currentTimeMillis();
        store.files.put(f.id, f);
        return new JsonPrimitive(f.url);
    }

    /** {contentType, extension} from the file's magic bytes, or null when it is not a known image. */
    private static String[] imageType(byte[] b) {
        if (b.length >= 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return new String[]{"image/webp", "webp"};
        if (b.length >= 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF) return new String[]{"image/jpeg", "jpg"};
        if (b.length >= 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return new String[]{"image/png", "png"};
        if (b.length >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') return new String[]{"image/gif", "gif"};
        return null;
    }

    private static final class Part {
        String name, fileName, contentType; byte[] data;
    }

    private static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        if (contentType != null) {
            for (String p : contentType.split(";")) {
                p = p.trim();
                if (p.regionMatches(true, 0, "boundary=", 0, 9)) boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null && body.length > 4 && body[0] == '-' && body[1] == '-') {
            int eol = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (eol > 2) boundary = new String(body, 2, eol - 2, StandardCharsets.ISO_8859_1);
        }
        if (boundary == null || boundary.isEmpty()) throw new ApiError(400, "PARAM_ERROR", "需要 multipart/form-data 请求");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Map<String, Part> parts = new LinkedHashMap<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break; // closing delimiter
            if (pos + 1 < body.length && body[pos] == '\r' && body[pos + 1] == '\n') pos += 2;
            int hEnd = indexOf(body, headerEnd, pos);
            if (hEnd < 0) break;
            int end = indexOf(body, next, hEnd + 4);
            if (end < 0) break;
            Part part = new Part();
            for (String line : new String(body, pos, hEnd - pos, StandardCharsets.UTF_8).split("\r\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon).trim(), value = line.substring(colon + 1).trim();
                if (name.equalsIgnoreCase("Content-Disposition")) {
                    part.name = dispositionParam(value, "name");
                    part.fileName = dispositionParam(value, "filename");
                } else if (name.equalsIgnoreCase("Content-Type")) {
                    part.contentType = value;
                }
            }
            part.data = Arrays.copyOfRange(body, hEnd + 4, end);
            if (part.name != null) parts.putIfAbsent(part.name, part);
            pos = end + 2;
        }
        return parts;
    }

    private static String dispositionParam(String header, String key) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.regionMatches(true, 0, key + "=", 0, key.length() + 1)) {
                String v = p.substring(key.length() + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** GET static/img/{file}, static/fonts/{file} */
    private int serveStatic(HttpExchange ex, String method, String path) throws IOException {
        if (!method.equals("GET") && !method.equals("HEAD")) {
            ex.getResponseHeaders().set("Allow", "GET, HEAD");
            return sendPlain(ex, 405, "method not allowed");
        }
        boolean head = method.equals("HEAD");
        if (path.startsWith("static/img/")) {
            String name = path.substring("static/img/".length());
            int dot = name.indexOf('.');
            Store.StoredFile f = store.file(dot < 0 ? name : name.substring(0, dot));
            if (f == null || !f.fileName.equals(name)) return sendPlain(ex, 404, "not found");
            return sendBytes(ex, f.contentType, f.bytes, head);
        }
        if (path.startsWith("static/fonts/")) {
            String name = path.substring("static/fonts/".length());
            for (FontEntry fe : fonts) {
                if (fe.fileName.equals(name)) {
                    long size = Files.size(fe.file);
                    ex.getResponseHeaders().set("Content-Type", name.toLowerCase(Locale.ROOT).endsWith(".otf") ? "font/otf" : "font/ttf");
                    if (head) {
                        ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
                        ex.sendResponseHeaders(200, -1);
                    } else {
                        ex.sendResponseHeaders(200, size);
                        try (OutputStream out = ex.getResponseBody()) { Files.copy(fe.file, out); }
                    }
                    return 200;
                }
            }
        }
        return sendPlain(ex, 404, "not found");
    }

    private static int sendBytes(HttpExchange ex, String type, byte[] bytes, boolean head) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
        }
        return 200;
    }

    private static int sendPlain(HttpExchange ex, int status, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
        return status;
    }

    // ------------------------------------------------------------------ fonts

    private static final class FontEntry {
        final String fontName, fileName; final Path file; final boolean needSubscribe;
        FontEntry(String fontName, Path file, boolean needSubscribe) {
            this.fontName = fontName; this.file = file; this.fileName = file.getFileName().toString(); this.needSubscribe = needSubscribe;
        }
    }

    /** Up to three fonts of this machine; the last one listed needs membership. */
    private static List<FontEntry> findFonts() {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        List<Path> found = new ArrayList<>();
        Path dejavu = Paths.get("/usr/share/fonts/truetype/dejavu");
        for (String n : new String[]{"DejaVuSerif.ttf", "DejaVuSans.ttf", "DejaVuSansMono.ttf"}) {
            Path p = dejavu.resolve(n);
            if (Files.isRegularFile(p)) found.add(p);
        }
        if (found.size() < 3 && Files.isDirectory(Paths.get("/usr/share/fonts"))) {
            try (Stream<Path> s = Files.walk(Paths.get("/usr/share/fonts"))) {
                Iterator<Path> it = s.filter(Files::isRegularFile)
                        .filter(p -> p.toString().toLowerCase(Locale.ROOT).matches(".*\\.(ttf|otf)"))
                        .sorted().iterator();
                while (it.hasNext() && found.size() < 3) {
                    Path p = it.next();
                    if (found.stream().noneMatch(q -> q.getFileName().equals(p.getFileName()))) found.add(p);
                }
            } catch (IOException | UncheckedIOException ignored) {
                // no fonts to offer
            }
        }
        List<FontEntry> out = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            Path p = found.get(i);
            out.add(new FontEntry(displayName(p), p, found.size() > 1 && i == found.size() - 1));
        }
        return out;
    }

    /** The font's own family name when Java can read it, else one made from the file name. */
    private static String displayName(Path p) {
        try {
            Font f = Font.createFont(Font.TRUETYPE_FONT, p.toFile());
            String name = f.getFontName(Locale.ROOT);
            if (name != null && !name.isBlank()) return name;
        } catch (Exception | Error ignored) {
            // fall through
        }
        return stem(p.getFileName().toString()).replaceAll("([a-z])([A-Z])", "$1 $2").replace('-', ' ');
    }

    private static String stem(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    private JsonElement fontList() {
        JsonArray out = new JsonArray();
        for (FontEntry fe : fonts) {
            JsonObject o = new JsonObject();
            o.addProperty("fontName", fe.fontName);
            o.addProperty("fontUrl", baseUrl + "static/fonts/" + fe.fileName);
            o.add("imageUrl", JsonNull.INSTANCE); // no preview pictures: the app then shows the font's name in the font
            o.add("darkImageUrl", JsonNull.INSTANCE);
            o.addProperty("needSubscribe", fe.needSubscribe);
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ membership (billing stand-in)

    private static final class Product {
        final String productId, productName, productFlag, productType, originalPrice, price, monthPrice, productRemark;
        final boolean isDefault;
        Product(String id, String name, String flag, String type, String originalPrice, String price, String monthPrice,
                String remark, boolean isDefault) {
            this.productId = id; this.productName = name; this.productFlag = flag; this.productType = type;
            this.originalPrice = originalPrice; this.price = price; this.monthPrice = monthPrice;
            this.productRemark = remark; this.isDefault = isDefault;
        }
    }

    private JsonElement productList() {
        JsonArray products = new JsonArray();
        for (Product p : PRODUCTS) {
            JsonObject o = new JsonObject();
            o.addProperty("productId", p.productId);
            o.addProperty("productName", p.productName);
            o.addProperty("productFlag", p.productFlag);
            o.addProperty("productType", p.productType);
            o.addProperty("currencyCode", "CNY");
            o.addProperty("currencySymbol", "¥");
            o.addProperty("originalPrice", p.originalPrice);
            o.addProperty("price", p.price);
            o.addProperty("monthPrice", p.monthPrice);
            o.addProperty("productRemark", p.productRemark);
            o.addProperty("isDefault", p.isDefault);
            products.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("subscribeProducts", products);
        JsonArray methods = new JsonArray();
        TRADE_METHODS.forEach(methods::add);
        o.add("supportTradeMethods", methods);
        return o;
    }

    /** Makes an unpaid order and answers the parameters the payment SDK needs. Nothing here ever completes a payment. */
    private JsonElement tradePay(Req r) throws Exception {
        Store.User u = requireUser(r);
        JsonObject in = r.json();
        String productId = str(in, "productId"), method = str(in, "tradeMethod");
        Product product = PRODUCTS.stream().filter(p -> p.productId.equals(productId)).findFirst()
                .orElseThrow(() -> new ApiError("PRODUCT_NOT_FOUND", "商品不存在"));
        if (!TRADE_METHODS.contains(method)) throw new ApiError("TRADE_METHOD_UNSUPPORTED", "不支持的支付方式");
        if ("SUBSCRIBED".equals(u.subscribeStatus)
                && ("LIFE_TIME".equals(u.subscribeType) || "LIFE_TIME".equals(u.subscribeProductType))) {
            throw new ApiError("ALREADY_LIFETIME_MEMBER", "您已是终身会员，无需重复购买");
        }
        Store.Order order = new Store.Order();
        order.orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", random.nextInt(1_000_000));
        order.userId = u.userId;
        order.productId = product.productId;
        order.productType = product.productType;
        order.tradeMethod = method;
        order.amount = new java.math.BigDecimal(product.price).setScale(2, java.math.RoundingMode.UNNECESSARY).toPlainString();
        order.createdAt = System.currentTimeMillis();
        store.orders.put(order.orderNo, order);

        JsonObject o = new JsonObject();
        String[] keys = {"orderNo", "appId", "orderInfo", "partnerId", "prepayId", "packageVal", "nonceStr", "timestamp", "sign", "orderStr"};
        for (String k : keys) o.add(k, JsonNull.INSTANCE);
        o.addProperty("orderNo", order.orderNo);
        if (method.equals("WEIXIN_PAY")) {
            TreeMap<String, String> p = new TreeMap<>();
            p.put("appid", WECHAT_APP_ID);
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddHHmmss")) + randomHex(12));
            p.put("package", "Sign=WXPay");
            p.put("noncestr", randomHex(16).toUpperCase(Locale.ROOT));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            String signText = join(p, false) + "&key=" + merchantKey;
            String sign = hex(hmacSha256(merchantKey.getBytes(StandardCharsets.UTF_8), signText)).toUpperCase(Locale.ROOT);
            o.addProperty("appId", p.get("appid"));
            o.addProperty("partnerId", p.get("partnerid"));
            o.addProperty("prepayId", p.get("prepayid"));
            o.addProperty("packageVal", p.get("package"));
            o.addProperty("nonceStr", p.get("noncestr"));
            o.addProperty("timestamp", p.get("timestamp"));
            o.addProperty("sign", sign);
        } else {
            JsonObject biz = new JsonObject();
            biz.addProperty("out_trade_no", order.orderNo);
            biz.addProperty("total_amount", order.amount);
            biz.addProperty("subject", product.productName);
            biz.addProperty("product_code", "QUICK_MSECURITY_PAY");
            biz.addProperty("timeout_express", "30m");
            TreeMap<String, String> p = new TreeMap<>();
            p.put("app_id", ALIPAY_APP_ID);
            p.put("method", "alipay.trade.app.pay");
            p.put("format", "JSON");
            p.put("charset", "utf-8");
            p.put("sign_type", "RSA2");
            p.put("timestamp", LocalDateTime.now().format(DATE_TIME));
            p.put("version", "1.0");
            p.put("biz_content", GSON.toJson(biz));
            Signature rsa = Signature.getInstance("SHA256withRSA");
            rsa.initSign(alipayKeys().getPrivate());
            rsa.update(join(p, false).getBytes(StandardCharsets.UTF_8));
            String sign = Base64.getEncoder().encodeToString(rsa.sign());
            o.addProperty("orderStr", join(p, true) + "&sign=" + URLEncoder.encode(sign, StandardCharsets.UTF_8));
        }
        return o;
    }

    private KeyPair alipayKeys() throws Exception {
        KeyPair k = alipayKeys;
        if (k == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048, random);
            alipayKeys = k = gen.generateKeyPair();
        }
        return k;
    }

    private static String join(TreeMap<String, String> params, boolean urlEncode) {
        StringBuilder sb = new StringBuilder();
        params.forEach((k, v) -> {
            if (sb.length() > 0) sb.append('&');
            sb.append(k).append('=').append(urlEncode ? URLEncoder.encode(v, StandardCharsets.UTF_8) : v);
        });
        return sb.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw new ApiError("PARAM_ERROR", key + " 必须是字符串");
        return e.getAsString();
    }

    private static boolean bool(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) return false;
        if (v.equalsIgnoreCase("true") || v.equals("1")) return true;
        if (v.equalsIgnoreCase("false") || v.equals("0")) return false;
        throw new ApiError("PARAM_ERROR", key + " 必须是布尔值");
    }

    private static String requireMobile(JsonObject in) {
        String mobile = str(in, "userMobile");
        if (mobile == null || !MOBILE.matcher(mobile.trim()).matches()) throw new ApiError("PARAM_ERROR", "手机号格式不正确");
        return mobile.trim();
    }

    private static String requireDate(JsonObject in, String key) {
        String v = str(in, key);
        try {
            return LocalDate.parse(v == null ? "" : v.trim(), DATE).format(DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError("PARAM_ERROR", key + " 格式应为 yyyy-MM-dd");
        }
    }

    private static String requireDateTime(JsonObject in, String key) {
        String v = str(in, key);
        try {
            return LocalDateTime.parse(v == null ? "" : v.trim(), DATE_TIME).format(DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new ApiError("PARAM_ERROR", key + " 格式应为 yyyy-MM-dd HH:mm:ss");
        }
    }

    private static String countOrZero(String v) {
        int n = toInt(v);
        return String.valueOf(Math.max(n, 0));
    }

    private static int toInt(String v) {
        if (v == null) return 0;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String b64url(byte[] b) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    private static byte[] hmacSha256(byte[] key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
