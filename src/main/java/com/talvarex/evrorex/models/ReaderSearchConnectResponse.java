/*
 * Wraps a ReaderClipsResponse that Gson fills from the JSON key "clips".
 */
package com.talvarex.evrorex.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReaderSearchConnectResponse {

    @Expose
    @SerializedName("clips")
    private ReaderClipsResponse readerClipsResponse;

    public ReaderClipsResponse getReaderClipsResponse() {
        return readerClipsResponse;
    }

    public void setReaderClipsResponse(ReaderClipsResponse readerClipsResponse) {
        this.readerClipsResponse = readerClipsResponse;
    }
}
