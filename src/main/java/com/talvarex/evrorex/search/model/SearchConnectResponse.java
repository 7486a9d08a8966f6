/*
 * Combines both kinds of search result: Gson fills the profile list from users and nests a whole
 * clips page, with its own paging fields, under clips.
 */
package com.talvarex.evrorex.search.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Clip profiles and clips found by a search. */
public class SearchConnectResponse {

    @SerializedName("users")
    private List<SearchUser> searchUser;
    @SerializedName("clips")
    private SearchClipsResponse searchClipsResponse;

    public List<SearchUser> getSearchUser() {
        return searchUser;
    }

    public SearchClipsResponse getSearchClipsResponse() {
        return searchClipsResponse;
    }
}
