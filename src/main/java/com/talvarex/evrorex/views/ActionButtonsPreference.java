/*
 * A settings row with two buttons. Each button's text, listener, enabled flag, icon and visibility
 * live in a ButtonState and are applied whenever the preference view is bound. A setter changes
 * its state only when the new value differs and then calls notifyChanged, which makes the
 * preference list rebind the row, so setters can be chained before or after the view exists. Every
 * constructor sets the same layout and makes the row itself non-selectable, which leaves clicks to
 * the buttons.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talvarex.evrorex.R;

public class ActionButtonsPreference extends Preference {

    private final ButtonState button1State = new ButtonState();
    private final ButtonState button2State = new ButtonState();

    public ActionButtonsPreference(Context context, AttributeSet attrs, int defStyle,
                                   int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initLayout();
    }
    
    private void initLayout() {
        setLayoutResource(R.layout.settings_action_buttons);
        setSelectable(false);
    }

    public ActionButtonsPreference setButton1Enabled(boolean enabled) {
        if (enabled != button1State.enabled) {
            button1State.enabled = enabled;
            notifyChanged();
        }
        return this;
    }
    public ActionButtonsPreference setButton1Listener(View.OnClickListener listener) {
        // Listeners are compared by reference, so passing the same instance again skips the
        // rebind.
        if (listener != button1State.listener) {
            button1State.listener = listener;
            notifyChanged();
        }
        return this;
    }
    public ActionButtonsPreference setButton1Text(int titleId) {
        // The resource id is resolved to text at once; TextUtils.equals compares content and
        // treats two nulls as equal.
        CharSequence title = getContext().getString(titleId);
        if (!TextUtils.equals(title, button1State.text)) {
            button1State.text = title;
            notifyChanged();
        }
        return this;
    }
    public ActionButtonsPreference setButton2Listener(View.OnClickListener listener) {
        if (listener != button2State.listener) {
            button2State.listener = listener;
            notifyChanged();
        }
        return this;
    }
    public ActionButtonsPreference setButton2Text(int titleId) {
        CharSequence title = getContext().getString(titleId);
        if (!TextUtils.equals(title, button2State.text)) {
            button2State.text = title;
            notifyChanged();
        }
        return this;
    }
    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Button references are taken again on every bind because the holder can be a recycled
        // view; if findViewById returned null, bind would throw.
        button1State.button = (Button) holder.findViewById(R.id.button1);
        button2State.button = (Button) holder.findViewById(R.id.button2);
        button1State.bind();
        button2State.bind();
    }

    static class ButtonState {
        private boolean enabled = true;
        private boolean visible = true;
        private View.OnClickListener listener;
        private CharSequence text;
        private Drawable icon;
        private Button button;
        /**
         * A button shows only when visible is set and it has non-empty text or an icon; with the
         * default null text and no icon it is GONE.
         */
        private boolean shouldBeVisible() {
            return visible && (!TextUtils.isEmpty(text) || (icon != null));
        }
        void bind() {
            button.setText(text);
            button.setOnClickListener(listener);
            button.setEnabled(enabled);
            // Puts the icon in the top slot, above the text.
            button.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            if (shouldBeVisible()) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
    }
    public ActionButtonsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }
    public ActionButtonsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }
    public ActionButtonsPreference(Context context) {
        super(context);
        initLayout();
    }

}
