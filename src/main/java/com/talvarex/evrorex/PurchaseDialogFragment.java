/*
 * Presents the dialog shown after an in-app purchase attempt: a success or upgrade-success
 * message, a failure or retry prompt, a pending-payment countdown, a no-connection or
 * payment-received prompt, a cancellation survey, or one of several upgrade and offer prompts.
 * Each constructor only fills fields. onCreateView then opens the local database, loads the user
 * and app config, and walks an ordered chain of tests on those fields to pick one create...View
 * method, whose result becomes the dialog content. The chosen view wires its buttons to AppUtils
 * analytics calls and, in several views, to the host's PurchaseCallback before dismissing. The
 * selected cancel reason, the typed reason text and the pending countdown timer are kept in fields
 * shared between the builders and the lifecycle methods.
 */
package com.talvarex.evrorex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.talvarex.evrorex.models.AppConfigModel;
import com.talvarex.evrorex.models.CancelReason;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.PurchaseFailureTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.ErrorReporter;
import com.talvarex.evrorex.utils.UserPrefs;

import androidx.core.content.ContextCompat;
import app.database.MagazineDatabase;
import links.LinkTouchMovementMethod;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * All configuration arrives through the constructors and is kept only in instance fields; the
 * constructors take no view work, because views are built later in onCreateView from whichever
 * fields are set.
 */
public class PurchaseDialogFragment extends DialogFragment {

    /**
     * Implemented by the host; most constructors cast the given Context to this type, so passing a
     * Context that does not implement it throws ClassCastException during construction.
     */
    public interface PurchaseCallback {
        /**
         * Called from the success views when issueName is non-empty. The shown code passes false
         * only when the guest-link success dialog is closed, and true everywhere else.
         */
        void onIssueSyncCompleted(boolean proceedWithIssueAfterSyncAll);

        /**
         * Counterpart of onIssueSyncCompleted, used when issueName is null or empty; it also
         * receives false only from the guest-link close path.
         */
        void onSubSyncCompleted(boolean playOnsubSync);

        /**
         * Called from the no-internet and payment-received views once AppUtils.isInternetReachable
         * reports a connection; it hands back the stored purchase, which is null for constructors
         * that never set it.
         */
        void onInternetConnected(Purchase purchase);

        /**
         * Called only from the payment-received view, when the reachability check fails on either
         * of its buttons.
         */
        void onInternetNotConnected(Purchase purchase);

        /**
         * Called only from the failure view's retry button, immediately before that dialog
         * dismisses itself.
         */
        void retryPayment();

    }

    /**
     * Null for the no-argument and PromptType constructors, and for the custom-message constructor
     * when the caller passes null; every shown call site tests it for null first.
     */
    private PurchaseCallback callback;
    /**
     * A non-null value makes the failure view show its retry button, and in onCreateView it sends
     * response code 1 to the cancel-reasons survey.
     */
    private BillingResult billingResult;
    /**
     * Raw list whose elements are cast to Purchase; only element 0 is read, by the dispatch test
     * in onCreateView, the pending view's order text and the support email.
     */
    private List purchases;
    /**
     * Passed back unchanged to onInternetConnected or onInternetNotConnected; the payment-received
     * view is chosen only when this is non-null.
     */
    private Purchase purchase;
    /**
     * In custom-message mode it picks the success view over the failure view; otherwise a true
     * value wins over every other dispatch test, so the success or upgrade-success view is shown.
     */
    private boolean isUpgrade;
    /**
     * Assigned only by createUpgradeSuccessView, whose lambdas read it; the other builders declare
     * a local ProgressBar of the same name that hides this field.
     */
    private ProgressBar progressBar;
    /**
     * Selects the offer view in onCreateView, but only after all earlier tests in the chain have
     * failed.
     */
    private boolean showOfferDialog = false;
    private boolean showNoInternet = false;
    private boolean showAcknowledgementPending = false;
    private View contentView;
    /**
     * Created by createPendingView and cancelled in onDestroyView, so onTick and onFinish do not
     * touch views after they are destroyed.
     */
    private CountDownTimer pendingTimer;
    /**
     * Opened in onCreateView; submitFeedback and sendEmailToSupport read the user details from it
     * again rather than using the cached userDetails.
     */
    private MagazineDatabase magazineDatabase;
    /**
     * Loaded in onCreateView; every analytics map that carries a "uid" key dereferences it, so it
     * must be set before any button is tapped.
     */
    private UserDetails userDetails;
    private TextView magazineNameView;
    private TextView closeView;
    private Button actionButton;
    private RecyclerView reasonsList;
    /**
     * Supplied by the dismiss-code and analytics-extra constructors; submitFeedback adds a "notes"
     * entry to this same map and tracks it, and skips both tracking calls when it is null.
     */
    private HashMap analyticsExtras;
    /**
     * Holds the text of the most recent edit in any reason input; the continue button refuses to
     * submit the last reason while it is empty.
     */
    private String otherReason = "";
    /**
     * Index into the cancel-reason list of the checked row; -1 means nothing is checked yet, and
     * -2 is used only as an argument to submitFeedback for a close without an answer.
     */
    private int selectedReasonIndex = -1;
    /**
     * Only the value 0 has an effect: it reveals the pay-via text in the offer view.
     */
    private int offerVariant = -1;
    /**
     * The value 102 selects the cancel-reason survey, both in custom-message mode and, when
     * isUpgrade is false, in the normal chain.
     */
    private int dialogMode = 0;
    /**
     * Passed to PurchaseFailureTask along with the chosen reason and the device ID.
     */
    private String guestEmail = "";
    private String subscriptionName = "", issueName = "";

    private String paymentReference = "";
    private String purchaseInfo = "";

    /**
     * Together with AppUtils.isGuestPurchaseUser it selects the link-mail variant of the success
     * view; closing that variant reports false to the sync callbacks.
     */
    private boolean guestLink;

    /**
     * Checked in the order three, two, one when isUpgrade is true, so if several are set the
     * highest-numbered variant is the one shown.
     */
    private boolean showVariantThree = false;
    private boolean showVariantTwo = false;
    private boolean showVariantOne = false;

    /**
     * Default text inserted before the magazines string in the success message; onCreateView
     * replaces it with getMags() of the first stored app config, except in custom-message mode.
     */
    private String magazineCountText = "10,000";

    /**
     * Each constant maps to one prompt view in onCreateView: SHOW_UPGRADE to the offline-upgrade
     * view, SHOW_TRY_NOW to the try-now view, OFFLINE_UPGRADE_TRY_AGAIN to the offline-retry view
     * and ERROR_MESSAGE_FOR_IOS to the iOS upgrade view.
     */
    public enum PromptType {SHOW_UPGRADE, SHOW_TRY_NOW, ERROR_MESSAGE_FOR_IOS, OFFLINE_UPGRADE_TRY_AGAIN}

    /**
     * Boxed Boolean that is auto-unboxed in every if; it is only ever assigned false or a
     * primitive boolean, so it is never null here.
     */
    private Boolean hasCustomMessage = false;
    private String customMessage = "";
    private PromptType promptType;


    /**
     * With all fields at their defaults, onCreateView falls through every test and shows the
     * failure view without a retry button.
     */
    public PurchaseDialogFragment() {
    }

