/*
 * Hosts an address-editing fragment in one of seven modes, picked from the launching intent's
 * action, and runs the submit flow when the fragment calls onNextClicked. A submitted address goes
 * one of three ways. It can be checked by the remote validation helper when the locale is US and
 * validation is enabled. It can be posted to the server through ApiClient.updateAddress. A new
 * user can also be sent on to the cart. The server reply updates the account address book, and
 * then the mode decides whether the screen returns a result, opens the cart, hands off to a
 * change-address callback or stays open. The mode lives in a static field that other screens read
 * through getMode. The progress dialog field is shared by the validation and submit paths, and the
 * Next item's enabled state is stored and only applied in onResume.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.log.AnalyticsEvents;
import app.elrebex.CompatToast;
import app.log.Logger;
import app.common.AppLog;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.HelperMessages;
import com.alnoro.jallator.helper.Analytics;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import address.validation.AddressStore;
import com.alnoro.jallator.workflow.pages.account.ErrorDialogFragment;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import app.designer.AppSettings;
import com.zalrolix.fpuk.R;

import account.ApiUrls;
import address.AddressCallbackRegistry;
import app.analytics.tracking.ActivityMenus;
import app.common.ChangeAddressCallback;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import app.identify.PornIdentifyManager;
import solnovik.McMenuTracker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ErrorDialogFragment.ErrorDialogListener, so an error fragment shown over this screen
 * reports its dismissal back to onErrorDialogDismiss.
 */
public class EditAddressActivity extends FBYActivity implements ErrorDialogFragment.ErrorDialogListener {

    /**
     * Each value pairs with one INTENT_ACTION_* string below. The mode picks the title, the menu
     * label, whether a validated address is posted or goes straight to the cart, and what happens
     * after the server accepts it.
     */
    public enum AddressMode {
        ACTION_NEW_ADDRESS,
        ACTION_EDIT_ADDRESS,
        ACTION_NEW_USER,
        ACTION_SELFSERVICE_NEW_ADDRESS,
        ACTION_SELFSERVICE_EDIT_ADDRESS,
        ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS,
        ACTION_SELFSERVICE_REORDER_NEW_ADDRESS
    };

    /**
     * onActivityResult passes every request other than 111 to onContactPicked, which only reads
     * contact data when the request code equals this value.
     */
    public static int PICK_CONTACT_REQUEST_CODE = 2000;
    /**
     * onCreate compares the launching intent's action against these strings with equals. An action
     * that matches none of them leaves the static mode as it already was: ACTION_NEW_USER on a
     * fresh process, otherwise the last mode set.
     */
    public static String INTENT_ACTION_NEW_ADDRESS = "com.purplerain.shipingaddress.newaddress";
    public static String INTENT_ACTION_EDIT_ADDRESS = "com.purplerain.shipingaddress.editaddress";
    public static String INTENT_ACTION_NEW_USER = "com.purplerain.shipingaddress.newuser";

    public static String INTENT_ACTION_SELFSERVICE_NEW_ADDRESS = "com.purplerain.shipingaddress.selfservice_newaddress";
    public static String INTENT_ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS = "com.purplerain.shipingaddress.selfservice_reprint_newaddress";
    public static String INTENT_ACTION_SELFSERVICE_EDIT_ADDRESS = "com.purplerain.shipingaddress.selfservice_editaddress";
    public static String INTENT_ACTION_SELFSERVICE_REORDER_NEW_ADDRESS = "com.purplerain.shipingaddress.selfservice_reorder_newaddress";

    // Static so that the mode is shared with the activities started from here
    protected static AddressMode addressMode = AddressMode.ACTION_NEW_USER;

    /**
     * Holds the activity itself so the dialog built inside the posted Runnable and the menu helper
     * have a Context to use.
     */
    private Context context;

    /**
     * Stays null until the first onResume calls showAddressFragment, so callers check for null
     * before use.
     */
    protected BaseEditAddressFragment addressFragment = null;
    /**
     * Assigned only in non-NEW_USER modes. In NEW_USER mode the Next item is added without keeping
     * a reference, so this stays null.
     */
    protected MenuItem nextMenuItem;
    /**
     * Built when the activity is constructed, so it posts to the main looper. showErrorDialog uses
     * it so dialogs can be requested from network callbacks.
     */
    protected Handler handler = new Handler();
    /**
     * Shown while the account is being updated. gotoNextScreenAfterUpdate dismisses it and sets it
     * back to null.
     */
    protected ProgressDialog historyDialog;
    /**
     * Read from the "optionIds" extra and passed unchanged to VerifyAddressActivity. It is null
     * when the extra is absent.
     */
    protected String[] selfServiceOptionIds;

