/*
 * Abstract ExoPlayer listener base adding nothing beyond Player.Listener itself.
 */
package app.player;

import com.google.android.exoplayer2.Player;

public abstract class PlayerListenerBase implements Player.Listener {
}
