/*
 * Static helpers that turn packed size constraints and line settings into new constraints. Only
 * the Ellipsis, StartEllipsis and MiddleEllipsis overflow modes count as single-line.
 */
package text;

import androidx.compose.foundation.text.c3_2;

import kotlin.ranges.RangesKt;

import style.OverflowMode;
import unit.SizeConstraints;

public abstract class TextConstraints {
    /**
     * Builds new constraints that keep the incoming maximum height and put the computeMaxLines
     * result in the second argument.
     */
    public static final long toConstraints(long constraints, boolean wrapLines, int lineMode, float intrinsicWidth) {
        return SizeConstraints.Companion.create(0, computeMaxLines(constraints, wrapLines, lineMode, intrinsicWidth), 0, SizeConstraints.getMaxHeight(constraints));
    }

    /**
     * Returns 1 when not wrapping and in a single-line mode; otherwise maxLines raised to at least
     * 1, so 0 gives 1 and 5 stays 5.
     */
    public static final int coerceMinLines(boolean wrapLines, int lineMode, int maxLines) {
        return (!wrapLines && isSingleLine(lineMode)) ? 1 : RangesKt.coerceAtLeast(maxLines, 1);
    }

    /**
     * The limit is the bounded max width only when wrapping or single-line; otherwise it is
     * Integer.MAX_VALUE. If min equals the limit (200 and 200), 200 is returned without using
     * intrinsicWidth. Otherwise the converted width is clamped between the min and the limit.
     */
    public static final int computeMaxLines(long constraints, boolean wrapLines, int lineMode, float intrinsicWidth) {
        int limit = (wrapLines || isSingleLine(lineMode)) && SizeConstraints.hasBoundedWidth(constraints) ? SizeConstraints.getMaxWidth(constraints) : Integer.MAX_VALUE;
        return SizeConstraints.getMinWidth(constraints) == limit ? limit : RangesKt.coerceIn(c3_2.a(intrinsicWidth), SizeConstraints.getMinWidth(constraints), limit);
    }

    public static final boolean isSingleLine(int lineMode) {
        OverflowMode.Companion modes = OverflowMode.Companion;
        return OverflowMode.areEqual(lineMode, modes.getEllipsis()) || OverflowMode.areEqual(lineMode, modes.getStartEllipsis()) || OverflowMode.areEqual(lineMode, modes.getMiddleEllipsis());
    }
}
