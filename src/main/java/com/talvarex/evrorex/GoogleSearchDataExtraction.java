/*
 * Resolves a deep link into an article id or a magazine id through asynchronous server requests
 * and reports the outcome to a SearchDataListener. Each fetch method builds its request key from
 * path segments and enqueues the call, so results arrive later through the listener rather than as
 * return values. A network failure and a reply that lacks the expected key both produce the same
 * onError message. Every callback is skipped when the listener is null.
 */
package com.talvarex.evrorex;

import android.net.Uri;
import android.text.TextUtils;

import app.crypto.StringUtils;

import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.api.ApiServices;
import com.google.gson.JsonObject;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoogleSearchDataExtraction {

    private SearchDataListener searchDataListener;

    public GoogleSearchDataExtraction(SearchDataListener searchDataListener) {
        this.searchDataListener = searchDataListener;
    }

    /**
     * The request key is the path after its first segment, joined with "/":
     * "/article/sports/2020/story" gives "sports/2020/story". The trailing slash is removed below,
     * so a path with fewer than two segments throws there.
     */
    public void fetchArticleById(Uri data) {
        ApiServices apiServices = ApiServiceFactory.servicesHost();
        List<String> pathParts = data.getPathSegments();
        StringBuilder url = new StringBuilder();
        for (int counter = 1; counter < pathParts.size(); counter++) {
            url.append(pathParts.get(counter));
            url.append("/");
        }
        url.deleteCharAt(url.length() - 1);
        Call<JsonObject> getCategories = apiServices.getArticleId(url.toString(), "8.70.0");
        getCategories.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (searchDataListener != null) {
                    searchDataListener.onError("Error fetching details from server. Please try again after some time");
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // body() is null for an unsuccessful HTTP reply, so that case also ends in
                // onError.
                if (response.body() != null && response.body().has("result")) {
                    if (searchDataListener != null) {
                        searchDataListener.onArticleIdFound(response.body().get("result").getAsString());
                    }
                } else {
                    if (searchDataListener != null) {
                        searchDataListener.onError("Error fetching details from server. Please try again after some time");
                    }
                }
            }
        });
    }

    /**
     * Picks the id segment from the shape of the list. A digits-only last element with six
     * elements, or a non-digit last element with five, uses index 3; any other size uses index 2.
     * For example, ["a","b","c","d","e","7"] gives "d". An empty last element counts as
     * digits-only, and a list shorter than three elements throws.
     */
    public void fetchMagazineId(List data) {
        ApiServices magapiServices = ApiServiceFactory.evrorexMagServicesTimedAlt();
        String partialId = "";
        if (TextUtils.isDigitsOnly((CharSequence) data.get(data.size() - 1))) {
            if (data.size() == 6)
                partialId = (String) data.get(3);
            else
                partialId = (String) data.get(2);
        } else {
            if (data.size() == 5)
                partialId = (String) data.get(3);
            else
                partialId = (String) data.get(2);
        }
        Call<JsonObject> getMagazineId = magapiServices.getMagazineId(StringUtils.convert(partialId));
        getMagazineId.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (searchDataListener != null) {
                    searchDataListener.onError("Error fetching details from server. Please try again after some time");
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A missing "mid" key or a null body ends in the same error message as a network
                // failure.
                if (response.body() != null && response.body().has("mid")) {
                    if (searchDataListener != null) {
                        searchDataListener.onMagazineIdFound(response.body().get("mid").getAsString());
                    }
                } else {
                    if (searchDataListener != null) {
                        searchDataListener.onError("Error fetching details from server. Please try again after some time");
                    }
                }
            }
        });
    }

    /**
     * Receives each request's outcome: an id when the reply holds the expected key, otherwise
     * onError with a fixed message.
     */
    public interface SearchDataListener {
        void onMagazineIdFound(String magazineId);

        void onArticleIdFound(String articleId);

        void onError(String error);
    }
}
