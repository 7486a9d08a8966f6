/*
 * Receives speech-service broadcasts and mirrors the service's state onto one ArticleActivity by
 * writing its fields and views directly. Only the "SpeechServiceUpdates" action is handled, and
 * the extra of the same name holds a status code string that selects one branch. The branches
 * toggle the running and playing flags, move the pager to the article being read, enable the TTS
 * controls, or stop the service when speech is unavailable. Codes with no matching case, such as
 * "6", change nothing.
 */
package com.talvarex.evrorex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

class SpeechUpdateReceiver extends BroadcastReceiver {
    // Captures the outer ArticleActivity instance so we can access its members
    private final ArticleActivity articleActivity;

    SpeechUpdateReceiver(ArticleActivity activity) {
        this.articleActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action throws a NullPointerException here, which the catch below reports.
            if (intent.getAction().equalsIgnoreCase("SpeechServiceUpdates")) {
                String key = intent.getStringExtra("SpeechServiceUpdates");

                // Switching on a null key also throws a NullPointerException, so a broadcast
                // without the extra is reported instead of handled.
                switch (key) {
                    case "-1" -> {
                        // Service started; controls are shown only while playing
                        ArticleActivity.ttsServiceRunning = true;
                        // ttsServiceRunning is static, so the running state is shared across all
                        // ArticleActivity instances, while ttsPlaying belongs to this one.
                        if (articleActivity.ttsPlaying) {
                            articleActivity.playerControlCard.setVisibility(View.VISIBLE);
                        } else {
                            articleActivity.playerControlCard.setVisibility(View.GONE);
                        }
                        // Persist the running state
                        UserPrefs.getInstance(articleActivity).setBoolean("tts_service_running", true);
                        articleActivity.updateNavButtonsTint();
                    }

                    case "0" -> {
                        // TTS stopped
                        ArticleActivity.ttsServiceRunning = false;
                        articleActivity.ttsPlaying = false;
                        articleActivity.playerControlCard.setVisibility(View.GONE);
                        articleActivity.updatePlayPauseIcons();
                    }

                    case "1" -> {
                        // Paused
                        articleActivity.ttsPlaying = false;
                        // Pausing only clears the playing flag and marks media active; the
                        // service-running flag and the control card stay as they were.
                        articleActivity.mediaActive = true;
                        articleActivity.updatePlayPauseIcons();
                    }

                    case "2" -> {
                        // Resumed
                        articleActivity.ttsPlaying = true;
                        articleActivity.updatePlayPauseIcons();
                    }

                    case "3" -> {
                        // Move the pager to the position sent by the service
                        articleActivity.ttsPlaying = true;
                        articleActivity.updatePlayPauseIcons();
                        // If "Position" is missing, the previous lastPlayedIndex is kept. For
                        // example, Position 4 jumps the pager to page 4 without animation and
                        // makes adapter item 4 the current article.
                        articleActivity.lastPlayedIndex = intent.getIntExtra("Position", articleActivity.lastPlayedIndex);
                        articleActivity.viewPager.setCurrentItem(articleActivity.lastPlayedIndex, false);
                        articleActivity.currentPosition = articleActivity.lastPlayedIndex;
                        articleActivity.currentArticle = articleActivity.pagerAdapter.getArticleAt(articleActivity.currentPosition);
                        // After 220 ms on the main thread, currentArticle is read again. If it is
                        // null, details are fetched by the URL of the pager's current item. With
                        // no voice list, the media image, title and ttsPosition are also
                        // refreshed.
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                            if (articleActivity.currentArticle != null) {
                                if (articleActivity.currentArticle.getVoiceList() == null ||
                                        articleActivity.currentArticle.getVoiceList().isEmpty()) {
                                    articleActivity.setupMediaControls(articleActivity.currentArticle);
                                    articleActivity.ttsPosition = articleActivity.viewPager.getCurrentItem();
                                    articleActivity.imageLoader.loadImage(articleActivity.currentArticle.getCoverImage(), articleActivity.mediaImage);
                                    articleActivity.mediaTitle.setText(Html.fromHtml(articleActivity.currentArticle.getTitle()));
                                } else {
                                    articleActivity.setupMediaControls(articleActivity.currentArticle);
                                }
                            } else {
                                articleActivity.fetchArticleDetails(articleActivity.articles.get(articleActivity.viewPager.getCurrentItem()).getUrl());
                            }
                        }, 220);
                    }

                    case "4" -> {
                        // Move the pager to the position sent by the service
                        articleActivity.ttsPlaying = true;
                        articleActivity.updatePlayPauseIcons();
                        // Handled the same way as code "3": the pager jumps to the sent position
                        // and the controls are set up after the same delay.
                        articleActivity.lastPlayedIndex = intent.getIntExtra("Position", articleActivity.lastPlayedIndex);
                        articleActivity.viewPager.setCurrentItem(articleActivity.lastPlayedIndex, false);
                        articleActivity.currentPosition = articleActivity.lastPlayedIndex;
                        articleActivity.currentArticle = articleActivity.pagerAdapter.getArticleAt(articleActivity.currentPosition);
                        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> {
                            if (articleActivity.currentArticle != null) {
                                if (articleActivity.currentArticle.getVoiceList() == null ||
                                        articleActivity.currentArticle.getVoiceList().isEmpty()) {
                                    articleActivity.setupMediaControls(articleActivity.currentArticle);
                                    articleActivity.ttsPosition = articleActivity.viewPager.getCurrentItem();
                                    articleActivity.imageLoader.loadImage(articleActivity.currentArticle.getCoverImage(), articleActivity.mediaImage);
                                    articleActivity.mediaTitle.setText(Html.fromHtml(articleActivity.currentArticle.getTitle()));
                                } else {
                                    articleActivity.setupMediaControls(articleActivity.currentArticle);
                                }
                            } else {
                                articleActivity.fetchArticleDetails(articleActivity.articles.get(articleActivity.viewPager.getCurrentItem()).getUrl());
                            }
                        }, 220);
                    }

