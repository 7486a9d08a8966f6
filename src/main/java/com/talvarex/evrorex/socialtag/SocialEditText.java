package com.talvarex.evrorex.socialtag;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The description field of the post-a-clip screen (activity_post_clip). Its callers use it as a
 * plain edit text; the hashtags and mentions in the text are handled by PostClipActivity.
 */
public class SocialEditText extends AppCompatEditText {

    public SocialEditText(Context context) {
        super(context);
    }

    public SocialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SocialEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
