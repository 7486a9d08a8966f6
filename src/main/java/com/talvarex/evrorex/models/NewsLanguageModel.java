/*
 * Describes a language through five read-only strings, including three separate code fields that
 * nothing here keeps in step. Values arrive only by reflection or deserialization.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class NewsLanguageModel implements Serializable {
    private String name;
    private String display_name;
    private String lang;
    private String lang_code;
    private String language_code;

    public String getName() {
        return name;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getLang() {
        return lang;
    }

    public String getLang_code() {
        return lang_code;
    }

    public String getLanguage_code() {
        return language_code;
    }
}