                    case "5" -> {
                        // Re-sync the pager and media info with the current position
                        articleActivity.ttsPlaying = true;
                        articleActivity.updatePlayPauseIcons();
                        // Uses the activity's own currentPosition instead of an extra; when the
                        // adapter has no article there, the media image and title are left
                        // unchanged.
                        articleActivity.lastPlayedIndex = articleActivity.currentPosition;
                        articleActivity.viewPager.setCurrentItem(articleActivity.lastPlayedIndex, false);
                        articleActivity.currentArticle = articleActivity.pagerAdapter.getArticleAt(articleActivity.currentPosition);
                        if (articleActivity.currentArticle != null) {
                            articleActivity.imageLoader.loadImage(articleActivity.currentArticle.getCoverImage(), articleActivity.mediaImage);
                            articleActivity.mediaTitle.setText(Html.fromHtml(articleActivity.currentArticle.getTitle()));
                        }
                    }

                    case "7" -> {
                        // Hide the progress and enable the TTS controls
                        articleActivity.mediaProgress.setVisibility(View.GONE);

                        // Unlike the other codes, this one does not touch the playing flags; it
                        // only ends the loading state and turns the TTS controls on.
                        articleActivity.ttsEnabled = true;
                        articleActivity.refreshNavButtons();

                    }

                    case "8" -> {
                        // No playback state changes here; the activity only shows its restriction
                        // dialog.
                        articleActivity.showTtsRestrictedDialog();
                    }

                    case "-2" -> {
                        // TTS not available: stop the service and tell the user
                        articleActivity.playerControlCard.setVisibility(View.GONE);
                        articleActivity.ttsPlaying = false;
                        Intent serviceIntent = new Intent(articleActivity, SpeechService.class)
                                .setAction("action_delete");
                        // From Android O on, the delete action is sent with
                        // startForegroundService; earlier versions use startService.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            articleActivity.startForegroundService(serviceIntent);
                        } else {
                            articleActivity.startService(serviceIntent);
                        }
                        articleActivity.showSnackbar("Oops! Your device does not support Text-to-Speech feature or selected language is not available in your phone");
                    }
                }
            }
        } catch (NullPointerException e){
            // Only NullPointerExceptions are caught and logged; any other exception thrown while
            // handling a code propagates.
            ErrorReporter.logException(e);
        }
    }
}
