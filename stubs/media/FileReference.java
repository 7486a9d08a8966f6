// Stand-in for a reference to an indirect PDF object of an outside PDF library (package media, not
// served), on PDFBox's COSObject; PdfDocument.resolve gives the object it points to.
package media;

import org.apache.pdfbox.cos.COSObject;

public class FileReference extends FileObject {

    FileReference(COSObject object) {
        super(object);
    }
}
