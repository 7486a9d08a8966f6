/*
 * Binds the views of a clip detail screen from an already inflated root, which must be a
 * FrameLayout. bind looks up each view by id under that root, checks the required ones, and passes
 * everything to the private constructor. Missing required views stop construction with a
 * NullPointerException. Seven views are optional and may be null: goldDesc, goldStatusOffer,
 * goldStatusText, imgCloseBanner, imgDoubleRightArrow, layoutBottomBanner and mediaPlayerView. The
 * player_control subtree is wrapped in its own ArticleMediaBinding rather than exposed as a plain
 * view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerControlView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindLight;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;
import com.talvarex.evrorex.views.OfferTextView;
import com.talvarex.evrorex.views.VerticalViewPager;

public final class ClipDetailBinding {
  /**
   * The view given to bind, held as a FrameLayout. No accessor for it is defined here, and
   * rootFrame refers to the same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout bottomBarLayout;

  @NonNull
  public final LinearLayout bottomLayout;

  @NonNull
  public final ImageButton btnCloseThumb;

  @NonNull
  public final LinearLayout catalogLayout;

  @NonNull
  public final ConstraintLayout clThumbnail;

  @NonNull
  public final CardView cvThumbImage;

  @Nullable
  public final EvrorexTextViewHindSemiBold goldDesc;

  @Nullable
  public final OfferTextView goldStatusOffer;

  @Nullable
  public final EvrorexTextViewHindLight goldStatusText;

  @Nullable
  public final ImageView imgCloseBanner;

  @NonNull
  public final ImageView imgCloseFilter;

  @Nullable
  public final ImageView imgDoubleRightArrow;

  @NonNull
  public final ImageView imgNextButton;

  @NonNull
  public final ImageView imgPrevButton;

  @Nullable
  public final LinearLayout layoutBottomBanner;

  @Nullable
  public final PlayerControlView mediaPlayerView;

  @NonNull
  public final RelativeLayout nextArrowLayout;

  /**
   * Not looked up by id: bind casts the root view itself into this field, so it is the same
   * instance as rootView.
   */
  @NonNull
  public final FrameLayout rootFrame;

  @NonNull
  public final VerticalViewPager pdfClipRecycler;

  /**
   * A nested binding built from the view whose id is player_control. That view's own children are
   * reached through this object.
   */
  @NonNull
  public final ArticleMediaBinding playerControl;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final ViewAnimator simpleViewAnimator;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final ViewPager2 viewPager;

  private ClipDetailBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout bottomBarLayout, @NonNull LinearLayout bottomLayout,
      @NonNull ImageButton btnCloseThumb, @NonNull LinearLayout catalogLayout,
      @NonNull ConstraintLayout clThumbnail, @NonNull CardView cvThumbImage,
      @Nullable EvrorexTextViewHindSemiBold goldDesc, @Nullable OfferTextView goldStatusOffer,
      @Nullable EvrorexTextViewHindLight goldStatusText, @Nullable ImageView imgCloseBanner,
      @NonNull ImageView imgCloseFilter, @Nullable ImageView imgDoubleRightArrow,
      @NonNull ImageView imgNextButton, @NonNull ImageView imgPrevButton,
      @Nullable LinearLayout layoutBottomBanner, @Nullable PlayerControlView mediaPlayerView,
      @NonNull RelativeLayout nextArrowLayout, @NonNull FrameLayout rootFrame,
      @NonNull VerticalViewPager pdfClipRecycler, @NonNull ArticleMediaBinding playerControl,
      @NonNull ProgressBar progress, @NonNull ViewAnimator simpleViewAnimator,
      @NonNull ImageView thumbImage, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.bottomBarLayout = bottomBarLayout;
    this.bottomLayout = bottomLayout;
    this.btnCloseThumb = btnCloseThumb;
    this.catalogLayout = catalogLayout;
    this.clThumbnail = clThumbnail;
    this.cvThumbImage = cvThumbImage;
    this.goldDesc = goldDesc;
    this.goldStatusOffer = goldStatusOffer;
    this.goldStatusText = goldStatusText;
    this.imgCloseBanner = imgCloseBanner;
    this.imgCloseFilter = imgCloseFilter;
    this.imgDoubleRightArrow = imgDoubleRightArrow;
    this.imgNextButton = imgNextButton;
    this.imgPrevButton = imgPrevButton;
    this.layoutBottomBanner = layoutBottomBanner;
    this.mediaPlayerView = mediaPlayerView;
    this.nextArrowLayout = nextArrowLayout;
    this.rootFrame = rootFrame;
    this.pdfClipRecycler = pdfClipRecycler;
    this.playerControl = playerControl;
    this.progress = progress;
    this.simpleViewAnimator = simpleViewAnimator;
    this.thumbImage = thumbImage;
    this.viewPager = viewPager;
  }

  /**
   * Required lookups run in a fixed order and the first one that returns null ends the block.
   * Later lookups then never run. For example, if bottomBarLayout is found but bottom_layout is
   * not, id still holds R.id.bottom_layout at the break, so the exception names bottom_layout.
   */
  @NonNull
  public static ClipDetailBinding bind(@NonNull View rootView) {
    // Each required lookup sets id first, so a missing view is reported by its resource name;
    // optional views are looked up without a check.
    int id;
    missingId: {
      id = R.id.bottomBarLayout;
      LinearLayout bottomBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarLayout == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.btn_close_thumb;
      ImageButton btnCloseThumb = ViewBindings.findChildViewById(rootView, id);
      if (btnCloseThumb == null) {
        break missingId;
      }

      id = R.id.catalogLayout;
      LinearLayout catalogLayout = ViewBindings.findChildViewById(rootView, id);
      if (catalogLayout == null) {
        break missingId;
      }

      id = R.id.cl_thumbnail;
      ConstraintLayout clThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (clThumbnail == null) {
        break missingId;
      }

      id = R.id.cv_thumb_image;
      CardView cvThumbImage = ViewBindings.findChildViewById(rootView, id);
      if (cvThumbImage == null) {
        break missingId;
      }

      // Optional lookups pass the id straight to the call and leave id untouched, so a missing
      // optional view can never be the one reported.
      EvrorexTextViewHindSemiBold goldDesc = ViewBindings.findChildViewById(rootView,
          R.id.goldDesc);

      OfferTextView goldStatusOffer = ViewBindings.findChildViewById(rootView,
          R.id.goldStatusOffer);

      EvrorexTextViewHindLight goldStatusText = ViewBindings.findChildViewById(rootView,
          R.id.goldStatusText);

      ImageView imgCloseBanner = ViewBindings.findChildViewById(rootView, R.id.img_close_banner);

      id = R.id.img_close_filter;
      ImageView imgCloseFilter = ViewBindings.findChildViewById(rootView, id);
      if (imgCloseFilter == null) {
        break missingId;
      }

      ImageView imgDoubleRightArrow = ViewBindings.findChildViewById(rootView,
          R.id.img_double_right_arrow);

      id = R.id.img_next_button;
      ImageView imgNextButton = ViewBindings.findChildViewById(rootView, id);
      if (imgNextButton == null) {
        break missingId;
      }

      id = R.id.img_prev_button;
      ImageView imgPrevButton = ViewBindings.findChildViewById(rootView, id);
      if (imgPrevButton == null) {
        break missingId;
      }

      LinearLayout layoutBottomBanner = ViewBindings.findChildViewById(rootView,
          R.id.layout_bottom_banner);

      PlayerControlView mediaPlayerView = ViewBindings.findChildViewById(rootView,
          R.id.media_player_view);

      id = R.id.nextArrowLayout;
      RelativeLayout nextArrowLayout = ViewBindings.findChildViewById(rootView, id);
      if (nextArrowLayout == null) {
        break missingId;
      }

      // Throws ClassCastException, not the missing-view error, if the root is not a FrameLayout.
      // The lookups before this point have already succeeded by then.
      FrameLayout rootFrame = (FrameLayout) rootView;

      id = R.id.pdfClipRecycler;
      VerticalViewPager pdfClipRecycler = ViewBindings.findChildViewById(rootView, id);
      if (pdfClipRecycler == null) {
        break missingId;
      }

      id = R.id.player_control;
      View playerControl = ViewBindings.findChildViewById(rootView, id);
      if (playerControl == null) {
        break missingId;
      }
      // Runs only after the null check, so the nested bind always receives a real view.
      ArticleMediaBinding binding_playerControl = ArticleMediaBinding.bind(playerControl);

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.simpleViewAnimator;
      ViewAnimator simpleViewAnimator = ViewBindings.findChildViewById(rootView, id);
      if (simpleViewAnimator == null) {
        break missingId;
      }

      id = R.id.thumb_image;
      ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbImage == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast again for rootView, so rootView and rootFrame hold one object.
      return new ClipDetailBinding((FrameLayout) rootView, bottomBarLayout, bottomLayout,
          btnCloseThumb, catalogLayout, clThumbnail, cvThumbImage, goldDesc, goldStatusOffer,
          goldStatusText, imgCloseBanner, imgCloseFilter, imgDoubleRightArrow, imgNextButton,
          imgPrevButton, layoutBottomBanner, mediaPlayerView, nextArrowLayout, rootFrame,
          pdfClipRecycler, binding_playerControl, progress, simpleViewAnimator, thumbImage,
          viewPager);
    }
    // Reached only through a break, where id holds the last required id that was assigned.
    // getResourceName turns that id into the package-qualified name shown in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
