// Stand-in for a PDF dictionary of an outside PDF library (package media, not served), on PDFBox's
// COSDictionary. getX(key) reads the entry with references resolved; getReference/getAsIndirectObject keep it.
package media;

import org.apache.pdfbox.cos.COSDictionary;

public class FileDictionary extends FileObject {

    FileDictionary(COSDictionary dictionary) {
        super(dictionary);
    }

    COSDictionary dictionary() {
        return (COSDictionary) base;
    }

    public boolean contains(FileName key) {
        return dictionary().containsKey(key.name());
    }

    public FileObject get(FileName key) {
        return wrap(dictionary().getDictionaryObject(key.name()));
    }

    public FileObject getDirectObject(FileName key) {
        return get(key);
    }

    public FileArray getArray(FileName key) {
        return (FileArray) get(key);
    }

    public FileArray getAsArray(FileName key) {
        return getArray(key);
    }

    public FileDictionary getDictionary(FileName key) {
        return (FileDictionary) get(key);
    }

    public FileDictionary getAsDict(FileName key) {
        return getDictionary(key);
    }

    public FileNumber getNumber(FileName key) {
        return (FileNumber) get(key);
    }

    public FileObject getReference(FileName key) {
        return wrap(dictionary().getItem(key.name()));
    }

    public FileObject getAsIndirectObject(FileName key) {
        return getReference(key);
    }
}
