/*
 * Reads articles aloud, one after another, as a foreground Android service, driven by a custom
 * notification, a MediaSession and audio focus. The first start intent brings the article, its URL
 * list and its position; onStartCommand stores them and creates the engine, and onInit then speaks
 * through setLanguageAndSpeak and speakText. Text is split on periods and spoken one sentence per
 * utterance: speakText speaks the sentence at chunkIndex, and onUtteranceCompleted chains the rest
 * while advancing is set. Next, previous and position changes fetch another article in the
 * background and read it on arrival when speakOnLoad is set. Status goes out as local
 * "SpeechServiceUpdates" broadcasts with short string codes.
 */
package com.talvarex.evrorex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;
import androidx.media3.session.CommandButton;
import androidx.media3.session.SessionCommand;
import androidx.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.talvarex.evrorex.api.ApiServiceFactory;
import com.talvarex.evrorex.coroutineAsyncTask.CoroutineAsyncTask;
import com.talvarex.evrorex.download.ConnectionChangeReceiver;
import com.talvarex.evrorex.models.GetArticle;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.PausableCountdownTimer;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.gson.Gson;

import org.jsoup.Jsoup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;


import retrofit2.Call;

public class SpeechService extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener, ConnectionChangeReceiver.ConnectivityListener {
    /**
     * Created only by the first start intent in onStartCommand; onInit reports when it is usable.
     */
    private TextToSpeech tts;
    /**
     * Plain text of the current article, with markup stripped by normalizeText; both speakText and
     * onUtteranceCompleted split it on periods each time.
     */
    private String articleText;
    /**
     * Index of the next sentence to speak; speakText and onUtteranceCompleted step it up after
     * each speak, and stopSpeech steps it back by one.
     */
    private int chunkIndex = 0;
    private RemoteViews collapsedViews;
    private RemoteViews expandedViews;
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Gates the sentence chain in onUtteranceCompleted; only speakText sets it, and stopping,
     * pausing or switching articles clears it.
     */
    private boolean advancing = true;
    private GetArticle article = null;

    private AudioManager.OnAudioFocusChangeListener focusListener;
    private PausableCountdownTimer listenTimer;
    /**
     * URL strings from the start intent; position indexes into it for next, previous and explicit
     * position changes.
     */
    private ArrayList articleUrls;
    private int position;
    private boolean hasAudioFocus = false;
    /**
     * Mirrors play state for the notification buttons; it is set before speaking, and fetchArticle
     * clears it while a load runs.
     */
    private boolean playing = false;
    private MediaSession mediaSession;
    int sessionCounter = 0;
    /**
     * Used only as the session commands of the buttons built in setUpMediaSession.
     */
    private static final SessionCommand nextAction =
            new SessionCommand("ACTION_NEXT", Bundle.EMPTY);
    private static final SessionCommand previousAction =
            new SessionCommand("ACTION_PREVIOUS", Bundle.EMPTY);
    /**
     * Only the value 1 lets next and previous move between articles; any other value ends the
     * service on those actions.
     */
    private int userType = 0;
    /**
     * Set by the first start intent; any later intent with no action, or one that arrives before
     * the engine is ready, shuts the service down instead.
     */
    private String startedText;
    private SharedPreferences preferences = null;
    /**
     * Offline voices whose language matches the chosen language, filled by loadVoices in onInit
     * before anything is spoken.
     */
    private ArrayList voices;
    private boolean ttsReady = false;
    /**
     * Repeating timer from speakText that waits for the engine to start talking; each new call
     * cancels the previous one so only one runs.
     */
    private Timer speakingPoll;
    /**
     * Set by next and previous so the fetched article is read as soon as it loads; pausing,
     * stopping or an explicit position change clears it.
     */
    private boolean speakOnLoad = false;

    private ConnectionChangeReceiver connectionReceiver;

    /**
     * Tick interval and total passed to PausableCountdownTimer in startListenTracking, whose
     * onFinish records the listen engagement.
     */
    private int tickInterval = 1000;
    private int tickTotal = 30000;

