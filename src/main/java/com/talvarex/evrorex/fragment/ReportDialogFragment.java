/*
 * A bottom sheet where the user picks one of twelve report reasons, or types their own, and sends
 * it with the item's ids. The constructor keeps the ids in fields and arguments, and onAttach
 * reads them back. onCreateView loads the user's details from MagazineDatabase before setupViews
 * builds the list and its buttons. The adapter writes the shared selectedIndex and reasonText
 * fields, and the continue button reads them. The task's outcome returns through onReportSent or
 * onReportFailed, which pass it to the listener and close the sheet.
 */
package com.talvarex.evrorex.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.CancelReason;
import com.talvarex.evrorex.models.UserDetails;
import com.talvarex.evrorex.task.ProfileReportTask;
import com.talvarex.evrorex.utils.AppUtils;
import com.talvarex.evrorex.utils.UserPrefs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.JsonObject;

import app.database.MagazineDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom sheet listing report reasons. It sends the chosen reason through ProfileReportTask and
 * relays the outcome to the ReportListener set by setListener.
 */
public class ReportDialogFragment extends BottomSheetDialogFragment implements ProfileReportTask.ProfileReportListener {

    private Context context;
    /**
     * reasonText starts as "" rather than null so that the continue handler can call isEmpty on it
     * before anything has been typed.
     */
    private String itemId,itemType,ownerId, reasonText = "",itemName;
    private View rootView;
    private TextView closeText;
    private RecyclerView reasonList;
    /**
     * selectedIndex is -1 while no row is chosen; otherwise it is the position of the one checked
     * reason.
     */
    private int selectedIndex = -1, previousIndex = -1;
    /**
     * The listener is set either by setListener or, in onAttach, taken from a host that implements
     * ReportListener. While it is null, neither task callback closes the sheet.
     */
    private ReportListener listener;
    private MagazineDatabase userManager;
    /**
     * userDetails is read in onCreateView, and both click handlers read the user id from it.
     */
    private UserDetails userDetails;

    /** The framework re-creates the sheet (after a rotation or in a new process) through this one. */
    public ReportDialogFragment() {
    }

    /** Callers hand the clip's id, the nickname, the message id and the kind ("clip" or "profile"). */
    public ReportDialogFragment(String itemId, String itemType, String ownerId, String promoName) {
        this.itemId = itemId;
        this.itemType = itemType;
        this.ownerId = ownerId;
        this.itemName = promoName;
        // Kept as arguments, which the framework hands back to a re-created sheet.
        Bundle arguments = new Bundle();
        // onAttach reads this array back by position (0 to 3), so the order here and there must
        // change together.
        arguments.putStringArray("report", new String[]{itemId, itemType, ownerId, promoName});
        setArguments(arguments);
    }

