/*
 * Shows a list of languages as check rows, keeps one of them selected and reports the selected
 * GetLanguages items to a LanguageSelectionListener. Rows are bound and respond to taps only when
 * multiSelect is true; otherwise the row count comes from allLanguages and rows stay empty. Every
 * bind reports the current selection with save false. A tap reports it with save true after
 * clearing the previous choice, which the adapter tracks through selectedPosition and
 * selectedView.
 */
package adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.models.GetLanguages;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter {
    private List languages;
    private Context context;
    private boolean multiSelect;
    private String source;
    private List allLanguages;
    ArrayList selectedItems = new ArrayList();
    private LanguageSelectionListener listener;

    /**
     * -1 means no row is known to be selected; selectedView is always set together with it, so it
     * is non-null whenever this is not -1.
     */
    private int selectedPosition = -1;

    private CheckedTextView selectedView;

    public LanguageAdapter(List langs, Context ctx, boolean multiSelect, LanguageSelectionListener listener, String Source) {
        this.languages = langs;
        this.context = ctx;
        this.multiSelect = multiSelect;
        this.listener = listener;
        this.source = Source;
    }


    /**
     * Filters the list down to entries whose isSelected is true and passes that list on; an empty
     * list is still sent when nothing is selected. Every element must be a GetLanguages, or the
     * loop's cast throws.
     */
    private void notifySelection(List languages, boolean save) {
        if (listener != null) {

            List languagesSelected = new ArrayList();
            for (GetLanguages l2 : (List<GetLanguages>) languages) {
                if (l2.isSelected())
                    languagesSelected.add(l2);
            }

            listener.onLanguagesSelected(languagesSelected, save);
        }
    }

    @Override
    public int getItemCount() {
        // With multiSelect false the count is the size of allLanguages, or 0 while it is null.
        if (multiSelect)
            return languages.size();
        else
            return allLanguages == null ? 0 : allLanguages.size();
    }

    @Override
    public LanguageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_list_new, viewGroup, false);

        return new LanguageViewHolder(v);
    }


    /**
     * Returning the position makes every row its own view type, so RecyclerView never hands one
     * row's holder to another position and the stored selectedView stays tied to its row.
     */
    public int getItemViewType(int position) {
        return position;
    }


    public void bindLanguage(final LanguageViewHolder holder, final int position) {
        if (multiSelect) {


            holder.languageCheck.setText(((GetLanguages) languages.get(position)).getLang());

            final GetLanguages language = (GetLanguages) languages.get(position);
            // Only a selected language is checked here; unchecking the old selection happens in
            // the click handler instead.
            if (language.isSelected()) {
                holder.languageCheck.setChecked(true);
                selectedPosition = position;
                selectedView = holder.languageCheck;
            }
            // The first state set, the negated state_checked, matches unchecked rows; both states
            // use magColor, so the check mark keeps one tint either way.
            ColorStateList csl = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    },
                    new int[]{
                            ContextCompat.getColor(holder.languageCheck.getContext(), R.color.magColor),
                            ContextCompat.getColor(holder.languageCheck.getContext(), R.color.magColor)
                    }
            );
            holder.languageCheck.setCheckMarkTintList(csl);

            holder.languageCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    language.setSelected(true);

                    holder.languageCheck.setChecked(true);

                    // Only one language stays selected: clear the previous choice
                    if (selectedPosition != -1 && selectedPosition != position) {
                        ((GetLanguages) languages.get(selectedPosition)).setSelected(false);
                        // The old view is unchecked directly, because rebinding it through
                        // notifyItemChanged only ever sets checked to true.
                        if (selectedView.isChecked())
                            selectedView.setChecked(false);

                        notifyItemChanged(selectedPosition);
                    }

                    // Recorded after the clearing step so that the comparison above still sees the
                    // old position.
                    selectedPosition = position;
                    selectedView = holder.languageCheck;

                    // save is true only when the report comes from a user tap.
                    notifySelection(languages, true);
                }
            });

            // Reports the selection on every bind with save false, so the listener hears about it
            // even without a tap.
            notifySelection(languages, false);

        }
    }

    public interface LanguageSelectionListener {
        void onLanguagesSelected(List languages, boolean save);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindLanguage((LanguageViewHolder) viewHolder, i);
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        public CheckedTextView languageCheck;
        TextView filterLabel;
        ImageView checkMark;
        RelativeLayout rowLayout;

        public LanguageViewHolder(View itemView) {
            super(itemView);
            this.languageCheck = (CheckedTextView) itemView.findViewById(R.id.search_language);
            this.filterLabel = (TextView) itemView.findViewById(R.id.txt_search_filter_lang);
            this.checkMark = (ImageView) itemView.findViewById(R.id.img_search_filter_check_mark);
            this.rowLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout);

        }

    }
}
