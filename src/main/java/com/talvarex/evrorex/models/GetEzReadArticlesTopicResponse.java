package com.talvarex.evrorex.models;

import java.io.Serializable;
import java.util.List;

public class GetEzReadArticlesTopicResponse implements Serializable {
    // The topics, each with its page numbers and articles.
    private List<TopicItem> topic;

    public List<TopicItem> getTopic() {
        return topic;
    }
}
