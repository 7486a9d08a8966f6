/*
 * Tries a list of image header parsers in order to read an image's orientation or its format, and
 * returns the first answer that is not the "unknown" value. Each public overload wraps its source
 * (a file descriptor rewinder, an input stream or a byte buffer) in a small callback. The private
 * loops d and h then call that callback once per parser. The stream overloads mark the stream and
 * reset it after each parser, so every parser reads from the same start. The descriptor overloads
 * rewind the descriptor and open a fresh buffered stream for each parser.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ArrayPool;

public abstract class ImageHeaderParserUtils {

    /**
     * Each parser gets its own RecyclableBufferedInputStream over a freshly rewound descriptor, so
     * one parser's reads never shift the position the next parser starts from.
     */
    public static int getOrientation(List<ImageHeaderParser> list,
                                     final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
                                     final ArrayPool byteArrayPool)
            throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;

                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(
                                    parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);

                    return parser.getOrientation(is, byteArrayPool);
                } finally {
                    if (is != null) {
                        try {
                            // A failure to close is swallowed so it cannot replace the parser's
                            // result or the exception the parser threw.
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    // Rewinding again after the close puts the descriptor back at its start for
                    // the next parser, or for the caller once the loop ends.
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list,
                                     final InputStream is,
                                     final ArrayPool byteArrayPool)
            throws IOException {
        // A null stream gives -1, the same value d returns when no parser recognises the data.
        if (is == null) {
            return -1;
        }

        // Streams that cannot mark are wrapped in a buffered stream that can. The mark limit is 5
        // * 1024 * 1024 = 5,242,880 bytes, which is how far a parser may read before reset() is
        // relied on.
        final InputStream markible = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // Mark so every parser can start reading from the same position.
        markible.mark(5 * 1024 * 1024);

        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getOrientation(markible, byteArrayPool);

                } finally {
                    // The reset in finally returns the stream to the marked position for the next
                    // parser, and for the caller after the last parser.
                    markible.reset();
                }
            }
        });

    }

    public static int getOrientation(List<ImageHeaderParser> parsers,
                                     final ByteBuffer buffer,
                                     final ArrayPool byteArrayPool)
            throws IOException {
        if (buffer == null) {
            return -1;
        }
        return d(parsers, new g_2() {
            @Override
            public int a(ImageHeaderParser parser) throws IOException {
                // The same buffer object goes to every parser, and nothing here rewinds it between
                // calls.
                return parser.getOrientation(buffer, byteArrayPool);
            }
        });
    }

    /**
     * Walks the list by index and returns the first result that is not -1. An empty list, or a
     * list whose parsers all return -1, gives -1. For example, if the first parser returns -1 and
     * the second returns 6, the result is 6 and the third parser is never called. An IOException
     * from any parser ends the loop and propagates.
     */
    private static int d(List<ImageHeaderParser> list, g_2 parser)
            throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = list.size(); i < size; i++) {
            ImageHeaderParser type = list.get(i);
            final int result = parser.a(type);
            if (result != -1) {
                return result;
            }
        }
        return -1;
    }

    public static ImageHeaderParser.ImageType getType(
            List<ImageHeaderParser> parsers,
            final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder,
            final ArrayPool byteArrayPool)
            throws IOException {
        // Works like the descriptor orientation overload but calls getType, which takes the stream
        // without the array pool.
        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException {
                InputStream is = null;

                try {
                    is = new RecyclableBufferedInputStream(
                            new FileInputStream(
                                    parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);

                    return parser.getType(is);
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final InputStream is,
                                                      final ArrayPool byteArrayPool)
            throws IOException {
        // A null stream gives UNKNOWN, the same value h returns when no parser matches.
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        final InputStream markible = is.markSupported() ? is : new RecyclableBufferedInputStream(is, byteArrayPool);
        // Mark so every parser can start reading from the same position.
        markible.mark(5 * 1024 * 1024);

        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(
                    ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markible);
                } finally {
                    markible.reset();
                }
            }
        });

    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> parsers,
                                                      final ByteBuffer buffer)
            throws IOException {

        // A null buffer gives UNKNOWN, the same fallback h uses.
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }

        return h(parsers, new h_2() {
            @Override
            public ImageHeaderParser.ImageType a(
                    ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
            }
        });
    }

    /**
     * The same first-match loop as d, with UNKNOWN as the value that means "try the next parser".
     */
    private static ImageHeaderParser.ImageType h(
            List<ImageHeaderParser> list, h_2 parser)
            throws IOException {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = list.size(); i < size; i++) {
            ImageHeaderParser type = list.get(i);
            ImageHeaderParser.ImageType result = parser.a(type);
            if (result != ImageHeaderParser.ImageType.UNKNOWN) {
                return result;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * Binds one orientation source to a parser, so d can stay independent of the source type. h_2
     * plays the same role for getType.
     */
    private interface g_2 {
        int a(ImageHeaderParser parser) throws IOException;
    }

    private interface h_2 {
        ImageHeaderParser.ImageType a(ImageHeaderParser parser) throws IOException;
    }
}