    /**
     * isSuccess is stored as isUpgrade; with hasCustomMessage true, onCreateView chooses among the
     * cancel survey (dialogMode 102), the success view and the failure view, and customMessage
     * becomes the failure text or the success prefix.
     */
    public PurchaseDialogFragment(boolean hasCustomMessage, boolean isSuccess, PurchaseCallback callback, String customMessage, int dialogMode) {
        this.hasCustomMessage = hasCustomMessage;
        this.isUpgrade = isSuccess;
        this.callback = callback;
        this.customMessage = customMessage;
        this.dialogMode = dialogMode;
    }

    /**
     * Same dispatch as the four-argument BillingResult constructor; reference and details are only
     * stored in paymentReference and purchaseInfo.
     */
    public PurchaseDialogFragment(BillingResult billingResult, List purchases, boolean isUpgrade, Context _context, String reference, String details) {
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.isUpgrade = isUpgrade;
        this.paymentReference = reference;
        this.purchaseInfo = details;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * Used when isUpgrade is true to pick an upgrade-success variant; with all three flags false
     * it behaves like the plain subscription and issue constructor.
     */
    public PurchaseDialogFragment(String subscriptionName, String issueName, boolean isUpgrade, Context _context, boolean variantThree, boolean variantTwo, boolean variantOne) {
        this.isUpgrade = isUpgrade;
        this.subscriptionName = subscriptionName;
        this.issueName = issueName;
        this.callback = (PurchaseCallback) _context;
        this.showVariantThree = variantThree;
        this.showVariantTwo = variantTwo;
        this.showVariantOne = variantOne;
    }

    /**
     * With isUpgrade false, response code 1 leads to the cancel survey, a first purchase in state
     * 2 leads to the pending view, and anything else leads to the failure view with its retry
     * button visible.
     */
    public PurchaseDialogFragment(BillingResult billingResult, List purchases, boolean isUpgrade, Context _context) {
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.isUpgrade = isUpgrade;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * A dismissCode of 102 with isUpgrade false opens the cancel survey, whose submitFeedback
     * writes the chosen reason into analyticsExtra and tracks it.
     */
    public PurchaseDialogFragment(int dismissCode, boolean isUpgrade, Context _context, HashMap analyticsExtra) {
        this.isUpgrade = isUpgrade;
        this.dialogMode = dismissCode;
        this.analyticsExtras = analyticsExtra;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * Reaches the no-internet view only when isUpgrade is false and no earlier test in
     * onCreateView matches.
     */
    public PurchaseDialogFragment(Purchase purchase, boolean isUpgrade, boolean showNoInternet, Context _context) {
        this.isUpgrade = isUpgrade;
        this.purchase = purchase;
        this.showNoInternet = showNoInternet;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * If purchase is null the payment-received test fails and, with isUpgrade false, the failure
     * view is shown instead.
     */
    public PurchaseDialogFragment(boolean isUpgrade, Context _context, boolean showAcknowledgementPending, Purchase purchase) {
        this.isUpgrade = isUpgrade;
        this.purchase = purchase;
        this.showAcknowledgementPending = showAcknowledgementPending;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * Dispatches like the four-argument BillingResult constructor, and also gives the cancel
     * survey an analytics map to annotate.
     */
    public PurchaseDialogFragment(BillingResult billingResult, List purchases, boolean isUpgrade, Context _context, HashMap analyticsExtra) {
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.isUpgrade = isUpgrade;
        this.analyticsExtras = analyticsExtra;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * With isUpgrade true the success view names subscriptionName, or subscriptionName and
     * issueName joined by "-" when issueName is non-empty.
     */
    public PurchaseDialogFragment(String subscriptionName, String issueName, boolean isUpgrade, Context _context) {
        this.isUpgrade = isUpgrade;
        this.subscriptionName = subscriptionName;
        this.issueName = issueName;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * Adds guestLink, which only changes the success view for guest purchase users and the values
     * reported when it is closed.
     */
    public PurchaseDialogFragment(String subscriptionName, String issueName, boolean isUpgrade, Context _context, boolean guestLink) {
        this.isUpgrade = isUpgrade;
        this.subscriptionName = subscriptionName;
        this.issueName = issueName;
        this.guestLink = guestLink;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * Leaves both names empty, so with isUpgrade true the success view shows a single space unless
     * a guest or gold-offer branch applies.
     */
    public PurchaseDialogFragment(boolean isUpgrade, Context _context) {
        this.isUpgrade = isUpgrade;
        this.callback = (PurchaseCallback) _context;
    }

    /**
     * No callback is set, so only prompt views that never call back are useful here; isUpgrade
     * stays false, which lets the chain reach the PromptType tests.
     */
    public PurchaseDialogFragment(PromptType prompt) {
        promptType = prompt;
    }

    /**
     * Builds the cancellation survey: a fixed list of reasons in a RecyclerView, a continue button
     * that submits the checked reason and a close link that submits -2 with "No Answer".
     */
    public View createCancelReasonView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.purchase_cancel_lay_new, parent);
        reasonsList = view.findViewById(R.id.recyclerview_reasons);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        closeView = view.findViewById(R.id.txt_close);

        // Tints the spinner with the popup colour; the same tint call is repeated in every builder
        // that has a progress bar.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
        final Button continueButton = view.findViewById(R.id.btn_continue);
        // The close link disables itself and swaps the continue button for the spinner before
        // submitting, so a second tap cannot submit again during the delayed dismiss.
        closeView.setOnClickListener(v -> {
            closeView.setClickable(false);
            continueButton.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            submitFeedback(-2, "No Answer");
        });
        reasonsList.setHasFixedSize(true);
        reasonsList.setNestedScrollingEnabled(false);
        reasonsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Back presses no longer cancel the dialog; it closes only through submitFeedback's
        // delayed dismiss.
        getDialog().setCancelable(false);
        // The order matters: "Other" must stay last, because the continue button compares against
        // size() - 1 and submitFeedback prefixes "Other - " when the index is 4.
        final List cancelReasons = new ArrayList<>();
        cancelReasons.add(new CancelReason("Preferred payment mode unavailable", false,""));
        cancelReasons.add(new CancelReason("Technical issues", false,"Please elaborate on the issue you're facing"));
        cancelReasons.add(new CancelReason("Too expensive", false,""));
        cancelReasons.add(new CancelReason(getResources().getString(R.string.deny_to_answer), false,""));
        cancelReasons.add(new CancelReason("Other", false,getResources().getString(R.string.other_desc)));
        reasonsList.setAdapter(new CancelReasonAdapter(cancelReasons));
        // Three outcomes: the last row checked with empty otherReason shows the mandatory-field
        // toast; any other checked row submits its own reason text (index 2 sends "Too
        // expensive"); nothing checked (-1) shows the select-a-reason toast.
        continueButton.setOnClickListener(v -> {
            if (selectedReasonIndex == cancelReasons.size() - 1) {
                if (otherReason.isEmpty()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.mandatory_field), Toast.LENGTH_SHORT).show();
                } else {
                    continueButton.setVisibility(View.INVISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    submitFeedback(selectedReasonIndex, otherReason);
                }
            } else if (selectedReasonIndex != -1) {
                continueButton.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                submitFeedback(selectedReasonIndex, ((CancelReason) cancelReasons.get(selectedReasonIndex)).getReason());
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_reason), Toast.LENGTH_SHORT).show();
            }
        });

        // Tracks the survey page view once, when the view is built rather than each time it is
        // shown.
        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Cancelled Feedback Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Single-choice adapter over CancelReason models; the checked flag lives in each model and the
     * checked index in the outer fragment's selectedReasonIndex, and both are updated together on
     * each row click.
     */
    public class CancelReasonAdapter extends RecyclerView.Adapter {

        private List reasons;

        public CancelReasonAdapter(List reasons) {
            this.reasons = reasons;
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.purchase_cancel_item_new, parent, false);
            return new ReasonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates ReasonViewHolder for every view
            // type.
            bindReason((ReasonViewHolder) holder, position);
        }

        /**
         * Each bind sets the row's text, checked state and hint from its model, hooks the input to
         * otherReason, and shows the input only for the checked last row.
         */
        public void bindReason(ReasonViewHolder holder, final int position) {
            holder.radioButton.setText(((CancelReason) this.reasons.get(position)).getReason());
            holder.radioButton.setChecked(((CancelReason) this.reasons.get(position)).isChecked());
            holder.reasonInput.setHint(((CancelReason) this.reasons.get(position)).getHint());
            // The watcher writes every change into the outer otherReason, so whichever input was
            // edited most recently supplies the text sent for "Other".
            holder.reasonInput.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    otherReason = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            // Both branches clear the input, and setText also runs the attached watchers, so each
            // rebind after a click resets otherReason to an empty string.
            if (((CancelReason) this.reasons.get(position)).isChecked() && position == this.reasons.size() - 1) {
                holder.reasonInput.setVisibility(View.VISIBLE);
                holder.reasonInput.setText("");
            } else {
                holder.reasonInput.setVisibility(View.GONE);
                holder.reasonInput.setText("");
            }
            // Keeps at most one model checked: with nothing selected, or the same row tapped
            // again, it only checks that row; otherwise it unchecks the previous row first. For
            // example, with index 1 selected, tapping row 3 unchecks model 1, checks model 3 and
            // sets the index to 3.
            holder.rootLayout.setOnClickListener(v -> {
                if (selectedReasonIndex == -1 || selectedReasonIndex == position) {
                    ((CancelReason) this.reasons.get(position)).setChecked(true);
                    selectedReasonIndex = position;
                } else {
                    ((CancelReason) this.reasons.get(selectedReasonIndex)).setChecked(false);
                    ((CancelReason) this.reasons.get(position)).setChecked(true);
                    selectedReasonIndex = position;
                }
                // Rebinds every row so the radio buttons and the "Other" input reflect the new
                // flags.
                CancelReasonAdapter.this.notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return this.reasons.size();
        }

        /**
         * Caches the radio button, the reason input and the clickable row layout of one survey
         * item.
         */
        public class ReasonViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout rootLayout;
            private AppCompatEditText reasonInput;
            private AppCompatRadioButton radioButton;

            public ReasonViewHolder(View view) {
                super(view);
                radioButton = view.findViewById(R.id.checked_text_single_choice);
                reasonInput = view.findViewById(R.id.edit_text_reason);
                rootLayout = view.findViewById(R.id.mainLayout);
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so the delayed runnable below sees the value
     * passed in. Example: index 4 with "slow downloads" records notes "Other - slow downloads";
     * the close link passes -2 and records "No Answer" with no toast.
     */
    private void submitFeedback(int selectedReasonIndex, String selected_reason) {
        // Reads the device's ANDROID_ID through Settings.Secure using the literal key
        // "android_id".
        String deviceID = Settings.Secure.getString(getActivity().getContentResolver(), "android_id");
        HashMap<String, String> analytics = new HashMap<>();
        analytics.put("OS", "Android");
        analytics.put("Landing Page", "Close - Payment Cancelled");
        analytics.put("Engagement", "Dialog Close");
        analytics.put("Page", "Payment Cancelled Feedback Page");
        // The uid line runs before the null check below, so userDetails is dereferenced even when
        // no tracking call follows.
        analytics.put("uid", userDetails.getUserID());

        // Both trackPayment and trackEngagement sit inside this check, so neither event is sent
        // when the constructor supplied no extras map.
        if (analyticsExtras != null) {
            if (selectedReasonIndex == 4) {
                analyticsExtras.put("notes", "Other - " + selected_reason);
                analytics.put("notes", "Other - " + selected_reason);
            } else {
                analyticsExtras.put("notes", selected_reason);
                analytics.put("notes", selected_reason);
            }
        AppUtils.trackPayment(getContext(),analyticsExtras);
        AppUtils.trackEngagement(getContext(),analytics);
        }

        // Passes the reason, device ID, guestEmail and user details freshly read from the
        // database.
        new PurchaseFailureTask(selected_reason, deviceID, guestEmail, magazineDatabase.getUserDetails());

        // -2 marks a close without an answer: no toast and a longer delay
        int delayMillis = (selectedReasonIndex != -2) ? 200 : 1000;
        // Posting to the main looper keeps the toast and the dismiss on the UI thread, after 200
        // ms for an answer or 1000 ms for a close.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (selectedReasonIndex != -2) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.feedback_desc), Toast.LENGTH_SHORT).show();
                }
                // dismiss throws IllegalStateException once the fragment's state is saved or it is
                // detached; it is logged through ErrorReporter instead of crashing the delayed
                // callback.
                try {
                    dismiss();
                } catch (IllegalStateException exception) {
                    ErrorReporter.logException(exception);
                }
            }
        }, delayMillis);
    }

    /**
     * Offline prompt with one retry button: when the connection check passes it reports
     * onInternetConnected and dismisses; when it fails it only restores the button and stays open.
     */
    public View createNoInternetView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.purchase_check_internet_layout, parent);
        getDialog().setCancelable(false);
        Button retryButton = view.findViewById(R.id.btnRetry);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
        retryButton.setOnClickListener(v -> {
            // Without a callback or dialog the tap does nothing, not even tracking.
            if (callback != null && getDialog() != null) {
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setClickable(false);
                // The reachability check runs synchronously on the click, and its result alone
                // decides whether the dialog closes.
                if (AppUtils.isInternetReachable(getContext())) {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setClickable(true);
                    callback.onInternetConnected(purchase);
                    getDialog().dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setClickable(true);
                }

                // Sent on every guarded tap, whichever way the connection check went.
                HashMap<String, String> Parms = new HashMap<>();
                Parms.put("OS", "Android");
                Parms.put("Landing Page", "Retry - Payment No Internet");
                Parms.put("Engagement", "Retry");
                Parms.put("Page", "Custom Dialog Page");
                Parms.put("uid", userDetails.getUserID());
                AppUtils.trackEngagement(getContext(), Parms);
            }
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Custom Dialog Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Failure message with an optional retry. The retry button shows when billingResult is
     * non-null (default text), or when it is null and hasCustomMessage is true (customMessage as
     * text); with neither it stays hidden.
     */
    public View createFailureView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.purchase_failure_layout, parent);
        getDialog().setCancelable(false);
        closeView = view.findViewById(R.id.close);
        Button retryButton = view.findViewById(R.id.btnRetry);
        TextView description = view.findViewById(R.id.failureText);
        if (billingResult != null) {
            retryButton.setVisibility(View.VISIBLE);
            description.setText(R.string.subscription_failure_description);
        } else {
            retryButton.setVisibility(View.GONE);
            if (hasCustomMessage) {
                retryButton.setVisibility(View.VISIBLE);
                description.setText(customMessage);
            } else {
                description.setText(R.string.subscription_failure_description);
            }
        }
        retryButton.setOnClickListener(v -> {
            // The button disables itself before the guard, so if the callback or dialog is missing
            // it stays disabled and the dialog remains open.
            v.setClickable(false);
            if (callback != null && getDialog() != null) {
                callback.retryPayment();
                HashMap<String, String> Parms = new HashMap<>();
                Parms.put("OS", "Android");
                Parms.put("Landing Page", "Retry - Payment Failure");
                Parms.put("Engagement", "Retry");
                Parms.put("Page", "Payment Failure Dialog");
                Parms.put("uid", userDetails.getUserID());
                AppUtils.trackEngagement(getContext(), Parms);
                getDialog().dismiss();
            }
        });
        // Close only tracks and dismisses; no callback is told about it.
        closeView.setOnClickListener(v -> {

            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Failure");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Payment Failure Dialog");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            getDialog().dismiss();
        });
        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Failure Dialog");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Informational prompt reached by PromptType.ERROR_MESSAGE_FOR_IOS; its only control is the
     * close icon, which tracks and dismisses.
     */
    public View createIosUpgradeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.alert_ios_upgrade_message, parent);
        getDialog().setCancelable(false);
        view.findViewById(R.id.imgClose).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment IOS Upgrade Message");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Custom Dialog Page");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });
        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Custom Dialog Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Offer prompt with a heading built from the app name, hard-coded old and new prices, and a
     * logo loaded with Glide; its only action is close.
     */
    public View createOfferView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.purchase_offer, parent);
        getDialog().setCancelable(false);
        closeView = view.findViewById(R.id.txtClose);
        ImageView imageView = view.findViewById(R.id.imgMagzLogo);
        TextView txtPayVia = view.findViewById(R.id.txtPayVia);
        TextView txtOffer = view.findViewById(R.id.txtOffer);
        TextView txtOldPrice = view.findViewById(R.id.txtOldPrice);
        TextView txtNewPrice = view.findViewById(R.id.txtNewPrice);

        if (offerVariant == 0) {
            txtPayVia.setVisibility(View.VISIBLE);
        }

        txtOffer.setText(String.format("Get a 1-year %s Subscription", getString(R.string.app_name)));
        txtOldPrice.setText(String.format("₹%s", "3900"));
        txtNewPrice.setText(String.format("₹%s", "3000"));

        // The image source comes from UserPrefs key "latest_issue_thumb", read with an empty
        // default.
        String tag = UserPrefs.getInstance(getActivity()).getStringWithDefault("latest_issue_thumb", "");
        RequestOptions options = new RequestOptions();
        // Caches both the source and decoded images on disk, shows thumb_image until loading
        // completes, and uses Integer.MIN_VALUE, Glide's Target.SIZE_ORIGINAL value, to keep the
        // image's own size.
        options = options.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.thumb_image).override(Integer.MIN_VALUE, Integer.MIN_VALUE);
        // Both callbacks return false, so Glide still does its default work: it applies the error
        // handling on failure and sets the image into imageView on success.
        Glide.with(this).load(tag).apply(options).listener(new RequestListener() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                // Only logs the failure under tag "TAG"; the exception may be null when Glide has
                // no detail.
                Log.e("TAG", "Error loading image", e);
                return false;
            }

            // Receives onResourceReady's arguments with the resource already cast to Drawable and
            // returns false, leaving display to Glide.
            public boolean b(Drawable resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                return b((Drawable) resource, model, target, dataSource, isFirstResource);
            }
        }).into(imageView);

        // Close tracks the event and dismisses the dialog directly.
        closeView.setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Offer View");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Payment Offer Dialog");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            getDialog().dismiss();
        });
        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Offer Dialog");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * The one builder here that makes the dialog cancelable, so a back press can also close it;
     * both buttons only track and dismiss.
     */
    public View createOfflineRetryView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.alert_offline_try_again, parent);
        getDialog().setCancelable(true);
        view.findViewById(R.id.imgClose).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Offline Try Again");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Custom Dialog Page");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });

        // "Try Again" starts nothing by itself; it records the engagement and closes the prompt.
        view.findViewById(R.id.btnTryAgain).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Try Again - Payment Offline Try Again");
            Parms.put("Engagement", "Try Again");
            Parms.put("Page", "Custom Dialog Page");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Custom Dialog Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Try-now prompt: close and claim both dismiss after tracking, and neither opens another
     * screen.
     */
    public View createTryNowView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.alert_offline_try_now, parent);
        getDialog().setCancelable(false);
        view.findViewById(R.id.imgClose).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Offline Try Now");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Custom Dialog Page");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });

        // Unlike the close event, this engagement map carries no "uid" entry.
        view.findViewById(R.id.btnClaimNow).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Try Now - Gold Upgrade Page");
            Parms.put("Engagement", "Upgrade");
            Parms.put("Page", "Upgrade Popup Page");
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Custom Dialog Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Offline-upgrade prompt: close tracks and dismisses, while the claim button tracks and opens
     * UpgradeGoldPlanActivity without closing the dialog.
     */
    public View createOfflineUpgradeView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.alert_offline_upgrade, parent);
        getDialog().setCancelable(false);
        view.findViewById(R.id.imgClose).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Offline Upgrade");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Payment Offline Upgrade Dialog");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });
        // When AppUtils.isIndianCurrency is true the claim button is hidden; its listener is still
        // set but a GONE view receives no taps.
        if (AppUtils.isIndianCurrency(requireContext())) {
            view.findViewById(R.id.btnClaimNow).setVisibility(View.GONE);
        }
        view.findViewById(R.id.btnClaimNow).setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Upgrade - Gold Upgrade Page");
            Parms.put("Engagement", "Upgrade");
            Parms.put("Page", "Upgrade Popup Page");
            AppUtils.trackEngagement(getContext(), Parms);
            openGoldPlanScreen();
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Offline Upgrade Dialog");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Started from the fragment with a plain Intent; the dialog stays open underneath the new
     * activity.
     */
    private void openGoldPlanScreen() {
        startActivity(new Intent(getContext(), UpgradeGoldPlanActivity.class));
    }

    /**
     * Acknowledgement-pending prompt. Retry and close run the same connection check and, unlike
     * the no-internet view, dismiss in both outcomes, reporting onInternetConnected or
     * onInternetNotConnected; the two differ only in their tracking labels.
     */
    public View createPaymentReceivedView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.purchase_payment_received_layout, parent);
        getDialog().setCancelable(false);
        TextView closeText = view.findViewById(R.id.close);
        Button retryButton = view.findViewById(R.id.btnRetry);
        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
        retryButton.setOnClickListener(v -> {
            if (callback != null && getDialog() != null) {
                progressBar.setVisibility(View.VISIBLE);
                retryButton.setClickable(false);
                if (AppUtils.isInternetReachable(getContext())) {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setClickable(true);
                    callback.onInternetConnected(purchase);
                    getDialog().dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                    retryButton.setClickable(true);
                    callback.onInternetNotConnected(purchase);
                    getDialog().dismiss();
                }
                // Tracked after the callback and dismiss calls, still inside the callback and
                // dialog guard.
                HashMap<String, String> Parms = new HashMap<>();
                Parms.put("OS", "Android");
                Parms.put("Landing Page", "Retry - Payment Acknowledgement Pending");
                Parms.put("Engagement", "Retry");
                Parms.put("Page", "Custom Dialog Page");
                Parms.put("uid", userDetails.getUserID());
                AppUtils.trackEngagement(getContext(), Parms);
            }
        });

        // Close is not a plain dismiss: it reports the connection state to the callback just as
        // retry does.
        closeText.setOnClickListener(v -> {
            if (callback != null && getDialog() != null) {
                progressBar.setVisibility(View.VISIBLE);
                closeText.setClickable(false);
                if (AppUtils.isInternetReachable(getContext())) {
                    progressBar.setVisibility(View.GONE);
                    closeText.setClickable(true);
                    callback.onInternetConnected(purchase);
                    getDialog().dismiss();
                } else {
                    progressBar.setVisibility(View.GONE);
                    closeText.setClickable(true);
                    callback.onInternetNotConnected(purchase);
                    getDialog().dismiss();
                }
                HashMap<String, String> Parms = new HashMap<>();
                Parms.put("OS", "Android");
                Parms.put("Landing Page", "Close - Acknowledgement Pending");
                Parms.put("Engagement", "Close");
                Parms.put("Page", "Custom Dialog Page");
                Parms.put("uid", userDetails.getUserID());
                AppUtils.trackEngagement(getContext(), Parms);
            }
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Custom Dialog Page");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new MagazineDatabase is created and opened on every view creation, before any builder
        // runs, because the builders and button handlers use userDetails.
        magazineDatabase = new MagazineDatabase(getActivity());
        magazineDatabase.openDatabase();
        userDetails = magazineDatabase.getUserDetails();
        ArrayList appConfigModels = magazineDatabase.getAppConfigs();
        // Custom-message mode takes only three routes: dialogMode 102 opens the survey, isUpgrade
        // opens the success view, and anything else opens the failure view.
        if (hasCustomMessage) {
            if (dialogMode == 102) {
                contentView = createCancelReasonView(inflater, container);
            } else if (isUpgrade) {
                contentView = createSuccessView(inflater, container);
            } else
                contentView = createFailureView(inflater, container);
        } else {
            // Only the first stored config is read; with no configs the default magazineCountText
            // stays.
            if (appConfigModels != null && appConfigModels.size() > 0) {
                AppConfigModel model = (AppConfigModel) appConfigModels.get(0);
                magazineCountText = model.getMags();
            }
            // The first true test wins. For example, isUpgrade true with showVariantTwo and
            // showVariantOne both set gives variant 2, and isUpgrade false with dialogMode 102
            // gives the survey whatever billingResult holds.
            if (isUpgrade && showVariantThree)
                contentView = createUpgradeSuccessView(inflater, container, 3);
            else if (isUpgrade && showVariantTwo)
                contentView = createUpgradeSuccessView(inflater, container, 2);
            else if (isUpgrade && showVariantOne)
                contentView = createUpgradeSuccessView(inflater, container, 1);
            else if (isUpgrade) {
                contentView = createSuccessView(inflater, container);
            } else if (dialogMode == 102) {
                contentView = createCancelReasonView(inflater, container);
            } else if (billingResult != null && billingResult.getResponseCode() == 1) {
                // response code 1 leads to the cancel reasons
                contentView = createCancelReasonView(inflater, container);
            } else if (purchases != null && purchases.size() > 0 && ((Purchase) purchases.get(0)).getPurchaseState() == 2) {
                // purchase state 2 leads to the pending view
                contentView = createPendingView(inflater, container);
            } else if (showNoInternet) {
                // Reached only when isUpgrade is false, dialogMode is not 102, and neither the
                // billing response code nor the first purchase state matched above.
                contentView = createNoInternetView(inflater, container);
            } else if (showAcknowledgementPending && purchase != null) {
                // Both the flag and a non-null purchase are required; otherwise the chain
                // continues to the offer and prompt tests.
                contentView = createPaymentReceivedView(inflater, container);
            } else if (showOfferDialog) {
                contentView = createOfferView(inflater, container);
            } else if (promptType != null && promptType == PromptType.SHOW_UPGRADE) {
                contentView = createOfflineUpgradeView(inflater, container);
            } else if (promptType != null && promptType == PromptType.SHOW_TRY_NOW) {
                contentView = createTryNowView(inflater, container);
            }  else if (promptType != null && promptType == PromptType.OFFLINE_UPGRADE_TRY_AGAIN) {
                contentView = createOfflineRetryView(inflater, container);
            } else if (promptType != null && promptType == PromptType.ERROR_MESSAGE_FOR_IOS) {
                contentView = createIosUpgradeView(inflater, container);
            } else {
                // Fallback for any combination not matched above, including the no-argument
                // constructor.
                contentView = createFailureView(inflater, container);
            }

        }
        // The builders inflate with the container as root, so this is the view returned by inflate
        // for that container.
        return contentView;
    }

    @Override
    public void onStart() {
        // The layout is applied in onStart, after the dialog window exists, so it overrides the
        // window's default size.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Full width and content height.
            dialog.getWindow()
                    .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Touches outside no longer cancel the dialog, in addition to each builder's
            // setCancelable choice.
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling before super.onDestroyView stops pending ticks and onFinish from writing to
        // views that are being torn down; nulling it lets a later view creation start a new timer.
        if (pendingTimer != null) {
            pendingTimer.cancel();
            pendingTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Pending-payment view: a 30-second countdown with one-second ticks, then the timer is
     * replaced by a message naming the first purchase's order ID and a mail link to support.
     */
    public View createPendingView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.purchase_pending_layout, container);
        getDialog().setCancelable(false);
        final TextView txtTimer = view.findViewById(R.id.countdownText);
        TextView txtPaymentState = view.findViewById(R.id.txtPaymentState);
        TextView txtDescription = view.findViewById(R.id.txtDesc);
        TextView txtPendingDesc = view.findViewById(R.id.txtPendingDesc);
        TextView txtPendingMail = view.findViewById(R.id.txtPendingMail);
        TextView txtClose = view.findViewById(R.id.close);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar);
        final FrameLayout frameLayout = view.findViewById(R.id.timerLayout);
        final ImageView imgPending = view.findViewById(R.id.imgPending);
        // Runs for 30000 ms with a tick each 1000 ms; start() is called immediately and the
        // reference is kept so onDestroyView can cancel it.
        pendingTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down. Example: 29400 ms gives 29 seconds, shown as
                // "0:29", and the progress bar is set to 29.
                long seconds = millisUntilFinished / 1000;
                String timeleft = String.format("0:%02d", seconds % 60);
                txtTimer.setText(timeleft);
                // Progress counts down in seconds, from about 30 towards 0.
                progressBar.setProgress((int) seconds);
            }

            @Override
            public void onFinish() {
                // On finish the countdown and description are hidden and the pending icon,
                // message, mail link and close text are shown.
                frameLayout.setVisibility(View.GONE);
                txtDescription.setVisibility(View.GONE);
                imgPending.setVisibility(View.VISIBLE);
                txtPendingDesc.setVisibility(View.VISIBLE);
                txtPendingMail.setVisibility(View.VISIBLE);
                txtClose.setVisibility(View.VISIBLE);
                // Only link taps act: a non-empty address opens the support email composer, while
                // taps on plain text are ignored.
                txtPendingMail.setMovementMethod(
                        new LinkTouchMovementMethod(new LinkTouchMovementMethod.OnLinkClickListener() {
                            @Override
                            public void onTextClick(String text) {
                            }

                            @Override
                            public void onLinkClick(String email, LinkTouchMovementMethod.LinkType linkType) {
                                if (!email.isEmpty()) {
                                    sendEmailToSupport(email);
                                }
                            }
                        }, getContext()));
                // purchases.get(0) is present here because onCreateView chooses this view only
                // when the list is non-empty and its first purchase has state 2.
                String pendingOrder = "Your payment for Order ID-" + "<b>" + ((Purchase) purchases.get(0)).getOrderId() + "</b>" + " is pending." + getString(R.string.payment_pending_dec);
                // Parses the HTML so the order ID is rendered in bold.
                txtPendingDesc.setText(Html.fromHtml(pendingOrder));
                txtPaymentState.setText(getString(R.string.payment_pending));
            }
        }.start();
        // Close tracks and dismisses; it becomes visible only when onFinish runs.
        txtClose.setOnClickListener(v -> {
            HashMap<String, String> Parms = new HashMap<>();
            Parms.put("OS", "Android");
            Parms.put("Landing Page", "Close - Payment Processing");
            Parms.put("Engagement", "Close");
            Parms.put("Page", "Payment Processing Dialog");
            Parms.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms);
            dismiss();
        });

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Processing Dialog");
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Wraps boldText in bold and font-colour tags between prefix and suffix. Example: ("Thanks for
     * ", "Plan A", "#1253B5", " now") gives "Thanks for <b> <font color='#1253B5'>Plan A</font>
     * </b> now". Arguments are inserted as-is, so any markup in them is parsed too.
     */
    private String buildBoldMessage(String prefix, String boldText, String color, String suffix) {
        return prefix + "<b> <font color='" + color + "'>" + boldText + "</font> </b>" + suffix;
    }

    /**
     * Same as buildBoldMessage but inserts two "<br></br>" pairs after the bold part, then middle
     * and suffix joined directly with no space between them.
     */
    private String buildBoldMessageWithBreaks(String prefix, String boldText, String color, String middle, String suffix) {
        return prefix + "<b> <font color='" + color + "'>" + boldText + "</font> </b>" + " <br></br><br></br>" + middle + suffix;
    }

    /**
     * Success dialog with four message branches: a guest user with guestLink, any other guest
     * user, the general subscription or issue message, and a gold-offer message with the magazine
     * count. Guest branches also show an email field that the action button must validate.
     */
    public View createSuccessView(LayoutInflater inflater, ViewGroup container) {
        String weUnderstandPurchased;
        String forUpgradingTo;
        String forSubscribing;

        View view = inflater.inflate(R.layout.purchase_success_layout, container);
        getDialog().setCancelable(false);
        this.closeView = view.findViewById(R.id.close);
        this.actionButton = view.findViewById(R.id.btnStartReading);
        TextView txtDescription = view.findViewById(R.id.txtMagName);
        TextView txtEmail = view.findViewById(R.id.edt_email);
        TextView txtHeading = view.findViewById(R.id.txtHeading);

        // Find views
        ImageView successIcon = view.findViewById(R.id.successIcon);
        ImageView stripImage = view.findViewById(R.id.strip_img);

        ProgressBar progressBar = view.findViewById(R.id.progress_bar);

        HashMap<String, String> Parms = new HashMap<>();
        Parms.put("OS", "Android");
        Parms.put("Page", "Payment Success Dialog");

        forSubscribing = getActivity().getResources().getString(R.string.for_subscribing);
        String evrorexGold = getActivity().getResources().getString(R.string.evrorex_gold);
        String youCanNowEnjoy = getActivity().getResources().getString(R.string.you_can_now_enjoy_reading);
        String magazinesNewspapers = getActivity().getResources().getString(R.string.magazines_amp_newspapers);
        weUnderstandPurchased = getActivity().getResources().getString(R.string.we_understand_that_you_had_purchased_a);
        String subscription = getActivity().getResources().getString(R.string.subscription_);
        String emailPrompt = getActivity().getResources().getString(R.string.please_enter_email_address);
        forUpgradingTo = getActivity().getResources().getString(R.string.for_purchasing_the);
        String issue = getActivity().getResources().getString(R.string.issue);

        // The guest-link branch shows the close link and asks for an email; a plain guest purchase
        // hides the close link, so submitting an email is the only way on.
        if ((AppUtils.isGuestPurchaseUser(getContext(), userDetails)) && guestLink) {
            Parms.put("Type", "Payment Success - Guest User Link Mail");
            txtHeading.setText(getActivity().getResources().getString(R.string.enter_your_email_address));
            txtHeading.setTextSize(23f);
            successIcon.setImageResource(R.drawable.link_mail_icon);
            stripImage.setVisibility(View.VISIBLE);
            txtHeading.setTextColor(getActivity().getResources().getColor(R.color.back_Button_tint));
            txtDescription.setText(Html.fromHtml(buildBoldMessage(
                    weUnderstandPurchased,
                    evrorexGold,
                    "#1253B5",
                    subscription + ". " + "<br></br>" + "<br></br>" + emailPrompt
            )));
            txtEmail.setVisibility(View.VISIBLE);
            actionButton.setText(getActivity().getResources().getString(R.string.submit));
            closeView.setVisibility(View.VISIBLE);
        } else if (AppUtils.isGuestPurchaseUser(getContext(), userDetails)) {
            Parms.put("Type", "Payment Success - Guest User");
            txtDescription.setText(Html.fromHtml(buildBoldMessage(
                    forSubscribing,
                    evrorexGold,
                    "#1253B5",
                    emailPrompt
            )));
            txtEmail.setVisibility(View.VISIBLE);
            actionButton.setText(getActivity().getResources().getString(R.string.submit));
            closeView.setVisibility(View.GONE);
        } else if (!UserPrefs.getInstance(getActivity()).getBoolean("gold_offer_user", false) || subscriptionName == null || !subscriptionName.equalsIgnoreCase("3 Month Newsstand Gold")) {
            // && binds tighter than ||, so this reads as (subscriptionName non-empty) or
            // hasCustomMessage.
            if (subscriptionName != null && !subscriptionName.isEmpty() || hasCustomMessage) {
                Parms.put("Type", "Payment Success");
                if (issueName != null && !issueName.isEmpty()) {
                    // Example: subscriptionName "Plus" and issueName "May" render "Plus-May" in
                    // bold between the purchase prefix and the issue string.
                    txtDescription.setText(Html.fromHtml(buildBoldMessage(forUpgradingTo, subscriptionName + "-" + issueName, "#1253B5", issue)));
                } else if (hasCustomMessage) {
                    // The custom message is used as the prefix with empty bold text, so only empty
                    // tags follow it.
                    txtDescription.setText(Html.fromHtml(buildBoldMessage(customMessage, "", "#1253B5", "")));
                } else {
                    txtDescription.setText(Html.fromHtml(buildBoldMessage(forUpgradingTo, subscriptionName, "#1253B5", subscription)));
                }
            } else {
                Parms.put("Type", "Payment Success");
                // A single space, not empty text, when no name or custom message is known.
                txtDescription.setText(" ");
            }
        } else {
            Parms.put("Type", "Payment Success");
            txtDescription.setText(Html.fromHtml(buildBoldMessageWithBreaks(
                    forSubscribing,
                    evrorexGold,
                    "#1253B5",
                    youCanNowEnjoy,
                    magazineCountText + magazinesNewspapers
            )));
        }

        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
        // Close reports false to the sync callbacks only in guestLink mode and true otherwise; in
        // both cases dismiss is called only when a callback exists.
        closeView.setOnClickListener(v -> {
            HashMap<String, String> Parms1 = new HashMap<>();
            Parms1.put("OS", "Android");
            Parms1.put("Landing Page", "Close - Payment Success");
            Parms1.put("Engagement", "Close");
            Parms1.put("Page", "Payment Success Dialog");
            Parms1.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), Parms1);
            if (guestLink) {
                if (callback != null) {
                    if (issueName != null && !issueName.isEmpty()) {
                        callback.onIssueSyncCompleted(false);
                    } else {
                        callback.onSubSyncCompleted(false);
                    }
                    dismiss();
                }
            } else if (callback != null) {
                if (issueName != null && !issueName.isEmpty()) {
                    callback.onIssueSyncCompleted(true);
                } else {
                    callback.onSubSyncCompleted(true);
                }
                dismiss();
            }
        });

        actionButton.setOnClickListener(view1 -> {
            // A missing context or no active network only shows a toast and leaves the dialog and
            // button as they are.
            if (getContext() == null || !AppUtils.hasActiveTransport(getContext())) {
                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            } else {
                // The visibility of the email field, set by the guest branches above, decides
                // whether this button submits an email or starts reading.
                if (txtEmail.getVisibility() == View.VISIBLE) {
                    if (!txtEmail.getText().toString().isEmpty()) {
                        // The email is validated after trimming, and the stored value at
                        // "guest_user_email" is the same trimmed text.
                        if (AppUtils.isValidEmail(txtEmail.getText().toString().trim())) {
                            // Button hidden and spinner shown once the email passes validation,
                            // before the callbacks run.
                            actionButton.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            UserPrefs.getInstance(getContext()).putStringValue("guest_user_email", txtEmail.getText().toString().trim());
                            // Outside guestLink mode the "guest_link" preference is reset to
                            // false; in guestLink mode it is left unchanged.
                            if (!guestLink)
                                UserPrefs.getInstance(getContext()).setBoolean("guest_link", false);
                            // In custom-message mode this calls onSubSyncCompleted(true) but does
                            // not dismiss, so the spinner stays until the host closes the dialog.
                            if (hasCustomMessage) {
                                if (callback != null) {
                                    callback.onSubSyncCompleted(true);
                                }
                            } else {
                                if (callback != null) {
                                    if (issueName != null && !issueName.isEmpty()) {
                                        callback.onIssueSyncCompleted(true);
                                    } else {
                                        callback.onSubSyncCompleted(true);
                                    }
                                    dismiss();
                                }
                            }
                            // Tracked after the callbacks and dismiss request, for every valid
                            // email submission.
                            HashMap<String, String> sendMail = new HashMap<>();
                            sendMail.put("OS", "Android");
                            sendMail.put("Landing Page", "Submit - Login Page");
                            sendMail.put("Engagement", "Login");
                            sendMail.put("Page", "Payment Success Dialog");
                            sendMail.put("uid", userDetails.getUserID());
                            AppUtils.trackEngagement(getContext(), sendMail);

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.emailid_cannotbe_empty), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Non-guest path: the engagement map has no "uid", and the issue or
                    // subscription callback is told true before dismissing.
                    actionButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("OS", "Android");
                    hashMap.put("Landing Page", "Home Page");
                    hashMap.put("Engagement", "Start Reading");
                    hashMap.put("Page", "Payment Success Dialog");
                    AppUtils.trackEngagement(getContext(), hashMap);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                }
            }
        });
        // The page-view map carries the "Type" chosen by the message branch above.
        AppUtils.trackPageView(getContext(), Parms);
        return view;
    }

    /**
     * Creates the upgrade success view. Variants 1, 2 and 3 each have their own
     * text, button and tracking; any other value shows the plain purchase message.
     *
     * @param inflater  LayoutInflater for inflating the view
     * @param container ViewGroup to inflate into
     * @param variant   1, 2, or 3 for the different variants
     * @return The inflated view
     */
    public View createUpgradeSuccessView(LayoutInflater inflater, ViewGroup container, int variant) {
        // The views are stored in fields because the lambdas below read them; every close and
        // action handler in the listed variants reports true to the callback and dismisses only
        // when a callback exists.
        View view = inflater.inflate(R.layout.purchase_success_layout, container);
        getDialog().setCancelable(false);
        closeView = view.findViewById(R.id.close);
        actionButton = view.findViewById(R.id.btnStartReading);
        magazineNameView = view.findViewById(R.id.txtMagName);
        progressBar = view.findViewById(R.id.progress_bar);
        HashMap<String, String> Parms = new HashMap<>();
        String forUpgradingTo = getActivity().getResources().getString(R.string.for_purchasing_the);

        // Variants 1 to 3 hide the close link with INVISIBLE, which keeps its space but takes no
        // taps, so the action button is the only way out; the default branch keeps close visible.
        switch (variant) {
            case 2:
                // Variant 2: offline download message
                if (subscriptionName != null && !subscriptionName.isEmpty()) {
                    if (issueName != null && !issueName.isEmpty()) {
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo, subscriptionName + "-" + issueName, "#1253B5", getActivity().getResources().getString(R.string.issue))
                        );
                        magazineNameView.setText(upgradingMessage);
                    } else {
                        String youCanNowDownload = getActivity().getResources().getString(R.string.you_can_now_download_offline);
                        String subscription = getActivity().getResources().getString(R.string.subscription_);
                        String forUpgradingTo1 = getActivity().getResources().getString(R.string.for_upgrading_to);
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo1, subscriptionName, "#1253B5", subscription + " ! " + youCanNowDownload)
                        );
                        magazineNameView.setText(upgradingMessage);
                    }
                } else {
                    String messageWithoutSub = getActivity().getResources().getString(R.string.for_purchasing_the_evrorex_now_enjoy_reading);
                    magazineNameView.setText(messageWithoutSub);
                }
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
                closeView.setVisibility(View.INVISIBLE);
                closeView.setOnClickListener(v -> {
                    HashMap<String, String> Parms1 = new HashMap<>();
                    Parms1.put("OS", "Android");
                    Parms1.put("Landing Page", "Close - Payment Upgrade Success");
                    Parms1.put("Engagement", "Close");
                    Parms1.put("Page", "Payment Upgrade Success Dialog");
                    Parms1.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms1);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                // Button text is a literal here, while variants 1 and 3 read theirs from string
                // resources.
                actionButton.setText("START DOWNLOADING");
                actionButton.setOnClickListener(view1 -> {
                    actionButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> Parms2 = new HashMap<>();
                    Parms2.put("OS", "Android");
                    Parms2.put("Landing Page", "Start Downloading - Home Page");
                    Parms2.put("Engagement", "Start Downloading");
                    Parms2.put("Page", "Payment Upgrade Success Dialog");
                    Parms2.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms2);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                // Variant 2 tracks its page as "Custom Dialog Page"; variant 1 uses "Payment
                // Upgrade Success Dialog" and variant 3 "Online Access Upgrade Dialog".
                Parms.put("OS", "Android");
                Parms.put("Page", "Custom Dialog Page");
                AppUtils.trackPageView(getContext(), Parms);
                break;

            case 1:
                // Variant 1: family sharing message
                if (subscriptionName != null && !subscriptionName.isEmpty()) {
                    if (issueName != null && !issueName.isEmpty()) {
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo, subscriptionName + "-" + issueName, "#1253B5", getActivity().getResources().getString(R.string.issue))
                        );
                        magazineNameView.setText(upgradingMessage);
                    } else {
                        String upgradeToText = getActivity().getResources().getString(R.string.for_upgrading_to);
                        String subscription = getActivity().getResources().getString(R.string.subscription_);
                        String youCanShare = getActivity().getResources().getString(R.string.you_can_now_share_with_4_family_members);
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(upgradeToText, subscriptionName, "#1253B5", subscription + "! " + youCanShare)
                        );
                        magazineNameView.setText(upgradingMessage);
                    }
                } else {
                    String messageWithoutSub = getActivity().getResources().getString(R.string.for_purchasing_the_evrorex_now_enjoy_reading);
                    magazineNameView.setText(messageWithoutSub);
                }
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
                closeView.setVisibility(View.INVISIBLE);
                closeView.setOnClickListener(v -> {
                    HashMap<String, String> Parms12 = new HashMap<>();
                    Parms12.put("OS", "Android");
                    Parms12.put("Landing Page", "Close - Payment Upgrade Success");
                    Parms12.put("Engagement", "Close");
                    Parms12.put("Page", "Payment Upgrade Success Dialog");
                    Parms12.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms12);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                // The action button only tracks a share engagement and reports sync completion; no
                // sharing screen is opened from here.
                actionButton.setText(getActivity().getResources().getString(R.string.share_your_subscription_caps));
                actionButton.setOnClickListener(view1 -> {
                    actionButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> Parms1 = new HashMap<>();
                    Parms1.put("OS", "Android");
                    Parms1.put("Landing Page", "Share Your Subscription - Home Page");
                    Parms1.put("Engagement", "Share Your Subscription");
                    Parms1.put("Page", "Payment Upgrade Success Dialog");
                    Parms1.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms1);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                Parms.put("OS", "Android");
                Parms.put("Page", "Payment Upgrade Success Dialog");
                AppUtils.trackPageView(getContext(), Parms);
                break;

            case 3:
                // Variant 3: unlimited access message
                if (subscriptionName != null && !subscriptionName.isEmpty()) {
                    if (issueName != null && !issueName.isEmpty()) {
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo, subscriptionName + "-" + issueName, "#1253B5", " issue")
                        );
                        magazineNameView.setText(upgradingMessage);
                    } else {
                        String originalMessage = getActivity().getResources().getString(R.string.for_upgrading_to);
                        String appName = getActivity().getResources().getString(R.string.subscription_);
                        String aboutFeature = getActivity().getResources().getString(R.string.enjoy_unlimited_access);
                        String description = getActivity().getResources().getString(R.string.magazines_newspapers_GOLD);
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(originalMessage, subscriptionName, "#1253B5", appName + " ! " + aboutFeature + "..." + description)
                        );
                        magazineNameView.setText(upgradingMessage);
                    }
                } else {
                    String messageWithoutSub = getActivity().getResources().getString(R.string.for_purchasing_the_evrorex_now_enjoy_reading);
                    magazineNameView.setText(messageWithoutSub);
                }
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
                closeView.setVisibility(View.INVISIBLE);
                closeView.setOnClickListener(v -> {
                    HashMap<String, String> Parms13 = new HashMap<>();
                    Parms13.put("OS", "Android");
                    Parms13.put("Landing Page", "Close - Payment Upgrade Success");
                    Parms13.put("Engagement", "Close");
                    Parms13.put("Page", "Payment Upgrade Success Dialog");
                    Parms13.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms13);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                actionButton.setText(getActivity().getResources().getString(R.string.start_reading_caps));
                actionButton.setOnClickListener(view1 -> {
                    actionButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> Parms2 = new HashMap<>();
                    Parms2.put("OS", "Android");
                    Parms2.put("Landing Page", "Start Reading - Home Page");
                    Parms2.put("Engagement", "Start Reading");
                    Parms2.put("Page", "Payment Upgrade Success Dialog");
                    // This engagement map has no "uid" entry, unlike the close event above.
                    AppUtils.trackEngagement(getContext(), Parms2);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });


                Parms.put("OS", "Android");
                Parms.put("Page", "Online Access Upgrade Dialog");
                AppUtils.trackPageView(getContext(), Parms);
                break;

            // Keeps the button's layout text and the visible close link; no page view is tracked
            // in this branch.
            default:
                // Any other variant: plain purchase message with a visible close button
                if (subscriptionName != null && !subscriptionName.isEmpty()) {
                    if (issueName != null && !issueName.isEmpty()) {
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo, subscriptionName + "-" + issueName, "#1253B5", getActivity().getResources().getString(R.string.issue))
                        );
                        magazineNameView.setText(upgradingMessage);
                    } else {
                        String subscription = getActivity().getResources().getString(R.string.subscription_);
                        Spanned upgradingMessage = Html.fromHtml(
                                buildBoldMessage(forUpgradingTo, subscriptionName, "#1253B5", subscription)
                        );
                        magazineNameView.setText(upgradingMessage);
                    }
                } else {
                    String messageWithoutSub = getActivity().getResources().getString(R.string.for_purchasing_the_evrorex_now_enjoy_reading);
                    magazineNameView.setText(messageWithoutSub);
                }
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);
                closeView.setVisibility(View.VISIBLE);
                closeView.setOnClickListener(v -> {
                    HashMap<String, String> Parms1 = new HashMap<>();
                    Parms1.put("OS", "Android");
                    Parms1.put("Landing Page", "Close - Payment Upgrade Success");
                    Parms1.put("Engagement", "Close");
                    Parms1.put("Page", "Payment Upgrade Success Dialog");
                    Parms1.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms1);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                actionButton.setOnClickListener(view1 -> {
                    actionButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    HashMap<String, String> Parms2 = new HashMap<>();
                    Parms2.put("OS", "Android");
                    Parms2.put("Landing Page", "Start Reading - Home Page");
                    Parms2.put("Engagement", "Start Reading");
                    Parms2.put("Page", "Payment Upgrade Success Dialog");
                    Parms2.put("uid", userDetails.getUserID());
                    AppUtils.trackEngagement(getContext(), Parms2);
                    if (callback != null) {
                        if (issueName != null && !issueName.isEmpty()) {
                            callback.onIssueSyncCompleted(true);
                        } else {
                            callback.onSubSyncCompleted(true);
                        }
                        dismiss();
                    }
                });
                break;
        }

        return view;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
            fragmentTransition.add(this, tag);
            fragmentTransition.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a support email whose body lists the order ID, account or "Guest", store ID, a fixed
     * version, device build, OS release and ANDROID_ID, opens a chooser and dismisses. Any
     * exception, such as no Activity, is printed and the dialog stays.
     */
    public void sendEmailToSupport(String email) {
        try {
            StringBuffer emailMessage = new StringBuffer();
            UserDetails userDetails = magazineDatabase.getUserDetails();
            // Only called from the pending view's mail link, where the first purchase is known to
            // exist.
            emailMessage.append("OrderId:" + ((Purchase) purchases.get(0)).getOrderId() + "\n");
            // An empty or null user ID is reported as "Guest"; otherwise the email and user ID are
            // joined by " - ".
            if (userDetails.getUserID() == null || userDetails.getUserID().equals("")) {
                emailMessage.append("Email: " + "Guest" + "\n");
            } else {
                emailMessage.append("Email: " + userDetails.getUsrEmail() + " - " + userDetails.getUserID() + "\n");
            }
            emailMessage.append("Store:" + userDetails.getStoreID() + "\n");
            try {
                emailMessage.append("Version: " + "(-1)" + "\n");
            } catch (Exception e) {
                e.printStackTrace();
            }
            emailMessage.append("Build: " + Build.MANUFACTURER + " " + Build.MODEL + "\n");
            emailMessage.append("OS version: " + Build.VERSION.RELEASE + "\n");
            emailMessage.append("Device id: " + Settings.Secure.getString(getActivity().getContentResolver(), "android_id") + "\n");
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare "mailto:" URI limits the chooser to email apps, and the
            // recipient is supplied through EXTRA_EMAIL.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " Android application");
            intent.putExtra(Intent.EXTRA_TEXT, "<Enter your message here>" + "\n" + "\n" + "\n" + emailMessage.toString());
            // NEW_TASK lets the mail app open in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, "Send Email..."));
            // Dismisses right after starting the chooser, so the pending dialog does not remain
            // behind the mail app.
            dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
