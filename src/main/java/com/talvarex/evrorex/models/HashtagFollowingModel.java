/*
 * Holds a list of hashtag strings, read through the gethashtag getter as it is spelled.
 */
package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class HashtagFollowingModel implements Serializable {
    private List<String> hashtag;

    public List<String> gethashtag() {
        return hashtag;
    }
}
