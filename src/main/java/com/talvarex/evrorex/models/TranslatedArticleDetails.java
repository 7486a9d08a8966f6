/*
 * Holds an article's title, summary and content with a langCode and a translated flag. title and
 * shortDesc are read-only, content and langCode can be replaced, and articleTranslated can be set
 * but not read here.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;

public class TranslatedArticleDetails implements Serializable {
    private String title;
    private String shortDesc;
    private String content;
    private String langCode;
    /**
     * A primitive, so it is false until set.
     */
    private boolean articleTranslated;

    public String getTitle() {
        return title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public void setArticleTranslated(boolean articleTranslated) {
        this.articleTranslated = articleTranslated;
    }
}
