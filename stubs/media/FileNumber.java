// Stand-in for a PDF number of an outside PDF library (package media, not served), on PDFBox's COSNumber.
package media;

import org.apache.pdfbox.cos.COSNumber;

public class FileNumber extends FileObject {

    FileNumber(COSNumber number) {
        super(number);
    }

    public double value() {
        return ((COSNumber) base).floatValue();
    }

    @Override
    public String toString() {
        return Float.toString(((COSNumber) base).floatValue());
    }
}
