package com.talvarex.evrorex.listeners;

import android.graphics.drawable.Drawable;

import com.talvarex.evrorex.models.PostModels;

/**
 * The host of the community post lists: follows, the login a follow needs, a post's share and
 * the edit mode of the list.
 */
public interface ArticleActionListener {

    void startFollowTask(String userId, String userName, String followStatus);

    void openFollowingLogin(String userId, String userName, String followStatus);

    void onUserActionResult(String postId, String followStatus, String type);

    void setEditable(boolean editable);

    void sharePost(Drawable drawable, PostModels.Post post);
}
