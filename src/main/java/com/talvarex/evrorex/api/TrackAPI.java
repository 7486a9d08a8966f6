/*
 * Sends a GET to a caller-given URL that overrides the base, ignoring the body.
 */
package com.talvarex.evrorex.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface TrackAPI {
    @GET
    Call<Void> sendTrack(@Url String string);
}