    /**
     * Looks up the saved voice name in voices with a case-insensitive match and returns its index,
     * or -1 when no name is saved or none matches; speakText skips setVoice on -1.
     */
    private int findVoiceIndex() {
        String key = preferences.getString(TextToSpeechSettingsFragment.PREF_VOICE_KEY, "");
        if (!key.equals("")) {
            for (int i = 0; i < voices.size(); i++) {
                if (((Voice) voices.get(i)).getName().equalsIgnoreCase(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Creates the receiver once and registers it for connectivity changes, which
     * onConnectionChanged only logs; then broadcasts code "-1". onCreate calls this, and onDestroy
     * unregisters it.
     */
    private void registerConnectionReceiver() {
        if (connectionReceiver == null)
            connectionReceiver = new ConnectionChangeReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, intentFilter);

        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
        gcmNotiIntent.putExtra("SpeechServiceUpdates", "-1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
    }

    /**
     * Entry point for the first article and for every notification button, each of which sends an
     * intent back here with its own action string.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start so startForeground is called each time; while the engine is not
        // ready, the notification shows the spinner and the play button.
        showNotification(ttsReady);

        // A null intent comes from the system restarting the sticky service; nothing is reloaded.
        if (intent == null) {
            return START_STICKY;
        }
        // Action intents that arrive before onInit succeeds also land here; if startedText is
        // already set, they stop the service instead of being handled.
        if (intent.getAction() == null || !ttsReady) {
            if (startedText == null) {
                readIntentExtras(intent);
                startedText = articleText;
                tts = new TextToSpeech(getApplicationContext(), this);
            } else {
                shutdownService();
            }
        } else {
            switch (intent.getAction()) {
                // Returns START_NOT_STICKY so the system does not recreate the service after this
                // explicit stop.
                case "STOP_SPEECH":
                    shutdownService();
                    stopForeground(true);
                    stopSelf();
                    return START_NOT_STICKY;

                // Close button; engagement is recorded only when the intent carries the
                // fromNotification extra that bindNotificationActions adds.
                case "action_delete":
                    if (intent.hasExtra("fromNotification")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Engagement", "Notification - TTS - Close");
                        map.put("Page", "TTS Notification");
                        AppUtils.trackEngagement(this, map);
                    }
                    shutdownService();
                    break;

                // pausePlayback stops speech and steps chunkIndex back, so a later play repeats
                // the interrupted sentence.
                case "action_pause":
                    pausePlayback();

                    //pause the listening timer
                    if (listenTimer != null) {
                        listenTimer.pause();
                    }

                    if (intent.hasExtra("fromNotification")) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("OS", "Android");
                        map.put("Engagement", "Notification - TTS - Pause");
                        map.put("Page", "TTS Notification");
                        AppUtils.trackEngagement(this, map);
                    }
                    break;

                // Engagement is recorded only when a listen timer exists and the intent came from
                // the notification.
                case "action_play":
                    resumePlayback();

                    if (listenTimer != null) {
                        if (intent.hasExtra("fromNotification")) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("OS", "Android");
                            map.put("Engagement", "Notification - TTS - Play");
                            map.put("Page", "TTS Notification");
                            AppUtils.trackEngagement(this, map);
                        }
                    }
                    break;

                // At the first article nothing moves and only the arrow icons are refreshed; for
                // example, position 2 fetches URL 1 and broadcasts code "4" with Position 1.
                case "action_previous":
                    if (userType == 1) {
                        if (position > 0) {
                            if (tts.isSpeaking()) {
                                tts.stop();
                            }
                            // Stops the sentence chain of the old article; the new one is read from
                            // its first sentence once it has loaded.
                            advancing = false;
                            // Reset here as well as in speakLoadedArticle, so speech starts from
                            // the first sentence of the new article.
                            chunkIndex = 0;
                            speakOnLoad = true;
                            moveToPrevious();
                            Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
                            gcmNotiIntent.putExtra("SpeechServiceUpdates", "4");
                            gcmNotiIntent.putExtra("Position", position);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);

                            //restart the listening timer for the new article
                            if (ttsReady) {
                                if (listenTimer != null) {
                                    listenTimer.cancelTicks();
                                }
                                startListenTracking();
                            }

                            if (intent.hasExtra("fromNotification")) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Engagement", "Notification - TTS - Previous");
                                map.put("Page", "TTS Notification");
                                AppUtils.trackEngagement(this, map);
                            }
                        }
                    } else {
                        // For any userType other than 1, code "8" is broadcast and the service
                        // stops.
                        broadcastEndAndStop();
                    }
                    // Runs with the new position but the previous article, because the fetch is
                    // still pending, so the shoppable check still sees the old article.
                    updateNavButtons();
                    break;

                case "action_next":
                    if (userType == 1) {
                        // At the last index nothing moves; otherwise moveToNext raises position
                        // before the broadcast, so code "3" carries the new index.
                        if (position < articleUrls.size()-1) {
                            if (tts.isSpeaking()) {
                                tts.stop();
                            }
                            advancing = false;
                            chunkIndex = 0;
                            speakOnLoad = true;
                            moveToNext();
                            Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
                            gcmNotiIntent.putExtra("SpeechServiceUpdates", "3");
                            gcmNotiIntent.putExtra("Position", position);
                            LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);

                            //restart the listening timer for the new article
                            if (ttsReady) {
                                if (listenTimer != null) {
                                    listenTimer.cancelTicks();
                                }
                                startListenTracking();
                            }

                            if (intent.hasExtra("fromNotification")) {
                                HashMap<String, String> map = new HashMap<>();
                                map.put("OS", "Android");
                                map.put("Engagement", "Notification - TTS - Next");
                                map.put("Page", "TTS Notification");
                                AppUtils.trackEngagement(this, map);
                            }
                        }
                    } else {
                        broadcastEndAndStop();
                    }
                    updateNavButtons();
                    break;

                // Jumps to the index in the "position" extra, defaulting to 0, without reading it
                // aloud, since speakOnLoad is cleared.
                case "action_notify_position":
                    if (tts.isSpeaking()) {
                        tts.stop();
                    }
                    advancing = false;
                    chunkIndex = 0;
                    speakOnLoad = false;
                    position = intent.getIntExtra("position", 0);
                    if (ttsReady) {
                        //restart the listening timer for the new article
                        if (listenTimer != null) {
                            listenTimer.cancelTicks();
                        }
                        startListenTracking();
                    }
                    // An out-of-range position or a missing URL list throws here; the exception is
                    // reported and no broadcast is sent.
                    try {
                        fetchArticle((String) articleUrls.get(position));
                        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
                        // Code "5" goes out as soon as the fetch is started, not when the article
                        // arrives.
                        gcmNotiIntent.putExtra("SpeechServiceUpdates", "5");
                        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
                    } catch (Exception e) {
                        ErrorReporter.logException(e);
                    }
                    break;
            }
        }
        // START_STICKY lets the system restart the service with a null intent, which the early
        // return above handles.
        return START_STICKY;
    }

    /**
     * A shoppable article ("1") disables both arrows. Otherwise the first item disables previous
     * and the last disables next. Both arrows are set on every call.
     */
    private void updateNavButtons() {
        if (article != null && article.getShoppable() != null && !article.getShoppable().equalsIgnoreCase("") && article.getShoppable().equalsIgnoreCase("1")) {
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
        } else if (position == 0) {
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon_disable);
            // At position 0, next stays enabled only when the list holds more than one URL; a
            // single-URL list disables both arrows.
            int nextIcon = articleUrls != null && articleUrls.size() > 1 ? R.drawable.next_speech_icon : R.drawable.next_speech_icon_disable;
            collapsedViews.setImageViewResource(R.id.article_next, nextIcon);
            expandedViews.setImageViewResource(R.id.article_next, nextIcon);
        } else if (articleUrls != null && position == articleUrls.size()-1) {
            collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
            expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon_disable);
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
        } else {
            collapsedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            expandedViews.setImageViewResource(R.id.article_prev, R.drawable.previous_speech_icon);
            collapsedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
            expandedViews.setImageViewResource(R.id.article_next, R.drawable.next_speech_icon);
        }
    }

    /**
     * The pre-increment updates position before the fetch, so callers can broadcast the new index
     * right away; at the last index nothing happens.
     */
    private void moveToNext() {
        if ((position + 1) < articleUrls.size()) {
            fetchArticle((String) articleUrls.get(++position));
        }
    }

    /**
     * Reads the article loaded for next or previous from its first sentence.
     */
    private void speakLoadedArticle() {
        // An article with a non-empty voice list is not read; the service stops instead.
        if (article.getVoiceList() != null && !article.getVoiceList().isEmpty()) {
            shutdownService();
        } else {
            chunkIndex = 0;
            playing = true;
            setProgressVisible(true);
            setPlayControlsVisible(playing);
            // Reloads the cover and title of the new article into the notification.
            refreshNotificationCover();
            try {
                // Any exception from setting the language, such as a null language code, is
                // reported together with the article serialized by Gson.
                setLanguageAndSpeak(article.getCountry(), article.getLangcode());
            } catch (Exception e) {
                ErrorReporter.logRemote(new Gson().toJson(article));
            }
        }
    }

    /**
     * A missing article makes buildArticleText return the word "article", and onInit then stops
     * the service because the article is null.
     */
    private void readIntentExtras(Intent intent) {
        article = (GetArticle) intent.getSerializableExtra("current_article");
        articleText = buildArticleText(article);
        articleText = normalizeText(articleText);
        userType = intent.getIntExtra("user_type", 0);
        position = intent.getIntExtra("current_position", 0);
        articleUrls = intent.getStringArrayListExtra("article_url_list");
    }

    /**
     * Broadcasts code "8", then stops through shutdownService.
     */
    private void broadcastEndAndStop() {
        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
        gcmNotiIntent.putExtra("SpeechServiceUpdates", "8");
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);

        shutdownService();
    }

    /**
     * Called only from shutdownService; it broadcasts code "0".
     */
    private void broadcastStarted() {
        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
        gcmNotiIntent.putExtra("SpeechServiceUpdates", "0");
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
    }

    /**
     * Code "7" comes from the speaking poll once the engine is talking; code "-2" comes from
     * speakText when there is no text to speak.
     */
    private void broadcastReady(Boolean response) {
        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
        if (response) {
            gcmNotiIntent.putExtra("SpeechServiceUpdates", "7");
        } else {
            gcmNotiIntent.putExtra("SpeechServiceUpdates", "-2");
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
    }

    /**
     * The pre-decrement updates position before the fetch; at index 0 nothing happens.
     */
    private void moveToPrevious() {
        if ((position - 1) >= 0) {
            fetchArticle((String) articleUrls.get(--position));
        }
    }

    /**
     * Releases audio focus, marks tts_article_playing false and broadcasts code "1". It notifies
     * through notificationManager directly, so showNotification must have run first.
     */
    private void pausePlayback() {
        playing = false;
        // An article still loading for next or previous is not read once paused.
        speakOnLoad = false;
        setPlayControlsVisible(playing);
        notificationManager.notify(9877, notificationBuilder.build());
        // stopSpeech runs only while the engine is talking, so chunkIndex is stepped back only
        // when a sentence was cut off.
        if (tts.isSpeaking()) {
            stopSpeech();
        }
        abandonAudioFocus2();
        UserPrefs.getInstance(this).setBoolean("tts_article_playing", false);

        Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
        gcmNotiIntent.putExtra("SpeechServiceUpdates", "1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
    }

    /**
     * Does nothing, and sends no broadcast, when audio focus is refused; otherwise it speaks again
     * from chunkIndex through setLanguageAndSpeak and broadcasts code "2".
     */
    private void resumePlayback() {
        if (requestAudioFocus2()) {
            playing = true;
            setPlayControlsVisible(playing);
            if (notificationManager != null && notificationBuilder != null)
                notificationManager.notify(9877, notificationBuilder.build());
            try {
                setLanguageAndSpeak(article.getCountry(), article.getLangcode());
            } catch (Exception e) {
                ErrorReporter.logRemote(new Gson().toJson(article));
            }

            Intent gcmNotiIntent = new Intent("SpeechServiceUpdates");
            gcmNotiIntent.putExtra("SpeechServiceUpdates", "2");
            LocalBroadcastManager.getInstance(this).sendBroadcast(gcmNotiIntent);
        }
    }

    /**
     * Tapping the notification body opens ArticleActivity with SINGLE_TOP; Android 12 and above
     * require an explicit mutability flag, so FLAG_IMMUTABLE is used there.
     */
    private PendingIntent buildContentIntent() {
        Intent intent = new Intent(getApplicationContext(), ArticleActivity.class);
        intent.setAction("text_to_speech_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            return PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Requests focus only when it is not already held and returns the resulting flag; speakText
     * and resumePlayback speak only when it returns true.
     */
    private boolean requestAudioFocus2() {
        if (!hasAudioFocus) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int response = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (response == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            } else {
                hasAudioFocus = false;
            }
        }
        return hasAudioFocus;
    }

    /**
     * The flag is cleared only when the release is granted, so a refused release leaves
     * hasAudioFocus set and requestAudioFocus2 skips the next request.
     */
    private void abandonAudioFocus2() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int response = audioManager.abandonAudioFocus(focusListener);
        if (response == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            hasAudioFocus = false;
        }
    }

    /**
     * On success, switches the notification from spinner to controls, loads voices before speaking
     * (speakText needs them), starts the listen timer and reads the article. An engine failure or
     * a missing article stops the service.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            ttsReady = true;

            //inform the user that loading is over
            playing = true;
            setProgressVisible(true);
            setPlayControlsVisible(playing);
            refreshNotificationCover();
            updateNavButtons();
            loadVoices();
            startListenTracking();
            if (article != null) {
                try {
                    setLanguageAndSpeak(article.getCountry(), article.getLangcode());
                } catch (Exception e) {
                    ErrorReporter.logRemote(new Gson().toJson(article));
                }
            } else {
                shutdownService();
            }
        } else {
            shutdownService();
        }
    }

    /**
     * Sets tts_article_playing to true, picks the locale, applies the saved speech rate and hands
     * the text to speakText. A null language code throws, and callers report that.
     */
    private void setLanguageAndSpeak(String country, String langcode) {
        UserPrefs.getInstance(this).setBoolean("tts_article_playing", true);
        int result = TextToSpeech.SUCCESS;
        // "en" uses the generic English locale and ignores the country; every other code is
        // combined with the article's country.
        if (langcode.equalsIgnoreCase("en")) {
            result = tts.setLanguage(Locale.ENGLISH);
        } else {
            result = tts.setLanguage(new Locale(langcode, country));
        }

        int speechRateProgress = PreferenceManager.getDefaultSharedPreferences(this).getInt(TextToSpeechSettingsFragment.PREF_SPEECH_RATE_KEY, 5);
        // The saved slider value is divided by 5, so the default 5 gives rate 1.0 and 10 gives
        // 2.0; a value of 1 gives 0.2, which is raised to the 0.3 floor.
        float speechRate = (float) (speechRateProgress / 5.0);
        if (speechRate < 0.3) {
            speechRate = 0.3f;
        }
        tts.setSpeechRate(speechRate);

        // For missing or unsupported language data, speakText(null) broadcasts "-2" and nothing is
        // spoken.
        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            speakText(null);
        } else if (tts != null) {
            tts.setOnUtteranceCompletedListener(this);
            speakText(articleText);
        }
    }

    /**
     * The language comes from the saved preference, then the article's language code and country,
     * then "en"; only the language part is compared against each voice. Voices that need the
     * network are left out.
     */
    private void loadVoices() {
        try {
            String[] language = loadLanguagePreference();

            if (language == null) {
                if (article != null && article.getLangcode() != null && article.getCountry() != null) {
                    language = new String[]{article.getLangcode(), article.getCountry()};
                } else {
                    language = new String[]{"en"};
                }
            }
            Set<Voice> voiceSet = tts.getVoices();
            Iterator<Voice> voiceIterator = voiceSet.iterator();
            voices = new ArrayList();
            while (voiceIterator.hasNext()) {
                Voice v = voiceIterator.next();
                if (!v.isNetworkConnectionRequired()) {
                    Locale locale = v.getLocale();
                    if (locale.getLanguage().equalsIgnoreCase(language[0])) {
                        voices.add(v);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only while online and with an article. Glide loads the cover in the background; a null
     * bitmap leaves the notification unchanged, including the old title.
     */
    private void refreshNotificationCover() {
        if (AppUtils.hasActiveTransport(this) && article != null) {
            new CoroutineAsyncTask("updateNotification") {
                public Bitmap fetchBitmap(String... params) {
                    try {
                        return Glide.with(getApplicationContext()).asBitmap().load(params[0]).submit().get();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                public Object doInBackground(Object[] objects) {
                    return fetchBitmap((String[]) objects);
                }

                @Override
                public void onPostExecute(Object o) {
                    showBitmap((Bitmap) o);
                }

                public void showBitmap(Bitmap b) {
                    super.onPostExecute(b);
                    if (b != null) {
                        collapsedViews.setTextViewText(R.id.article_name, Html.fromHtml(article.getTitle()));
                        expandedViews.setTextViewText(R.id.article_name, Html.fromHtml(article.getTitle()));
                        collapsedViews.setImageViewBitmap(R.id.magazine_logo, b);
                        expandedViews.setImageViewBitmap(R.id.magazine_logo, b);
                        // The notification is rebuilt from the shared builder, with a fresh
                        // content intent, under the same id used everywhere.
                        notificationManager.notify(9877, notificationBuilder.setContentIntent(buildContentIntent()).build());
                    }
                }
            }.execute(new String[]{article.getCoverImage()});
        }
    }

    /**
     * true hides the progress bar and shows the main layout; false shows the progress bar and
     * hides the layout. Changes reach the screen only on the next notify.
     */
    private void setProgressVisible(boolean visible) {
        try {
            if (visible) {
                collapsedViews.setViewVisibility(R.id.progress_bar, View.GONE);
                expandedViews.setViewVisibility(R.id.progress_bar, View.GONE);
                collapsedViews.setViewVisibility(R.id.main_layout, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.main_layout, View.VISIBLE);
            } else {
                collapsedViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.progress_bar, View.VISIBLE);
                collapsedViews.setViewVisibility(R.id.main_layout, View.GONE);
                expandedViews.setViewVisibility(R.id.main_layout, View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * true shows the pause button and hides play; false does the reverse.
     */
    private void setPlayControlsVisible(boolean playing) {
        try {
            if (playing) {
                collapsedViews.setViewVisibility(R.id.article_play, View.GONE);
                expandedViews.setViewVisibility(R.id.article_play, View.GONE);
                collapsedViews.setViewVisibility(R.id.article_pause, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.article_pause, View.VISIBLE);
            } else {
                collapsedViews.setViewVisibility(R.id.article_play, View.VISIBLE);
                expandedViews.setViewVisibility(R.id.article_play, View.VISIBLE);
                collapsedViews.setViewVisibility(R.id.article_pause, View.GONE);
                expandedViews.setViewVisibility(R.id.article_pause, View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins title, short description and content with periods, so each becomes at least one
     * sentence; a null field becomes the text "null". Any exception, such as a null article, is
     * reported and gives the text "article".
     */
    private String buildArticleText(GetArticle article) {
        try {
            return article.getTitle() + ". " +
                    article.getShortDesc() + ". " +
                    article.getArticleContent() + ".";
        } catch (Exception e) {
            ErrorReporter.logRemote(new Gson().toJson(article));
        }
        return "article";
    }

    /**
     * Rebuilds the builder on each call with channel "5921" and id 9877, and calls startForeground
     * again. One flag drives both helpers: false shows the spinner with the play button, true
     * shows the layout with the pause button.
     */
    private void showNotification(boolean showProgress) {
        setProgressVisible(showProgress);
        setPlayControlsVisible(showProgress);

        notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "5921");

        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        notificationBuilder.setContentIntent(buildContentIntent())
                .setSmallIcon(R.drawable.notification_icon)
                .setAutoCancel(false)
                .setCustomBigContentView(expandedViews)
                .setCustomContentView(collapsedViews)
                .addAction(new NotificationCompat.Action(R.drawable.play_speech_icon, "Play", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_PLAY)))
                .addAction(new NotificationCompat.Action(R.drawable.pause_speech_icon, "Pause", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_PAUSE)))
                .addAction(new NotificationCompat.Action(R.drawable.next_speech_icon, "Next", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_SKIP_TO_NEXT)))
                .addAction(new NotificationCompat.Action(R.drawable.previous_speech_icon, "Previous", MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackState.ACTION_SKIP_TO_PREVIOUS)))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setSound(null)
                .setColor(getResources().getColor(R.color.colorPrimary));

        // Channels exist only on Android O and above; the channel is low importance and silent,
        // and creating it again with the same id reuses it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("5921", "Article Speaker", NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder.setChannelId("5921");
        }

        bindNotificationActions(expandedViews, collapsedViews);

        startForeground(9877, notificationBuilder.build());
    }

    /**
     * Wires close, pause, play, next and previous on both layouts to intents back to this service,
     * each carrying its action and the fromNotification extra, under its own request code.
     */
    private void bindNotificationActions(RemoteViews expandedViews, RemoteViews collapsedViews) {
        Intent close = new Intent(getApplicationContext(), SpeechService.class)
                .setAction("action_delete")
                .putExtra("fromNotification", true);

        PendingIntent gotoClose;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            gotoClose = PendingIntent.getService(getApplicationContext(), 32, close, PendingIntent.FLAG_IMMUTABLE);
        else
            gotoClose = PendingIntent.getService(getApplicationContext(), 32, close, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedViews.setOnClickPendingIntent(R.id.article_collapse, gotoClose);
        collapsedViews.setOnClickPendingIntent(R.id.article_collapse, gotoClose);

        Intent pause = new Intent(getApplicationContext(), SpeechService.class)
                .setAction("action_pause")
                .putExtra("fromNotification", true);

        PendingIntent gotoPause;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            gotoPause = PendingIntent.getService(getApplicationContext(), 33, pause, PendingIntent.FLAG_IMMUTABLE);
        else
            gotoPause = PendingIntent.getService(getApplicationContext(), 33, pause, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedViews.setOnClickPendingIntent(R.id.article_pause, gotoPause);
        collapsedViews.setOnClickPendingIntent(R.id.article_pause, gotoPause);

        Intent play = new Intent(getApplicationContext(), SpeechService.class)
                .setAction("action_play")
                .putExtra("fromNotification", true);

        PendingIntent gotoPlay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            gotoPlay = PendingIntent.getService(getApplicationContext(), 34, play, PendingIntent.FLAG_IMMUTABLE);
        else
            gotoPlay = PendingIntent.getService(getApplicationContext(), 34, play, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedViews.setOnClickPendingIntent(R.id.article_play, gotoPlay);
        collapsedViews.setOnClickPendingIntent(R.id.article_play, gotoPlay);

        Intent next = new Intent(getApplicationContext(), SpeechService.class)
                .setAction("action_next")
                .putExtra("fromNotification", true);

        PendingIntent gotoNext;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            gotoNext = PendingIntent.getService(getApplicationContext(), 35, next, PendingIntent.FLAG_IMMUTABLE);
        else
            gotoNext = PendingIntent.getService(getApplicationContext(), 35, next, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedViews.setOnClickPendingIntent(R.id.article_next, gotoNext);
        collapsedViews.setOnClickPendingIntent(R.id.article_next, gotoNext);

        Intent prev = new Intent(getApplicationContext(), SpeechService.class)
                .setAction("action_previous")
                .putExtra("fromNotification", true);

        PendingIntent gotoPrev;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            gotoPrev = PendingIntent.getService(getApplicationContext(), 36, prev, PendingIntent.FLAG_IMMUTABLE);
        else
            gotoPrev = PendingIntent.getService(getApplicationContext(), 36, prev, PendingIntent.FLAG_UPDATE_CURRENT);

        expandedViews.setOnClickPendingIntent(R.id.article_prev, gotoPrev);
        collapsedViews.setOnClickPendingIntent(R.id.article_prev, gotoPrev);
    }

    /**
     * Runs after each utterance while advancing is set. For "A. B. C." the split gives three
     * sentences: speakText says "A" (index 1), then " B" (2), then " C" (3); the next completion
     * sees 3 >= 3, resets to 0 and ends, so a later play starts over.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (advancing) {
            String[] chunks = articleText.split("\\.");
            if (chunkIndex >= chunks.length) {
                chunkIndex = 0;
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
            tts.speak(chunks[chunkIndex], TextToSpeech.QUEUE_FLUSH, map);
            chunkIndex++;
        }
    }

    /**
     * Jsoup parses the text as HTML and keeps only its visible text, removing tags and decoding
     * entities.
     */
    public String normalizeText(String text) {
        return Jsoup.parse(text).text();
    }

    /**
     * A null text broadcasts "-2". If focus is refused, playing is cleared and the notification is
     * rebuilt with the spinner and play button.
     */
    public void speakText(String text) {
        if (text != null) {
            if (requestAudioFocus2()) {
                // the text is spoken sentence by sentence; onUtteranceCompleted queues the next one
                String[] chunks = text.split("\\.");
                advancing = true;
                HashMap<String, String> map = new HashMap<>();
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "FINISHED");
                // A saved language preference overrides the locale setLanguageAndSpeak chose; its
                // value must hold language and country joined by an underscore.
                String[] language = loadLanguagePreference();
                if (language != null) {
                    tts.setLanguage(new Locale(language[0], language[1]));
                }
                int voiceIndex = findVoiceIndex();
                if (voiceIndex != -1) {
                    tts.setVoice((Voice) voices.get(voiceIndex));
                }
                // QUEUE_FLUSH drops anything still queued, so only this sentence plays; chunkIndex
                // must be within the split array.
                tts.speak(chunks[chunkIndex], TextToSpeech.QUEUE_FLUSH, map);

                if (speakingPoll != null) {
                    speakingPoll.cancel();
                }
                // Checks once a second until the engine is speaking, then broadcasts "7" once and
                // cancels itself.
                final Timer timer = new Timer();
                speakingPoll = timer;
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (tts.isSpeaking()) {
                            broadcastReady(true);
                            timer.cancel();
                        }
                    }
                }, 0, 1000);
                chunkIndex++;
            } else {
                playing = false;
                showNotification(false);
            }
        } else {
            broadcastReady(false);
        }
    }

    /**
     * Returns null for an empty preference; otherwise it splits on underscores, so "fr_CA" gives
     * {"fr", "CA"}.
     */
    private String[] loadLanguagePreference() {
        String key = preferences.getString(TextToSpeechSettingsFragment.PREF_LANGUAGE_KEY, "");
        if (!key.equals("")) {
            return key.split("_");
        }
        return null;
    }

    /**
     * advancing is cleared before stop so the completion callback queues no next sentence. The
     * decrement points chunkIndex back at the interrupted sentence: after speaking index 1,
     * chunkIndex is 2, becomes 1, and a resume repeats sentence 1.
     */
    private void stopSpeech() {
        advancing = false;
        if (speakingPoll != null) {
            speakingPoll.cancel();
        }
        tts.stop();
        chunkIndex--;
    }

    /**
     * Without a connection nothing happens and position stays changed. Otherwise a spinner is
     * shown until the article arrives. The new article replaces the text, and speech starts here
     * only when next or previous asked for it; a null response stops the service.
     */
    private void fetchArticle(String articleUrl) {
        if (AppUtils.hasActiveTransport(this)) {
            // The spinner replaces the controls and is pushed to the notification right away, if
            // one exists, until the article arrives.
            playing = false;
            setProgressVisible(false);
            if (notificationManager != null && notificationBuilder != null)
                notificationManager.notify(9877, notificationBuilder.build());

            new CoroutineAsyncTask("getArticlesDetails") {

                @Override
                public Object doInBackground(Object[] objects) {
                    return loadDetails((String[]) objects);
                }

                public GetArticle loadDetails(String... params) {
                    // The Retrofit call runs synchronously on the background thread; any exception
                    // gives null.
                    Call<GetArticle> call = ApiServiceFactory.magArticlesHostService().getDetailedArticle(params[0]);
                    try {
                        retrofit2.Response<GetArticle> response = call.execute();
                        return response.body();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onPostExecute(Object o) {
                    showDetails((GetArticle) o);
                }

                public void showDetails(GetArticle result) {
                    super.onPostExecute(result);
                    // A null body, from a failed call or an empty response, reaches the else
                    // branch and stops the service.
                    if (result != null) {
                        article = result;
                        articleText = buildArticleText(article);
                        articleText = normalizeText(articleText);
                        // Cleared before speaking so the flag never carries over to a later load.
                        if (speakOnLoad) {
                            speakOnLoad = false;
                            speakLoadedArticle();
                        }
                    } else {
                        shutdownService();
                    }
                }
            }.execute(new String[]{articleUrl});
        }
    }

    /**
     * Order matters: preferences, both layouts and the focus listener must exist before
     * onStartCommand builds the notification and before the first focus request.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        registerConnectionReceiver();

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        collapsedViews = new RemoteViews(getPackageName(), R.layout.notification_text_to_speech);
        expandedViews = new RemoteViews(getPackageName(), R.layout.notification_text_to_speech_expanded);

        setUpMediaSession();

        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Regaining focus resumes; any loss, including a transient or duckable one,
                // pauses, and pausing releases focus.
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    resumePlayback();
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ||
                        focusChange == AudioManager.AUDIOFOCUS_NONE ||
                        focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    pausePlayback();
                }
            }
        };
    }

    /**
     * Unregisters the receiver that onCreate registered, cancels the speaking poll, stops and
     * shuts down the engine, and releases the session.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(connectionReceiver);
        if (speakingPoll != null) {
            speakingPoll.cancel();
        }
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        super.onDestroy();
    }

    /**
     * Releases any earlier session before creating one. Pause and play update the playback state
     * and then reuse pausePlayback and resumePlayback.
     */
    private void setUpMediaSession() {
        if (mediaSession != null)
            mediaSession.release();

        new CommandButton.Builder()
                .setDisplayName("PREVIOUS")
                .setIconResId(R.drawable.exo_legacy_controls_previous)
                .setSessionCommand(previousAction)
                .build();

        new CommandButton.Builder()
                .setDisplayName("NEXT")
                .setIconResId(R.drawable.exo_legacy_controls_next)
                .setSessionCommand(nextAction)
                .build();

        mediaSession = new MediaSession(this, "TTS MediaSession");
        mediaSession.setCallback(new MediaSession.Callback() {

            @Override
            public void onPause() {
                super.onPause();
                setPlaybackState(PlaybackState.STATE_PAUSED);
                pausePlayback();
            }

            @Override
            public void onPlay() {
                super.onPlay();
                setPlaybackState(PlaybackState.STATE_PLAYING);
                resumePlayback();
            }

            @Override
            public void onStop() {
                super.onStop();
                setPlaybackState(PlaybackState.STATE_STOPPED);
                // Cleared before the stop, as in stopSpeech, so no further sentence is queued.
                advancing = false;
                speakOnLoad = false;
                tts.stop();
            }

            // Skips do not move between articles here; they are rebroadcast locally as
            // "SkipAction" with "previous" or "next" under "action".
            @Override
            public void onSkipToPrevious() {
                super.onSkipToPrevious();
                LocalBroadcastManager.getInstance(SpeechService.this).sendBroadcast(new Intent("SkipAction").putExtra("action", "previous"));
            }

            @Override
            public void onSkipToNext() {
                super.onSkipToNext();
                LocalBroadcastManager.getInstance(SpeechService.this).sendBroadcast(new Intent("SkipAction").putExtra("action", "next"));
            }
        });
        mediaSession.setActive(true);
    }

    /**
     * Advertises only pause, play and stop, with an unknown position and normal speed.
     */
    private void setPlaybackState(int state) {
        PlaybackState playbackState = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PAUSE |
                        PlaybackState.ACTION_PLAY |
                        PlaybackState.ACTION_STOP)
                .setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build();
        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * Replaces listenTimer with a new 30000 countdown each time; ticks do nothing and the finish
     * records one listen engagement.
     */
    private void startListenTracking() {
        listenTimer = new PausableCountdownTimer(tickTotal, tickInterval, true) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                HashMap<String, String> map = new HashMap<>();
                map.put("OS", "Android");
                map.put("Engagement", "SRP - TTS - Listen");
                map.put("Page", "Stories Reader Page");
                AppUtils.trackEngagement(SpeechService.this, map);
            }
        };
        listenTimer.start();
    }

    /**
     * Releases focus, broadcasts "0", marks tts_service_running false and stops the service;
     * onDestroy then shuts down the engine and session.
     */
    private void shutdownService() {
        abandonAudioFocus2();
        broadcastStarted();
        UserPrefs.getInstance(SpeechService.this).setBoolean("tts_service_running", false);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Connectivity changes are only logged; playback does not react to them.
     */
    @Override
    public void onConnectionChanged(boolean isOnline) {
        Log.e("@@@@", "isonline -> " + isOnline);
    }
}
