// Stand-in for the shop's HTTP API (stubs/backend): access and refresh tokens. A token is either a
// client token (anonymous device login) or a user token (SMS login); both travel in the accessToken
// header. Unknown or expired access tokens answer 401; tokenRefresh swaps a live refresh token for
// a new pair and retires the old one. Lifetimes come from seed.json "tokens" and are settable from tests.
package stubs.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

public final class Sessions {
    /** Times in TokenInfoEntity / DeviceLoginResp / MobileCodeResp are plain strings in this form. */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.of("Asia/Shanghai"));

    public static final class Session {
        public final String accessToken;
        public final String refreshToken;
        /** device account id (client token) or user id (user token) */
        public final String subjectId;
        /** true for a client token from deviceLogin */
        public final boolean device;
        long accessExpiresAt;
        long refreshExpiresAt;
        boolean retired;

        Session(String accessToken, String refreshToken, String subjectId, boolean device, long accessExpiresAt, long refreshExpiresAt) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.subjectId = subjectId;
            this.device = device;
            this.accessExpiresAt = accessExpiresAt;
            this.refreshExpiresAt = refreshExpiresAt;
        }

        public long accessExpiresAt() {
            return accessExpiresAt;
        }

        public long refreshExpiresAt() {
            return refreshExpiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Session> byAccess = new HashMap<>();
    private final Map<String, Session> byRefresh = new HashMap<>();
    private long accessLifetimeMillis;
    private long refreshLifetimeMillis;

    Sessions(JsonObject tokensSeed) {
        accessLifetimeMillis = Json.num(tokensSeed, "accessSeconds", 7200) * 1000L;
        refreshLifetimeMillis = Json.num(tokensSeed, "refreshSeconds", 30L * 24 * 3600) * 1000L;
    }

    public synchronized Session issue(String subjectId, boolean device) {
        long now = System.currentTimeMillis();
        Session s = new Session((device ? "ct_" : "at_") + randomHex(), "rt_" + randomHex(), subjectId, device,
                now + accessLifetimeMillis, now + refreshLifetimeMillis);
        byAccess.put(s.accessToken, s);
        byRefresh.put(s.refreshToken, s);
        return s;
    }

    /** The live session of an access token, or null when unknown, expired or retired. */
    public synchronized Session resolve(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            return null;
        }
        Session s = byAccess.get(accessToken);
        if (s == null || s.retired || s.accessExpiresAt <= System.currentTimeMillis()) {
            return null;
        }
        return s;
    }

    /** A new pair for a live refresh token (the old pair is retired), or null when unknown, expired or used. */
    public synchronized Session refresh(String refreshToken) {
        Session old = refreshToken == null ? null : byRefresh.get(refreshToken);
        if (old == null || old.retired || old.refreshExpiresAt <= System.currentTimeMillis()) {
            return null;
        }
        old.retired = true;
        return issue(old.subjectId, old.device);
    }

    /** Retires one session (logout on this device). */
    public synchronized void retire(Session s) {
        s.retired = true;
    }

    /** Retires every live session of a subject (logout, account removal). */
    public synchronized void retireAll(String subjectId) {
        for (Session s : byAccess.values()) {
            if (s.subjectId.equals(subjectId)) {
                s.retired = true;
            }
        }
    }

    /** Expires every access token now; refresh tokens stay usable, so the app's 401 -> refresh path runs. */
    public synchronized void expireAccessTokens() {
        long past = System.currentTimeMillis() - 1;
        for (Session s : byAccess.values()) {
            s.accessExpiresAt = Math.min(s.accessExpiresAt, past);
        }
    }

    /** Expires every access and refresh token now, so the next authenticated call ends in 401 for good. */
    public synchronized void expireAll() {
        long past = System.currentTimeMillis() - 1;
        for (Session s : byAccess.values()) {
            s.accessExpiresAt = Math.min(s.accessExpiresAt, past);
            s.refreshExpiresAt = Math.min(s.refreshExpiresAt, past);
        }
    }

    /** Lifetime of access tokens issued from now on. */
    public synchronized void setAccessLifetimeMillis(long millis) {
        accessLifetimeMillis = millis;
    }

    /** Lifetime of refresh tokens issued from now on. */
    public synchronized void setRefreshLifetimeMillis(long millis) {
        refreshLifetimeMillis = millis;
    }

    public synchronized List<Session> all() {
        return new ArrayList<>(byAccess.values());
    }

    /** The TokenInfoEntity JSON (base/bean/TokenInfoEntity.kt) of a session. */
    public static JsonObject tokenInfo(Session s) {
        JsonObject o = new JsonObject();
        o.addProperty("accessToken", s.accessToken);
        o.addProperty("accessTokenExpiresAt", TIME.format(Instant.ofEpochMilli(s.accessExpiresAt)));
        o.addProperty("refreshToken", s.refreshToken);
        o.addProperty("refreshTokenExpiresAt", TIME.format(Instant.ofEpochMilli(s.refreshExpiresAt)));
        return o;
    }

    private String randomHex() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }
}
