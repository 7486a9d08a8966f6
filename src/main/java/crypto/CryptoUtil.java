package crypto;

import java.io.UnsupportedEncodingException;

/**
 * Turns a string into bytes in the named charset; a name that no charset has gives the
 * platform default encoding instead.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static byte[] getBytes(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
