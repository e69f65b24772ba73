/*
 * Hosts the shipping-address verify and update screens and saves a confirmed address to the
 * server. onCreate reads the mode and the self-service order data from the extras. onResume places
 * an UpdateAddressFragmentB in the frag container for the verify and update modes, and the Next
 * menu item tells that fragment to submit. onAddressConfirmed either saves the address and
 * continues to the cart, or, for a self-service order, only saves it. handleSaveResponse then
 * refreshes the address book, sets the saved entry as the default, and continues a self-service
 * address change or reprint according to editMode. showCorrectionPage switches to the correctional
 * facility form and hides the menu item.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.analytics.tracking.ActivityMenus;
import app.elrebex.CompatToast;
import app.display.ScreenUtils;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.helper.HelperMessages;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import app.common.ChangeAddressCallback;
import app.common.OrderDialogs;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import com.alnoro.jallator.workflow.bpages.shoppingaddress.UpdateAddressFragmentB;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.fragment.InmateAddressFragment;
import app.designer.AppSettings;
import com.zalrolix.fpuk.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verify/Update/Correct shipping address activity
 * 
 */
public class VerifyAddressActivity extends FBYActivity {
	private Context context;
	private ActionBar actionBar;
	/**
	 * Set only by showFragment; the replacements made in onResume leave it unchanged, so the menu
	 * check sees the inmate fragment only after showCorrectionPage.
	 */
	private Fragment currentFragment;
	private UpdateAddressFragmentB verifyAddressFragment = null;
	private UpdateAddressFragmentB updateAddressFragment = null;
	private InmateAddressFragment correctionFacilityFragment = null;

	public enum VerifyAddressMode {
		VERIFY_ADDRESS,
		UPDATE_ADDRESS,
		UPDATE_ADDRESS_MISSING,
		CORRECT_ADDRESS,
		CORRECTIONAL_PAGE // Showing Correctional facility form
	}

	public enum Address2Mode { NEED_ADDRESS2, NEED_ADDRESS2_NO_OTHER_ERROR, NORMAL_ADDRESS2 };


	/**
	 * Keeps UPDATE_ADDRESS only when there are no extras; if extras exist without this key, the
	 * mode becomes null.
	 */
	private VerifyAddressMode addressMode = VerifyAddressMode.UPDATE_ADDRESS; // Verify address mode
	public String selfServiceOrderId;
	public String[] selfServiceOptionIds;
	public EditAddressActivity.AddressMode editMode;

	public boolean forwardAfterSave = false;
	public boolean finishAfterSave = false;
	public boolean primaryValidateFlag = false;
	public boolean secondaryValidateFlag = false;
    /**
     * Shared between saveAddress and its callbacks, which dismiss it when the request ends.
     */
    protected ProgressDialog loadingDialog = null;

	@Override public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			ScreenUtils.hideSoftKeyboard(this, getCurrentFocus());
			context = this;
			setContentView(R.layout.activity_verify_address);
			ActivityMenus.CommonSetActionbarIcon(this);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

			actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);

			// Get parameter
			Bundle bundle = getIntent().getExtras();
			if (bundle != null) {
				// With a null mode, the error title is used, onResume falls to the update branch,
				// and submitCurrentFragment does nothing.
				addressMode = (VerifyAddressMode) bundle.getSerializable("VerifyAddressMode");
				editMode = (EditAddressActivity.AddressMode) (bundle.getSerializable("EditMode"));

				selfServiceOrderId = bundle.getString("SelfServiceOrderId");
				selfServiceOptionIds = bundle.getStringArray("SelfServiceOptionIds");

				// All four flags default to false when their extras are missing.
				forwardAfterSave = bundle.getBoolean(ManageAddressActivity.hcExtra, false);
				finishAfterSave = bundle.getBoolean(ManageAddressActivity.selbeDexExtra, false);
				primaryValidateFlag = bundle.getBoolean(ManageAddressActivity.EXTRA_IS_EDIT, false);
				secondaryValidateFlag = bundle.getBoolean(ManageAddressActivity.EXTRA_IS_MANAGE, false);
			}

			if (this.addressMode == VerifyAddressMode.VERIFY_ADDRESS) {
				setTitle(LocaleHelper.getString(R.string.VERIFY_ADDRESS_VERIFY_TITLE));
			} else {
				setTitle(LocaleHelper.getString(R.string.VERIFY_ADDRESS_ERROR_TITLE));
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}
	}

	/**
	 * The new intent is kept, so recreate runs onCreate and onResume again with its extras, and the
	 * title and the fragment are rebuilt.
	 */
	@Override protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		recreate();
	}

	@Override public void onPause() {
		// On every pause, the page-number preference is reset to 0 and the receiver registered in
		// onResume is unregistered.
		PreferenceStore.instance().putInt(0, "ShippingAddress_page_number");
		unRegisterPromoOverlayReceiver();
		super.onPause();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		// The inmate form has no Next item; showCorrectionPage calls invalidateOptionsMenu so this
		// runs again after the switch.
		if (currentFragment != null && currentFragment instanceof InmateAddressFragment) {
			// Don't show the menu item for Correctional Facility
		} else {
			if (LocaleHelper.isFR()) {
				ActivityMenus.CommonMenuCreation(menu, R.string.commmon_continue, -1);
			} else {
				ActivityMenus.CommonMenuCreation(menu, R.string.TXT_NEXT, -1);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		try {
			// Going up marks verification as active and clears the cached delivery-point result
			// for the original address before going back.
			if (item.getItemId() == android.R.id.home) {
				PreferenceStore.instance().putInt(1, "verify_address_active");
				ShippingAddress orgAddress = SmartyStreetsAPIHelper.getsInstance().getOrgAddress();
				if (orgAddress != null) {
					SmartyStreetsAPIHelper.getsInstance().clearDpvCache(orgAddress.id);
				}
				onBackPressed();
			} else if (item.getItemId() == R.id.navigate_next) {
				PreferenceStore.instance().putInt(1, "verify_address_active");
				submitCurrentFragment();
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}

		return true;
	}


	@Override public void onResume() {
		// Showing debug dialog
		SmartyStreetsAPIHelper.getsInstance().showDebugDialog(this);
		AnalyticsTracker.sendTaplyticsView(context,"Shipping Address - ReviewAddress");

		try {
			// Create and show the fragment
			if (this.addressMode == VerifyAddressMode.VERIFY_ADDRESS) {
				if (verifyAddressFragment == null) {
					verifyAddressFragment = new UpdateAddressFragmentB();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.frag, verifyAddressFragment).commit();
			} else if (this.addressMode == VerifyAddressMode.CORRECTIONAL_PAGE) {

			} else {
				if (updateAddressFragment == null) {
					updateAddressFragment = new UpdateAddressFragmentB();
				}
				getSupportFragmentManager().beginTransaction().replace(R.id.frag, updateAddressFragment).commit();
			}
		} catch (Exception e) {
			AppLog.sendExceptionToGA(e);
		}

		// Register network monitor receiver
		PromoOverlayManager.getInstance().showWhenReady(this);

		registerPromoOverlayReceiver();

		super.onResume();
	}


	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 998 is passed by hand to the fragment for the current mode; any other code goes
		// to the default handling.
		switch (requestCode) {
		// Request 998 goes to the fragment for the current mode.
		case 998:
			try {
				if (this.addressMode == VerifyAddressMode.VERIFY_ADDRESS) {
					if (verifyAddressFragment != null) {
						verifyAddressFragment.onActivityResult(requestCode, resultCode, data);
					}
				} else {
					if (updateAddressFragment != null) {
						updateAddressFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			} catch (Exception e) {
				AppLog.sendExceptionToGA(e);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Result 10 is set only when the flag is true; otherwise any earlier result, such as 12 from
	 * onAddressConfirmed, stays in place.
	 */
	public void finishWithResult(boolean forwardAfterSave) {
		if (forwardAfterSave) {
			setResult(10);
		}
		onBackPressed();
		finish();
	}

	/**
	 * A self-service order exists when the order id from the extras is non-empty.
	 */
	public boolean hasSelfServiceOrder() {
        if (!TextUtils.isEmpty(selfServiceOrderId))
            return true;
        else
            return false;
	}

	/**
	 * Called when the address on the current view is confirmed
	 * 
	 * @param address
	 */
	public void onAddressConfirmed(ShippingAddress address) {
		ScreenUtils.hideSoftKeyboard(this, getCurrentFocus());
		
		// The ordinary checkout path sets result 12 before saving or navigating.
		if (!hasSelfServiceOrder()) {
			setResult(12);
			
			// Only returning users have the address saved, and the save starts before the prison
			// check. It runs asynchronously, so navigation below does not wait for it.
			boolean isLoggedIn = AccountManager.isReturningUser();
			if (isLoggedIn) {
				// Save to server
				saveAddress(address);
			}
			
			if (AppSettings.getInstance().isInmateSupported()) {
				// While an upsell order is pending, prison addresses pass. Otherwise a prison
				// address shows the dialog and returns before the cart is opened.
				if (com.alnoro.jallator.workflow.pages.upsell.UpsellManager.isUpsellOrderPending()) {
					// Skip the non-prison check
				} else if (address != null && address.isPrisonAddress) {
					AddressNavigator.showNonPrisonDialog(this);
					return;
				}
			}

			// Browse to cart
			AddressNavigator.gotoShoppingCart(this, address, null);

		} else {
			// Save new address to the server
			saveAddress(address);
		}
	}

	/**
	 * Submit the current displayed fragment
	 */
	private void submitCurrentFragment() {
		if (this.addressMode == VerifyAddressMode.VERIFY_ADDRESS) {
			if (verifyAddressFragment != null) {
				verifyAddressFragment.submitAddress();
			}
		} else {
			if (this.addressMode == VerifyAddressMode.UPDATE_ADDRESS || this.addressMode == VerifyAddressMode.UPDATE_ADDRESS_MISSING) {
				if (updateAddressFragment != null) {
					updateAddressFragment.submitAddress();
				}
			}
		}
	}

	/**
	 * Send the address update to the server
	 * 
	 * @param address
	 */
	public void saveAddress(final ShippingAddress address) {
		// If the dialog fails to open, the error is printed and the request is still sent.
		try {
            loadingDialog = new ProgressDialog(this);
            // Setup message and options
            loadingDialog.setMessage(LocaleHelper.getString(R.string.TXT_LOADING));
            // Not cancelable; handleSaveResponse or the error callback dismisses it.
            loadingDialog.setCancelable(false);
            // Showing the dialog
            loadingDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		HashMap<String, String> postData = new HashMap<>();
		// The country code goes in first, so any same key written by writeToPostData replaces it.
		postData.put("country", LocaleHelper.getCountryCode());

		address.writeToPostData(postData);

		// Call web service API
		
		ApiClient.getsInstance().updateAddress(postData, new ApiClient.ApiCallback() {
			// The cart gets the address before the response is checked, even if the server reports
			// a failure.
			@Override public void onSuccess(JSONObject result) {
				onAddressSaved(address, result);
			}

			@Override public void onError(JSONObject errorObject) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
				// optString gives "" when the error has no message, so an empty toast can appear.
				CompatToast.makeText(VerifyAddressActivity.this, errorObject.optString(HelperMessages.KEY_ERROR_MESSAGE), Toast.LENGTH_SHORT).show();
			}
		});
	}

	protected void onAddressSaved(ShippingAddress address, JSONObject result) {
		Cart.getInstance().setShippingAddress(address);
		handleSaveResponse(result);
	}

	/**
	 * Handle server response
	 * 
	 * @param response
	 */
	protected void handleSaveResponse(JSONObject response) {
		// Starts as true, so only a null response, a thrown exception or a false result leads to
		// an error dialog.
		boolean isSuccess = true;

        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
		if (response != null) {
			try {
				// Check success of the request

				isSuccess = response.getBoolean("result");
				if (!isSuccess) {
					String message = response.getString("message");
					showErrorDialog(message);
					// Returns so that the server's message is shown instead of the generic one.
					return;

				} else {
					// Update the address list
					if (response.has("addresses")) {
						JSONArray tmp = response.getJSONArray("addresses");

						// The list is replaced and stored before the updatedID step, so the
						// lookups below see the newly saved entry.
						AccountManager.getAddressBook().setAddresses(tmp);
						AccountManager.getAddressBook().save();
					}
				}

				String updatedID = null;
				try {
					if (response.has("updatedID")) {
						updatedID = response.getString("updatedID");

						// Set it as the default address
						AccountManager.getAddressBook().setDefaultAddress(updatedID);
					}
				} catch (Exception e) {
					// A failure here is only printed; updatedID may stay null, and then both
					// self-service branches are skipped.
					e.printStackTrace();
				}

				// Self-service order
				if (editMode != null && editMode != EditAddressActivity.AddressMode.ACTION_NEW_USER) {
					if (editMode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS && !TextUtils.isEmpty(updatedID)) {
						new ChangeAddressCallback(this, OrderDialogs.getInstance(), selfServiceOrderId).onAddressGot(AccountManager.getAddressBook().getAddressById(updatedID));
					} else if (editMode == EditAddressActivity.AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS && !TextUtils.isEmpty(updatedID)) {
						ShippingAddress addr = AccountManager.getAddressBook().getDefaultAddress();
						// Reads the default, which the step above set to updatedID, and reprints
						// the order to that address with the stored option ids.
						OrderDialogs.getInstance().reprintOrder(this, selfServiceOrderId, selfServiceOptionIds, addr.id);
					}
				}

			} catch (Exception e) {
				isSuccess = false;
			}
		} else {
			isSuccess = false;
		}

		// Check success and call next step
		if (!isSuccess) {
			showErrorDialog(null);
		}
	}

	protected void showErrorDialog(final String message) {
		// Posting to a Handler created on this thread delays building the dialog until the current
		// callback has returned.
		new Handler().post(new Runnable() {
			@Override public void run() {
				try {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);

					// Title
					builder.setTitle(R.string.DLG_TITLE_CART_ERROR);
					// Message
					builder.setMessage(message != null ? message : LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT));
					// Positive Button
					builder.setPositiveButton(R.string.TXT_OK, null);
					builder.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Show correctional facility page
	 * 
	 * @param address
	 */
	public void showCorrectionPage(ShippingAddress address) {
		// The same fragment is reused, but its arguments are replaced on each call with the given
		// address.
		if (correctionFacilityFragment == null) {
			correctionFacilityFragment = new InmateAddressFragment();
		}
		
		Bundle args = new Bundle();
		args.putSerializable("ShippingAddress", address);
		correctionFacilityFragment.setArguments(args);
		
		// Show the correctional facility page
		showFragment(correctionFacilityFragment);
		// The mode is changed after the fragment is shown. From then on onResume leaves the
		// container alone and submitCurrentFragment does nothing.
		this.addressMode = VerifyAddressMode.CORRECTIONAL_PAGE;
		invalidateOptionsMenu();
	}
	
	/**
	 * Show the given fragment
	 * 
	 * @param fragment
	 */
	public void showFragment(Fragment fragment) {
		if (fragment == null) return;
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		// A fragment that is already added is only shown; otherwise it replaces whatever is in the
		// container.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.replace(R.id.frag, fragment);
		}
		
		// If commit() throws IllegalStateException, commitAllowingStateLoss() is tried; a failure
		// there is only printed.
		try {
			ft.commit();
		} catch (IllegalStateException e) {
			try {
				ft.commitAllowingStateLoss();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		// Recorded even when both commits failed, so the menu check follows the requested
		// fragment.
		currentFragment = fragment;
	}

	
}
