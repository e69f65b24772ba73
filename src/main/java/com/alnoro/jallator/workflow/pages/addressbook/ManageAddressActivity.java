/*
 * Runs the address book screen. onCreate turns the launching intent's action into an ActionMode,
 * reads the flag and self-service extras, and puts a ManageAddressFragment into the frag
 * container. Menu taps, fragment results and submitAddress lead back into submit, which branches
 * on that mode. Duplicate and edit put the book's selected address on the shared Cart and then
 * open the cart or validate. Reprint hands the order to the reprint dialog, self-service change
 * goes through changeAddress, and normal applies the address and finishes. Back and destroy also
 * change the Cart, and destroy resets it for a reorder.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.analytics.tracking.ActivityMenus;
import app.common.AppLog;
import account.AccountManager;
import app.analytics.tracking.LocaleHelper;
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
import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import account.ShippingAddressFlow;
import app.common.ChangeAddressCallback;
import app.common.MarketCollectTracker;
import app.common.OrderDialogs;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.zalrolix.fpuk.R;

/**
 * The mode and the optional order data are fixed in onCreate and read by submit, getActionString,
 * onBackPressed, submitAddress and changeAddress.
 */
public class ManageAddressActivity extends FBYActivity{

    /**
     * This enum defines the different ways this
     * activity can be used
     */
    public enum ActionMode
    {
        /**
         * Set from normalAction, and also the start value kept when the action matches none of the
         * five strings; submit applies the address and finishes with RESULT_OK.
         */
        ACTION_NORMAL,
        /**
         * submit stores the selected id and opens ShoppingCartActivity with duplicateAction.
         */
        ACTION_DUPLICATE,
        /**
         * submit and back both hand the address to AddressNavigator.validate instead of opening
         * the cart here.
         */
        ACTION_EDITADDRESS,
        /**
         * submitAddress routes the chosen id to changeAddress, which uses orderId and
         * originalAddressId; submit has no branch for this mode.
         */
        ACTION_SELF_SERVICE_CHANGE_ADDRESS,
        /**
         * submit sends orderId, optionIds and the selected id to OrderDialogs.reprintOrder.
         */
        ACTION_SELF_SERVICE_REPRINT

    };
    private Context context;
    private ActionBar actionbar;
    private ManageAddressFragment addressFragment = null;
    /**
     * Starts as ACTION_NORMAL; onCreate resets it before reading the intent.
     */
    protected ManageAddressActivity.ActionMode actionMode = ActionMode.ACTION_NORMAL;
    /**
     * These three flags come from boolean extras, so a missing key reads as false.
     */
    public boolean hcMode = false;
    public boolean selbeDexMode = false;
    public boolean showNewButton = false;
    /**
     * Read from the "isReorder" extra; when true, onDestroy discards the cart and resets the app
     * state.
     */
    protected boolean bReorder = false;

    /**
     * Filled only in the two self-service modes; compared case-insensitively with the chosen id to
     * refuse the order's current address.
     */
    private String originalAddressId = null;
    /**
     * Stays null unless the extras hold an "orderId" key.
     */
    private String orderId = null;
    /**
     * Only read in reprint mode; while null, submit applies the same-address check before
     * reprinting.
     */
    private String[] optionIds = null;

    // Intent actions
    public static String normalAction = "com.purplerain.shipingaddress.manage.normal";
    /**
     * onCreate compares the intent action against these strings with an exact, case-sensitive
     * equals, and getActionString puts one back on the intent for ShoppingCartActivity.
     */
    public static String duplicateAction = "com.purplerain.shipingaddress.manage.duplicate";
    public static String editAddressAction = "com.purplerain.shipingaddress.manage.editaddress";
    public static String selfServiceChangeAction = "com.purplerain.shipingaddress.manage.selfservicechangeaddress";
    public static String reprintAction = "com.purplerain.shipingaddress.manage.reprint";
    public static String ACTION_NEW_ADDRESS = "com.purplerain.shipingaddress.manage.newaddress";
    public static String INTENT_ACTION_REORDER = "com.purplerain.shipingaddress.manage.reorder";

