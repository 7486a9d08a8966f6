/*
 * Turns a string into bytes and back, each call taking a cid string.
 */
package app.crypto;

public interface TextCipher {
	
	public abstract byte[] encode(String value, String cid);

	public abstract String decode(byte[] value, String cid);

}
