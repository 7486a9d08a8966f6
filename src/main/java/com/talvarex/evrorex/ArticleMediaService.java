/*
 * Hosts an ExoPlayer inside a media3 MediaSession so that article audio can be played by the app
 * and controlled from system media controls. onCreate builds the player and the session, with two
 * custom previous/next buttons. The session callback does not move the player for those buttons;
 * it turns them into in-process broadcasts. In-app clients bind to reach the service through
 * LocalBinder and call play or stopPlayback, while media controllers binding with the session
 * interface action get the session binder. The player and session are shared fields, released and
 * nulled by onUnbind, onDestroy and the stop-service action.
 */
package com.talvarex.evrorex;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.CommandButton;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;
import androidx.media3.session.SessionCommand;
import androidx.media3.session.SessionResult;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public class ArticleMediaService extends MediaSessionService {
    private final IBinder binder = new LocalBinder();
    private ExoPlayer player;
    private MediaSession mediaSession;
    /**
     * Shared by onCreate, which binds them to the buttons, and by the callback, which matches
     * incoming commands by their customAction string.
     */
    private static final SessionCommand nextCommand =
            new SessionCommand("ACTION_NEXT", Bundle.EMPTY);
    private static final SessionCommand previousCommand =
            new SessionCommand("ACTION_PREVIOUS", Bundle.EMPTY);
    private SessionCallback sessionCallback;
    private Player.Listener playingListener;

    private class SessionCallback implements MediaSession.Callback {
        @Override
        public ListenableFuture<SessionResult> onCustomCommand(
                MediaSession session,
                MediaSession.ControllerInfo controller,
                SessionCommand customCommand,
                Bundle args) {

            String action = customCommand.customAction;
            // Both recognised actions are forwarded the same way and the player is left untouched,
            // so any track change is up to whoever receives the broadcast; unknown actions are
            // ignored.
            if (previousCommand.customAction.equals(action)) {
                broadcastPlayerAction(action);
            } else if (nextCommand.customAction.equals(action)) {
                broadcastPlayerAction(action);
            }
            // The future is completed at once, so a controller always sees success, whether or not
            // anything received the broadcast.
            SettableFuture<SessionResult> result = SettableFuture.create();
            result.set(new SessionResult(SessionResult.RESULT_SUCCESS));
            return result;
        }

        // Configure commands available to the controller in onConnect()
        @Override
        public MediaSession.ConnectionResult onConnect(
                MediaSession session,
                MediaSession.ControllerInfo controller) {

            // Every controller is accepted with the default player commands minus the four listed
            // codes, and with the two custom commands added to the default session commands so
            // that the custom-layout buttons can be sent from the controller.
            return new MediaSession.ConnectionResult.AcceptedResultBuilder(session)
                    .setAvailablePlayerCommands(
                            MediaSession.ConnectionResult.DEFAULT_PLAYER_COMMANDS.buildUpon()
                                    .remove(9)
                                    .remove(8)
                                    .remove(7)
                                    .remove(6)
                                    .build())
                    .setAvailableSessionCommands(
                            MediaSession.ConnectionResult.DEFAULT_SESSION_COMMANDS.buildUpon()
                                    .add(previousCommand)
                                    .add(nextCommand)
                                    .build())
                    .build();
        }

    }

    /**
     * Returned by onBind to in-app clients, which use getService to call play and stopPlayback
     * directly.
     */
    public class LocalBinder extends Binder {
        ArticleMediaService getService() {
            // Return this instance so clients can call public methods.
            return ArticleMediaService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // These buttons carry only session commands, so pressing them reaches onCustomCommand
        // rather than any built-in player command.
        CommandButton prev =
                new CommandButton.Builder()
                        .setDisplayName("PREVIOUS")
                        .setIconResId(R.drawable.exo_legacy_controls_previous)
                        .setSessionCommand(previousCommand)
                        .build();

        // Create a custom button for the next track and add it
        // to the media session.
        CommandButton next =
                new CommandButton.Builder()
                        .setDisplayName("NEXT")
                        .setIconResId(R.drawable.exo_legacy_controls_next)
                        .setSessionCommand(nextCommand)
                        .build();

        if (player != null) {
            player.stop();
            player.release();
        }

        sessionCallback = new SessionCallback();
        if (mediaSession != null) {
            player.stop();
            player.release();
            mediaSession.getPlayer().release();
            mediaSession.release();
            mediaSession = null;
            player = null;
        }

        // Seek back and forward each step by 30000 ms (30 s); noisy-audio handling is off, so
        // unplugging headphones does not pause playback through the player.
        player = new ExoPlayer.Builder(this)
                .setHandleAudioBecomingNoisy(false)
                .setSeekBackIncrementMs(30000)
                .setSeekForwardIncrementMs(30000)
                .build();

        // The current time is appended to the session id so that sessions created at different
        // moments get distinct ids.
        mediaSession = new MediaSession.Builder(this, player)
                .setCallback(sessionCallback)
                .setCustomLayout(ImmutableList.of(prev, next))
                .setSessionActivity(createSessionActivityIntent())
                .setId("ArticleMediaSession_" + System.currentTimeMillis())
                .build();
        // Registers the session with the MediaSessionService superclass, which tracks it alongside
        // onGetSession.
        addSession(mediaSession);
    }




    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if the intent is to stop the service
        if (intent != null && intent.getAction() != null && intent.getAction().equals("com.talvarex.evrorex.ACTION_STOP_SERVICE")) {
            releaseSession();
            return START_NOT_STICKY;
        }

        return super.onStartCommand(intent, flags, startId);
    }

   @Override
    public void onTaskRemoved(Intent rootIntent) {
       Log.e("@@@@ttsCalled","onTaskRemoved");
       super.onTaskRemoved(rootIntent);

        // When the task is swiped away, the service stops itself only if the player is paused or
        // has no items, so ongoing playback keeps running.
        MediaSession localRef = mediaSession;
        if (localRef != null) {
            Player player = localRef.getPlayer();
            if (player.getPlayWhenReady() == false
                    || player.getMediaItemCount() == 0
                   ) {
                stopSelf();
            }
        } else {
            Log.w("MediaService", "mediaSession was null in onTaskRemoved()");
            stopSelf();
        }
    }

    /**
     * Stops and empties the playlist but keeps the player and session, so a later play call can
     * reuse them.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
        }
    }
    @Override
    public void onDestroy() {
        // Nulling both fields afterwards makes play and stopPlayback do nothing if they are called
        // later.
        if (mediaSession != null) {
            mediaSession.getPlayer().release();
            mediaSession.release();
            mediaSession = null;
        }
        player = null;
        super.onDestroy();
    }
    @Override
    public boolean onUnbind(Intent intent) {
        // When a client unbinds while a session exists, playback resources are released, the
        // fields nulled and the service stopped.
        if (mediaSession != null) {
            player.stop();
            player.release();
            mediaSession.getPlayer().release();
            mediaSession.release();
            mediaSession = null;
            player = null;
            stopSelf();
        }
        return super.onUnbind(intent);
    }
    @Override
    public IBinder onBind(Intent intent) {
        // Session service binds receive the session binder. Every other bind receives the local binder.
        IBinder sessionBinder = super.onBind(intent);
        // SERVICE_INTERFACE is the MediaSessionService action that media controllers bind with.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return sessionBinder;
        }
        return binder;
    }
    @Override
    public MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        return mediaSession;
    }
    /**
     * Replaces the current item, swaps any earlier listener for one reporting to this callback, so
     * only the latest caller hears isPlaying changes, then prepares and starts as soon as ready;
     * does nothing once the player has been released.
     */
    public void play(MediaItem mediaItem, ResultCallback callback) {
        if(player!=null) {
            player.setMediaItem(mediaItem);
            if (playingListener != null) {
                player.removeListener(playingListener);
            }
            playingListener = new Player.Listener() {
                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    callback.onResult(isPlaying);
                }
            };
            player.addListener(playingListener);
            player.prepare();
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Stops foreground and the service even when the session is already null; any exception is
     * printed, not thrown.
     */
    private void releaseSession() {
        try {
            if(mediaSession!=null) {
                mediaSession.getPlayer().stop();
                mediaSession.getPlayer().release();
                mediaSession.release();
                mediaSession = null;
            }
            stopForeground(true);
            stopSelf();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Called with the new value each time the player starts or stops playing.
     */
    interface ResultCallback {
        void onResult(Boolean isPlaying);
    }
    /**
     * Tapping the session opens ArticleActivity, reusing it if it is already on top; from Android
     * 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is used there and
     * FLAG_UPDATE_CURRENT below.
     */
    private PendingIntent createSessionActivityIntent() {
        Intent intent = new Intent(getApplicationContext(), ArticleActivity.class);
        intent.setAction("media_player_notification");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        int flg = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flg = PendingIntent.FLAG_IMMUTABLE;

        return PendingIntent.getActivity(getApplicationContext(), 0, intent, flg);
    }

    /**
     * LocalBroadcastManager delivers only within this app's process, to receivers registered for
     * "media_player_update".
     */
    private void broadcastPlayerAction(String action) {
        Intent intent = new Intent("media_player_update");
        intent.putExtra("action", action);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
