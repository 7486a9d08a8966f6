package com.talvarex.evrorex.search;

import com.talvarex.evrorex.models.HashTagModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class SearchNewActivity$21 implements Callback<List<HashTagModel>> {
    final SearchNewActivity this$0;
    
    SearchNewActivity$21(final SearchNewActivity this$0) {
        this.this$0 = this$0;
    }
    
    @Override
    public void onFailure(final Call<List<HashTagModel>> call, final Throwable t) {
        this.this$0.closeFragmentProgress();
    }
    
    @Override
    public void onResponse(final Call<List<HashTagModel>> call, final Response<List<HashTagModel>> response) {
        if (response.body() != null) {
            if ((response.body()).size() == 0) {
                // 0 is View.VISIBLE; 8 below is View.GONE.
                this.this$0.noResultsText.setVisibility(0);
                this.this$0.closeFragmentProgress();
            }
            else {
                this.this$0.noResultsText.setVisibility(8);
                // An empty pending list is replaced by this response; a non-empty one is kept as
                // it is, and appendResults runs either way.
                if (this.this$0.pendingItems.size() == 0) {
                    this.this$0.pendingItems = response.body();
                }
                this.this$0.appendResults();
            }
        }
        else {
            this.this$0.closeFragmentProgress();
        }
    }
}
