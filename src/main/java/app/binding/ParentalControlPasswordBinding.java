/*
 * Binds the parental control password screen: current, new and confirm password fields, save and
 * submit buttons, a success layout, a message and a title, all under a CoordinatorLayout root.
 * inflate loads activity_parental_control_password and passes the root to bind. bind checks nine
 * required children in order, then the message and the title, and throws naming the first one it
 * cannot find. The root is exposed twice, through getRoot and through the coordinatorLayout field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.views.EvrorexTextViewHindRegular;
import com.talvarex.evrorex.views.EvrorexTextViewHindSemiBold;

import androidx.viewbinding.ViewBindings;

public final class ParentalControlPasswordBinding {
  private final CoordinatorLayout rootView;

  public final ImageView back;

  public final Button btnSave;

  public final Button btnSubmit;

  /**
   * Looked up by the id edtCnfPwd. In the same way, edtCurrentPassword and edtPassword map to
   * edtCurrentPwd and edtPwd.
   */
  public final EditText edtConfirmPassword;

  public final EditText edtCurrentPassword;

  public final EditText edtPassword;

  public final LinearLayout layoutBack;

  public final LinearLayout layoutSuccess;

  public final LinearLayout mainLayout;

  /**
   * This is the same object as rootView, not a separate child.
   */
  public final CoordinatorLayout coordinatorLayout;

  public final EvrorexTextViewHindRegular txtMessage;

  public final EvrorexTextViewHindSemiBold txtTitleResetPassword;

  private ParentalControlPasswordBinding(CoordinatorLayout rootView,
      ImageView back, Button btnSave, Button btnSubmit,
      EditText edtConfirmPassword, EditText edtCurrentPassword,
      EditText edtPassword, LinearLayout layoutBack,
      LinearLayout layoutSuccess, LinearLayout mainLayout,
      CoordinatorLayout coordinatorLayout, EvrorexTextViewHindRegular txtMessage,
      EvrorexTextViewHindSemiBold txtTitleResetPassword) {
    this.rootView = rootView;
    this.back = back;
    this.btnSave = btnSave;
    this.btnSubmit = btnSubmit;
    this.edtConfirmPassword = edtConfirmPassword;
    this.edtCurrentPassword = edtCurrentPassword;
    this.edtPassword = edtPassword;
    this.layoutBack = layoutBack;
    this.layoutSuccess = layoutSuccess;
    this.mainLayout = mainLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.txtMessage = txtMessage;
    this.txtTitleResetPassword = txtTitleResetPassword;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * A shorter form with no parent: the root's layout attributes have no parent to apply to, and
   * nothing is attached.
   */
  public static ParentalControlPasswordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ParentalControlPasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by addView below rather than by the inflater, so root is always
    // the root view of the inflated layout.
    View root = inflater.inflate(R.layout.activity_parental_control_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ParentalControlPasswordBinding bind(View rootView) {
    // id holds the view looked up last, so a missing one can be reported.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      Button btnSubmit = (Button) ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.edtCnfPwd;
      EditText edtConfirmPassword = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (edtConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtCurrentPwd;
      EditText edtCurrentPassword = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (edtCurrentPassword == null) {
        break missingId;
      }

      id = R.id.edtPwd;
      EditText edtPassword = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (edtPassword == null) {
        break missingId;
      }

      id = R.id.layoutBack;
      LinearLayout layoutBack = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }

      id = R.id.layoutSuccess;
      LinearLayout layoutSuccess = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (layoutSuccess == null) {
        break missingId;
      }

      id = R.id.mainLayout;
      LinearLayout mainLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      // The root is cast directly instead of being looked up, because findChildViewById searches
      // only descendants and could never return the root. This cast throws ClassCastException for
      // a root that is not a CoordinatorLayout, before txtMessage is checked.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.txtMessage;
      EvrorexTextViewHindRegular txtMessage = (EvrorexTextViewHindRegular) ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      // The resource id uses underscores while the field uses camel case; if the id is renamed in
      // the layout, this line must change too.
      id = R.id.txt_title_reset_password;
      EvrorexTextViewHindSemiBold txtTitleResetPassword =
          (EvrorexTextViewHindSemiBold) ViewBindings.findChildViewById(rootView, id);
      if (txtTitleResetPassword == null) {
        break missingId;
      }

      // This is reached only when all eleven lookups have returned non-null views.
      return new ParentalControlPasswordBinding((CoordinatorLayout) rootView, back, btnSave,
          btnSubmit, edtConfirmPassword, edtCurrentPassword, edtPassword, layoutBack, layoutSuccess,
          mainLayout, coordinatorLayout, txtMessage, txtTitleResetPassword);
    }
    // For example, if btnSave is missing, back has already been found, so the message names the
    // btnSave resource and no later view is searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