    // Intent params
    public static String originalAddressIdExtra = "selfservice_addressid_original";
    public static String hcExtra = "INTENT_PARAM_HC";
    public static String selbeDexExtra = "INTENT_PARAM_INK_STAMP";
    public static String EXTRA_FROM_MANAGE_ADDRESS = "INTENT_PARAM_FROM_MANAGE_ADDRESS";
    public static String EXTRA_FROM_SELF_SERVICE = "INTENT_PARAM_FROM_SELF_SERVICE";
    public static String EXTRA_IS_EDIT = "INTENT_PARAM_IS_EDIT";
    public static String EXTRA_IS_MANAGE = "INTENT_PARAM_IS_MANAGE";
    public static String EXTRA_SHOW_NEW_BUTTON = "INTENT_PARAM_SHOW_NEW_BUTTON";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any failure in setup is reported through sendExceptionToGA, so a late failure can leave
        // the screen without its fragment.
        try{
            super.onCreate(savedInstanceState);
            context = this;
            this.setContentView(R.layout.address_manage_activity);
            ActivityMenus.CommonSetActionbarIcon(this);
            // A failure while reading the intent is only printed; the mode keeps whatever value
            // was set before it.
            try {
                actionMode = ActionMode.ACTION_NORMAL;
                originalAddressId = null;
                Intent intent = getIntent();
                this.bReorder = intent.getBooleanExtra("isReorder", false);
                this.hcMode = intent.getBooleanExtra(hcExtra, false);
                this.selbeDexMode = intent.getBooleanExtra(selbeDexExtra, false);
                this.showNewButton = intent.getBooleanExtra(EXTRA_SHOW_NEW_BUTTON, false);
                if (intent != null) {
                    // Check intent action to determine the mode we are in
                    if (intent.getAction().equals(normalAction)) {
                        actionMode = ActionMode.ACTION_NORMAL;
                    } else if (intent.getAction().equals(duplicateAction)) {
                        actionMode = ActionMode.ACTION_DUPLICATE;
                    } else if (intent.getAction().equals(editAddressAction)) {
                        actionMode = ActionMode.ACTION_EDITADDRESS;
                    } else if (intent.getAction().equals(selfServiceChangeAction)) {
                        actionMode = ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS;
                        // Without the key, orderId stays null and is passed on as null to the
                        // order dialogs.
                        if (intent.getExtras().containsKey("orderId")) {
                            this.orderId = intent.getStringExtra("orderId");
                        }
                        this.originalAddressId = intent.getStringExtra(originalAddressIdExtra);
                    } else if (intent.getAction().equals(reprintAction)) {
                        this.originalAddressId = intent.getStringExtra(originalAddressIdExtra);
                        actionMode = ActionMode.ACTION_SELF_SERVICE_REPRINT;
                        if (intent.getExtras().containsKey("orderId")) {
                            this.orderId = intent.getStringExtra("orderId");
                        }
                        // A string array extra; its presence turns off the same-address refusal in
                        // submit.
                        if (intent.getExtras().containsKey("optionIds")) {
                            this.optionIds = intent.getStringArrayExtra("optionIds");
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Keeps the soft keyboard closed when the screen opens.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            actionbar = getSupportActionBar();
           // The up arrow arrives in onOptionsItemSelected as android.R.id.home and is treated as
           // back.
           actionbar.setDisplayHomeAsUpEnabled(true);
            if (actionMode == ActionMode.ACTION_DUPLICATE) {
                this.setTitle(LocaleHelper.getString(R.string.TXT_ADDRESS_BOOK));
            } else if (actionMode == ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS || actionMode == ActionMode.ACTION_SELF_SERVICE_REPRINT) {
                this.setTitle(LocaleHelper.getString(R.string.TXT_ADDRESS_BOOK));
            } else {
                this.setTitle(LocaleHelper.getString(R.string.TXT_ADDRESS_BOOK));
            }
            // Created only after the mode is known; replace swaps out anything already in
            // R.id.frag.
            addressFragment = new ManageAddressFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.frag, addressFragment).commit();
        }catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // This runs on every destroy, not only on back. A reorder screen that finishes after
        // submit in normal mode keeps the cart, because submit clears the reorder flag first.
        if(this.bReorder){
            // Cancel re-order
           MarketCollectTracker.saveCartChange(Cart.getInstance().getCartGuid(), 8);
            // The change is recorded with the cart's guid before resetCart runs, so the logged
            // guid is the cart being discarded.
            Cart.getInstance().resetCart();
            // Change app state
            PurpleRainApp.getLastInstance().setAppState(PurpleRainApp.AppState.Default);

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so coming back from a child screen is counted again.
        trackView();
    }

    //Taplytics
    protected void trackView(){
        // Uses the context saved in onCreate.
        AnalyticsTracker.sendTaplyticsView(this.context, "Shipping Address - ManageAddress");
    }

    /** Simple getter */
    public String getOriginalAddressId() {
        return this.originalAddressId;
    }

    public void submit() {
        if(actionMode == ActionMode.ACTION_DUPLICATE || actionMode == ActionMode.ACTION_EDITADDRESS){
            try {
                // If anything here throws, the error is reported and control falls through to
                // opening ShoppingCartActivity, in edit mode too.
                ShippingAddress address = AccountManager.getAddressBook().getSelectedAddress();
                Cart.getInstance().setShippingAddress(address);
                if(actionMode == ActionMode.ACTION_DUPLICATE){
                   ShippingAddressFlow.setSelectedAddressId(address.id);
                }else if(actionMode == ActionMode.ACTION_EDITADDRESS){
                    // validate the address
                    AddressNavigator.validate(address, ManageAddressActivity.this, this.getActionString());
                    // Edit mode leaves the next screen to AddressNavigator.validate.
                    return ;
                }
            }catch (Exception e){
                AppLog.sendExceptionToGA(e);
            }
            Intent it = new Intent();
            // skip to ShoppingCartActivity
            String action = this.getActionString();
            // In this block the mode is duplicate or edit, so the action is non-empty; for
            // duplicate it is duplicateAction.
            if (!action.isEmpty()) {
                it.setAction(action);
            }
            it.setClass(ManageAddressActivity.this,ShoppingCartActivity.class);
            startActivity(it);
            // The cart slides in from the right while this screen does not animate.
            this.overridePendingTransition( R.anim.slide_in_right, R.anim.no_animation );
        }else if(actionMode == ActionMode.ACTION_SELF_SERVICE_REPRINT){
            final ShippingAddress selected = AccountManager.getAddressBook().getSelectedAddress();
            // Without option ids, reprinting to the original address is refused
            if(optionIds == null){
                String originalAddressId = this.getOriginalAddressId();
                // Both ids must be non-empty to refuse. For example, original "A1" and selected
                // "a1" match and show the dialog, while an empty original lets the reprint go
                // ahead.
                if (!TextUtils.isEmpty(originalAddressId) && !TextUtils.isEmpty(selected.id) && originalAddressId.equalsIgnoreCase(selected.id)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.CHANGE_ADDRESS_TITLE_SAME_ADDRESS);
                    builder.setMessage(R.string.CHANGE_ADDRESS_TEXT_SAME_ADDRESS).setPositiveButton(R.string.TXT_OK,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try{
                                        dialog.dismiss();
                                    }catch(Exception neverMind){
                                        neverMind.printStackTrace();
                                    }
                                }
                            });
                    AlertDialog dlg = builder.create();
                    dlg.show();
                    return;
                }
            }
            // Perform reprint address
           OrderDialogs.getInstance().reprintOrder(this, this.orderId, this.optionIds, selected.id);
        }else if(actionMode == ActionMode.ACTION_NORMAL){
            // applyAddress validates with normalAction; the caller then gets RESULT_OK.
            this.applyAddress();
            this.setResult(RESULT_OK);
            // Cleared so that the destroy following finish() keeps the cart.
            this.bReorder = false;
            this.finish();
        }

    }

