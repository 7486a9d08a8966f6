/*
 * Builds each row in code as a question label above a radio group, and keeps every choice in one
 * map keyed by question id, outside the rows. Binding redraws a row's options from that map, so a
 * recycled row shows the right check for its new question. Each change rewrites the map entry and
 * sends the listener a fresh list.
 */
package com.talvarex.evrorex.loginnew;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talvarex.evrorex.loginnew.model.Answer;
import com.talvarex.evrorex.loginnew.model.EmailPreferenceAnswer;
import com.talvarex.evrorex.loginnew.model.EmailPreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the email preference questions, each with its options as radio buttons. Every choice hands
 * the listener the answers so far and the number of questions, so it can tell when all are answered.
 */
public class EmailPreferenceAdapter extends RecyclerView.Adapter<EmailPreferenceAdapter.ViewHolder> {

    public interface EmailPreferenceListener {
        void updateEmailPreferences(List<EmailPreferenceAnswer> answers, int preferenceCount);
    }

    private final List<EmailPreferences> preferences;
    private final EmailPreferenceListener listener;
    /**
     * One answer per question id; a changed answer replaces the old one but keeps its first
     * position. Example: answer q1, then q2, then change q1, and the list sent is q1 with its new
     * answer, then q2.
     */
    private final Map<String, EmailPreferenceAnswer> chosen = new LinkedHashMap<>();

    public EmailPreferenceAdapter(List<EmailPreferences> preferences, EmailPreferenceListener listener) {
        this.preferences = preferences;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView question = new TextView(parent.getContext());
        RadioGroup options = new RadioGroup(parent.getContext());
        row.addView(question);
        row.addView(options);
        return new ViewHolder(row, question, options);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        EmailPreferences preference = preferences.get(position);
        holder.question.setText(preference.getPref());
        // Cleared before the rebuild so the setChecked calls below, and removal of the old
        // buttons, record no choice for this question.
        holder.options.setOnCheckedChangeListener(null);
        holder.options.removeAllViews();
        EmailPreferenceAnswer current = chosen.get(preference.getId());
        for (Answer answer : preference.getAnswers()) {
            RadioButton button = new RadioButton(holder.options.getContext());
            // RadioGroup tracks the checked button by view id, so each button needs its own id for
            // one-at-a-time checking.
            button.setId(android.view.View.generateViewId());
            button.setText(answer.getOption());
            // The tag carries the answer id that the listener reads back.
            button.setTag(answer.getId());
            holder.options.addView(button);
            button.setChecked(current != null && answer.getId().equals(current.getAnswer()));
        }
        holder.options.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton button = group.findViewById(checkedId);
            // No button is found when the group is cleared, because checkedId is then -1; that
            // case is ignored.
            if (button == null) return;
            EmailPreferenceAnswer choice = new EmailPreferenceAnswer();
            choice.setId(preference.getId());
            choice.setAnswer((String) button.getTag());
            chosen.put(preference.getId(), choice);
            // Sends a copy, so the listener's list does not change with later choices. Example:
            // three questions with two answered sends a list of 2 and a count of 3.
            listener.updateEmailPreferences(new ArrayList<>(chosen.values()), preferences.size());
        });
    }

    @Override
    public int getItemCount() {
        return preferences.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView question;
        final RadioGroup options;

        ViewHolder(LinearLayout row, TextView question, RadioGroup options) {
            super(row);
            this.question = question;
            this.options = options;
        }
    }
}
