/*
 * Recognises GIF input streams by their header and decodes them in two steps: it reads the whole
 * stream into memory, then passes it as a ByteBuffer to a delegate decoder. Detection is skipped
 * when the animation-disabling option is set. A read failure yields a null resource rather than an
 * exception.
 */
package app.decode;

import android.util.Log;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public class StreamGifDecoder implements ResourceDecoder {

    private final List parsers;
    private final ResourceDecoder gifDecoder;
    /**
     * Array pool passed to the header parsers in isGif.
     */
    private final ArrayPool bitmapPool;

    public StreamGifDecoder(List parsers, ResourceDecoder gifDecoder, ArrayPool bitmapPool) {
        this.parsers = parsers;
        this.gifDecoder = gifDecoder;
        this.bitmapPool = bitmapPool;
    }

    private static byte[] readStream(InputStream stream) {
        // Buffers the entire stream through a 16384-byte array. A 40000-byte stream, for example,
        // may arrive as 16384 + 16384 + 7232 bytes before read returns -1. The stream is not
        // closed here.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(16384);

        try {
            byte[] buffer = new byte[16384];

            int n;
            while ((n = stream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, n);
            }

            outputStream.flush();
        } catch (IOException e) {
            if (Log.isLoggable("StreamGifDecoder", Log.WARN)) {
                Log.w("StreamGifDecoder", "Error reading data from stream", e);
            }

            // Null signals the failure to decodeStream, which passes it on as a null resource; any
            // bytes already read are discarded.
            return null;
        }

        return outputStream.toByteArray();
    }

    @Override
    public boolean handles(Object model, Options options) throws IOException {
        return isGif((InputStream) model, options);
    }

    @Override
    public Resource decode(Object model, int width, int height, Options options) throws IOException {
        return decodeStream((InputStream) model, width, height, options);
    }

    public Resource decodeStream(InputStream stream, int width, int height, Options options) throws IOException {
        byte[] data = readStream(stream);
        if (data == null) {
            return null;
        } else {
            ByteBuffer byteBuffer = ByteBuffer.wrap(data);
            return gifDecoder.decode(byteBuffer, width, height, options);
        }
    }

    public boolean isGif(InputStream model, Options options) throws IOException {
        // The option check comes first, so with animation disabled the parsers never read the
        // stream.
        return !options.get(GifOptions.DISABLE_ANIMATION)
                && ImageHeaderParserUtils.getType(parsers, model, bitmapPool)
                == ImageHeaderParser.ImageType.GIF;
    }
}
