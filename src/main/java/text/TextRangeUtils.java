package text;

import androidx.compose.ui.text.AnnotatedString;

public abstract class TextRangeUtils {
    public static final boolean isEntireRange(AnnotatedString text) {
        // Checks link annotations across the whole text, from 0 to its length.
        return text.hasLinkAnnotations(0, text.length());
    }
}
