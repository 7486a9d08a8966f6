package app.crypto;

/**
 * RC4 stream cipher. setKey or setKeyRange resets and mixes the 256-byte state, and crypt XORs the
 * input with the keystream. The same call encrypts and decrypts, and indexI and indexJ carry over
 * between calls, so successive calls continue one keystream.
 */
public class Rc4 {
    private byte[] state = new byte[0x100];
    private int indexI, indexJ;
    
	public void cryptInPlace(byte[] data) {
		crypt(data, 0, data.length, data, 0);
	}

	public void cryptRangeInPlace(byte[] data, int offset, int length)
	{
		crypt(data, offset, length, data, offset);
	}

	public void crypt(byte[] in, int offset, int length, byte[] out, int o) {
		int limit=length+offset;
		for (int i = offset; i < limit; i++) {
			  indexI = (indexI + 1) & 0xFF;
			  final byte b0 = state[indexI];
			  indexJ = (indexJ + b0) & 0xFF;
			  final byte b1 = state[indexJ];
			  state[indexI] = b1;
			  state[indexJ] = b0;
			  final byte b2 = state[(b0 + b1) & 0xFF];
			  final byte b3 = in[i];
			  // The input and output offsets are independent, so the result can go to another
			  // array or back in place.
			  out[i - offset + o] = (byte)((b3 ^ b2));
		}
	  }
	
	public void cryptInto(byte[] in, byte[] out) {
		crypt(in, 0, in.length, out, 0);
	}
	
	public void setKey(byte[] key) {
		setKeyRange(key, 0, key.length);
	}

	public void setKeyRange(byte[] key, int offset, int length)
	{
	    for (int i = 0; i < 0x100; i++) {
	      state[i] = (byte)i;
	    }
	    indexI = 0;
	    indexJ = 0;
	    int j = 0;
	    for (int i2 = 0, k = 0; i2 < 0x100; i2++) {
	      final byte b = state[i2];
	      // The signed byte sum is masked with 0xFF, which gives the same result mod 256 as
	      // unsigned bytes. k cycles through the key range, so a length of 0 throws
	      // ArithmeticException.
	      j = (j + key[k + offset] + b) & 0xFF;
	      state[i2] = state[j];
	      state[j] = b;
	      k++;
	      k %= length;
	    }
	}

}
