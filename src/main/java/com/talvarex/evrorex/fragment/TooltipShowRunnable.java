/*
 * Shows a one-time tooltip popup under the magazine page's date-picker icon, dimming the rest of
 * the screen through the fragment's overlay methods. The tooltip_shown flag in the app_prefs
 * preferences is written right after showing, so the popup appears only on the first run.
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

class TooltipShowRunnable implements Runnable {
    final MagazineIssueFragment fragment;


    TooltipShowRunnable(MagazineIssueFragment fragment) {
        this.fragment = fragment;

    }
    @Override
    public void run() {
        // Uses the fragment's context field, so onAttach must have run before this is posted.
        SharedPreferences pr = fragment.context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
        boolean toolTipShown = pr.getBoolean("tooltip_shown", false);
        if (!toolTipShown) {
            View popupView = LayoutInflater.from(fragment.context).inflate(R.layout.custom_tool_tip, null);

            // 200dp in pixels; at a density of 2.0 this is 400.
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    200,
                    fragment.context.getResources().getDisplayMetrics()
            );
            PopupWindow popupWindow = new PopupWindow(popupView, px, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(false);
            // A down touch outside both the icon and the popup is consumed and does nothing. A
            // touch on either one passes through.
            popupWindow.setTouchInterceptor((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int[] anchorPos = new int[2];
                    fragment.datePicker.getLocationOnScreen(anchorPos);
                    Rect anchorRect = new Rect(
                            anchorPos[0],
                            anchorPos[1],
                            anchorPos[0] + fragment.datePicker.getWidth(),
                            anchorPos[1] + fragment.datePicker.getHeight()
                    );

                    int[] popupPos = new int[2];
                    popupView.getLocationOnScreen(popupPos);
                    Rect popupRect = new Rect(
                            popupPos[0],
                            popupPos[1],
                            popupPos[0] + popupView.getWidth(),
                            popupPos[1] + popupView.getHeight()
                    );

                    if (!anchorRect.contains((int) event.getRawX(), (int) event.getRawY()) &&
                            !popupRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        return true;
                    }
                }
                return false;
            });
            // Dismissing the popup removes the dim overlay and the icon's highlight background.
            popupWindow.setOnDismissListener(() -> {
                fragment.removeTooltipOverlay((Activity) fragment.context);
                fragment.datePicker.setBackgroundResource(0);

                // Invalidate the view to clear any rendering artifacts
                fragment.datePicker.invalidate();
            });

            fragment.showTooltipOverlay((Activity) fragment.context, fragment.datePicker);
            fragment.datePicker.setBackgroundResource(R.drawable.tooltip_highlighed_xml);
            TextView okText = popupView.findViewById(R.id.tooltip_okay);
            okText.setOnClickListener(vi -> {
                popupWindow.dismiss(); // Close the tooltip
            });
            // A negative offset lines up the popup's right edge with the icon's. A 48-pixel icon
            // with a 400-pixel popup gives 48 − 400 = −352.
            int xOffset = fragment.datePicker.getWidth() - px;
            int yOffset = 20;
            popupWindow.showAsDropDown(fragment.datePicker, xOffset, yOffset);
            pr.edit().putBoolean("tooltip_shown", true).apply();
        }

    }
}
