package com.talvarex.evrorex;

import android.view.View;
import android.widget.ProgressBar;

import com.talvarex.evrorex.utils.UserPrefs;

// Hides the progress bar once the media service reports success
class ProgressHidingCallback implements ArticleMediaService.ResultCallback {
    // Captures the outer ArticleActivity instance so we can access its members
    private final ArticleActivity articleActivity;
    private final ProgressBar progressBar;

    ProgressHidingCallback(ArticleActivity activity, ProgressBar progressBar) {
        this.articleActivity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onResult(Boolean result) {
        // Views are touched only inside runOnUiThread, so this callback may be invoked from any
        // thread.
        articleActivity.runOnUiThread(() -> {
            if (result){
                progressBar.setVisibility(View.GONE);
                // The adapter is refreshed only while the stored article_count is 10 or less; a
                // missing value counts as 0.
                if (UserPrefs.getInstance(articleActivity).getIntWithDefault("article_count",0)
                        <= 10
                )
               articleActivity.pagerAdapter.notifyDataSetChanged();
            }
        });
    }
}
