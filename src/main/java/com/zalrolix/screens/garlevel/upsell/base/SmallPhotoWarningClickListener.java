/*
 * Click handler that warns about a low-resolution photo in an alert dialog built on the holder's
 * fragment activity; the negative button reopens the photo picker for the same slot and the
 * positive button only dismisses.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zalrolix.fpuk.R;

public final class SmallPhotoWarningClickListener implements View.OnClickListener {
	public final MDBaseUpsellFragment.SelectSizeHolder holder;

	public SmallPhotoWarningClickListener(MDBaseUpsellFragment.SelectSizeHolder holder) {
		this.holder = holder;
	}
	
	@Override
	public final void onClick(View v) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(holder.fragment.getActivity());
		String title = holder.fragment.getActivity().getResources().getString(R.string.DLG_TITLE_WARNING_SMALL_PHOTO);
		String message = holder.fragment.getActivity().getResources().getString(R.string.low_resolution_message);
		// Replacing passes the holder's container, its photo view and that view's current layout
		// params, so the picker acts on the slot that raised the warning.
		final AlertDialog alert = dlg.setTitle(title).setMessage(message).setNegativeButton(R.string.TXT_REPLACE, (dialog, which) -> holder.fragment.showPhotoPicker(holder.fragment.getActivity(), holder.fragment.getPickerMode(), holder.container, holder.photoView, holder.photoView.getLayoutParams()))
				.setPositiveButton(R.string.TXT_OK, new WarningDismissClickListener()).create();
		alert.show();
		// AlertDialog creates its buttons when shown, so the tint has to come after show().
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(holder.fragment.getResources().getColor(R.color.colorPrimary));
		alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(holder.fragment.getResources().getColor(R.color.colorPrimary));
	}
}