    /**
     * Builds the reason list and wires the continue and close buttons. It runs from onCreateView,
     * after rootView and userDetails are set, and needs an attached activity for the device id,
     * strings and colours. The ANDROID_ID read here goes into every report this sheet sends.
     */
    public void setupViews() {
        @SuppressLint("HardwareIds")
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        ProgressBar loader = rootView.findViewById(R.id.progress_bar);
        closeText = rootView.findViewById(R.id.txt_close);
        // SRC_IN replaces the spinner's own colour with blue_popup while keeping the drawable's
        // shape and alpha.
        loader.getIndeterminateDrawable().setColorFilter(androidx.core.content.ContextCompat.getColor(getActivity(), R.color.blue_popup), PorterDuff.Mode.SRC_IN);

        final Button continueBtn = rootView.findViewById(R.id.btn_continue);

        reasonList = rootView.findViewById(R.id.reportRecycler);
        reasonList.setHasFixedSize(true);
        reasonList.setNestedScrollingEnabled(false);
        reasonList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list is rebuilt on each setupViews call, so a re-created view starts with nothing
        // checked.
        List<CancelReason> reasons = new ArrayList<>();

        String reason1 = getString(R.string.cancel_reason_spam);
        String reason2 = getString(R.string.cancel_reason_dont_like);
        String reason2Hint = getString(R.string.cancel_reason_dont_like_elaborate);
        String reason4 = getString(R.string.cancel_reason_suicide);
        String reason5 = getString(R.string.cancel_reason_illegal_goods);
        String reason6 = getString(R.string.cancel_reason_nudity);
        String reason7 = getString(R.string.cancel_reason_hate_speech);
        String reason8 = getString(R.string.cancel_reason_violence);
        String reason9 = getString(R.string.cancel_reason_bullying);
        String reason10 = getString(R.string.cancel_reason_ip_violations);
        String reason11 = getString(R.string.cancel_reason_scams);
        String reason12 = getString(R.string.cancel_reason_false_info);
        String reason13 = getString(R.string.other);
        // The "other" row uses its own label as the hint for its free-text field.
        String reason13Hint = getString(R.string.other);

        // Only the second and the last reasons carry a hint. The last entry ("other") must stay
        // last, because the continue handler and the adapter find it as reasons.size() - 1.
        reasons.add(new CancelReason(reason1, false, ""));
        reasons.add(new CancelReason(reason2, false, reason2Hint));
        reasons.add(new CancelReason(reason4, false, ""));
        reasons.add(new CancelReason(reason5, false, ""));
        reasons.add(new CancelReason(reason6, false, ""));
        reasons.add(new CancelReason(reason7, false, ""));
        reasons.add(new CancelReason(reason8, false, ""));
        reasons.add(new CancelReason(reason9, false, ""));
        reasons.add(new CancelReason(reason10, false, ""));
        reasons.add(new CancelReason(reason11, false, ""));
        reasons.add(new CancelReason(reason12, false, ""));
        reasons.add(new CancelReason(reason13, false, reason13Hint));

        ReasonAdapter adapter = new ReasonAdapter(reasons);
        reasonList.setAdapter(adapter);
        UserPrefs preferenceStore = UserPrefs.getInstance(getActivity());
        String userToken = preferenceStore.getUserTokenFrom(getActivity());
        // With twelve reasons, selectedIndex 11 sends the typed text, 0 to 10 send that row's
        // label, and -1 shows a toast. Sending hides the button and shows the spinner until the
        // callbacks close the sheet.
        continueBtn.setOnClickListener(v -> {
            // The last entry ("other") requires a free-text reason
            if (selectedIndex == reasons.size() - 1) {
                if (reasonText.isEmpty()) {
                    Toast.makeText(getActivity(), "This field is mandatory", Toast.LENGTH_SHORT).show();
                } else {
                    continueBtn.setVisibility(View.INVISIBLE);
                    loader.setVisibility(View.VISIBLE);
                    // The typed text takes the label's place as the reason the task receives. This
                    // fragment is passed as the task's listener.
                    new ProfileReportTask(this, reasonText, itemType, ownerId, itemId, deviceId, userToken, userDetails, itemName);
                }
            } else if (selectedIndex != -1) {
                continueBtn.setVisibility(View.INVISIBLE);
                loader.setVisibility(View.VISIBLE);
                new ProfileReportTask(this, reasons.get(selectedIndex).getReason(), itemType, ownerId, itemId, deviceId, userToken, userDetails, itemName);
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.select_reason), Toast.LENGTH_SHORT).show();
            }
            // The engagement event is tracked on every tap, including taps that only showed a
            // toast. In that case the "Reason" key is left out.
            HashMap<String, Object> taboolaMappings = new HashMap<>();
            taboolaMappings.put("OS", "Android");
            taboolaMappings.put("Landing Page", "Submit - Report");
            taboolaMappings.put("Engagement", "Submit");
            taboolaMappings.put("Page", "Report Reason Page");
            if (selectedIndex == reasons.size() - 1) {
                taboolaMappings.put("Reason", reasonText);
            } else if (selectedIndex != -1) {
                taboolaMappings.put("Reason",  reasons.get(selectedIndex).getReason());
            }
            taboolaMappings.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), taboolaMappings);
        });

        // Close logs its own engagement event and dismisses the sheet without creating a task.
        closeText.setOnClickListener(view -> {
            HashMap<String, Object> taboolaMappings = new HashMap<>();
            taboolaMappings.put("OS", "Android");
            taboolaMappings.put("Landing Page", "Close - Report");
            taboolaMappings.put("Engagement", "Close");
            taboolaMappings.put("Page", "Report Reason Page");
            taboolaMappings.put("uid", userDetails.getUserID());
            AppUtils.trackEngagement(getContext(), taboolaMappings);
            getDialog().dismiss();
        });
    }

    /**
     * A listener set here takes precedence, because onAttach only falls back to the host when the
     * listener is still null.
     */
    public void setListener(ReportListener listener) {
        this.listener = listener;
    }

    /**
     * A failure message goes out through the listener's onReportSent(String). The success JSON
     * goes to onReportResponse.
     */
    @Override
    public void onReportFailed(String errorMsg) {
        if (listener != null) {
            listener.onReportSent(errorMsg);
            // A sheet closed or re-created while the report was sending has no dialog left.
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onReportSent(JsonObject response) {
        if (listener != null) {
            listener.onReportResponse(response);
            if (getDialog() != null) {
                getDialog().dismiss();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A re-created sheet takes its values from its arguments and reports to its host again.
        String[] report = getArguments() != null ? getArguments().getStringArray("report") : null;
        if (report != null) {
            itemId = report[0];
            itemType = report[1];
            ownerId = report[2];
            itemName = report[3];
        }
        if (listener == null && context instanceof ReportListener) {
            listener = (ReportListener) context;
        }
    }

    /**
     * The database is opened and the user details are read before setupViews, because its click
     * handlers use userDetails.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.profile_report_layout, container, false);
        userManager = new MagazineDatabase(getActivity());
        userManager.openDatabase();
        userDetails = userManager.getUserDetails();
        setupViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The listener removes itself on the first layout pass, so this runs once. It then opens the
     * sheet fully expanded. With peek height 0 and skipCollapsed set, dragging down hides the
     * sheet instead of leaving it at a collapsed height.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
                FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setPeekHeight(0);
                behavior.setSkipCollapsed(true);
            }
        });
    }

    /**
     * FragmentTransaction.commit throws IllegalStateException once the host's state has been
     * saved. Here that is caught and printed, and the sheet is simply not shown.
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter holds the same list instance setupViews built, so the checked flags it sets are
     * the ones the continue handler sees. It also writes the fragment's selectedIndex and
     * reasonText directly.
     */
    public class ReasonAdapter extends RecyclerView.Adapter {

        private List<CancelReason> reasons;

        public ReasonAdapter(List<CancelReason> reasons) {
            this.reasons = reasons;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.purchase_cancel_item_new, parent, false);
            return new ReasonViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ReasonViewHolder reasonHolder = (ReasonViewHolder) holder;
            bindItem(reasonHolder, position);
        }

        /**
         * Each bind sets the row's label, its checked state and its hint from the shared list, and
         * decides whether the free-text field is shown.
         */
        public void bindItem(ReasonViewHolder holder, int position) {
            holder.checkBox.setText(reasons.get(position).getReason());
            holder.checkBox.setChecked(reasons.get(position).isChecked());
            holder.reasonEdit.setHint(reasons.get(position).getHint());

            // Typing in a row's shown field writes to the fragment-wide reasonText; the hidden
            // fields' resets below leave it as it is.
            holder.reasonEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (holder.reasonEdit.getVisibility() == View.VISIBLE) {
                        reasonText = s.toString();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Only the checked last entry shows the free-text field
            if (reasons.get(position).isChecked() && position == reasons.size() - 1) {
                holder.reasonEdit.setVisibility(View.VISIBLE);
                // A rebind (after a selection or a scroll) shows the text typed so far again.
                holder.reasonEdit.setText(reasonText);
            } else {
                holder.reasonEdit.setVisibility(View.GONE);
                holder.reasonEdit.setText("");
            }

            // Example: with row 3 selected, a tap on row 7 unchecks 3, checks 7 and sets
            // selectedIndex to 7. A first tap, or a tap on the selected row, just checks that row.
            // notifyDataSetChanged then rebinds every row so the radio buttons and the "other"
            // field follow the selection.
            holder.container.setOnClickListener(view -> {
                // Switching away from "other" leaves reasonText as typed. The continue handler
                // then sends the new row's label, and choosing "other" again shows the earlier
                // text.
                if (selectedIndex != -1 && selectedIndex != position) {
                    reasons.get(selectedIndex).setChecked(false);
                    reasons.get(position).setChecked(true);
                    selectedIndex = position;
                } else {
                    reasons.get(position).setChecked(true);
                    selectedIndex = position;
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        /**
         * Each holder keeps one row's radio button, its free-text field and the container whose
         * tap listener selects the row.
         */
        public class ReasonViewHolder extends RecyclerView.ViewHolder {
            AppCompatRadioButton checkBox;
            AppCompatEditText reasonEdit;
            LinearLayout container;

            public ReasonViewHolder(View view) {
                super(view);
                checkBox = view.findViewById(R.id.checked_text_single_choice);
                reasonEdit = view.findViewById(R.id.edit_text_reason);
                container = view.findViewById(R.id.mainLayout);
            }
        }
    }

    /**
     * Despite its name, onReportSent(String) carries the failure message from onReportFailed, and
     * onReportResponse receives the server's JSON after a successful send.
     */
    public interface ReportListener {
        void onReportSent(String message);

        void onReportResponse(JsonObject response);
    }
}
