// Stand-in for a PDF name of an outside PDF library (package media, not served), on PDFBox's COSName.
// The keys of a RichMedia annotation (ISO 32000 extension level 3) that PDFActivity.playRichMedia reads.
package media;

import org.apache.pdfbox.cos.COSName;

public class FileName extends FileObject {

    public static final FileName ANNOTATIONS = new FileName(COSName.ANNOTS);
    public static final FileName RICH_MEDIA_CONTENT = new FileName(COSName.getPDFName("RichMediaContent"));
    public static final FileName ASSETS = new FileName(COSName.getPDFName("Assets"));
    public static final FileName NAMES = new FileName(COSName.NAMES);
    public static final FileName EMBEDDED_FILES = new FileName(COSName.EF);
    public static final FileName FILE = new FileName(COSName.F);

    FileName(COSName name) {
        super(name);
    }

    COSName name() {
        return (COSName) base;
    }

    @Override
    public String toString() {
        return name().getName();
    }
}
