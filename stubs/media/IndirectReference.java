// Stand-in for an indirect reference of an outside PDF library (package media, not served): the
// reference kind that MediaFileReader.resolveReference takes; see FileReference.
package media;

import org.apache.pdfbox.cos.COSObject;

public class IndirectReference extends FileReference {

    IndirectReference(COSObject object) {
        super(object);
    }
}
