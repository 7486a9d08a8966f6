package codec;

import java.io.UnsupportedEncodingException;

/**
 * Turns the form data that the payment page is posted with into bytes in the named charset; a
 * name that is no charset gives the platform's default bytes.
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static byte[] encrypt(String data, String charset) {
        try {
            return data.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            return data.getBytes();
        }
    }
}
