/*
 * Shows a one-time tooltip pointing at the detail fragment's date picker. It reads and writes the
 * "tooltip_shown" flag in the "app_prefs" preferences, so the popup keeps appearing until it has
 * been dismissed once. run inflates the tooltip, sizes it, adds an overlay through the fragment
 * and anchors the popup below the date picker. Dismissing it, by the okay button or otherwise,
 * removes the overlay, clears the date picker's background and sets the flag. It relies on the
 * fragment's context, which is cast to Activity, and on its datePicker view.
 */
package com.talvarex.evrorex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvarex.evrorex.R;

class TooltipRunnable implements Runnable{

    TooltipRunnable(MagazineDetailFragment magazineDetailFragment){
        this.fragment=magazineDetailFragment;
    }
   final MagazineDetailFragment fragment;

    @Override
    public void run() {
        SharedPreferences prefs = fragment.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean tooltipShown = prefs.getBoolean("tooltip_shown", false);
        // The flag is written only in the dismiss listener, so a tooltip that is never dismissed
        // shows again on the next run.
        if (!tooltipShown) {
            View view = LayoutInflater.from(fragment.context).inflate(R.layout.custom_tool_tip, null);
            int widthInDp = 200;
            // 200 dp converted for this screen's density; at a density of 2.0 this is 400 px.
            int widthInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthInDp, fragment.context.getResources().getDisplayMetrics());
            PopupWindow tooltipCustom = new PopupWindow(view, widthInPixels, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            tooltipCustom.setOutsideTouchable(false);
            tooltipCustom.setFocusable(true);
            tooltipCustom.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Swallow presses that land outside both the anchor view and the tooltip
            tooltipCustom.setTouchInterceptor((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] visibleViewLocation = new int[2];
                    fragment.datePicker.getLocationOnScreen(visibleViewLocation);
                    Rect visibleViewRect = new Rect(
                            visibleViewLocation[0],
                            visibleViewLocation[1],
                            visibleViewLocation[0] + fragment.datePicker.getWidth(),
                            visibleViewLocation[1] + fragment.datePicker.getHeight()
                    );

                    int[] popupLocation = new int[2];
                    view.getLocationOnScreen(popupLocation);
                    Rect popupRect = new Rect(
                            popupLocation[0],
                            popupLocation[1],
                            popupLocation[0] + view.getWidth(),
                            popupLocation[1] + view.getHeight()
                    );

                    if (!visibleViewRect.contains((int) event.getRawX(), (int) event.getRawY()) &&
                            !popupRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        // Returning true consumes the press, so it never reaches the popup;
                        // presses on the date picker or inside the tooltip are passed on.
                        return true;
                    }
                }
                return false;
            });

            // Large screens get the dim overlay and others the plain one; the dismiss listener
            // removes either through the same removeTooltipOverlay call.
            if (fragment.isLargeScreen(fragment.context)) {
                fragment.showTooltipDimOverlay((Activity) fragment.context, fragment.datePicker);
            } else {
                fragment.showTooltipOverlay((Activity) fragment.context, fragment.datePicker);
            }

            tooltipCustom.setOnDismissListener(() -> {
                fragment.removeTooltipOverlay((Activity) fragment.context);
                fragment.datePicker.setBackgroundColor(Color.TRANSPARENT);
                fragment.datePicker.invalidate();
                prefs.edit().putBoolean("tooltip_shown", true).apply();
            });

            TextView okayButton = view.findViewById(R.id.tooltip_okay);
            okayButton.setOnClickListener(v -> tooltipCustom.dismiss());

            // Lines up the popup's right edge with the date picker's: a 600 px wide picker and a
            // 400 px popup give an offset of 200. The vertical gap of 20 is in pixels, not dp.
            int offsetXPx = fragment.datePicker.getWidth() - widthInPixels;
            int offsetYPx = 20;

            tooltipCustom.showAsDropDown(fragment.datePicker, offsetXPx, offsetYPx);
        }
    }


}
