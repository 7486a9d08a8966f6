/*
 * A queued tracking call holding its url, type, failure count and database id, plus whether it was
 * read back from storage.
 */
package com.talvarex.evrorex.utils;

public class TrackRequest {
    private final String requestType;
    public String url;
    public long id;
    public int failureCount;
    private boolean persisted;

    /**
     * New requests get id -1 and zero failures; TrackRequestDao.addRequest later writes the row id
     * into id.
     */
    TrackRequest(String url, String requestType,
                 boolean persisted) {
        this(-1, url, requestType, 0, persisted);
    }

    TrackRequest(long id, String url, String requestType, int failureCount, boolean persisted) {
        this.id = id;
        this.url = url;
        this.requestType = requestType;
        this.failureCount = failureCount;
        this.persisted = persisted;
    }

    public int getFailureCount() {
        return failureCount;
    }

    String getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public boolean isPersisted() {
        return persisted;
    }

    public void setFailureCount(int failureCount) {
        this.failureCount = failureCount;
    }

    @Override
    public String toString() {
        // Prints id, url and requestType but not failureCount; TrackRequestDao uses it in its
        // debug logs.
        return "TrackEvent{" +
                "id='" + id + "'" +
                "url='" + url + '\'' +
                ", requestType=" + requestType +
                '}';
    }
}
