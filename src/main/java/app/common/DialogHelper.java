/*
 * Shows simple message dialogs with a single OK button through one shared static field. show
 * dismisses whatever dialog the field holds before building a new one. close and the dismiss
 * listener clear the field.
 */
package app.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import app.log.Logger;

import com.zalrolix.fpuk.R;

public final class DialogHelper {
	public static Dialog dialog = null;

	public static void close() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Cleared even when there was nothing to dismiss, so the next show starts from null.
			dialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void show(Context context, String title, String msg, int icon) {
		if (context == null) {
			Logger.e("b", "context==null!");
			return;
		}
		// A null or empty message shows nothing and only logs.
		if (msg != null && msg.length() > 0)
		{
			try {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = null;

				if (context instanceof Activity) {
					// Skips showing on an activity that is finishing or destroyed. The field is
					// left null in that case.
					if (((Activity)context).isFinishing() || ((Activity)context).isDestroyed()) {
						return;
					}
				}

				dialog = new AlertDialog.Builder(context)
						.setTitle(title)
						.setMessage(msg)
						.setCancelable(true)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							// Empty on purpose: a positive button click dismisses an AlertDialog
							// by itself.
							public void onClick(DialogInterface dialog, int which) {
							}
						}).setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								// The identity check stops a late dismiss of an older dialog from
								// clearing a newer one now held in the field.
								if (DialogHelper.dialog == dialog) {
									DialogHelper.dialog = null;
								}
							}
						}).create();
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Logger.e("b", "msg==null!");
		}
	}
}
