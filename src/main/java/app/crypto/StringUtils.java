package app.crypto;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;

/**
 * The text helpers of the login, purchase and download paths. Values that travel to or from the
 * server (e-mail, password, user ids, an issue's page key) are encrypted with AesHelper: under the
 * key the caller names (joined when it names two), or under the app's own key when it names none.
 * encode/decode are the same operations under the names some callers use.
 */
public final class StringUtils {

    private static final String APP_KEY = "com.talvarex.evrorex";

    private StringUtils() {
    }

    public static String valueOrDefault(String value, String defaultValue) {
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    public static String orDefault(String value, String defaultValue) {
        return valueOrDefault(value, defaultValue);
    }

    public static String encrypt(String value) {
        try {
            return AesHelper.getInstance().encrypt(value, APP_KEY).trim();
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    public static String decrypt(String value, String... keys) {
        String key = String.join("", keys);
        try {
            return AesHelper.getInstance().decrypt(value, key.isEmpty() ? APP_KEY : key);
        } catch (GeneralSecurityException | UnsupportedEncodingException e) {
            throw new IllegalStateException("decrypt failed", e);
        }
    }

    public static String encode(String value) {
        return encrypt(value);
    }

    public static String encodeValue(String value) {
        return encrypt(value);
    }

    public static String encodeString(String value) {
        return encrypt(value);
    }

    public static String encodeSecret(String value) {
        return encrypt(value);
    }

    public static String encryptString(String value) {
        return encrypt(value);
    }

    public static String decode(String value, String... keys) {
        return decrypt(value, keys);
    }

    /** The PDF password of an issue page, from its stored key, the edition id and the app's key. */
    public static String derivePassword(String value, String editionId, String key) {
        return decrypt(value, editionId, key);
    }

    /** An issue's download address: its folder followed by the edition id. */
    public static String buildIssuePath(String issuePath, String editionId) {
        return issuePath + editionId;
    }

    public static String resolvePath(String issuePath, String editionId) {
        return buildIssuePath(issuePath, editionId);
    }

    /** A magazine id taken from a web address, with its escapes undone. */
    public static String convert(String partialId) {
        try {
            return URLDecoder.decode(partialId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
