/*
 * Handles the hashtag search response by showing the no-results label and closing progress for an
 * empty list, or hiding the label and passing results to appendResults; failures and null bodies
 * only close progress.
 */
package com.talvarex.evrorex.search;

import android.view.View;

import com.talvarex.evrorex.models.HashTagModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchNewActivity$21 implements Callback<List<HashTagModel>> {
    final SearchNewActivity activity;
    
    SearchNewActivity$21(final SearchNewActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onFailure(final Call<List<HashTagModel>> call, final Throwable t) {
        this.activity.closeFragmentProgress();
    }
    
    @Override
    public void onResponse(final Call<List<HashTagModel>> call, final Response<List<HashTagModel>> response) {
        if (response.body() != null) {
            if ((response.body()).size() == 0) {
                this.activity.noResultsText.setVisibility(View.VISIBLE);
                this.activity.closeFragmentProgress();
            }
            else {
                this.activity.noResultsText.setVisibility(View.GONE);
                // pendingItems is replaced only when it holds nothing, so if items are already
                // queued, this response's list is not added.
                if (this.activity.pendingItems.size() == 0) {
                    this.activity.pendingItems = response.body();
                }
                this.activity.appendResults();
            }
        }
        else {
            // A null body, as with a non-2xx status, leaves noResultsText unchanged.
            this.activity.closeFragmentProgress();
        }
    }
}
