/*
 * Growable in-memory byte buffer that can also act as an OutputStream: both write methods and the
 * inherited write(byte[]) forward to the append methods, and toByteArray copies out the bytes
 * written so far.
 */
package app.crypto;

import java.io.OutputStream;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ByteBuilder extends OutputStream {
	/**
	 * Only the first count bytes hold data; the rest is spare capacity.
	 */
	protected byte[] buffer;
	protected int count;
	
	private static byte[][] emptyChunks = new byte[0][];
	private final static char [] DECIMAL_DIGITS = {'0','1','2','3','4','5','6','7','8','9'};
	private final static byte [] HEX_BYTES = { '0','1','2','3','4','5','6','7','8','9', 'a','b','c','d','e','f' };

	public static boolean enabled=false;
	private static final DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(
			Locale.US);

	/**
	 * Initial capacity; any value below 1 falls back to 128 bytes.
	 */
	public ByteBuilder(int style) {
		buffer = new byte[(style < 1 ? 128 : style)];
	}

	public ByteBuilder appendByte(byte b) {
		writeByte(b);
		return this;
	}

	public ByteBuilder appendChar(char v) {
		// Keeps only the low 8 bits, so characters above 0xFF lose their high byte.
		writeByte((int) v);
		return this;
	}
	
	public ByteBuilder appendString(String value) {
		return this;
	}

	// Out-of-range arguments are silently ignored
	public ByteBuilder appendBytes(byte[] src, int off, int len) {
		if (off >= 0 && off <= src.length && len >= 0 && off + len <= src.length && off+len >= 0) {
			if (len == 0) {
				return this;
			}
			int newCount = count + len;
			if (newCount > buffer.length) {
				// Grows to at least double the old size: with capacity 128, count 120 and len 20,
				// newCount 140 gives max(256, 140) = 256.
				byte[] newbuf = new byte[Math.max(buffer.length << 1, newCount)];
				System.arraycopy(buffer, 0, newbuf, 0, count);
				buffer = newbuf;
			}
			System.arraycopy(src, off, buffer, count, len);
			count = newCount;
		}
		return this;
	}
	
	public ByteBuilder writeByte(int b) {
		int newCount=count+1;
		if (newCount > buffer.length) {
			byte[] newData=new byte[Math.max(buffer.length << 1, newCount)];
			System.arraycopy(buffer, 0, newData, 0, count);
			buffer=newData;
		}
		buffer[count]=(byte)b;
		count=newCount;
		return this;
	}
	
	public byte[] toByteArray() {
		byte[] r = new byte[count];
		System.arraycopy(buffer, 0, r, 0, count);
		return r;
	}
	
	public String toString() {
		// Decodes the bytes with the platform default charset.
		return new String(buffer, 0, count);
	}

	public void write(int oneByte) {
		appendByte((byte)oneByte);
	}
	
    public void write(byte[] buffer, int offset, int len) {
    	appendBytes(buffer, offset, len);
    }
}