    private ActionBar actionBar;
    /**
     * Only filled in the self-service new and reprint modes. It is forwarded to
     * VerifyAddressActivity and given to ChangeAddressCallback after a successful self-service
     * save.
     */
    private String orderId;
    /**
     * While true, onDestroy resets the cart and app state. handleServerResponse sets it to false
     * just before finishing after a saved address.
     */
    private boolean isReorder = false;
    boolean fromManageAddress = false;
    boolean fromSelfService = false;
    /**
     * Set true when the verify screen returns result 10. Set false after any result that is not
     * for request 111.
     */
    public  boolean addressValidated = false;
    /**
     * onNextClicked and submitAddressToServer each create a new dialog into this field and
     * overwrite the old reference. The dismiss paths only close the one it currently points to.
     */
    protected ProgressDialog progressDialog = null;
    /**
     * Written by setNextEnabled and copied onto the menu item in onResume, so a change shows only
     * after the next resume.
     */
    protected boolean nextEnabled = false;

    private AsyncTask<String, Void, JSONObject> pendingTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The whole setup runs in one try. Any exception is reported through AppLog and swallowed,
        // so the steps after the failing one do not run.
        try {
            super.onCreate(savedInstanceState);

            context = this;

            setContentView(R.layout.address_edit_activity);
            ActivityMenus.CommonSetActionbarIcon(this);

            Intent intent = getIntent();
            // These extras are read before the mode is chosen. They are kept for the reorder
            // cleanup and passed to the verify screen.
            isReorder = intent.getBooleanExtra("isReorder", false);
            fromManageAddress = intent.getBooleanExtra(ManageAddressActivity.EXTRA_FROM_MANAGE_ADDRESS, false);
            fromSelfService = intent.getBooleanExtra(ManageAddressActivity.EXTRA_FROM_SELF_SERVICE, false);

            // Maps the intent action to a mode. The first match wins, and the result lands in the
            // static field that every instance shares.
            if (intent != null) {
                if (intent.getAction().equals(INTENT_ACTION_NEW_ADDRESS)) {
                    addressMode = AddressMode.ACTION_NEW_ADDRESS;
                } else if (intent.getAction().equals(INTENT_ACTION_EDIT_ADDRESS)) {
                    addressMode = AddressMode.ACTION_EDIT_ADDRESS;
                } else if (intent.getAction().equals(INTENT_ACTION_NEW_USER)) {
                    addressMode = AddressMode.ACTION_NEW_USER;
                } else if (intent.getAction().equals(INTENT_ACTION_SELFSERVICE_NEW_ADDRESS)) {
                    addressMode = AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS;
                } else if (intent.getAction().equals(INTENT_ACTION_SELFSERVICE_EDIT_ADDRESS)) {
                    addressMode = AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS;
                } else if (intent.getAction().equals(INTENT_ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS)) {
                    addressMode = AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS;
                } else if (intent.getAction().equals(INTENT_ACTION_SELFSERVICE_REORDER_NEW_ADDRESS)) {
                    addressMode = AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS;
                }
            }

            // Enables the up arrow. Its android.R.id.home selection is routed to onBackPressed in
            // onOptionsItemSelected.
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            // title depends on the mode
            if (addressMode == AddressMode.ACTION_NEW_ADDRESS ||
                    addressMode == AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS ||
                    addressMode == AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS ||
                    addressMode == AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS) {
                // The four "new address" modes share one title and one cart log line. The two edit
                // modes and the new-user mode each get their own.
                setTitle(LocaleHelper.getString(R.string.TXT_TITLE_NEW_ADDRESS));
                Cart.getInstance().log("New Shipping Address View Opened");
            } else if (addressMode == AddressMode.ACTION_EDIT_ADDRESS ||
                    addressMode == AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS){
                setTitle(LocaleHelper.getString(R.string.TXT_TITLE_EDIT_ADDRESS));
                Cart.getInstance().log("Edit Shipping Address View Opened");
            } else if (addressMode == AddressMode.ACTION_NEW_USER ) {
                setTitle(LocaleHelper.getString(R.string.TXT_SHIPPING_TITLE));
                Cart.getInstance().log("New user Shipping Address View Opened");
            }

            if (addressMode == AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS ||
                    addressMode == AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS) {
                // Only the self-service new and reprint flows need the order id. The reorder flow
                // reads no order id here.
                orderId = getIntent().getStringExtra("orderId");
            }
            selfServiceOptionIds = getIntent().getStringArrayExtra("optionIds");

            // Reports that this screen was entered for an experiment keyed "addr". Success and
            // error replies are only logged.
            ApiClient.trackCraftyClickExperiment("addr", "", new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(JSONObject responseObj) {
                    Logger.d("trackCraftyClickExperiment", "addr" + responseObj);
                }

                @Override
                public void onError(JSONObject responseObj) {
                    Logger.d("trackCraftyClickExperiment", "addr" + responseObj);
                }
            });

        }catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 111 && resultCode == 10) {
            saveValidatedAddressToPrefs();
            addressValidated = true;
        } else if (requestCode == 111 && resultCode == 11) {
            saveValidatedAddressToPrefs();
        } else if (requestCode == 111 && resultCode == 12) {
            finish();
        } else {
            // Any other request, including the contact picker, is handled by onContactPicked. Then
            // the validated flag is cleared, because the fields may have changed.
            onContactPicked(requestCode, resultCode, intent);
            addressValidated = false;
        }

    }

    @SuppressWarnings("deprecation")
    private void onContactPicked(int requestCode, int resultCode, final Intent data) {
        ArrayList<String> addressLines = new ArrayList<String>();
        Cursor contactCursor = null;
        Cursor phoneCursor = null;
        Cursor firstNameCursor = null;
        Cursor addressCursor = null;
        Cursor emailCursor = null;
        try {
            if (requestCode == PICK_CONTACT_REQUEST_CODE) {
                Uri result = data.getData();
                // get the contact id from the Uri
                String[] projection = new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER };
                contactCursor = getContentResolver().query(result, projection, null, null, null);
                // An empty contact cursor shows a toast and returns early. The finally block still
                // closes the cursor.
                if (!contactCursor.moveToNext()) {
                    CompatToast.makeText(this, "Cursor contains no data", Toast.LENGTH_LONG).show();
                    return;
                }
                String id = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts._ID)); // get the contact id
                String phoneNumber = "";
                // HAS_PHONE_NUMBER comes back as a string and is parsed. A value of "0" skips the
                // phone query, so phoneNumber stays "".
                int hasPhone = Integer.parseInt(contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)));
                if (hasPhone > 0) {
                    // A contact can have several numbers. The loop below overwrites phoneNumber on
                    // each row, so the last row returned is the one passed on.
                    phoneCursor = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    // a contact may have several numbers; the last one is kept
                    while (phoneCursor.moveToNext()) {
                        phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                        new HashMap<String, String>();
                    }
                    phoneCursor.close();
                }
                // first & last name
                String where = "mimetype = ? AND contact_id = " + id;
                String[] whereParameters = new String[] { StructuredName.CONTENT_ITEM_TYPE };
                firstNameCursor = getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, where, whereParameters, StructuredName.GIVEN_NAME);

                String firstName = "";
                String lastName = "";
                while (firstNameCursor.moveToNext()) {
                    firstName = firstNameCursor.getString(firstNameCursor.getColumnIndex(StructuredName.GIVEN_NAME));
                    lastName = firstNameCursor.getString(firstNameCursor.getColumnIndex(StructuredName.FAMILY_NAME));
                    String disName = firstNameCursor.getString(firstNameCursor.getColumnIndex(StructuredName.DISPLAY_NAME));
                }
                firstNameCursor.close();
                contactCursor.close();

                // address preparation
                String orderBy = null;
                // The id and the postal mimetype are bound as selection arguments, and no sort
                // order is given.
                String[] addrWhereParams = new String[] { id, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE };
                String addrWhere = "contact_id = ? AND mimetype = ?";
                addressCursor = getContentResolver().
                        query(ContactsContract.Data.CONTENT_URI, null, addrWhere, addrWhereParams, orderBy);

                String city = "";
                String country = "";
                String region = "";
                String postcode = "";
                // Each postal row becomes one line. Street, city, region and PO box are joined,
                // skipping nulls, with a trailing space after each. For example, street "1 Main
                // St", city "Springfield", region "IL" and a null PO box give "1 Main St
                // Springfield IL ". city, region and country are overwritten on every row, even
                // with null, so they come from the last row.
                while (addressCursor.moveToNext()) {
                    String fullAddr = "";
                    String street = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
                    if (street != null) {
                        fullAddr += street;
                        fullAddr += " ";
                    }
                    city = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
                    if (city != null) {
                        fullAddr += city;
                        fullAddr += " ";
                    }
                    region = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
                    if (region != null) {
                        fullAddr += region;
                        fullAddr += " ";
                    }
                    String poBox = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.POBOX));
                    if (poBox != null) {
                        fullAddr += poBox;
                        fullAddr += " ";
                    }
                    String zip = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
                    country = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));
                    String type = addressCursor.getString(addressCursor.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));
                    // Only rows that produced text add a line. The postcode is taken only from
                    // such rows when it is non-empty, so a later row without a zip keeps the
                    // earlier postcode.
                    if (!fullAddr.isEmpty()) {
                        addressLines.add(fullAddr);
                        if (zip != null && !zip.isEmpty())
                            postcode = zip;
                    }
                }
                addressCursor.close();
                // Emails are queried and read, but no email value is passed to the fragment.
                emailCursor = getContentResolver().query(CommonDataKinds.Email.CONTENT_URI, null, CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { id }, null);
                while (emailCursor.moveToNext()) {
                    String email = emailCursor.getString(emailCursor.getColumnIndex(CommonDataKinds.Email.DATA));
                    String emailType = emailCursor.getString(emailCursor.getColumnIndex(CommonDataKinds.Email.TYPE));
                }
                emailCursor.close();
                // Depends on onResume having already created addressFragment. With a null fragment
                // the call throws, and the catch above only prints it.
                addressFragment.fillAddressFromContact(firstName, lastName, addressLines, city, country, region, postcode, phoneNumber);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (contactCursor != null) {
                contactCursor.close();
            }

            if (phoneCursor != null) {
                phoneCursor.close();
            }

            if (firstNameCursor != null) {
                firstNameCursor.close();
            }

            if (addressCursor != null) {
                addressCursor.close();
            }

            if (emailCursor != null) {
                emailCursor.close();
            }
        }
    }

    /**
     * Called on every onResume but creates the fragment only once per activity instance, replacing
     * whatever is in R.id.frag. Failures are reported through AppLog.
     */
    protected void showAddressFragment() {
        try {
            if (addressFragment == null) {
                addressFragment = new EditAddressFragment();
               getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frag, addressFragment)
                        .commit();
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Copies the validation helper's current validated address into preference keys, one per
     * field. Empty fields are skipped, so the old stored value stays. For example, an empty
     * address2 leaves the previous "shippingaddress_address_line2" value in place. Nothing is
     * written when the helper has no validated address.
     */
    private void saveValidatedAddressToPrefs() {
        ShippingAddress va = SmartyStreetsAPIHelper.getsInstance().getValidationAddress();

        if (va != null) {
            try {
                if (!TextUtils.isEmpty(va.firstName)) {
                    PreferenceStore.instance().putString("shippingaddress_first_name", va.firstName);
                }
                if (!TextUtils.isEmpty(va.lastName)) {
                    PreferenceStore.instance().putString("shippingaddress_last_name", va.lastName);
                }
                if (!TextUtils.isEmpty(va.address1)) {
                    PreferenceStore.instance().putString("shippingaddress_address_line1", va.address1);
                }
                if (!TextUtils.isEmpty(va.address2)) {
                    PreferenceStore.instance().putString("shippingaddress_address_line2", va.address2);
                }

                if (!TextUtils.isEmpty(va.city)) {
                    PreferenceStore.instance().putString("shippingaddress_city", va.city);
                }

                if (!TextUtils.isEmpty(va.county)) {
                    PreferenceStore.instance().putString("shippingaddress_county", va.county);
                }

                if (!TextUtils.isEmpty(va.state)) {
                    PreferenceStore.instance().putString("shippingaddress_state", va.state);
                }

                if (!TextUtils.isEmpty(va.zipCode)) {
                    PreferenceStore.instance().putString("shippingaddress_zipcode", va.zipCode);
                }

                if (!TextUtils.isEmpty(va.phone)) {
                    PreferenceStore.instance().putString("shippingaddress_phone", va.phone);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppLog.sendExceptionToGA(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the pending task, if any, with interruption allowed. A failure there is logged
        // and does not stop the reorder cleanup below.
        try {
            if (pendingTask != null) {
                pendingTask.cancel(true);
            }
        } catch(Exception e) {
            AppLog.error(e.toString());
        }
        // A reorder screen left without a saved address resets the cart with REASON_REORDER and
        // restores the default enter method.
        if (isReorder) {
           MarketCollectTracker.saveCartChange(Cart.getInstance().getCartGuid(), 8);
            Cart.getInstance().resetCart();
            PurpleRainApp.getLastInstance().setAppState(PurpleRainApp.AppState.Default);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
       // Undoes the receiver registration made in onResume, so the promo overlay receiver is only
       // active while this screen is in the foreground.
       unRegisterPromoOverlayReceiver();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

       // Each start reports the screen as shown from the Unknown source and resets the registry's
       // start source to the same value.
       AnalyticsEvents.addressScreenDisplayed(AddressCallbackRegistry.AddressSourceName.Unknown.name());
        AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsEvents.addressScreenHidden();
    }

    @Override
    public void onBackPressed() {
        if (addressFragment != null) {
            addressFragment.onLeave();
        }
       UpsellManager.getInstance().leaveUpsellMode();
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        sendScreenViewTracking();

        showAddressFragment();

        try {
            // nextMenuItem is null until onCreateOptionsMenu runs, and the NEW_USER mode never
            // keeps a reference to it, so both cases are skipped.
            if (addressMode != AddressMode.ACTION_NEW_USER && nextMenuItem != null) {
                nextMenuItem.setEnabled(nextEnabled);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

       PromoOverlayManager.getInstance().showWhenReady(this);
        registerPromoOverlayReceiver();

        super.onResume();
    }

    protected void sendScreenViewTracking() {
        // send screen view to GA
        if (addressMode == AddressMode.ACTION_NEW_USER) {
            AnalyticsTracker.sendView(this, "and_create_address");
            AnalyticsTracker.sendView(this, "com_create_address");
           if (!ApiUrls.isMcMenuCheckout()) {
               ApiClient.trackScreenEvent("enter_screen", "create_address", null, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject responseObj) {
                        Logger.d("trackEvent", "create_address" + responseObj.toString());
                    }

                    @Override
                    public void onError(JSONObject responseObj) {
                        Logger.d("trackEvent", "create_address" + responseObj.toString());
                    }
                });
            } else {
               McMenuTracker.trackMcMenuAddressView();
            }

            // The app's initialized flag chooses the FirstLaunch user type. Otherwise the New user
            // type is recorded.
            if (PurpleRainApp.getLastInstance().initialized) {
                Analytics.doGADimensionByEvent(Analytics.UserType.FirstLaunch, "Dimension", "Shipping Address - New User", "", 1L);
            } else {
                Analytics.doGADimensionByEvent(Analytics.UserType.New, "Dimension", "Shipping Address - New User", "", 1L);
            }

            // Taplytics
            AnalyticsTracker.sendTaplyticsView(context, "Shipping Address - New User");
        } else {
            Analytics.doGADimensionByEvent(Analytics.UserType.Returning, "Dimension", "Shipping Address - Returning User", "", 1L);

            // Taplytics
            AnalyticsTracker.sendTaplyticsView(context, "Shipping Address - Returning User");
        }
    }

    /**
     * Returns the static mode, which is whatever the most recent onCreate chose. The screens
     * started from here can read it without an extra.
     */
    public static AddressMode getMode() {
        return addressMode;
    }

    @SuppressWarnings("deprecation")
    public void onNextClicked(boolean isAccountInfoChanged, String password, ShippingAddress m_newAddress) {
        AnalyticsEvents.addressScreenNextButtonTapped();
        if (addressFragment != null) {
            if (addressMode == AddressMode.ACTION_NEW_USER) {
                Cart.getInstance().log("ACTION_NEW_USER_YES");
                try {
                   addressFragment.saveAddress(m_newAddress);
                    // A changed account goes through updateAccountInfo and skips address
                    // validation entirely.
                    if (isAccountInfoChanged) {
                        Cart.getInstance().log("bupdate_resetAccountInformation");
                        updateAccountInfo(password);
                    } else {
                        Cart.getInstance().log("isUS:" + String.valueOf(LocaleHelper.isUS()));
                        Cart.getInstance().log("isAddressCorrectionEnabled:" + String.valueOf(AddressStore.isIsSmartStreetEnable()));
                        // Validation runs only when all three hold: the locale is US, AddressStore
                        // enables it, and the stored "DisableSmartyStreetFeaturey" flag is not
                        // true.
                        if (LocaleHelper.isUS() && AddressStore.isIsSmartStreetEnable() && !PreferenceStore.instance().getBoolean(
                                "DisableSmartyStreetFeaturey", false)) {
                            try {
                                // This dialog cannot be cancelled and stays until a verifyAddress
                                // callback calls dismissProgressDialog.
                                progressDialog = new ProgressDialog(this);
                                progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_PAYMENT_PROCESSING));
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            verifyAddress(m_newAddress);

                        } else {
                            proceedToCart();
                            Cart.getInstance().log("normalGoNext-withoutSmartyStreets");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Cart.getInstance().log("ACTION_NEW_USER_NO");
                if (LocaleHelper.isUS() && AddressStore.isIsSmartStreetEnable() && !PreferenceStore.instance().getBoolean(
                        "DisableSmartyStreetFeaturey", false)) {
                    try {
                        progressDialog = new ProgressDialog(this);
                        progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_PAYMENT_PROCESSING));
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    verifyAddress(m_newAddress);
                } else {
                    // Without validation, non-new-user modes post the address unchanged.
                    submitAddressToServer(m_newAddress);
                }
            }
        } else {
            Cart.getInstance().log("m_editFragment_null");
        }
    }

    /**
     * Sends the address to the validation helper. The callback dismisses the progress dialog and
     * then decides the next step from the verify mode, or from the error payload when validation
     * fails.
     */
    public void verifyAddress(final ShippingAddress m_newAddress) {
        AnalyticsEvents.addressScreenSubmissionRequested();
        SmartyStreetsAPIHelper.getsInstance().getMultipleAddresses(m_newAddress, true, new SmartyStreetsAPIHelper.AddressCallback() {
            @Override
            public void onValidationResult(VerifyAddressActivity.VerifyAddressMode verifyMode, VerifyAddressActivity.Address2Mode address2Mode) {
                AnalyticsEvents.addressScreenSubmissionReceivedSuccess();
                dismissProgressDialog();
                // On a correct address, the six non-new-user modes post it to the server. NEW_USER
                // stores the validated copy in preferences and the cart, marks it verified and
                // moves to the cart without posting it.
                if (verifyMode == VerifyAddressActivity.VerifyAddressMode.CORRECT_ADDRESS) {
                    switch (addressMode) {
                        case ACTION_NEW_ADDRESS:
                        case ACTION_EDIT_ADDRESS:
                        case ACTION_SELFSERVICE_NEW_ADDRESS:
                        case ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS:
                        case ACTION_SELFSERVICE_EDIT_ADDRESS:
                        case ACTION_SELFSERVICE_REORDER_NEW_ADDRESS:
                            submitAddressToServer(m_newAddress);
                            break;

                        case ACTION_NEW_USER:
                            saveValidatedAddressToPrefs();
                            // Accept the validated address directly
                            Cart.getInstance().setShippingAddress(SmartyStreetsAPIHelper.getsInstance().getValidationAddress());
                            Cart.getInstance().setAddressVerified(true);
                            Cart.getInstance().setSsOriginalAddress(SmartyStreetsAPIHelper.getsInstance().getOrgAddress());
                            Cart.getInstance().setSsValidatedAddress(SmartyStreetsAPIHelper.getsInstance().getValidationAddress());
                            proceedToCart();
                            SmartyStreetsAPIHelper.getsInstance().trackAddressVerificationAB(SmartyStreetsAPIHelper.getsInstance().getAddressValidationStr(), "none", Cart.getInstance().getCartGuid());
                            break;

                        default:
                            break;
                    }
                } else {
                    // Any other verdict opens VerifyAddressActivity so the user can choose or fix
                    // the address. Its outcome comes back in onActivityResult under request 111.
                    startVerifyAddress(verifyMode, address2Mode);
                }
            }

            @Override
           public void onValidationError(JSONObject error) {
                dismissProgressDialog();
                // A US error flagged "need_inmate" opens the verify screen in the missing-address
                // mode. Any other error goes to the cart, whatever the mode.
                if (LocaleHelper.isUS() && error.optBoolean("need_inmate")) {
                    startVerifyAddress(VerifyAddressActivity.VerifyAddressMode.UPDATE_ADDRESS_MISSING, VerifyAddressActivity.Address2Mode.NORMAL_ADDRESS2);
                } else {
                    AnalyticsEvents.addressScreenSubmissionReceivedFailure();
                    Cart.getInstance().log("normalGoNext-onFailed");
                    proceedToCart();
                }
            }
        });
    }

    /**
     * Builds the launch intent for VerifyAddressActivity. It forwards the caller's "jumpParam"
     * bundle when there is one, plus the verdict, address2 mode, edit mode, self-service ids and
     * source flags. CLEAR_TOP removes any activities above an existing VerifyAddressActivity in
     * the task, and request 111 routes its result back to onActivityResult.
     */
    private void startVerifyAddress(VerifyAddressActivity.VerifyAddressMode verifyMode, VerifyAddressActivity.Address2Mode address2Mode) {
        Intent intent = new Intent();
        Bundle bundle = getIntent().getBundleExtra("jumpParam");
        if (bundle != null) {
            intent.putExtra("jumpParam", bundle);

        }
        intent.setClass(EditAddressActivity.this, VerifyAddressActivity.class);

        intent.putExtra("VerifyAddressMode", verifyMode);
        intent.putExtra("Address2Mode", address2Mode);
        intent.putExtra("EditMode", addressMode);
        intent.putExtra("SelfServiceOptionIds", selfServiceOptionIds);
        intent.putExtra("SelfServiceOrderId", orderId);
        intent.putExtra(ManageAddressActivity.EXTRA_FROM_MANAGE_ADDRESS, fromManageAddress);
        intent.putExtra(ManageAddressActivity.EXTRA_FROM_SELF_SERVICE, fromSelfService);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 111);
        EditAddressActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
    }

    /**
     * When inmate support is on, isIdentify() returns false and the cart's address is marked as a
     * prison address, a dialog is shown in place of the cart. Every other case, including a null
     * cart address, goes straight to the cart.
     */
    protected void proceedToCart() {
        ShippingAddress malingAddress = Cart.getInstance().getShippingAddress();
        if (AppSettings.getInstance().isInmateSupported() &&
                !PornIdentifyManager.isIdentify() &&
                malingAddress != null && malingAddress.isPrisonAddress) {
            AddressNavigator.showNonPrisonDialog(this);
        } else {
            AddressNavigator.gotoShoppingCart(this);
        }
    }

    @SuppressWarnings("deprecation")
    public void submitAddressToServer(final ShippingAddress m_newAddress) {
        try {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(LocaleHelper.getString(R.string.TXT_LOADING));
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) { e.printStackTrace(); }

        HashMap<String, String> postBody = new HashMap<String, String>();

        // postBody is new and empty here, so both branches end up putting the locale's country
        // code.
        if (!LocaleHelper.isIE()) {  // not IE
            postBody.put("country", LocaleHelper.getCountryCode());
        } else {
            if (!postBody.containsKey("country")) {
                postBody.put("country", LocaleHelper.getCountryCode());
            }
        }
        // Runs after the country entry is added. If writeToPostData puts its own "country" key,
        // HashMap.put replaces the locale default.
        m_newAddress.writeToPostData(postBody);

        ApiClient.updateAddress(postBody, new ApiClient.ApiCallback() {

            @Override
            public void onSuccess(JSONObject responseObj) {
                onAddressSubmitted(m_newAddress, responseObj);
            }

            @Override
            public void onError(JSONObject responseObj) {
                dismissProgressDialog();
                CompatToast.makeText(EditAddressActivity.this, responseObj.optString(HelperMessages.KEY_MESSAGE), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The cart takes the submitted address before the reply is checked, so the cart is updated
     * even when the server reports result false.
     */
    protected void onAddressSubmitted(ShippingAddress m_newAddress, JSONObject response) {
        Cart.getInstance().setShippingAddress(m_newAddress);
        handleServerResponse(response);
    }

    /**
     * Dismisses only a dialog that is still showing. Exceptions from dismiss are printed and
     * ignored.
     */
    private void dismissProgressDialog () {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Dismisses the dialog, then reads the reply. If "result" is false, the server's message is
     * shown. If it is true, the returned "addresses" replace the address book, "updatedID" becomes
     * the selected address, and the mode decides what follows. A null reply, or any exception
     * while reading it, ends in the generic error dialog.
     */
    protected void handleServerResponse (JSONObject response) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        } catch (Exception e) { e.printStackTrace(); }

        if (response != null) {
            try {
                // getBoolean throws when "result" is missing or not a boolean. The catch below
                // then falls through to the generic dialog.
                if (response.getBoolean("result") == false) {
                    String m_errorMessage = response.getString("message");
                    showErrorDialog(m_errorMessage);
                    return;
                } else {
                    if (response.has("addresses")) {
                        JSONArray addResponse = response.getJSONArray("addresses");
                        AccountManager.getAddressBook().setAddresses(addResponse);
                        AccountManager.getAddressBook().save();
                    }
                    String addressId = null;
                    try {
                        // A bad "updatedID" only loses the selected id. addressId then stays null,
                        // and every self-service branch below needs it non-empty.
                        if (response.has("updatedID")) {
                            addressId = response.getString("updatedID");
                            AccountManager.getAddressBook().setSelectedAddressId(addressId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (addressFragment != null) {
                        addressFragment.onLeave();
                    }
                    // NEW_USER stops here and leaves the screen open.
                    if (addressMode == AddressMode.ACTION_NEW_USER) {
                    } else {
                        // The self-service edit and reprint modes hand the saved id back to the
                        // caller under "addressid_tosubmit".
                        if (addressMode == AddressMode.ACTION_SELFSERVICE_EDIT_ADDRESS && !TextUtils.isEmpty(addressId)) {
                            Intent intent = new Intent();
                            intent.putExtra("addressid_tosubmit", addressId);
                            setResult(RESULT_OK, intent);
                        } else if (addressMode == AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS && !TextUtils.isEmpty(addressId)) {
                           // Self-service new passes the saved address to ChangeAddressCallback
                           // together with orderId. It returns before finish, so this screen stays
                           // open and the reorder flag is unchanged.
                           new ChangeAddressCallback(this, OrderDialogs.getInstance(), orderId).onAddressGot(AccountManager.getAddressBook().getAddressById(addressId));
                            return;
                        } else if (addressMode == AddressMode.ACTION_SELFSERVICE_REPRINT_NEW_ADDRESS && !TextUtils.isEmpty(addressId)) {
                            Intent intent = new Intent();
                            intent.putExtra("addressid_tosubmit", addressId);
                            setResult(RESULT_OK, intent);
                        } else if (addressMode == AddressMode.ACTION_SELFSERVICE_REORDER_NEW_ADDRESS && !TextUtils.isEmpty(addressId)) {
                            // The reorder flow puts the newly selected address into the cart and
                            // opens the cart with the reorder action before this screen finishes.
                            ShippingAddress selectedAddress = AccountManager.getAddressBook().getSelectedAddress();
                            Cart.getInstance().setShippingAddress(selectedAddress);
                            Intent intent = new Intent();
                            intent.setClass(this, ShoppingCartActivity.class);
                            intent.setAction(ManageAddressActivity.INTENT_ACTION_REORDER);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                        } else {
                            // The plain new and edit modes, and any self-service mode that got no
                            // id back, return RESULT_OK with no data.
                            setResult(RESULT_OK);
                        }

                        // A saved address completes the reorder, so onDestroy keeps the cart.
                        isReorder = false;
                        finish();
                    }

                    return; // normal return
                }
            } catch (Exception e) {
                // falls through to the generic error dialog
            }
        }
        // Reached only through a null reply or an exception in the block above, so the dialog
        // shows the default network-error text.
        showErrorDialog(null);
    }

    /**
     * Posts the dialog to the main handler so it can be called from any callback. A null message
     * falls back to the payment network-error string.
     */
    protected void showErrorDialog(final String message) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    builder.setTitle(R.string.DLG_TITLE_CART_ERROR);
                    builder.setMessage(message != null ? message : LocaleHelper.getString(R.string.DLG_TEXT_NETWORK_ERROR_PAYMENT));
                    builder.setPositiveButton(R.string.TXT_OK, null);
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int nextStringId;
        if (LocaleHelper.isFR()) {
            nextStringId = R.string.commmon_continue;
        } else{
            nextStringId = R.string.navigate_next;
        }
        if (addressMode == AddressMode.ACTION_NEW_USER) {
            menu.add(0, nextStringId, 0, nextStringId).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        } else {
            if (addressMode == AddressMode.ACTION_SELFSERVICE_NEW_ADDRESS) {
                nextMenuItem = menu.add(0, R.string.TXT_SUBMIT_CAPITAL, 0, R.string.TXT_SUBMIT_CAPITAL);
            } else {
                nextMenuItem = menu.add(0, nextStringId, 0, nextStringId);
            }
            nextMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * NEW_USER ignores the request. Other modes only store the value, and onResume applies it to
     * the menu item.
     */
    public void setNextEnabled(boolean enabled) {
        try {
            if (addressMode != AddressMode.ACTION_NEW_USER) {
                nextEnabled = enabled;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            } else if (item.getItemId() == R.string.navigate_next || item.getItemId() == R.string.commmon_continue) {
                item.setEnabled(false);
                if (addressFragment != null) {
                    addressFragment.onSubmit();
                }
                item.setEnabled(true);
            } else if (item.getItemId() == R.string.TXT_SAVE || item.getItemId() == R.string.TXT_SUBMIT_CAPITAL) {
                item.setEnabled(false);
                if (addressFragment != null) {
                    addressFragment.onSubmit();
                }
                item.setEnabled(true);
            } else {
                // Items this screen does not own go to the shared menu handler.
                ActivityMenus.CommangMenuOperation(context, this, 0, item);
            }
        } catch(Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        return true;
    }

    /**
     * Shows a progress dialog and sends the account's email and names with the new password.
     * Success and error both move on through gotoNextScreenAfterUpdate, and the error path first
     * shows the server message.
     */
    protected void updateAccountInfo(String password) {
        try {
            historyDialog = new ProgressDialog(this);
            historyDialog.setTitle(R.string.DLG_TITLE_CHANGING);
            historyDialog.setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG));
            historyDialog.show();

            ApiClient.updateAccount(AccountManager.getEmail(), "", "", AccountManager.getAccountFirstName(),
                    AccountManager.getAccountLastName(), password, "", new ApiClient.ApiCallback() {

                        @Override
                        public void onSuccess(JSONObject responseObj) {
                            gotoNextScreenAfterUpdate();
                        }

                        @Override
                        public void onError(JSONObject responseObj) {
                            CompatToast.makeText(EditAddressActivity.this, responseObj.optString(HelperMessages.KEY_MESSAGE), Toast.LENGTH_SHORT).show();
                            gotoNextScreenAfterUpdate();
                        }
                    });
        } catch(Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Clears the account-update dialog, then opens the upload progress screen if the cart's upload
     * is not complete, or the shopping cart if it is.
     */
    protected void gotoNextScreenAfterUpdate() {
        historyDialog.dismiss();
        historyDialog = null;
        if (!Cart.getInstance().checkUploadComplete()) {
            Intent intent = new Intent();
            intent.setClass(this, FBYUploadingProgressActivity.class);
            startActivity(intent);
            EditAddressActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, ShoppingCartActivity.class);
            startActivity(intent);
            EditAddressActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
        }
    }

    @Override
    public void onErrorDialogDismiss(ErrorDialogFragment dialog) {
        dialog.dismiss();
    }

}
