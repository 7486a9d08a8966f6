/*
 * A toggle-style button that inflates its own layout and switches between an added state and an
 * add state. setAdded rewrites the label, text colour, background, icon and icon tint on each
 * call, so calling it again with the same value changes nothing.
 */
package com.talvarex.evrorex.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.talvarex.evrorex.R;
import com.talvarex.evrorex.utils.UserPrefs;

import androidx.core.content.ContextCompat;

public class AddButton extends FrameLayout {
    private View view;
    private Context context;

    public AddButton(@NonNull Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        // With this as the root, inflate attaches the layout and returns this view, so view refers
        // to the button itself.
        view = inflate(context, R.layout.addbutton, this);
        // Only the background is set here; the label and icon stay as the layout defines them
        // until setAdded is called.
        setBackgroundResource(R.drawable.add_false);
    }

    public void setAdded(boolean added) {
        ImageView image = view.findViewById(R.id.image);
        TextView text = view.findViewById(R.id.text);
        if (added) {
            text.setText(getResources().getString(R.string.added));
            text.setTextColor(getResources().getColor(R.color.white));
            setBackgroundResource(R.drawable.green_shape);
            image.setImageResource(R.drawable.ic_baseline_check_24);
            image.setImageTintList(
                    ContextCompat.getColorStateList(
                            context, R.color.white));
        } else {

            text.setText(getResources().getString(R.string.add));

            UserPrefs preferences = UserPrefs.getInstance(context);

            // The add-state text colour follows the dark_theme_enabled flag, read from UserPrefs
            // on each call: white when it is set, a fixed hex colour otherwise.
            if (preferences.getBooleanDefaultFalse("dark_theme_enabled")) {
                text.setTextColor(getResources().getColor(R.color.white));
            } else {
                text.setTextColor(
                        Color.parseColor("#121212"));
            }
            setBackgroundResource(R.drawable.add_false);
            image.setImageResource(R.drawable.ic_baseline_add_24);
            image.setImageTintList(
                    ContextCompat.getColorStateList(
                            context, R.color.magColor));
        }
    }

    public View getView(){
        return view;
    }

}
