/*
 * Lets Glide read the same ByteBuffer more than once. rewindAndGet sets the buffer's position back
 * to 0 before handing it out, so each reader starts at the first byte. Factory makes one rewinder
 * per buffer, and cleanup has nothing to release.
 */
package buffers;

import com.bumptech.glide.load.data.DataRewinder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder<ByteBuffer> {
    private final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {
        // Do nothing.
    }

    /**
     * Glide calls build for each ByteBuffer; it delegates to createRewinder, which wraps the
     * buffer without copying it.
     */
    public static class Factory implements DataRewinder.Factory<ByteBuffer> {

        @Override
        public DataRewinder<ByteBuffer> build(ByteBuffer data) {
            return createRewinder(data);
        }

        public DataRewinder<ByteBuffer> createRewinder(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }

        @Override
        public Class<ByteBuffer> getDataClass() {
            return ByteBuffer.class;
        }
    }
}