    /**
     * Maps a mode back to its intent action. For example, both self-service modes give "", so
     * submit sets no action and onBackPressed skips validation.
     */
    protected String getActionString(){
        if(actionMode == ActionMode.ACTION_NORMAL){
            return normalAction;
        }else if(actionMode == ActionMode.ACTION_DUPLICATE){
            return duplicateAction;
        }else if(actionMode == ActionMode.ACTION_EDITADDRESS){
            return editAddressAction;
        }else{
            return "";
        }
    }
    /**
     * Puts the book's selected address on the cart, then validates it with the current mode's
     * action; failures are reported, not thrown.
     */
    public void applyAddress() {
        try {
            ShippingAddress address = AccountManager.getAddressBook().getSelectedAddress();
            Cart.getInstance().setShippingAddress(address);
            AddressNavigator.validate(address, ManageAddressActivity.this, this.getActionString());
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Locks the screen to portrait on each configuration change.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items of its own.
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles the action bar items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            if (item.getItemId() == android.R.id.home){
                onBackPressed();
            }else if(item.getItemId() == R.string.navigate_next){
                submit();
            }
        }catch(Exception e){
            AppLog.sendExceptionToGA(e);
        }
        // Every item counts as handled, known or not.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The cart keeps its address when the book has no selection.
        ShippingAddress addr = AccountManager.getAddressBook().getSelectedAddress();
        if(addr != null){
            Cart.getInstance().setShippingAddress(addr); //save address id before leave
        }

        // The caller sees a cancel even though the cart address may have changed.
        this.setResult(RESULT_CANCELED);

        String action = getActionString();
        // In edit mode the address is validated before the superclass finishes the screen.
        if(ManageAddressActivity.editAddressAction.equals(action)){
            AddressNavigator.validate(addr, ManageAddressActivity.this, action);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment first; a failure there is printed and does not block the
        // submit check below.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if(addressFragment != null){
                addressFragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 101 and 102 are the new address dialog request codes
        if((requestCode == 101 || requestCode == 102) && resultCode!=RESULT_CANCELED){
            submit();
        }
    }

    /**
     * Submits the address with this id: in self-service change mode as the order's new address,
     * otherwise as the book's selection through submit().
     */
    public void submitAddress(String addressId) {
        if (actionMode == ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS) {
            changeAddress(addressId);
            return;
        }
        // Stores the id through ShippingAddressFlow before submit reads the selected address from
        // the address book.
        ShippingAddressFlow.setSelectedAddressId(addressId);
        submit();
    }

    // Do self service change address.
    public void changeAddress (String oldAddressId) {
        // Does nothing outside the two self-service modes; the parameter is the id the user
        // picked.
        if (actionMode == ActionMode.ACTION_SELF_SERVICE_CHANGE_ADDRESS || actionMode == ActionMode.ACTION_SELF_SERVICE_REPRINT) {
            String originalAddressId = this.getOriginalAddressId();
            // Same case-insensitive check as in submit: two non-empty ids that are equal show the
            // dialog and stop.
            if (!TextUtils.isEmpty(originalAddressId) && !TextUtils.isEmpty(oldAddressId) && originalAddressId.equalsIgnoreCase(oldAddressId)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.CHANGE_ADDRESS_TITLE_SAME_ADDRESS);
                builder.setMessage(R.string.CHANGE_ADDRESS_TEXT_SAME_ADDRESS).setPositiveButton(R.string.TXT_OK,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try{
                                    dialog.dismiss();
                                }catch(Exception neverMind){
                                    neverMind.printStackTrace();
                                }
                            }
                        });
                AlertDialog dlg = builder.create();
                dlg.show();
                return;
            }
            // Perform change address
           new ChangeAddressCallback(this, OrderDialogs.getInstance(), this.orderId).onAddressGot(AccountManager.getAddressBook().getAddressById(oldAddressId));
        }
    }
}
