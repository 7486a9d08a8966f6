// Stand-in for the PDF document of an outside PDF library (package media, not served): a PDF file
// opened with Apache PDFBox, its page dictionaries read by number (from 1), references resolved.
package media;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.DefaultResourceCache;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class PdfDocument {

    final PDDocument document;

    /** Opens the file, the password given as its UTF-8 bytes. */
    public PdfDocument(String path, byte[] password) throws IOException {
        document = Loader.loadPDF(new File(path), new String(password, StandardCharsets.UTF_8));
    }

    /** The dictionary of page number pageNumber, counted from 1. */
    public FileDictionary getPage(int pageNumber) {
        return new FileDictionary(document.getPage(pageNumber - 1).getCOSObject());
    }

    public static FileObject resolve(FileObject object) {
        return FileObject.resolve(object);
    }

    /** Drops the resources (colour spaces, images, fonts...) PDFBox has kept while reading. */
    public void releaseCache() {
        document.setResourceCache(new DefaultResourceCache());
    }

    /** PDFBox keeps loaded fonts in the same resource cache, so this drops that cache. */
    public void releaseFonts() {
        releaseCache();
    }

    public void close() throws IOException {
        document.close();
    }
}
