/*
 * Encrypts and decrypts strings with AES in CBC mode and PKCS5 padding, using a key derived from a
 * password. The password's SHA-256 hex, cut to 32 characters, becomes a 32-byte key. Encryption
 * prepends a 16-character random hex prefix to the message and returns Base64 text, and decryption
 * strips those 16 bytes again. One Cipher object and the key and iv byte arrays are reused by
 * every call on an instance.
 */
package app.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

	private enum CipherMode {
		ENCRYPT, DECRYPT
	}

	/**
	 * Created lazily by getInstance and shared after that.
	 */
	private static AesHelper instance = null;

	private javax.crypto.Cipher cipher;

	/**
	 * Buffers that runCipher overwrites on each call; the key input is copied in up to 32 bytes
	 * and the IV input up to 16 bytes.
	 */
	private byte[] key = new byte[32];
	private byte[] iv = new byte[16];

	public AesHelper() throws NoSuchAlgorithmException, NoSuchPaddingException {
		cipher = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
	}

	/**
	 * SHA-256 yields 32 bytes, so 64 hex characters; with length 32 the first 32 characters, and
	 * so the first 16 digest bytes, are returned.
	 */
	private static String sha256Hex(String text, int length) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		md.update(text.getBytes("UTF-8"));
		byte[] digest = md.digest();
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		if (length > sb.toString().length()) {
			return sb.toString();//default digest itself
		} else {
			return sb.toString().substring(0, length);//fixed length digest
		}
	}

	private byte[] runCipher(String data, String key, CipherMode mode, String iv)
			throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			BadPaddingException, IllegalBlockSizeException {
			int key_len = key.getBytes("UTF-8").length;
			int key_len1 = key.getBytes("UTF-8").length;
			// Copies at most this.key.length bytes; a 32-character ASCII hex key fills all 32
			// bytes, which gives a 256-bit AES key.
			int key_cnt = key_len1 > this.key.length ? this.key.length : key_len;//truncate if too long
			int iv_len = iv.getBytes("UTF-8").length;
			int iv_len1 = iv.getBytes("UTF-8").length;
			int iv_cnt = iv_len1 > this.iv.length ? this.iv.length : iv_len;//truncate if too long
			System.arraycopy(key.getBytes("UTF-8"), 0, this.key, 0, key_cnt);
			System.arraycopy(iv.getBytes("UTF-8"), 0, this.iv, 0, iv_cnt);
			SecretKeySpec keySpec = new SecretKeySpec(this.key, "AES");
			IvParameterSpec ivSpec = new IvParameterSpec(this.iv);

			if (mode.equals(CipherMode.ENCRYPT)) {
				cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
				return cipher.doFinal(data.getBytes("UTF-8"));
			}
			else {
				cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
				// Decrypt input is Base64 text, the form encrypt produces, and is decoded before
				// the cipher runs.
				byte[] decryptedData = Base64.decode(data.getBytes(),Base64.DEFAULT);
				return cipher.doFinal(decryptedData);
			}
	}

	/**
	 * If creating the cipher fails, the exception is printed, null is returned, and the next call
	 * tries again.
	 */
	public static AesHelper getInstance() {
		if (instance == null) {
			try {
				instance = new AesHelper();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (NoSuchPaddingException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public String decrypt(String encMessage, String password)
			throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		byte[] plain = runCipher(encMessage, sha256Hex(password, 32), CipherMode.DECRYPT, randomHex());
		return new String(plain, 16, plain.length - 16, "UTF-8");//remove random hex
	}

	public String encrypt(String message, String password) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException {
		// The random prefix adds 16 bytes of plaintext ahead of the message, which decrypt later
		// drops. Base64.DEFAULT wraps the output in lines.
		return Base64.encodeToString(runCipher(randomHex() + message, sha256Hex(password, 32), CipherMode.ENCRYPT, randomHex()),Base64.DEFAULT);
	}
	/**
	 * Formats 16 random bytes as 32 hex characters, then keeps the first 16, so the result holds 8
	 * random bytes as 16 ASCII characters.
	 */
	public String randomHex() {
		SecureRandom sr = new SecureRandom();
		byte[] random_bytes = new byte[16];
		sr.nextBytes(random_bytes);
		StringBuilder stringBuilder = new StringBuilder();
		for (byte random_byte:random_bytes) {
			stringBuilder.append(String.format("%02x",random_byte));
		}
		if (16 > stringBuilder.toString().length()) {
			return stringBuilder.toString();
		} else {
			return stringBuilder.toString().substring(0, 16);
		}

	}
}
