/*
 * Hosts SelfServiceReviewAddressFragment so the user can confirm or change the shipping address
 * for an order reprint. onCreate reads the original address id, order id and option ids from the
 * intent. onResume builds a fresh fragment, passes it the original id and swaps it into R.id.frag.
 * Both handleAddressChange and the fragment's buttons call OrderDialogs.reprintOrder with the
 * order id and option ids held here, so these must come from the intent first.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.FBYActivity;
import com.zalrolix.fpuk.R;

import app.common.AppLog;
import app.common.OrderDialogs;
import app.common.PreferenceStore;
import app.core.PromoOverlayManager;
import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;
import app.solralio.SafeDismissListener;

// This is an activity to manage the Review Address fragment as an activity.
public class SelfServiceReviewAddressActivity extends FBYActivity {
    /**
     * Replaced by a new instance on every onResume, so it refers to the fragment attached last.
     */
    public SelfServiceReviewAddressFragment fragment = null;
    public String orderId = null;
    public String originalAddressId = null;
    /**
     * Stays null when the intent lacks the "optionIds" extra, and is then passed to reprintOrder
     * as null.
     */
    public String[] optionIds = null;

    /**
     * Called with the address the user picked. If the original id and the picked id are both
     * non-empty and equal ignoring case, only a same-address dialog is shown. Otherwise the order
     * is reprinted to the picked id and the fragment shows that address; this includes the case
     * where either id is empty. Example: original "A12" and picked "a12" give the dialog.
     */
    public static void handleAddressChange(SelfServiceReviewAddressActivity activity, ShippingAddress address) {
        // Before applying re-print action, check whether this address is the same as original address.
        if (!TextUtils.isEmpty(activity.originalAddressId) &&
                !TextUtils.isEmpty(address.id) && activity.originalAddressId.equalsIgnoreCase(address.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.CHANGE_ADDRESS_TITLE_SAME_ADDRESS);
            builder.setMessage(R.string.CHANGE_ADDRESS_TEXT_SAME_ADDRESS);
            builder.setPositiveButton(R.string.TXT_OK, new SafeDismissListener());
            builder.create().show();
        } else {

            OrderDialogs.getInstance().reprintOrder(activity, activity.orderId, activity.optionIds, address.id);
            if (activity.fragment != null) {
                activity.fragment.showAddress(address);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait is requested again on each configuration change. Any exception, including one
        // from the superclass, goes to AppLog.sendExceptionToGA instead of propagating.
        try {
            super.onConfigurationChanged(newConfig);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.address_review_activity);
            ActivityMenus.CommonSetActionbarIcon(this);
            Window window = getWindow();
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            ActionBar actionbar = getSupportActionBar();
            actionbar.setDisplayHomeAsUpEnabled(true);
            setTitle(LocaleHelper.getString(R.string.title_review_fragment));

            // Get the arguments
            try {
                // Reset first; getStringExtra then gives null when the extra is absent.
                originalAddressId = null;

                // Process the extras
                Intent arguments = getIntent();
                if (arguments != null) {
                    int position = SelfServiceReviewAddressFragment.defaultIndex;

                    // Original address id
                    String KEY_ADDRESSID_ORIGINAL = "selfservice_addressid_original";
                    originalAddressId = arguments.getStringExtra(KEY_ADDRESSID_ORIGINAL);

                    // Order id
                    if (arguments.getExtras().containsKey("orderId")) {
                        orderId = arguments.getStringExtra("orderId");
                    }

                    // Optionid
                    if (arguments.getExtras().containsKey("optionIds")) {
                        optionIds = arguments.getStringArrayExtra("optionIds");
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu oMenu) {

        boolean bEnabled = super.onCreateOptionsMenu(oMenu);

        return bEnabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {

        // On every pause, defaultIndex (0) is stored under "ShippingAddress_page_number" and the
        // promo overlay receiver is unregistered before the superclass call.
        PreferenceStore.instance().putInt(SelfServiceReviewAddressFragment.defaultIndex, "ShippingAddress_page_number");
        this.unRegisterPromoOverlayReceiver();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                SelfServiceReviewAddressActivity.this.onBackPressed();

            }
        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }

        // Returns true for every item, so the superclass handler is never consulted.
        return true;
    }

    @Override
    public void onResume() {
        try {
            // A new fragment replaces whatever R.id.frag holds on every resume, so the address is
            // looked up again each time the screen comes back.
            this.fragment = new SelfServiceReviewAddressFragment();
            // Add the arguments to parse to fragment
            if (originalAddressId != null) {
                Bundle arguments = new Bundle();
                String KEY_ADDRESSID_ORIGINAL = "selfservice_addressid_original";
                arguments.putString(KEY_ADDRESSID_ORIGINAL, originalAddressId);
                this.fragment.setArguments(arguments);
            }

            FragmentManager fragmentManager = this.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frag, this.fragment, null);
            fragmentTransaction.commit();

        } catch (Exception ex) {
            AppLog.sendExceptionToGA(ex);
        }

        // These run outside the try, so the overlay request and receiver registration still happen
        // when the fragment transaction fails.
        PromoOverlayManager.getInstance().showWhenReady(this);
        this.registerPromoOverlayReceiver();
        super.onResume();
    }

}
