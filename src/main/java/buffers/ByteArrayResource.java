/*
 * Wraps a byte array as a Glide Resource: get returns the same array it was given, getSize reports
 * its length in bytes, and recycle frees nothing.
 */
package buffers;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.util.Preconditions;

public class ByteArrayResource implements Resource<byte[]> {
    private final byte[] bytes;

      public ByteArrayResource(byte[] bytes) {
          // checkNotNull throws at construction on a null array, so get and getSize can rely on a
          // non-null array.
          this.bytes = Preconditions.checkNotNull(bytes);
      }

      @Override
      public Class<byte[]> getResourceClass() {
        return byte[].class;
      }

      @Override
      public byte[] get() {
        return bytes;
      }

      @Override
      public int getSize() {
        return bytes.length;
      }

      @Override
      public void recycle() {
        // do nothing
      }

}
