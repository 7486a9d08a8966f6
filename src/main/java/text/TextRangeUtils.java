package text;

import textlayout.StyledText;

public abstract class TextRangeUtils {
    public static final boolean isEntireRange(StyledText text) {
        // Checks annotations across the whole text, from 0 to its length.
        return text.hasAnnotations(0, text.length());
    }
}
