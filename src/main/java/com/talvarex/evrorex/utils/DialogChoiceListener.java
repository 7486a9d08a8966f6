/*
 * Receives a dialog's positive and negative clicks, each with the dialog and a position.
 */
package com.talvarex.evrorex.utils;

import android.content.DialogInterface;

public interface DialogChoiceListener {
    void onPositiveClick(DialogInterface alert, int pos);

    void onNegativeClick(DialogInterface alert, int pos);
}
