/*
 * Shows the signed-in user's address-book entry in a reprint-style cell and offers two choices for
 * a self-service order: keep the address or enter a new one. The entry is picked by the id passed
 * in the arguments; with no id, the default address is used, and it is looked up again on each
 * resume. Keeping the address opens a dialog whose buttons call the host activity to open address
 * management or start the reprint. Choosing a new address opens EditAddressActivity with the order
 * and option ids. The click handlers cast the parent activity to SelfServiceReviewAddressActivity,
 * so that activity must host this fragment.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.log.Logger;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;
import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.Analytics;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import app.log.FontCache;
import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

public class SelfServiceReviewAddressFragment extends FBYBaseFragment {

	public static final String TAG = SelfServiceReviewAddressFragment.class.getSimpleName();
	private Activity activity; // Parent activity
	private LinearLayout buttonContainer;
	private AddressCellView addressCell;

	// Option definition
	private int[] optionTextIds = { R.string.TXT_SHIPPINGADDRESS_CORRECT, R.string.TXT_ENTER_NEW_ADDRESS };
	private String addressId=null; // Id of the address book entry, null for the default address

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here because the click listeners and onResume start activities and dialogs from
		// it.
		activity=getActivity();

		// An empty id counts as absent, so addressId stays null and the default address is shown.
		if(getArguments() != null && !TextUtils.isEmpty(getArguments().getString(ManageAddressActivity.originalAddressIdExtra,null))) {
			addressId=getArguments().getString(ManageAddressActivity.originalAddressIdExtra);
			addressId= getArguments().getString(ManageAddressActivity.originalAddressIdExtra);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		try {
			// If inflating or setting up fails, the exception goes to AppLog and null is returned,
			// so the fragment shows no view.
			View contentView = inflater.inflate(R.layout.selfservice_address_review_fragment, container, false);
			setupViews(contentView,inflater);
			return contentView;
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
		return null;
	}

	@Override public void onPause() {
		super.onPause();
	}

	@Override public void onResume() {
		super.onResume();
		try {
			// The address book needs a signed-in account; without one, the user is sent to sign-in
			// instead of seeing the cell.
			if (AccountManager.hasLogin()) {
				refreshAddressCell();
				Analytics.doGADimensionByScreenView(Analytics.ScreenType.Returning,"Shipping Address - SelfService ReviewAddress");
			} else {
				new Bundle().putInt("SelectPage", 1);
				Intent intent = new Intent(activity, SigninActivity.class);
				// The package prefix is stripped, e.g.
				// "com.alnoro.jallator.workflow.pages.addressbook.SelfServiceReviewAddressActivity"
				// becomes "workflow.pages.addressbook.SelfServiceReviewAddressActivity".
				intent.putExtra("ForwardPage", SelfServiceReviewAddressActivity.class.getName().replace("com.alnoro.jallator.", ""));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
				// Finishing the host removes this screen from the back stack while sign-in runs.
				activity.finish();
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
	}

	/**
	 * Release and dispose resources
	 */
	@Override protected void release() {
		// Nothing to do
	}

	/**
	 * Reads the entry from the address book on every call, so edits made elsewhere appear on the
	 * next resume. On first display it runs twice: once from setupViews and once from onResume.
	 */
	public void refreshAddressCell() {
		try {
			// Setup address
			ShippingAddress addr;
			if (addressId != null)
				addr = AccountManager.getAddressBook().getAddressById(addressId);
			else
				addr = AccountManager.getAddressBook().getDefaultAddress();
			// addressCell is null until setupViews has run.
			if (addressCell != null) {
				addressCell.setCellMode(AddressCellView.CellMode.CELL_REPRINT);
				// The cell is hidden whenever bindAddress returns false and shown again on a later
				// refresh that succeeds.
				if (false == addressCell.bindAddress(addr)) {
					addressCell.setVisibility(View.GONE);
				} else {
					addressCell.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			// Any failure is only printed, and the cell keeps its previous content and visibility.
			e.printStackTrace();
		}
	}

	/**
	 * Setup the address cell and the buttons
	 * 
	 * @param rootView
	 * @param inflater
	 */
	private void setupViews(View rootView, LayoutInflater inflater) {

		// Setup address
		addressCell = rootView.findViewById(R.id.address_cell);
		refreshAddressCell();

		// Create button
		buttonContainer = rootView.findViewById(R.id.container_btns);
		// Each row gets a listener whose option is its index, so the order of optionTextIds must
		// match the switch in ReviewAddressClickListener: 0 confirms, 1 asks for a new address.
		for (int i = 0; i < optionTextIds.length; i++) {
			LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.ixritra_contact_us_item, buttonContainer, false);
			if (ll.findViewById(R.id.contactUsQuestionIcon) != null) {
				ll.findViewById(R.id.contactUsQuestionIcon).setVisibility(View.GONE);
			}
			TextView tvText = ll.findViewById(R.id.contactUsQuestionText);
			Resources resources = PurpleRainApp.getLastInstance().getResources();
			tvText.setTextColor(resources.getColor(R.color.mybook_nocount_color));
			((LinearLayout.LayoutParams) tvText.getLayoutParams()).leftMargin = ScreenUtils.dipToPixels(15);

			ll.setOnClickListener(new ReviewAddressClickListener(i));
			tvText.setText(optionTextIds[i]);
			buttonContainer.addView(ll);
		}
		// One row gets a fully rounded background; otherwise the first row gets a top shape and
		// the last a bottom shape. Rows in between keep the layout's own background.
		if (buttonContainer.getChildCount() == 1) {
			buttonContainer.getChildAt(0).setBackgroundResource(R.drawable.bg_round_rectangle);
		} else {
			for (int i = 0; i < buttonContainer.getChildCount(); i++) {
				if (i == 0) {
					buttonContainer.getChildAt(0).setBackgroundResource(R.drawable.btn_default_holo_light_gray_top);
				} else if (i == buttonContainer.getChildCount() - 1) {
					buttonContainer.getChildAt(buttonContainer.getChildCount() - 1).setBackgroundResource(R.drawable.btn_default_holo_light_gray_bottom);
				}
			}
		}
		// The rows stay hidden; the two buttons set up below use the same options 0 and 1.
		buttonContainer.setVisibility(View.GONE);

		// Setup button
		Button btnKeepAddressAsIs = rootView.findViewById(R.id.btn_keep_address);
		btnKeepAddressAsIs.setOnClickListener(new ReviewAddressClickListener(0));

		// Setup button
		Button btnChangeAddress = rootView.findViewById(R.id.btn_change_address);
		btnChangeAddress.setOnClickListener(new ReviewAddressClickListener(1));

		// Setup message text
		TextView tvMessage = rootView.findViewById(R.id.tv_review_address_msg);
		Typeface typeface = FontCache.loadTypeface(R.raw.roboto_medium);
		if (typeface != null) {
			tvMessage.setTypeface(typeface);
		}
	}

	/**
	 * Builds "first last" and trims it, so a null first name with last name "Lee" gives " Lee",
	 * which becomes "Lee". Returns "" when no entry is found.
	 */
	private String getAddressName() {
		String addressString = "";
		ShippingAddress address = null;
		if (!TextUtils.isEmpty(addressId)) {
			address = AccountManager.getAddressBook().getAddressById(addressId);
		} else {
			address = AccountManager.getAddressBook().getDefaultAddress();
		}

		if (address != null) {
			if (address.firstName != null) {
				addressString = addressString + address.firstName;
			}
			if (address.lastName != null) {
				addressString = addressString + " " + address.lastName;
			}

			addressString = addressString.trim();
		}

		return addressString;
	}

	/**
	 * Returns the entry's address text trimmed, or "" when there is neither a matching entry nor a
	 * default one.
	 */
	private String getFormattedAddress() {
		ShippingAddress address = null;
		if (!TextUtils.isEmpty(addressId)) {
			address = AccountManager.getAddressBook().getAddressById(addressId);
		} else {
			address = AccountManager.getAddressBook().getDefaultAddress();
		}

		if (address != null){
			return address.toAddressString().trim();
		}
		
		return "";
	}

	/**
	 * One instance per option index; the index alone decides what a click does.
	 */
	public class ReviewAddressClickListener implements View.OnClickListener {

		private int option = 0;

		public ReviewAddressClickListener(int option) {
			this.option = option;
		}

		@Override public void onClick(View v) {
			Logger.d(TAG, "onClick: " + option);
			switch (option) {
			case 0: // confirm address
				AlertDialog.Builder alertBox = new AlertDialog.Builder(activity);
				// The message is HTML: the localized prompt, a blank line, then the name and the
				// address, each in bold.
				alertBox.setMessage(WebUtils.fromHtml(LocaleHelper.getString(R.string.TXT_CHECK_YOUR_ADDRESS) +
						"<br><br><b>" + getAddressName() + "</b><br>" +
						"<b>" + getFormattedAddress() + "</b>"));

				// The negative button returns to address management and the positive one starts
				// the reprint, both through the host activity.
				alertBox.setNegativeButton(R.string.TXT_TITLE_EDIT_ADDRESS, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						((SelfServiceReviewAddressActivity) activity).openManageAddress();
					}
				});
				alertBox.setPositiveButton(R.string.TXT_KEEP_ADDRESS, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						((SelfServiceReviewAddressActivity) activity).startReprint();
					}
				});
				alertBox.show();
				break;
			case 1: // new address
				// Open EditAddressActivity
				Intent intent = new Intent();
				intent.setClass(activity, EditAddressActivity.class);
				intent.setAction(EditAddressActivity.INTENT_ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS);
				intent.putExtra("orderId", ((SelfServiceReviewAddressActivity) activity).getOrderId());
				intent.putExtra("optionIds", ((SelfServiceReviewAddressActivity) activity).getOptionIds());
				ShippingAddress defaultAddress = TextUtils.isEmpty(addressId) ? AccountManager.getAddressBook().getDefaultAddress() : null;
				// Passes the chosen id, or else the default entry's id, or else null when there is
				// no default address.
				intent.putExtra("AddressIndex", TextUtils.isEmpty(addressId) ? (defaultAddress != null ? defaultAddress.id : null) : addressId);
				// Request code 101, so the result comes back to the host activity.
				activity.startActivityForResult(intent, 101);
				activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
				break;
			}
		}
	}
}
