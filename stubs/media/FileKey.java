// Stand-in for the dictionary keys of an outside PDF library (package media, not served), as PDFBox names.
// PDFActivity.parseRectangles reads with them the text-selection annotations of a page: each one has a Rect
// and a Data dictionary whose Content dictionary lists Items, strings and references to parts whose
// Properties dictionary refers (Ref) to a dictionary with a Size number.
package media;

import org.apache.pdfbox.cos.COSName;

public final class FileKey {

    public static final FileName ANNOTS = new FileName(COSName.ANNOTS);
    public static final FileName RECT = new FileName(COSName.RECT);
    public static final FileName DATA = new FileName(COSName.getPDFName("Data"));
    public static final FileName CONTENT = new FileName(COSName.getPDFName("Content"));
    public static final FileName ITEMS = new FileName(COSName.getPDFName("Items"));
    public static final FileName PROPERTIES = new FileName(COSName.PROPERTIES);
    public static final FileName REFERENCE = new FileName(COSName.getPDFName("Ref"));
    public static final FileName SIZE = new FileName(COSName.SIZE);

    private FileKey() {
    }
}
