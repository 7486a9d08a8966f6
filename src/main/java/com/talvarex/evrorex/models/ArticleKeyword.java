/*
 * Pairs a keyword string with a followed flag, which start as "" and false. The fields are public,
 * so they can be set directly or through the accessors.
 */
package com.talvarex.evrorex.models;

public class  ArticleKeyword {

    public String keyWord = "";

    public boolean isFollowed = false;

    public String getKeyWord (){
        return keyWord;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

}
