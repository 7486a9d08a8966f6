/*
 * Holds typed references to the views of an article media card: close, image, previous, play-pause
 * and next controls, a progress bar, a title and a ttsSettings icon. The only way to build one is
 * bind, which looks up each view by id under an already-inflated root in a fixed order. It either
 * returns a binding whose fields are all non-null or throws an exception that names the first
 * missing id. No inflate method is offered here, so the caller must supply the CardView root.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.cardview.widget.CardView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

/**
 * Instances do not change after construction: every field is final and is set once by the private
 * constructor.
 */
public final class ArticleMediaBinding {
  private final CardView rootView;

  public final ImageView close;

  public final ImageView image;

  public final ImageView next;

  public final ImageView playPause;

  public final ImageView previous;

  public final ProgressBar progress;

  public final EvrorexTextViewHindSemiBold title;

  public final ImageView ttsSettings;

  private ArticleMediaBinding(CardView rootView, ImageView close,
      ImageView image, ImageView next, ImageView playPause,
      ImageView previous, ProgressBar progress,
      EvrorexTextViewHindSemiBold title, ImageView ttsSettings) {
    this.rootView = rootView;
    this.close = close;
    this.image = image;
    this.next = next;
    this.playPause = playPause;
    this.previous = previous;
    this.progress = progress;
    this.title = title;
    this.ttsSettings = ttsSettings;
  }

  /**
   * rootView must be a CardView, but the cast happens only after all eight lookups succeed; before
   * that, a wrong root type shows up as a ClassCastException only there. findChildViewById
   * searches the root's descendants, never the root itself, and returns null for a root that is
   * not a ViewGroup.
   */
  public static ArticleMediaBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.article_media_close;
      ImageView close = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.article_media_image;
      ImageView image = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.article_media_next;
      ImageView next = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.article_media_play_pause;
      ImageView playPause = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (playPause == null) {
        break missingId;
      }

      id = R.id.article_media_previous;
      ImageView previous = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (previous == null) {
        break missingId;
      }

      id = R.id.article_media_progress;
      ProgressBar progress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.article_media_title;
      EvrorexTextViewHindSemiBold title = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tts_settings;
      ImageView ttsSettings = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ttsSettings == null) {
        break missingId;
      }

      return new ArticleMediaBinding((CardView) rootView, close, image, next, playPause, previous,
          progress, title, ttsSettings);
    }
    // This is reached only through a break. For example, if next is absent, close and image have
    // already been found, so the message ends with the resource name of article_media_next.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
