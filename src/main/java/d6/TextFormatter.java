package d6;

import androidx.core.text.HtmlCompat;

/**
 * Turns a title that may hold HTML markup or entities into the plain text that is shared.
 */
public final class TextFormatter {

    private final String source;

    private TextFormatter(String source) {
        this.source = source;
    }

    public static TextFormatter encode(String source) {
        return new TextFormatter(source == null ? "" : source);
    }

    public String toText() {
        return HtmlCompat.fromHtml(source, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
    }
}
