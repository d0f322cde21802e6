// Stand-in for the shop's HTTP API (stubs/backend): device accounts (anonymous device login),
// user accounts by mobile number (with the password they bound), SMS codes (random digits, written
// to stdout and readable by tests), the bind keys a checked code gives, and the RSA key pair
// the app encrypts passwords with (getPublicKey). Seeded from seed.json "accounts" and "sms".
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public final class Accounts {

    /** An installation known by its userAgent (UserAgentEntity: serialNo, serverId, ...). */
    public static final class Device {
        public final String deviceUserId;
        public final String serialNo;
        /** the userAgent last sent, with serverId and sign filled in */
        JsonObject userAgent;

        Device(String deviceUserId, String serialNo) {
            this.deviceUserId = deviceUserId;
            this.serialNo = serialNo;
        }

        public JsonObject userAgent() {
            return userAgent.deepCopy();
        }
    }

    /** A shop account, keyed by mobile number. */
    public static final class User {
        public final String userId;
        public final String lehuId;
        /** changes only through rebindMobile */
        public String mobile;
        public String userName;
        /** logins so far; the first one answers isNewUser=true */
        public int logins;
        /** the password bound with bindUserPassword (decrypted), or null */
        public String password;
        /** the mobile that passed the prepaid-card check (GiftCardApi), or null */
        public String prepaidMobile;

        User(String userId, String lehuId, String mobile, String userName) {
            this.userId = userId;
            this.lehuId = lehuId;
            this.mobile = mobile;
            this.userName = userName;
        }
    }

    /** One code sent to a mobile number for one purpose (mobileCodeType, e.g. "mobileLogin"). */
    public static final class SmsCode {
        public final String mobile;
        public final String type;
        public final String code;
        public final String credential;
        public final long sentAt;
        public final long expiresAt;
        boolean used;

        SmsCode(String mobile, String type, String code, String credential, long sentAt, long expiresAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.credential = credential;
            this.sentAt = sentAt;
            this.expiresAt = expiresAt;
        }

        public boolean used() {
            return used;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Device> devicesById = new HashMap<>();
    private final Map<String, Device> devicesBySerial = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByMobile = new HashMap<>();
    private final List<SmsCode> smsCodes = new ArrayList<>();
    private final int codeLength;
    private final long codeValidMillis;
    private final long resendMillis;
    private final Map<String, String> bindKeys = new HashMap<>();
    private final KeyPair passwordKeys;
    private int nextDevice = 100001;
    private int nextUser = 200001;

    Accounts(JsonObject seed) {
        JsonObject sms = Json.obj(seed, "sms");
        codeLength = (int) Json.num(sms, "codeLength", 6);
        codeValidMillis = Json.num(sms, "validSeconds", 300) * 1000L;
        resendMillis = Json.num(sms, "resendSeconds", 60) * 1000L;
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048, random);
            passwordKeys = g.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        for (JsonElement e : Json.arr(seed, "accounts")) {
            JsonObject a = e.getAsJsonObject();
            String mobile = Json.str(a, "mobile");
            User u = new User(Json.str(a, "userId"), Json.str(a, "lehuId"), mobile, Json.str(a, "userName"));
            u.logins = (int) Json.num(a, "logins", 1);
            usersById.put(u.userId, u);
            usersByMobile.put(mobile, u);
        }
    }

    /**
     * The device for a userAgent: the one whose id is userAgent.serverId, else the one with its serialNo,
     * else a new one. Its stored userAgent becomes the one sent, with serverId = the device's id.
     */
    public synchronized Device deviceFor(JsonObject userAgent) {
        String serverId = Json.str(userAgent, "serverId");
        String serialNo = Json.str(userAgent, "serialNo");
        Device d = serverId == null ? null : devicesById.get(serverId);
        if (d == null && serialNo != null) {
            d = devicesBySerial.get(serialNo);
        }
        if (d == null) {
            d = new Device("D" + nextDevice++, serialNo);
            devicesById.put(d.deviceUserId, d);
            if (serialNo != null) {
                devicesBySerial.put(serialNo, d);
            }
        }
        JsonObject ua = userAgent.deepCopy();
        ua.addProperty("serverId", d.deviceUserId);
        ua.addProperty("sign", Hash.sha256Hex(d.deviceUserId + ":" + (serialNo == null ? "" : serialNo)).substring(0, 32));
        d.userAgent = ua;
        return d;
    }

    public synchronized Device device(String deviceUserId) {
        return devicesById.get(deviceUserId);
    }

    public synchronized User userByMobile(String mobile) {
        return usersByMobile.get(mobile);
    }

    public synchronized User user(String userId) {
        return usersById.get(userId);
    }

    /** The account for a mobile number, created on first use. */
    public synchronized User userForMobile(String mobile) {
        User u = usersByMobile.get(mobile);
        if (u == null) {
            int n = nextUser++;
            u = new User("U" + n, String.format("LH%08d", n), mobile, "用户" + mobile.substring(mobile.length() - 4));
            usersById.put(u.userId, u);
            usersByMobile.put(mobile, u);
        }
        return u;
    }

    /** Sends (logs) a new code; refused while the last code of the same purpose is younger than the resend interval. */
    public synchronized SmsCode sendCode(String mobile, String type) {
        long now = System.currentTimeMillis();
        for (SmsCode c : smsCodes) {
            if (c.mobile.equals(mobile) && c.type.equals(type) && now - c.sentAt < resendMillis) {
                throw new ApiException(10004, "验证码发送过于频繁，请稍后再试");
            }
        }
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            code.append(random.nextInt(10));
        }
        byte[] cred = new byte[12];
        random.nextBytes(cred);
        SmsCode c = new SmsCode(mobile, type, code.toString(), HexFormat.of().formatHex(cred), now, now + codeValidMillis);
        smsCodes.add(c);
        System.out.println("[backend] SMS code for " + mobile + " (" + type + "): " + c.code);
        return c;
    }

    /**
     * Checks and uses up a code: the newest unused code sent to mobile for one of the given purposes
     * ("" = sent without a purpose). Throws the app-facing failure otherwise.
     */
    public synchronized void useCode(String mobile, String code, String... types) {
        SmsCode newest = null;
        for (SmsCode c : smsCodes) {
            if (c.mobile.equals(mobile) && !c.used && matches(c.type, types)) {
                newest = c;
            }
        }
        if (newest == null) {
            throw new ApiException(10013, "请先获取验证码");
        }
        if (newest.expiresAt <= System.currentTimeMillis()) {
            throw new ApiException(10012, "验证码已过期，请重新获取");
        }
        if (code == null || !newest.code.equals(code)) {
            throw new ApiException(10011, "验证码错误");
        }
        newest.used = true;
    }

    private static boolean matches(String type, String[] types) {
        for (String t : types) {
            if (t.equals(type)) {
                return true;
            }
        }
        return false;
    }

    /** The last code sent to a mobile number (any purpose), or null. */
    public synchronized String lastSmsCode(String mobile) {
        for (int i = smsCodes.size() - 1; i >= 0; i--) {
            if (smsCodes.get(i).mobile.equals(mobile)) {
                return smsCodes.get(i).code;
            }
        }
        return null;
    }

    public synchronized List<SmsCode> smsCodes() {
        return Collections.unmodifiableList(new ArrayList<>(smsCodes));
    }

    /** The account whose user name (set with bindUserPassword) or mobile is this, or null. */
    public synchronized User userByLoginName(String name) {
        User u = usersByMobile.get(name);
        if (u != null) {
            return u;
        }
        for (User v : usersById.values()) {
            if (v.userName != null && v.userName.equals(name)) {
                return v;
            }
        }
        return null;
    }

    /** Drops an account (accountRemove): its mobile may register anew. */
    public synchronized void remove(User u) {
        usersById.remove(u.userId);
        usersByMobile.remove(u.mobile);
    }

    /** Moves an account to a mobile number no other account holds. */
    public synchronized void rebindMobile(User u, String mobile) {
        if (u.mobile != null) {
            usersByMobile.remove(u.mobile);
        }
        u.mobile = mobile;
        usersByMobile.put(mobile, u);
    }

    /** A new bind key for a code just checked for (mobile, type), for the step that follows it. */
    public synchronized String issueBindKey(String mobile, String type) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        String key = HexFormat.of().formatHex(b);
        bindKeys.put(key, mobile + "|" + type);
        return key;
    }

    /** Uses up a bind key issued for this mobile and one of the types; refuses any other. */
    public synchronized void useBindKey(String key, String mobile, String... types) {
        String bound = key == null ? null : bindKeys.get(key);
        for (String t : types) {
            if ((mobile + "|" + t).equals(bound)) {
                bindKeys.remove(key);
                return;
            }
        }
        throw new ApiException(10014, "验证已失效，请重新获取验证码");
    }

    /** The public half of the password key pair: Base64 of its X.509 encoding (RSAUtils.FromPEM reads it). */
    public String publicKey() {
        return Base64.getEncoder().encodeToString(passwordKeys.getPublic().getEncoded());
    }

    /** Decrypts a password the app encrypted with publicKey() (RSA/ECB/PKCS1Padding, Base64). */
    public String decryptPassword(String b64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, passwordKeys.getPrivate());
            return new String(c.doFinal(Base64.getDecoder().decode(b64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            throw new ApiException(10006, "密码解析失败");
        }
    }

    /** Formats a time the way the app's beans carry it. */
    static String time(long millis) {
        return Sessions.TIME.format(Instant.ofEpochMilli(millis));
    }
}
