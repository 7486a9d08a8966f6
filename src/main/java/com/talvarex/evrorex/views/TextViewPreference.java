/*
 * Preference row with the text_view_preference layout that isn't selectable and shows a fixed
 * header plus a title and content text. setTexts stores the strings in a TextViewState and calls
 * notifyChanged when a value differs, which leads the list to rebind. onBindViewHolder then finds
 * the row's three TextViews and pushes the stored text into them.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talvarex.evrorex.R;

public class TextViewPreference extends Preference {

    /**
     * Holds the text to show and the views of the most recently bound row. Each bind overwrites
     * the view fields.
     */
    private TextViewState holder = new TextViewState();

    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }


    public TextViewPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    public TextViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public TextViewPreference(Context context) {
        super(context);
        initLayout();
    }

    /**
     * All four constructors end here, so every instance uses the same layout and isn't selectable.
     */
    private void initLayout() {
        setLayoutResource(R.layout.text_view_preference);
        setSelectable(false);
    }


    /**
     * Each value that differs triggers its own notifyChanged, so changing both requests two
     * updates. TextUtils.equals treats two nulls as equal, so unchanged values trigger nothing.
     * Returns this for chaining.
     */
    public TextViewPreference setTexts(String title, String content) {
        if (!TextUtils.equals(content, holder.contentText)) {
            holder.contentText = content;
            notifyChanged();
        }
        if (!TextUtils.equals(title, holder.titleText)) {
            holder.titleText = title;
            notifyChanged();
        }
        return this;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        this.holder.header = (TextView) holder.findViewById(R.id.header);
        this.holder.titleView = (TextView) holder.findViewById(R.id.text_to_speech_title);
        this.holder.contentView = (TextView) holder.findViewById(R.id.text_to_speech_content);
        this.holder.bind();
    }

    static class TextViewState {
        /**
         * The header always shows this text; nothing in the class changes it.
         */
        private CharSequence defaultText = "Sample Text";
        private CharSequence titleText;
        private CharSequence contentText;
        private TextView header;
        private TextView titleView;
        private TextView contentView;

        /**
         * All three views must have been found, which onBindViewHolder does just before calling
         * this.
         */
        void bind() {
            header.setText(defaultText);
            titleView.setText(titleText);
            contentView.setText(contentText);
        }
    }

}
