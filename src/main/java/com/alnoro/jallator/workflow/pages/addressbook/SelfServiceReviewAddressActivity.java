/*
 * Review screen for the self-service reprint flow. onCreate reads the intent action; the reprint
 * action switches to reprint mode and keeps the original address id, order id and option ids. Each
 * onResume builds a new SelfServiceReviewAddressFragment and passes it the id and option ids as
 * arguments when an id is present. Reprints go through OrderDialogs.reprintOrder with an address
 * id taken from the stored id, the picked id or the current selection. Result code 101 carrying an
 * address id leads to onAddressSelected. In reprint mode that method either warns that the address
 * is unchanged or shows progress, then reprints.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.analytics.tracking.ActivityMenus;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.FBYActivity;
import app.common.OrderDialogs;
import app.core.PromoOverlayManager;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

public class SelfServiceReviewAddressActivity extends FBYActivity {

    public static String actionReviewNormal = "com.purplerain.shipingaddress.review.normal";

    private Context context;
    private ActionBar actionBar;
    private SelfServiceReviewAddressFragment fragment = null;
    /**
     * Set to ACTION_SELF_SERVICE_REPRINT only for the reprint action, otherwise ACTION_NORMAL.
     * onAddressSelected acts only in the change-address and reprint modes.
     */
    private ManageAddressActivity.ActionMode actionType;
    /**
     * Created lazily by showProgress and dismissed in onDestroy if it is still showing.
     */
    private ProgressDialog progressDialog;
    /**
     * orderId, addressId and optionIds are set only when the intent carries the reprint action.
     * Otherwise they stay null.
     */
    private String orderId = null;
    private String addressId = null;
    private String[] optionIds = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            context = this;
            setContentView(R.layout.address_review_activity);

            // Common title bar
            ActivityMenus.CommonSetActionbarIcon(this);

            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Set title
            setTitle(LocaleHelper.getString(R.string.TXT_TITLE_REVIEW_ADDRESS));

            // Errors while reading the intent are printed rather than reported. A null action
            // throws at the first equals, which leaves actionType at ACTION_NORMAL.
            try {
                actionType = ManageAddressActivity.ActionMode.ACTION_NORMAL;
                addressId = null;
                Intent intent = getIntent();
                if (intent != null) {
                    if (intent.getAction().equals(actionReviewNormal)) {
                        actionType = ManageAddressActivity.ActionMode.ACTION_NORMAL;
                    } else if (intent.getAction().equals(ManageAddressActivity.reprintAction)) {
                        // addressId stays null for the normal action. Whether it is null decides
                        // whether onResume passes arguments to the fragment.
                        addressId = intent.getStringExtra(ManageAddressActivity.originalAddressIdExtra);
                        actionType = ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT;
                        // orderId and optionIds are read only when the extras actually contain
                        // those keys.
                        if (intent.getExtras().containsKey("orderId")) {
                            orderId = intent.getStringExtra("orderId");
                        }
                        if (intent.getExtras().containsKey("optionIds")) {
                            optionIds = intent.getStringArrayExtra("optionIds");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String[] getOptionIds() {
        return optionIds;
    }

    @Override
    public void onDestroy() {
        // Dismissing before super.onDestroy closes a dialog that is still open before the activity
        // goes away.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        PreferenceStore.instance().putInt(0, "ShippingAddress_page_number");
       unRegisterPromoOverlayReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {

        AnalyticsTracker.sendTaplyticsView(context, "Shipping Address - ReviewAddress");

        try {

            // Load the fragment
            fragment = new SelfServiceReviewAddressFragment();
            // Only a reprint with an original address id gives the fragment arguments. optionIds
            // may be null inside the bundle.
            if (addressId != null) {
                Bundle arg = new Bundle();
                arg.putString(ManageAddressActivity.originalAddressIdExtra, addressId);
                arg.putStringArray("optionIds", optionIds);
                fragment.setArguments(arg);

            }
            // Replaces the fragment from the previous resume, so the address cell is rebuilt on
            // every resume.
            getSupportFragmentManager().beginTransaction().replace(R.id.frag, fragment).commit();

        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
       PromoOverlayManager.getInstance().showWhenReady(this);
        registerPromoOverlayReceiver();
        super.onResume();
    }

    /**
     * Uses the stored original address id when it is non-empty, otherwise the current selection.
     * For example, an addressId of "" counts as empty, so the selection is used. Nothing happens
     * when no fragment exists yet or no address is found.
     */
    public void startReprint() {
        if (fragment != null) {

            ShippingAddress address = null;

            if (!TextUtils.isEmpty(addressId)) {
                address = AccountManager.getAddressBook().getAddressById(addressId);
            } else {
                address = AccountManager.getAddressBook().getSelectedAddress();
            }


            if (address != null) {
                OrderDialogs.getInstance().reprintOrder(this, orderId, optionIds, address.id);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {

        try {
            super.onConfigurationChanged(config);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Adds no items of its own, so the action bar offers only the up arrow.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        try {
            // Only the up arrow is handled, and true is returned for every item.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        return true;
    }


    /**
     * Started with startActivity rather than startActivityForResult, so this launch delivers no
     * result to onActivityResult.
     */
    public void openManageAddress() {
        Intent i = new Intent();
        i.setClass(this, ManageAddressActivity.class);
        i.setAction(ManageAddressActivity.reprintAction);
        // Sends the order id, the option ids and the current selection's id as the original
        // address id. The stored addressId is not sent here.
        i.putExtra("orderId", orderId);
        ShippingAddress address = AccountManager.getAddressBook().getSelectedAddress();
        if (address != null) {
            i.putExtra(ManageAddressActivity.originalAddressIdExtra, address.id);
        }
        i.putExtra("optionIds", optionIds);
        startActivity(i);
        overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Both request codes only redraw the fragment's address cell.
            case 997:
            case 998:
                try {
                    if (fragment != null) {
                        fragment.refreshAddressCell();
                    }
                } catch (final Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
                break;
            // A non-empty addressid_tosubmit extra is handed to onAddressSelected. context holds
            // this activity, so the cast calls this instance.
            case 101:
                if (data != null) {
                    String tosubmitAddressId = data.getStringExtra("addressid_tosubmit");
                    if (!TextUtils.isEmpty(tosubmitAddressId)) {
                        if (context != null) {
                            ((SelfServiceReviewAddressActivity)context).onAddressSelected(tosubmitAddressId);
                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Looks up the picked id first and falls back to the current selection. If neither is found,
     * nothing happens.
     */
    public void onAddressSelected(final String addressIdSelected) {
        ShippingAddress address = AccountManager.getAddressBook().getAddressById(addressIdSelected);
        if (address == null) {
            address = AccountManager.getAddressBook().getSelectedAddress();
        }
        if (address == null) {
            return;
        }
        // Acts only in change-address or reprint mode. The address used is the one with the
        // passed id, else the address book's current selection.
        if (actionType == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS || actionType == ManageAddressActivity.ActionMode.ACTION_SELF_SERVICE_REPRINT) {
            String originalAddressId = addressId;
            // The same-address check and the progress dialog apply only when no option ids were
            // given. With option ids, the reprint starts at once. For example, an original id A12
            // and a picked id a12 match case-insensitively, so the warning is shown and no reprint
            // is made. A picked id B7 shows progress and then reprints.
            if (optionIds == null) {
                if (!TextUtils.isEmpty(originalAddressId) && !TextUtils.isEmpty(address.id) && originalAddressId.equalsIgnoreCase(address.id)) {
                    // The warning dialog's only button dismisses it, and the method has already
                    // returned without reprinting.
                    androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
                    alertDialog.setTitle(R.string.CHANGE_ADDRESS_TITLE_SAME_ADDRESS);
                    alertDialog.setMessage(R.string.CHANGE_ADDRESS_TEXT_SAME_ADDRESS)
                            .setPositiveButton(R.string.TXT_OK, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    try {
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                    alert.show();
                    return;
                } else {
                    showProgress();
                }
            }
            OrderDialogs.getInstance().reprintOrder(this, orderId, optionIds, address.id);
        }
    }

    /**
     * The dialog is built once with the TXT_GETTING_HISTORY_MSG text and reused afterwards. It is
     * shown only when not already visible, so repeated calls never stack dialogs.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getResources().getString(R.string.TXT_GETTING_HISTORY_MSG));
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
