// Stand-in for the PDF object model of an outside PDF library (package media, not served): any object
// read from a PDF file, handed on to Apache PDFBox's COS objects. PDFActivity reads page annotations with it.
package media;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;

public class FileObject {

    final COSBase base;

    FileObject(COSBase base) {
        this.base = base;
    }

    /** The object of the right kind for a PDFBox object, or null for none; references stay unresolved. */
    static FileObject wrap(COSBase base) {
        if (base == null) return null;
        if (base instanceof COSObject) return new IndirectReference((COSObject) base);
        if (base instanceof COSStream) return new FileStream((COSStream) base);
        if (base instanceof COSDictionary) return new FileDictionary((COSDictionary) base);
        if (base instanceof COSArray) return new FileArray((COSArray) base);
        if (base instanceof COSString) return new FileString((COSString) base);
        if (base instanceof COSNumber) return new FileNumber((COSNumber) base);
        if (base instanceof COSName) return new FileName((COSName) base);
        return new FileObject(base);
    }

    /** The object a reference points to; any other object is itself. */
    static FileObject resolve(FileObject object) {
        if (object == null) return null;
        if (object.base instanceof COSObject) return wrap(((COSObject) object.base).getObject());
        return object;
    }

    public boolean isReference() {
        return base instanceof COSObject;
    }

    public boolean isIndirect() {
        return base instanceof COSObject;
    }

    public boolean isStream() {
        return base instanceof COSStream;
    }

    public boolean isDictionary() {
        return base instanceof COSDictionary;
    }

    public boolean isString() {
        return base instanceof COSString;
    }

    @Override
    public String toString() {
        return String.valueOf(base);
    }
}
