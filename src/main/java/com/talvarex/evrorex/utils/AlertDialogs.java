/*
 * Builds and shows a two-button confirmation dialog in the app's alert style and passes its button
 * presses to a DialogChoiceListener. Any RuntimeException thrown while building or showing it goes
 * to ErrorReporter instead of reaching the caller.
 */
package com.talvarex.evrorex.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.talvarex.evrorex.R;

public abstract class AlertDialogs {

	public static void showConfirmDialog(Context context, String title,
			String msg, String positive, String negative,
			final boolean cancelable, final DialogChoiceListener listener) {

		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					context, R.style.MyAlertDialogStyle);
			builder.setTitle(title)
					.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton(positive,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									listener.onNegativeClick(dialog, id);
								}
							})
					.setNegativeButton(negative,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									listener.onPositiveClick(dialog, id);
								}
							});

			Dialog mDialog = builder.create();
			// The builder was made non-cancelable, but this dialog-level call replaces that with
			// the caller's choice. Back presses and outside touches therefore cancel only when
			// cancelable is true.
			mDialog.setCancelable(cancelable);
			mDialog.show();
			if (cancelable)
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onPositiveClick(dialog, 0);
					}
				});
		} catch (RuntimeException e) {

			// This covers failures such as showing the dialog on a context whose window is gone.
			ErrorReporter.logException(e);
		}
	}



}
