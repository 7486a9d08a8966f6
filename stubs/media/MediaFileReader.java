// Stand-in for the PDF reader of an outside PDF library (package media, not served), as PdfDocument hands
// it on to Apache PDFBox: PDFActivity.playRichMedia takes an embedded media file out of a page with it.
package media;

import java.io.IOException;

public class MediaFileReader extends PdfDocument {

    public MediaFileReader(String path, byte[] password) throws IOException {
        super(path, password);
    }

    /** The dictionary of page number pageNumber, counted from 1. */
    public FileDictionary getPageN(int pageNumber) {
        return getPage(pageNumber);
    }

    public static FileObject resolveObject(FileObject object) {
        return FileObject.resolve(object);
    }

    public static FileObject resolveReference(IndirectReference reference) {
        return FileObject.resolve(reference);
    }

    /** The data of an embedded file's stream, with its filters undone. */
    public static byte[] getStreamBytes(FileStream stream) throws IOException {
        return stream.bytes();
    }

    /** A reader keeps no objects beyond those PDFBox caches, so this drops that cache. */
    public void removeUnusedObjects() {
        releaseCache();
    }

    public void releaseResources() {
        releaseCache();
    }
}
