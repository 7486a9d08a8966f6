// Stand-in for a PDF stream of an outside PDF library (package media, not served), on PDFBox's COSStream.
package media;

import org.apache.pdfbox.cos.COSStream;

import java.io.IOException;
import java.io.InputStream;

public class FileStream extends FileDictionary {

    FileStream(COSStream stream) {
        super(stream);
    }

    /** The stream's data with its filters undone. */
    byte[] bytes() throws IOException {
        try (InputStream in = ((COSStream) base).createInputStream()) {
            return in.readAllBytes();
        }
    }
}
