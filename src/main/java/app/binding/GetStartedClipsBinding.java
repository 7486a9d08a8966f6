/*
 * Binds the screen inflated from activity_get_started_clips to a holder with typed references to
 * its root RelativeLayout and twenty-five child views. These include text fields, images, layouts,
 * a card, a button and a Toolbar. Callers either inflate through the two inflate overloads, which
 * both end in bind, or call bind on a view they already have. bind looks up every child in a fixed
 * order and creates the holder only when all twenty-five are present. Otherwise it throws a
 * NullPointerException naming the first missing id. After that, callers read views through the
 * public final fields and add the screen with getRoot.
 */
package app.binding;

import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindBold;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

public final class GetStartedClipsBinding {
  /**
   * Same object as the view handed to bind, cast to RelativeLayout; it is reachable only through
   * getRoot.
   */
  private final RelativeLayout rootView;

  /**
   * Bound from R.id.back, not from an id named after the field.
   */
  public final ImageView backImage;

  public final RelativeLayout backLayout;

  public final EditText bio;

  public final TextView bioImage;

  public final RelativeLayout bioLayout;

  public final RelativeLayout contentLayout;

  public final EvrorexTextViewHindSemiBold editProfiletxt;

  public final FrameLayout frameProgressLayout;

  public final EvrorexTextViewHindBold getStartedClips;

  public final CardView infoCard;

  public final ImageView infoImage;

  public final EvrorexTextViewHindRegular nickNameContainTxt;

  public final TextView nickNameImage;

  public final EditText nickNameTxt;

  public final RelativeLayout nicknameLayout;

  public final ImageView profileImage;

  public final ImageView profileImageChoose;

  /**
   * Bound from R.id.progress_text, so the layout id differs from this field's name.
   */
  public final EvrorexTextViewHindRegular progress;

  public final RelativeLayout relativeLayoutOpenCamera;

  public final Button saveData;

  /**
   * Declared as plain View, so bind accepts whatever view class carries shadow_view without
   * casting.
   */
  public final View shadowView;

  public final EvrorexTextViewHindRegular tellUsAbout;

  public final ImageView tempImageview;

  /**
   * This is the androidx Toolbar. A framework android.widget.Toolbar under the same id would fail
   * the cast in bind.
   */
  public final Toolbar toolbar;

  public final EvrorexTextViewHindRegular txt;

