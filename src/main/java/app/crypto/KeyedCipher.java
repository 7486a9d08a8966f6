/*
 * Either copies bytes unchanged or runs them through RC4. Mode 4 selects the copy path; any other
 * mode keys a new Rc4 from the given key range. In both constructor and process, limit is used as
 * a byte count starting at offset.
 */
package app.crypto;

public class KeyedCipher {
	private boolean plain;
	protected Rc4 rc4;
	private byte[] data;
	private byte[] iv=new byte[16];
	
	public KeyedCipher(byte[] key, int offset, int limit, int mode) {
		plain=mode==4;
		if(plain) {
			int len=limit;
			data=new byte[len];
			System.arraycopy(key, offset, data, 0, len);
		} else { 
			rc4 = new Rc4();
			rc4.setKeyRange(key, offset, limit);
		}
	}

	public byte[] process(byte[] data, int offset, int limit) {
		int length=limit;

		byte[] result=new byte[length];

		if(plain) {
			System.arraycopy(data, offset, result, 0, length);
		} else {
			// The Rc4 keystream continues from call to call, so process calls must come in the
			// same order on both sides.
			rc4.crypt(data, offset, length, result, 0);
		}
		return result;
	}


    public byte[] getTag() {
	    return null;
    }
}
