/*
 * Abstract base declaring four hooks: applying a modifier to a DrawTarget, returning a measure
 * policy, and accepting a layout callback and a LayoutResult.
 */
package text;

import androidx.compose.runtime.y3_2;
import androidx.compose.ui.layout.x_2;
import androidx.compose.ui.o_2;

import drawing.DrawTarget;
import textlayout.LayoutResult;

public abstract class LayoutNodeBase implements y3_2 {
    public abstract void applyModifier(DrawTarget target);

    public abstract o_2 getMeasurePolicy();

    public abstract void setLayoutCallback(x_2 callback);

    public abstract void setMeasureResult(LayoutResult result);
}
