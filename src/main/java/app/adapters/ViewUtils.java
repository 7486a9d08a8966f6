package app.adapters;

import android.view.View;

public abstract class ViewUtils {

    public static float getHalfWidth(View v) {
        // Float division happens before abs, so an odd width of 101 px gives 50.5.
        return Math.abs((v.getRight() - v.getLeft())/2f);
    }

    public static float getHalfHeight(View v) {
        return Math.abs((v.getBottom() - v.getTop())/2f);
    }

}
