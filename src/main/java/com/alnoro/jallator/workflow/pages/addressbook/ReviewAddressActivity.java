/*
 * Hosts a ReviewAddressFragment that shows the selected shipping address and lets the user
 * continue or change it. onCreate reads two flags from the intent, reports the screen view and
 * sets up the title bar. Each onResume builds a new fragment and swaps it into R.id.frag. The
 * action bar's next item and a successful return from ManageAddressActivity both call
 * submitAddress, which hands control to the fragment's continue flow. Back navigation first leaves
 * upsell mode and resets the workflow mode, and then lets the default back handling run.
 */
package com.alnoro.jallator.workflow.pages.addressbook;

import app.media.AnalyticsTracker;
import app.analytics.tracking.ActivityMenus;
import app.log.AnalyticsEvents;
import app.log.Logger;
import app.common.AppLog;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.fpuk.R;

import account.ApiUrls;
import address.AddressCallbackRegistry;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import solnovik.McMenuTracker;

import org.json.JSONObject;

public class ReviewAddressActivity extends FBYActivity {

    /**
     * Intent action for the normal review flow. SelfServiceReviewAddressActivity compares incoming
     * actions against its own field, which holds the same string.
     */
    public static String actionReviewNormal = "com.purplerain.shipingaddress.review.normal";

    private Context context;
    private ActionBar actionBar;
    /**
     * Stays null until the first onResume. After that, each resume replaces it, so every method
     * that forwards to the fragment checks it for null first.
     */
    protected ReviewAddressFragment reviewFragment = null;
    private boolean showSavedAddress = false;
    /**
     * Read from the intent in onCreate. It is protected so subclasses can read it.
     */
    protected boolean returnToCart = false;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Any exception during setup is reported to AppLog and the activity keeps running with
        // whatever was set up before the throw. For example, a null action bar at the
        // setDisplayHomeAsUpEnabled call leaves the title unset.
        try {
            super.onCreate(savedInstanceState);

            context = this;
            setContentView(R.layout.address_review_activity);

            // Both extras fall back to false when the starting intent does not carry them.
            showSavedAddress = getIntent().getBooleanExtra(ManageAddressActivity.hcExtra, false);
            returnToCart = getIntent().getBooleanExtra(ManageAddressActivity.selbeDexExtra, false);
            AnalyticsTracker.sendView(this, "and_create_address");
            AnalyticsTracker.sendView(this, "com_create_address");
           // Normal print mode reports the screen through ApiClient. The McMenu checkout reports
            // it through McMenuTracker instead. Both network callbacks only log the response.
           if (!ApiUrls.isMcMenuCheckout()) {
               ApiClient.trackScreenEvent("enter_screen", "create_address", null, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Logger.d("trackEvent", "create_address" + response.toString());
                    }

                    @Override
                   public void onError(JSONObject response) {
                        Logger.d("trackEvent", "create_address" + response.toString());
                    }
                });
            } else {
               McMenuTracker.trackMcMenuAddressView();
            }


            // Common title bar
            ActivityMenus.CommonSetActionbarIcon(this);

            // Keeps the soft keyboard hidden when the window first shows.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Set title
            setTitle(LocaleHelper.getString(R.string.TXT_TITLE_REVIEW_ADDRESS));

           Cart.getInstance().log("Returning Address View");
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void onPause() {
        // Writes 0 for the ShippingAddress_page_number preference on every pause.
        PreferenceStore.instance().putInt(0, "ShippingAddress_page_number");
       // Pairs with registerPromoOverlayReceiver in onResume, so the receiver is registered only
       // while the activity is resumed.
       unRegisterPromoOverlayReceiver();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
       // The screen is reported as displayed with the Unknown source, and Unknown is also recorded
       // as the start source. onStop reports the screen as hidden.
       AnalyticsEvents.addressScreenDisplayed(AddressCallbackRegistry.AddressSourceName.Unknown.name());
       AddressCallbackRegistry.setStartAddressSourceName(AddressCallbackRegistry.AddressSourceName.Unknown);
    }

    @Override
    public void onStop() {
        super.onStop();
        AnalyticsEvents.addressScreenHidden();
    }

    @Override
    public void onResume() {

        // The fragment work and the promo overlay run before super.onResume, which is called last.
        AnalyticsTracker.sendTaplyticsView(context, "Shipping Address - ReviewAddress");

        try {
            // Load the fragment
            reviewFragment = createFragment();
            // replace swaps out the fragment from the previous resume, so the view is rebuilt and
            // the selected address is read again on every resume. The commit is asynchronous, so
            // the new fragment may have no view yet when results arrive. refreshAddress handles
            // that by skipping a null cell.
            getSupportFragmentManager().beginTransaction().replace(R.id.frag, reviewFragment).commit();

        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
       PromoOverlayManager.getInstance().showWhenReady(this);
        registerPromoOverlayReceiver();
        super.onResume();
    }

    /**
     * Hook for subclasses that need a different fragment. The default is the plain
     * ReviewAddressFragment.
     */
    protected ReviewAddressFragment createFragment() {
        return new ReviewAddressFragment();
    }

    /**
     * Navigates to the cart only after onResume has created a fragment. Before that the call does
     * nothing.
     */
    public void openShoppingCart() {
        if (reviewFragment != null) {
            AddressNavigator.gotoShoppingCart(this);
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {

        try {
            super.onConfigurationChanged(config);
            // Locks the screen to portrait again after every configuration change.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    /**
     * Adds the right-side action button. Its label is commmon_continue under the French locale and
     * TXT_NEXT otherwise. Tapping it comes back as R.id.navigate_next.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Action bar right button

        ActivityMenus.CommonMenuCreation(menu, LocaleHelper.isFR() ? R.string.commmon_continue : R.string.TXT_NEXT, -1);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        try {
            // The up arrow goes through onBackPressed, so the upsell cleanup also runs when the
            // user navigates up.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            } else if (item.getItemId() == R.id.navigate_next) {
                submitAddress();
            }
        } catch (final Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        // Returns true for every item, including unmatched ones, so no item selection reaches
        // super.
        return true;
    }

    @Override
    public void onBackPressed() {
       // Upsell mode is left and the workflow mode reset before super.onBackPressed closes the
       // screen.
       UpsellManager.getInstance().leaveUpsellMode();
        UpsellManager.getInstance().resetWorkflowMode();
        super.onBackPressed();
    }


    public void openChangeAddress() {
        Intent i = new Intent();
        i.setClass(this, ManageAddressActivity.class);
        i.setAction(ManageAddressActivity.normalAction);
        // Request code 998 is matched in onActivityResult, where result code 200 continues
        // straight to submitting.
        startActivityForResult(i, 998);
        overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            // Request code 997 only redraws the address cell from the address book's current
            // selection.
            case 997:
                try {
                    if (reviewFragment != null) {
                        reviewFragment.refreshAddress();
                    }
                } catch (final Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
                break;
            case 998:
                try {
                    if (reviewFragment != null) {
                        reviewFragment.refreshAddress();
                    }
                    // For example, the user picks an address, ManageAddressActivity returns 200,
                    // the cell is redrawn and then the continue flow runs. Any other result code
                    // only redraws the cell.
                    if (resultCode == 200) {
                        submitAddress();
                    }
                } catch (final Exception e) {
                    AppLog.sendExceptionToGA(e);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Does nothing before the first onResume has created a fragment.
     */
    private void submitAddress() {
        if (reviewFragment != null) {
            reviewFragment.onContinueRequested();
        }
    }
}
