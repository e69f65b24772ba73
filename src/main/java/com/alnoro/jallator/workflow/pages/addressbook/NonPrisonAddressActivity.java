/*
 * Shows a dialog as soon as the activity is created, with two ways on: open ManageAddressActivity
 * with the new-address action, or reset the order and go home. Either choice finishes this
 * activity, which sets no layout of its own.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.OrderDialogs;
import app.upsell2.GarleVelUpsellController;

public class NonPrisonAddressActivity extends FBYActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCorrectionalFacilityDialog();
	}

	public void showCorrectionalFacilityDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.txt_title_correctional_facility));
		builder.setMessage(getString(R.string.txt_message_correctional_facility));
		builder.setNegativeButton(getString(R.string.txt_btn_name_new_address), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startManageAddress();
			}
		});
		builder.setPositiveButton(getString(R.string.txt_btn_name_start_over), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A deals checkout resets its upsell state first; both then start over from
				// home.
				if (GarleVelUpsellController.isDealsCheckoutFlow()) {
					GarleVelUpsellController.Companion.resetUpsellState();
					OrderDialogs.resetAndGoHome(NonPrisonAddressActivity.this);
				}
				else {
					OrderDialogs.resetAndGoHome(NonPrisonAddressActivity.this);
				}
				NonPrisonAddressActivity.this.finish();
			}
		});
		AlertDialog dialog = builder.create();
		// Neither back nor a tap outside dismisses it, so the user must pick one of the two
		// buttons.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// getButton only returns the buttons once the dialog is shown, so the colors are set in
		// the show listener.
		dialog.setOnShowListener(di -> tintDialogButtons(dialog, di));
		dialog.show();
	}

	private void tintDialogButtons(AlertDialog dialog, DialogInterface dialogInterface) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
	}

	public void startManageAddress() {
		final Intent iii = new Intent(this, ManageAddressActivity.class);
		iii.setAction(ManageAddressActivity.ACTION_NEW_ADDRESS);
		startActivity(iii);
		overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
		// Finishing drops this activity from the back stack, so going back from the address screen
		// does not bring the dialog up again.
		this.finish();
	}

}
