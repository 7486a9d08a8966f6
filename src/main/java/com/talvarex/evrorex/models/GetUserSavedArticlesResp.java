/*
 * Wraps a list of GetUserSavedArticles in its msg field, readable only through getMsg.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetUserSavedArticlesResp implements Serializable {
    private List<GetUserSavedArticles> msg;

    public List<GetUserSavedArticles> getMsg() {
        return msg;
    }
}
