/*
 * Presents a single-choice list of GetLanguages rows and marks the row whose code matches
 * selectedLangCode with a highlight color and a selected check icon. A tap stores that row's code
 * as both the selection and filterValue, rebinds every row so the mark moves, and logs an
 * engagement event. It then reports the code, position and display name to the
 * LanguageSelectListener. filterValue, read through getSelectedLangCode, is also rewritten during
 * binding whenever the matching row is bound. updateLanguages replaces the data and the selection
 * together.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetLanguages;
import com.talvarex.evrorex.utils.AppUtils;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class LanguagesAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList languages;
    private int initialPosition, selectedPosition;
    private String selectedLangCode;
    private LanguageSelectListener listener;

    /**
     * getSelectedLangCode returns this value until a matching row is bound or a row is tapped.
     */
    private String filterValue = "mag_lang='All'";
    private int defaultPosition = -1, defaultIndex = -1;

    public LanguagesAdapter(Context context, ArrayList languages, int position, LanguageSelectListener listener, String selectedLangCode) {
        this.context = context;
        this.languages = languages;
        this.initialPosition = position;
        this.selectedPosition = position;
        this.listener = listener;
        this.selectedLangCode = selectedLangCode;
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    public void bindLanguageRow(LanguageViewHolder holder, final int position) {

        final GetLanguages language = (GetLanguages) languages.get(position);
        holder.languageName.setText(language.getDisplay_name());
        // The comparison ignores case and needs a non-null selectedLangCode; a null one throws
        // here on the first bind.
        if (selectedLangCode.equalsIgnoreCase(language.getLang_code())) {
            holder.languageName.setTextColor(ContextCompat.getColor(context, R.color.magColor));
            holder.checkIcon.setImageResource(R.drawable.check_lang_selected);
            // Binding the matching row also syncs filterValue, so getSelectedLangCode follows the
            // selection even before any tap.
            filterValue = language.getLang_code();
        } else {
            holder.languageName.setTextAppearance(R.style.text_style_greyest_black_white);
            holder.checkIcon.setImageResource(R.drawable.check_lang);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                // Appending an empty string turns a null code into the text "null" rather than
                // leaving it null.
                filterValue = language.getLang_code() + "";
                selectedLangCode = filterValue;
                // Rebinding all rows is what clears the old check mark and sets the new one, since
                // each row's look is decided in bind from selectedLangCode.
                notifyDataSetChanged();

                HashMap<String, String> eventProperties1 = new HashMap<>();
                eventProperties1.put("OS", "Android");
                eventProperties1.put("Landing Page", "Newspaper Page");
                eventProperties1.put("Engagement", "NP - Language Filter - " + language.getDisplay_name());
                eventProperties1.put("Page", "Newspaper Filter Page");
                AppUtils.trackEngagement(context, eventProperties1);

                if (listener != null)
                    listener.onLanguageSelected(filterValue, selectedPosition, language.getDisplay_name());
            }
        });
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.newpaper_language_row, parent, false);
        return new LanguageViewHolder(view);
    }

    /**
     * This refills the list object given at construction in place, so the caller's original list
     * changes too. Passing that same object here would empty it before the copy.
     */
    public void updateLanguages(String selectedLangCode, ArrayList languages, int position) {
        this.initialPosition = position;
        this.selectedPosition = position;
        this.selectedLangCode = selectedLangCode;
        this.languages.clear();
        this.languages.addAll(languages);
        notifyDataSetChanged();
    }

    public String getSelectedLangCode() {
        return filterValue;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLanguageRow((LanguageViewHolder) holder, position);
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageName;
        ImageView checkIcon;
        LinearLayout container;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            languageName = (TextView) itemView.findViewById(R.id.txtLang);
            checkIcon = (ImageView) itemView.findViewById(R.id.check_view);
            container = (LinearLayout) itemView.findViewById(R.id.lay_parent);
        }
    }

    public interface LanguageSelectListener {
        void onLanguageSelected(String value, int position, String language);
    }

}
