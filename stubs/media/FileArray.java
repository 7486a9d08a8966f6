// Stand-in for a PDF array of an outside PDF library (package media, not served), on PDFBox's COSArray.
// items()/getArrayList() keep references as they stand; the getters by index resolve them.
package media;

import org.apache.pdfbox.cos.COSArray;

import java.util.ArrayList;

public class FileArray extends FileObject {

    FileArray(COSArray array) {
        super(array);
    }

    COSArray array() {
        return (COSArray) base;
    }

    public int size() {
        return array().size();
    }

    public FileObject getValue(int index) {
        return wrap(array().getObject(index));
    }

    public FileDictionary getDictionary(int index) {
        return (FileDictionary) getValue(index);
    }

    public FileDictionary getAsDict(int index) {
        return getDictionary(index);
    }

    public ArrayList<FileObject> items() {
        ArrayList<FileObject> items = new ArrayList<>();
        for (int i = 0; i < array().size(); i++) {
            items.add(wrap(array().get(i)));
        }
        return items;
    }

    public ArrayList<FileObject> getArrayList() {
        return items();
    }
}