  private GetStartedClipsBinding(RelativeLayout rootView, ImageView backImage,
      RelativeLayout backLayout, EditText bio, TextView bioImage, RelativeLayout bioLayout,
      RelativeLayout contentLayout, EvrorexTextViewHindSemiBold editProfiletxt,
      FrameLayout frameProgressLayout, EvrorexTextViewHindBold getStartedClips, CardView infoCard,
      ImageView infoImage, EvrorexTextViewHindRegular nickNameContainTxt, TextView nickNameImage,
      EditText nickNameTxt, RelativeLayout nicknameLayout, ImageView profileImage,
      ImageView profileImageChoose, EvrorexTextViewHindRegular progress,
      RelativeLayout relativeLayoutOpenCamera, Button saveData, View shadowView,
      EvrorexTextViewHindRegular tellUsAbout, ImageView tempImageview, Toolbar toolbar,
      EvrorexTextViewHindRegular txt) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.backLayout = backLayout;
    this.bio = bio;
    this.bioImage = bioImage;
    this.bioLayout = bioLayout;
    this.contentLayout = contentLayout;
    this.editProfiletxt = editProfiletxt;
    this.frameProgressLayout = frameProgressLayout;
    this.getStartedClips = getStartedClips;
    this.infoCard = infoCard;
    this.infoImage = infoImage;
    this.nickNameContainTxt = nickNameContainTxt;
    this.nickNameImage = nickNameImage;
    this.nickNameTxt = nickNameTxt;
    this.nicknameLayout = nicknameLayout;
    this.profileImage = profileImage;
    this.profileImageChoose = profileImageChoose;
    this.progress = progress;
    this.relativeLayoutOpenCamera = relativeLayoutOpenCamera;
    this.saveData = saveData;
    this.shadowView = shadowView;
    this.tellUsAbout = tellUsAbout;
    this.tempImageview = tempImageview;
    this.toolbar = toolbar;
    this.txt = txt;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false. Nothing is attached, so addView is never reached. With no
   * parent, the inflater ignores the layout parameters declared on the layout's root element.
   */
  public static GetStartedClipsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater receives parent only to build matching layout parameters, and attachToRoot is
   * always false. When attachToParent is true, the root is added with addView before binding,
   * which requires a non-null parent.
   */
  public static GetStartedClipsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_get_started_clips, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static GetStartedClipsBinding bind(View rootView) {
    // Tracks the current lookup id so the error path can report exactly which required view
    // stopped the binding.
    int id;
    missingId: {
      // Lookups run in a fixed order. When several views are missing, the one checked first here
      // is the one reported.
      id = R.id.back;
      ImageView backImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.back_layout;
      RelativeLayout backLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.bio;
      EditText bio = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (bio == null) {
        break missingId;
      }

      id = R.id.bio_image;
      TextView bioImage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (bioImage == null) {
        break missingId;
      }

      id = R.id.bio_layout;
      RelativeLayout bioLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (bioLayout == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      RelativeLayout contentLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.edit_profiletxt;
      EvrorexTextViewHindSemiBold editProfiletxt = (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (editProfiletxt == null) {
        break missingId;
      }

      id = R.id.frameProgressLayout;
      FrameLayout frameProgressLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (frameProgressLayout == null) {
        break missingId;
      }

      id = R.id.get_started_clips;
      EvrorexTextViewHindBold getStartedClips = (EvrorexTextViewHindBold) ViewBindings.findChildViewById(rootView, id);
      if (getStartedClips == null) {
        break missingId;
      }

      id = R.id.info_card;
      CardView infoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.info_image;
      ImageView infoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (infoImage == null) {
        break missingId;
      }

      id = R.id.nick_name_contain_txt;
      EvrorexTextViewHindRegular nickNameContainTxt = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (nickNameContainTxt == null) {
        break missingId;
      }

      id = R.id.nick_name_image;
      TextView nickNameImage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nickNameImage == null) {
        break missingId;
      }

      id = R.id.nick_name_txt;
      EditText nickNameTxt = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (nickNameTxt == null) {
        break missingId;
      }

      id = R.id.nickname_layout;
      RelativeLayout nicknameLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (nicknameLayout == null) {
        break missingId;
      }

      id = R.id.profile_image;
      ImageView profileImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.profile_image_choose;
      ImageView profileImageChoose = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (profileImageChoose == null) {
        break missingId;
      }

      // The id here is progress_text while the field is named progress.
      id = R.id.progress_text;
      EvrorexTextViewHindRegular progress = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.relativeLayoutOpenCamera;
      RelativeLayout relativeLayoutOpenCamera = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (relativeLayoutOpenCamera == null) {
        break missingId;
      }

      id = R.id.save_data;
      Button saveData = (Button) ViewBindings.findChildViewById(rootView, id);
      if (saveData == null) {
        break missingId;
      }

      // No cast on this lookup, so only a missing view can fail it.
      id = R.id.shadow_view;
      View shadowView = ViewBindings.findChildViewById(rootView, id);
      if (shadowView == null) {
        break missingId;
      }

      id = R.id.tell_us_about;
      EvrorexTextViewHindRegular tellUsAbout = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (tellUsAbout == null) {
        break missingId;
      }

      id = R.id.temp_imageview;
      ImageView tempImageview = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (tempImageview == null) {
        break missingId;
      }

      // Throws ClassCastException rather than the missing-view error if the view under
      // R.id.toolbar is not an androidx Toolbar.
      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.txt;
      EvrorexTextViewHindRegular txt = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (txt == null) {
        break missingId;
      }

      // Reached only after all twenty-five checks pass. The root cast throws ClassCastException if
      // the layout's top view is not a RelativeLayout.
      return new GetStartedClipsBinding((RelativeLayout) rootView, backImage, backLayout, bio,
          bioImage, bioLayout, contentLayout, editProfiletxt, frameProgressLayout, getStartedClips,
          infoCard, infoImage, nickNameContainTxt, nickNameImage, nickNameTxt, nicknameLayout,
          profileImage, profileImageChoose, progress, relativeLayoutOpenCamera, saveData,
          shadowView, tellUsAbout, tempImageview, toolbar, txt);
    }
    // Example: if bio_layout and toolbar are both absent, the break at the bio_layout check leaves
    // id at bio_layout, so only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
