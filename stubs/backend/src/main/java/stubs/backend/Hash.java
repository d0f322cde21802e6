// Stand-in for the shop's HTTP API (stubs/backend): digest helpers (the app keys its payload signatures
// on md5 hex strings; see base/util/TimeConfigUtils.kt and base/ui/webview/utils/MD5Utils.kt).
package stubs.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class Hash {
    private Hash() {
    }

    public static String md5Hex(String s) {
        return digest("MD5", s);
    }

    public static String sha256Hex(String s) {
        return digest("SHA-256", s);
    }

    private static String digest(String algorithm, String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
