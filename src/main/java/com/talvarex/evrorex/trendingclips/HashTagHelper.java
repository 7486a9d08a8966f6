package com.talvarex.evrorex.trendingclips;

import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.talvarex.evrorex.ClickableTextSpan;

/**
 * This class put a span in '#' and draw '#' text in another color.
 * You can create this class calling {@link HashTagHelperFactory#create(int, HashTagListener)}
 **/
public class HashTagHelper implements ClickableTextSpan.OnSpanClickListener {

    private final TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            if (cs.length() > 0) refreshSpans(cs);
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
    private TextView textView;
    private int hashTagColor;

    private HashTagListener clickListener;

    /**
     * Removes the current spans and highlights every '#' tag again.
     *
     * @param cs text on each refresh
     */
    private void refreshSpans(CharSequence cs) {
        Spannable wordToSpan = (Spannable) textView.getText();
        CharacterStyle[] cSpans = wordToSpan.getSpans(0, cs.length(),
                CharacterStyle.class);
        for (CharacterStyle span : cSpans) {
            wordToSpan.removeSpan(span);
        }
        highlightHashTags(cs);
    }

    /**
     * @return first index after start where a 'space' character is found, or the text length if none is found
     */
    private int findTagEnd(CharSequence cs, int start) {
        do {
            start++;
            if (start >= cs.length()) {
                start = -1;
                break;
            }
        } while (isNotSpace(String.valueOf(cs.charAt(start))));
        if (start == -1) start = cs.length();
        return start;
    }

    private boolean isNotSpace(String strTemp) {
        return !strTemp.equals(" ");
    }

    private void applyTagSpan(int tagStart, int tagEnd) {
        CharacterStyle fSpan;
        Spannable wordToSpan = (Spannable) textView.getText();
        if (clickListener != null) {
            fSpan = new ClickableTextSpan(hashTagColor, this, false);
        } else {
            fSpan = new ForegroundColorSpan(hashTagColor);
        }
        wordToSpan.setSpan(fSpan, tagStart, tagEnd, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void applyMoreSpan(int tagStart, int tagEnd) {
        CharacterStyle fSpan;
        Spannable wordToSpan = (Spannable) textView.getText();
        if (clickListener != null) {
            fSpan = new ClickableTextSpan(hashTagColor, this, true);
        } else {
            fSpan = new ForegroundColorSpan(hashTagColor);
        }
        wordToSpan.setSpan(fSpan, tagStart, tagEnd, Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * scans spans in order to search for '#' chars
     *
     * @param cs CharSequence
     */
    private void highlightHashTags(CharSequence cs) {
        int counter = 0;
        while (counter < cs.length() - 1) {
            char tempChar = cs.charAt(counter);
            counter++;
            if (tempChar == '#') {
                int tagStart = counter - 1;
                int tagEnd = findTagEnd(cs, counter - 1);
                applyTagSpan(tagStart, tagEnd);
                counter = tagEnd;
            }
        }
    }

    /**
     * Use HashTagHelperFactory to create a HashTagHelper.
     *
     * @param textView TextView to add HashTagHelper
     * @param isFeatured whether to cut the text to three lines and add a " ...More" link
     */
    public void attach(TextView textView, boolean isFeatured) {
        if (this.textView != null)
            throw new RuntimeException(
                    "TextView is not null. You need to create a unique HashTagHelper for every TextView");
        this.textView = textView;
        this.textView.addTextChangedListener(this.watcher);
        this.textView.setText(this.textView.getText(),
                TextView.BufferType.SPANNABLE);
        if (this.clickListener != null) {
            this.textView.setMovementMethod(LinkMovementMethod
                    .getInstance());
            this.textView.setHighlightColor(Color.TRANSPARENT);
        }

        if (isFeatured && this.textView.getLineCount() > 3){
            int start = this.textView.getLayout().getLineVisibleEnd(2);
            this.textView.setMaxLines(3);
            String newStr = this.textView.getText().toString().substring(0, Math.max(0, start - 8)) + " ...More";
            int moreStartIndex = newStr.indexOf(" ...More");
            this.textView.setText(newStr);
            applyMoreSpan(moreStartIndex, moreStartIndex + 8);

        }

        highlightHashTags(this.textView.getText());


    }


    /**
     * Use HashTagHelperFactory to create a HashTagHelper.
     *
     * @param textView TextView to add HashTagHelper
     * @param isFeatured whether to cut the text to two lines and add a " ...More" link
     */
    public void attachLimited(TextView textView, boolean isFeatured) {
        if (this.textView != null)
            throw new RuntimeException(
                    "TextView is not null. You need to create a unique HashTagHelper for every TextView");
        this.textView = textView;
        this.textView.addTextChangedListener(this.watcher);
        this.textView.setText(this.textView.getText(),
                TextView.BufferType.SPANNABLE);
        if (this.clickListener != null) {
            this.textView.setMovementMethod(LinkMovementMethod
                    .getInstance());
            this.textView.setHighlightColor(Color.TRANSPARENT);
        }

        if (isFeatured && this.textView.getLineCount() > 2){
            int start = this.textView.getLayout().getLineVisibleEnd(1);
            this.textView.setMaxLines(2);
            String newStr = this.textView.getText().toString().substring(0, Math.max(0, start - 8)) + " ...More";
            int moreStartIndex = newStr.indexOf(" ...More");
            this.textView.setText(newStr);
            applyMoreSpan(moreStartIndex, moreStartIndex + 8);

        }




    }

    /**
     * Private constructor
     *
     * @param colorHashTag colors of '#'s
     * @param listener     HashTagListener
     */
    private HashTagHelper(int colorHashTag, HashTagListener listener) {
        this.hashTagColor = colorHashTag;
        this.clickListener = listener;
    }

    /**
     * The interface Hash tag listener.
     */
    public interface HashTagListener {
    }

    /**
     * The type Hash tag helper factory.
     */
    public abstract static class HashTagHelperFactory {
        /**
         * Create hash tag helper.
         *
         * @param colorHashTag the color hash tag
         * @param listener     the listener
         * @return HashTagHelper
         */
        public static HashTagHelper create(final int colorHashTag, final HashTagListener listener) {
            return new HashTagHelper(colorHashTag, listener);
        }
    }
}
