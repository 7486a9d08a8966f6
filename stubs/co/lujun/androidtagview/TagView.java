// Stand-in for co.lujun.androidtagview's TagView (not served): one tag of a TagContainerLayout, a
// rounded label that shows whether it is selected and reports taps and long presses.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TagView extends TextView {

    /** Receives the taps on the tags of a TagContainerLayout. */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * Nothing in this stub ever calls this, since its tags draw no cross; the library calls it
         * when a tag's cross is tapped.
         */
        void onTagCrossClick(int position);
    }

    /**
     * Tag colours are fixed here, whereas the library takes them from the container's settings.
     */
    private static final int COLOR_NORMAL_BACKGROUND = Color.rgb(0xEE, 0xEE, 0xEE);
    private static final int COLOR_NORMAL_BORDER = Color.rgb(0xBD, 0xBD, 0xBD);
    private static final int COLOR_NORMAL_TEXT = Color.rgb(0x21, 0x21, 0x21);
    private static final int COLOR_SELECTED_BACKGROUND = Color.rgb(0x15, 0x65, 0xC0);
    private static final int COLOR_SELECTED_TEXT = Color.WHITE;

    private final String text;
    private boolean selected;

    public TagView(Context context, String text, boolean showDot) {
        super(context);
        this.text = text;
        float density = getResources().getDisplayMetrics().density;
        int horizontal = Math.round(12 * density);
        int vertical = Math.round(6 * density);
        setPadding(horizontal, vertical, horizontal, vertical);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setText(showDot ? "\u2022 " + text : text);
        setTagSelected(false);
    }

    /** The tag's text, without the dot shown before it. */
    public String getTagText() {
        return text;
    }

    public boolean isTagSelected() {
        return selected;
    }

    public void setTagSelected(boolean selected) {
        this.selected = selected;
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(16 * density);
        background.setColor(selected ? COLOR_SELECTED_BACKGROUND : COLOR_NORMAL_BACKGROUND);
        background.setStroke(Math.max(1, Math.round(density)),
                selected ? COLOR_SELECTED_BACKGROUND : COLOR_NORMAL_BORDER);
        setBackground(background);
        setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_NORMAL_TEXT);
    }
}
