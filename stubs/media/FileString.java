// Stand-in for a PDF string of an outside PDF library (package media, not served), on PDFBox's COSString.
package media;

import org.apache.pdfbox.cos.COSString;

public class FileString extends FileObject {

    FileString(COSString string) {
        super(string);
    }

    /** The text, decoded as PDF text strings are (UTF-16 with a byte-order mark, else PDFDocEncoding). */
    public String value() {
        return ((COSString) base).getString();
    }

    public String toUnicodeString() {
        return value();
    }

    @Override
    public String toString() {
        return value();
    }
}
