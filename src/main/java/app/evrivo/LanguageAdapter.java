/*
 * Shows a list of GetLanguages models as circular check boxes and turns a tap into a single
 * language choice. Rows whose code appears in the initial code string start checked, so several
 * can be checked at once before the first click. A click then leaves exactly the tapped language
 * flagged, notifies the listener and redraws all rows.
 */
package app.evrivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.CircleCheckBox;
import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {

    private List languages;
    private Context context;
    private LanguageSelectListener listener;
    /**
     * Matched with String.contains, so any code found inside this string is preselected. With the
     * value "en,hi", the rows coded "en" and "hi" both start checked. Must not be null.
     */
    private String selectedLangCodes;
    private String landingPage;

    public LanguageAdapter(List languages, Context context, LanguageSelectListener listener, String selectedLangCodes, String landingPage) {
        this.languages = languages;
        this.context = context;
        this.listener = listener;
        this.selectedLangCodes = selectedLangCodes;
        this.landingPage = landingPage;
    }

    private void clearSelection() {
        // Touches every model in the list, not only the visible rows.
        for (Object m : languages) {
            ((GetLanguages) m).setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A distinct view type per position keeps holders from being reused across positions.
        return position;
    }

    public void bindLanguage(final LanguageViewHolder holder, final int position) {
        holder.checkBox.setText(((GetLanguages) languages.get(position)).getDisplay_name());
        final GetLanguages language = (GetLanguages) languages.get(position);
        if (selectedLangCodes.contains(language.getLang_code())) {
            holder.checkBox.setChecked(true);
            language.setSelected(true);
        } else {
            holder.checkBox.setChecked(language.isSelected());
        }

        holder.checkBox.setOnClickListener(v -> {
            // Clearing the code string means later binds follow only the model flags set below.
            selectedLangCodes = "";
            clearSelection();
            language.setSelected(true);
            if (listener != null) {
                // The All entry sends an empty code without tracking. Any other entry is tracked
                // under its getLang label but reported by its code.
                if (language.getLang_code().equalsIgnoreCase("All")) {
                    listener.onLanguageSelected("");
                } else {
                    HashMap<String, String> filterClickMap = new HashMap<>();
                    filterClickMap.put("OS", "Android");
                    filterClickMap.put("Engagement", "SRZ - Filter - Language - " + language.getLang());
                    filterClickMap.put("Landing Page", landingPage);
                    filterClickMap.put("Page", "SRZ Page");
                    AppUtils.trackEngagement(context, filterClickMap);
                    listener.onLanguageSelected(language.getLang_code());
                }
            }
            // Full refresh so every row redraws from the model flags, whether or not a listener
            // exists.
            this.notifyDataSetChanged();
        });

    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.srz_lang_layout, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LanguageViewHolder holder = (LanguageViewHolder) viewHolder;
        bindLanguage(holder, position);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public CircleCheckBox checkBox;
        TextView nameView;
        ImageView checkMark;
        RelativeLayout container;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            checkBox = (CircleCheckBox) itemView.findViewById(R.id.chbx);
            nameView = itemView.findViewById(R.id.txt_search_filter_lang);
            checkMark = itemView.findViewById(R.id.img_search_filter_check_mark);
            container = itemView.findViewById(R.id.relative_layout);
        }
    }

    /**
     * Receives the chosen code, or an empty string for the All entry.
     */
    public interface LanguageSelectListener {
        void onLanguageSelected(String selectedLangCodes);
    }
}
