/*
 * Holds seven strings and a selected flag. An instance is filled either by setters on an empty
 * instance or all at once by the eight-argument constructor; count and store_id have no setter.
 * compareTo lets a list of these be sorted with Collections.sort.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

/** A content language: its name, code and display name, and whether the user picked it. */
public class GetLanguages implements Serializable, Comparable<GetLanguages> {
    private String lang;
    private String lang_code;
    private String count;
    private String display_name;
    private String _lang;
    private String store_id;
    private String img;
    private boolean selected;

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang_code() {
        return lang_code;
    }

    public void setLang_code(String lang_code) {
        this.lang_code = lang_code;
    }

    public String getCount() {
        return count;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public String get_lang() {
        return _lang;
    }

    public void set_lang(String _lang) {
        this._lang = _lang;
    }

    public String getStore_id() {
        return store_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public GetLanguages() {
    }

    /**
     * store_id and img are both strings in the last two slots, so swapping them compiles and
     * stores each in the other's field. selected sits sixth, between _lang and store_id.
     */
    public GetLanguages(String lang, String lang_code, String count, String display_name, String _lang, boolean selected, String store_id, String img) {
        this.lang = lang;
        this.lang_code = lang_code;
        this.count = count;
        this.display_name = display_name;
        this._lang = _lang;
        this.selected = selected;
        this.store_id = store_id;
        this.img = img;
    }

    /** Orders languages by name. */
    @Override
    public int compareTo(GetLanguages other) {
        // String.valueOf turns a null lang into the text "null", so that entry sorts as that text
        // instead of throwing; other itself must not be null. Ignoring case puts "arabic" before
        // "Zulu", where plain compareTo would put "Zulu" first because 'Z' sorts below 'a'.
        return String.valueOf(lang).compareToIgnoreCase(String.valueOf(other.lang));
    }
}
