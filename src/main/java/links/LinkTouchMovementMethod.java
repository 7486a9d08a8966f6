/*
 * Takes over touches on a TextView. Down and move events are consumed, and only a lift decides
 * what happens. The touch point is mapped to a character offset; if a URLSpan covers that offset,
 * the link goes to the listener as an email, phone or web link, and otherwise the whole text does.
 */
package links;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A movement method that hands a tap on a link to its listener, with the link's address and kind
 * (mail, phone or web), instead of opening it; a tap beside the links gives the whole text.
 */
public class LinkTouchMovementMethod extends LinkMovementMethod {

    public enum LinkType {
        EMAIL, PHONE, WEB
    }

    public interface OnLinkClickListener {
        void onTextClick(String text);

        void onLinkClick(String link, LinkType linkType);
    }

    private final OnLinkClickListener listener;

    /**
     * The context is not kept.
     */
    public LinkTouchMovementMethod(OnLinkClickListener listener, Context context) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Consuming every event except ACTION_UP means a press or drag does nothing by itself, so
        // only a finished tap acts.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        // The coordinates move from the view into the text layout by taking off the padding and
        // adding the scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // The code finds the line under y, then the offset nearest x on that line. A tap past the
        // end of a short line lands on that line's last offset.
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            listener.onTextClick(buffer.toString());
            return true;
        }
        // When spans overlap, only the first one returned is used.
        String url = links[0].getURL();
        // The scheme prefix is removed before the listener gets the address: "mailto:a@b" gives
        // "a@b" as EMAIL, "tel:123" gives "123" as PHONE, and any other URL is passed whole as
        // WEB.
        if (url.startsWith("mailto:")) {
            listener.onLinkClick(url.substring("mailto:".length()), LinkType.EMAIL);
        } else if (url.startsWith("tel:")) {
            listener.onLinkClick(url.substring("tel:".length()), LinkType.PHONE);
        } else {
            listener.onLinkClick(url, LinkType.WEB);
        }
        return true;
    }
}
