// Stand-in for the app's backend server: the in-memory store behind BackendServer.
// Records are plain objects with public fields so tests can read and change them by code.
// Every server-side read and write happens while holding this Store's monitor.
package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    /** One account. Field names follow the app's UserInfo JSON where one exists. */
    public static final class User {
        public volatile long id;
        public volatile String userId;
        public volatile String userName;
        public volatile String userAvatar;
        public volatile String userEmail;
        public volatile String userMobile;
        /** "UNSUBSCRIBED" for every account this server makes; only test code may change it. */
        public volatile String subscribeStatus = "UNSUBSCRIBED";
        public volatile String subscribeType;
        public volatile String subscribeProductType;
        public volatile String subscribeProductId;
        public volatile String subscribeProductName;
        public volatile String subscribeExpireTime;
        public volatile String subscribeEffectiveTime;
        public volatile String subscribeOrderNo;
        // settings (diary/api/user/v1/setting)
        public volatile String cloudSync = "false";
        public volatile String diaryRemindTime;
        public volatile String umengToken;
        public volatile String appPassword;
        // third-party bindings: identity = the token/code the app sent; null = not bound
        public volatile String wxIdentity;
        public volatile String wxName;
        public volatile String wxAvatar;
        public volatile String qqIdentity;
        public volatile String qqName;
        public volatile String qqAvatar;
        public volatile String hwIdentity;
        public volatile String hwName;
        // usage
        public volatile long useTimeSeconds;
        public volatile long createdAt;
        public volatile long lastLoginAt;
    }

    /** One diary per user and date. Timestamps are the app's local "yyyy-MM-dd HH:mm:ss" strings. */
    public static final class Diary {
        public volatile String id;
        public volatile String userId;
        public volatile String diaryDate;
        public volatile String content;
        public volatile String wordCount;
        public volatile String imageCount;
        public volatile String createdAt;
        public volatile String modifiedAt;
        public volatile boolean isDeleted;
        /** Server clock (epoch ms) of the last accepted save. */
        public volatile long savedAt;
    }

    /** A reported track event (diary/api/track/v1/event). userId is null when sent without a valid login. */
    public static final class Event {
        public volatile String eventId;
        public volatile String userId;
        public volatile long time;
        public volatile Map<String, String> params = new LinkedHashMap<>();
        public volatile String platform;
        public volatile String appVersion;
        public volatile String model;
        public volatile String oaid;
    }

    /** An uploaded image. */
    public static final class StoredFile {
        public volatile String id;
        public volatile String userId;
        public volatile String fileName;
        public volatile String originalName;
        public volatile String contentType;
        public volatile byte[] bytes;
        public volatile String url;
        public volatile long createdAt;
    }

    /** An order made by trade-pay. No payment ever completes here: status stays "NOTPAY". */
    public static final class Order {
        public volatile String orderNo;
        public volatile String userId;
        public volatile String productId;
        public volatile String productType;
        public volatile String tradeMethod;
        public volatile String amount;
        public volatile String status = "NOTPAY";
        public volatile long createdAt;
    }

    /** A verification code sent (printed) for a mobile number. */
    public static final class Captcha {
        public volatile String purpose; // "login" or "bind"
        public volatile String mobile;
        public volatile String code;
        public volatile long expiresAt;
        public volatile int failedAttempts;
    }

    // ---- state (guarded by this) ----
    final Map<String, User> users = new LinkedHashMap<>();          // userId -> user
    final Map<String, String> mobileIndex = new HashMap<>();        // mobile -> userId
    final Map<String, String> thirdIndex = new HashMap<>();         // "WEIXIN_ID:identity" -> userId
    final Map<String, Map<String, Diary>> diaries = new HashMap<>(); // userId -> date -> diary
    final List<Event> events = new ArrayList<>();
    final Map<String, StoredFile> files = new LinkedHashMap<>();    // id -> file
    final Map<String, Order> orders = new LinkedHashMap<>();        // orderNo -> order
    final Map<String, Captcha> captchas = new HashMap<>();          // purpose:mobile -> captcha
    final List<String> revokedUserIds = new ArrayList<>();
    long nextUserNumber = 100001;

    // ---- read access for tests (snapshots of the lists; the records themselves are live) ----

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    public synchronized User user(String userId) { return users.get(userId); }

    public synchronized User userByMobile(String mobile) {
        String id = mobileIndex.get(mobile);
        return id == null ? null : users.get(id);
    }

    /** All stored diaries of a user (deleted ones included), by date. */
    public synchronized List<Diary> diaries(String userId) {
        Map<String, Diary> m = diaries.get(userId);
        if (m == null) return Collections.emptyList();
        List<Diary> out = new ArrayList<>(m.values());
        out.sort(Comparator.comparing(d -> d.diaryDate));
        return out;
    }

    public synchronized Diary diary(String userId, String diaryDate) {
        Map<String, Diary> m = diaries.get(userId);
        return m == null ? null : m.get(diaryDate);
    }

    public synchronized List<Event> events() { return new ArrayList<>(events); }

    public synchronized List<StoredFile> files() { return new ArrayList<>(files.values()); }

    public synchronized StoredFile file(String id) { return files.get(id); }

    public synchronized List<Order> orders() { return new ArrayList<>(orders.values()); }

    public synchronized List<String> revokedUserIds() { return new ArrayList<>(revokedUserIds); }

    /** The current unexpired login code for a mobile number, or null (the server also prints it). */
    public synchronized String loginCaptcha(String mobile) { return liveCode("login", mobile); }

    /** The current unexpired bind code for a mobile number, or null (the server also prints it). */
    public synchronized String bindCaptcha(String mobile) { return liveCode("bind", mobile); }

    private String liveCode(String purpose, String mobile) {
        Captcha c = captchas.get(purpose + ":" + mobile);
        return c == null || c.expiresAt < System.currentTimeMillis() ? null : c.code;
    }
}
