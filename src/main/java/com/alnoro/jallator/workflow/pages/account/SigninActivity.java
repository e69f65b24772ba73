/*
 * Runs the sign-in screen: a two-page pager with sign-up at index 0 and login at index 1, plus
 * Facebook and Google login. onCreate reads the intent extras (SelectPage, ForwardPage, orderId,
 * DefaultEmail, message) and builds the pages. The shared pageIndex field then drives the title,
 * the screen analytics, the fragment the next button acts on, and whether a social login counts as
 * a sign-up. Facebook results go to the Facebook helper's callback manager, and Google results
 * (request code 291) are handled in onActivityResult, which shows progress and calls
 * AccountManager.tryLoginUsingGoogleSignToken. The static success handlers request merge data, log
 * analytics, show a welcome toast and call finishAfterLogin, which reports the cart, finishes with
 * RESULT_OK and opens the page named by forwardPage.
 */
package com.alnoro.jallator.workflow.pages.account;

import account.AccountManager;
import account.ApiUrls;

import app.log.AnalyticsEvents;
import app.log.AppsFlyerHelper;
import app.log.FacebookEventTracker;
import app.log.Logger;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import app.account.callbacks.ActionListener;
import app.account.callbacks.SigninSocialCallback;
import app.account.callbacks.GoogleEmailUploadCallback;
import app.account.callbacks.SigninLoginCallback;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionTempActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider;
import com.zalrolix.fplib.workflow.selectphoto.common.NonScrollViewPager;
import com.zalrolix.fplib.workflow.selectphoto.facebook.FacebookGalleryProvider;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import app.common.AppLog;
import app.display.ScreenUtils;
import app.common.PreferenceStore;

import app.core.ApiClient;
import app.core.MergeApiRequester;

import solnovik.McActivityRepository;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.product.FragmentInfo;
import app.product.LoginProvider;

import org.json.JSONObject;

import app.elrebex.CompatToast;

import app.analytics4.AmplitudeEvents;
import app.analytics4.PageSetup;
import app.analytics4.PushRegistry;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.LocaleHelper;

import app.upsell4.UpsellManager;

/**
 * This activity allows users to sign in to their existing account. If the user
 * doesn't have an account, they can create one here. It also allows for login
 * via Facebook and Google.
 */
@SuppressLint("NewApi")
public class SigninActivity extends FBYActivity implements ErrorDialogFragment.ErrorDialogListener {
    /**
     * Created in onCreate with a FacebookLoginHandler as its callback. onActivityResult forwards
     * Facebook login results to its callbackManager, and startFacebookLogin sets its activity
     * before each login.
     */
    public FacebookLoginHelper facebookLoginHelper; // wrapper class for Facebook login
    /**
     * Google sign-in helper whose listener is set to a GoogleLoginHandler in onCreate.
     * onActivityResult casts that listener back to GoogleLoginHandler, so it must keep that type.
     */
    public AccountSignInHelper presenter;

    /**
     * Stays null if onCreate fails before findViewById; selectPage, onStart and the next button
     * check for that, but showPage and showLoginWithEmail do not.
     */
    public NonScrollViewPager viewPager; // main view pager

    /**
     * Null when onCreate throws before it is built, and in that case the fallback in onCreate does
     * not call setupPages.
     */
    public SigninPagerAdapter pagerAdapter;

    /**
     * Created lazily by showProgressDialog or the Google branch of onActivityResult and reused
     * after that; onDestroy dismisses it and clears it.
     */
    public ProgressDialog progressDialog = null;

    public ActionBar actionBar;
    /**
     * 0 means the sign-up tab and 1 the login tab. It comes from the SelectPage extra, which reads
     * as 0 when absent, and is forced to 1 when onCreate fails. It is read by onStart, onStop,
     * onBackPressed, the next button and the social success handlers.
     */
    public int pageIndex;
    /**
     * Taken from the ForwardPage extra. finishAfterLogin and onBackPressed match it by substring,
     * and getItem passes it to the fragments with the package prefix removed.
     */
    public String forwardPage;
    /**
     * Assigned inside setupPages, so a null value tells the onCreate fallback that the pages were
     * not set up.
     */
    public TextView titleView;
    /**
     * Keeps track of whether or not we should show the "next" button.
     */
    public boolean showNextButton = true;

    /**
     * Used only when forwardPage names OrderSummaryActivity, and only when it is non-empty.
     */
    public String orderId;

    public static boolean sSignInFlagUnused;

    /**
     * Static so the Google error path can call it with the activity. An exception during
     * dismissal, for example from a window already gone, is printed rather than thrown.
     */
    public static void dismissProgressDialog(SigninActivity activity) {
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the push-token upload or the merge request is swallowed, so the
     * analytics, the welcome toast and finishAfterLogin still run after a failure there.
     */
    public static void onGoogleLoginSuccess(SigninActivity activity) {
        try {
            Logger.s("Action", "Login By Google");
            PushRegistry.uploadPushTokenDirectly(activity);

            // Section names handed to requestMergeData; the Facebook handler passes the same three
            // names in a different order.
            ArrayList<String> personalInfoArray = new ArrayList<String>();
            personalInfoArray.add("register");
            personalInfoArray.add("ab");
            personalInfoArray.add("activity");
            MergeApiRequester r = MergeApiRequester.getInstance();

            SigninLoginCallback callback = new SigninLoginCallback(activity);
            // The Google path sends the merge result to SigninLoginCallback, while the Facebook
            // path uses SigninSocialCallback.
            r.requestMergeData(true, false, personalInfoArray, callback);

        } catch (Exception e) {

        }

        // Analytics
        PageSetup.trackUserRegisteredByGoogle();
        PageSetup.trackUserRegisteredFromAll();
        // A Google login made while the sign-up tab (pageIndex 0) is showing is also counted as an
        // account creation and tracked as google_sign_up; on the login tab it is tracked as
        // google_login.
        if (activity.pageIndex == 0) {
            PageSetup.trackGoogleSignUps();
            PageSetup.trackAccountCreated();

            ApiClient.getsInstance().trackScreenEvent("enter_screen", "google_sign_up", null, null);
        } else {

            ApiClient.getsInstance().trackScreenEvent("enter_screen", "google_login", null, null);
        }


        // notice user with a welcome message.
        String fn = AccountManager.getAccountFirstName();
        // The toast reads the welcome text, a space, the first name and " !"; with no stored first
        // name it reads the welcome text followed by "~~".
        if (fn != null) {
            CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + " " + fn + " !",
                    Toast.LENGTH_SHORT).show();
        } else {
            CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + "~~",
                    Toast.LENGTH_SHORT).show();
        }

        // Done
        AccountManager.clearLocalInstanceInfo();
        // Local instance info is cleared before finishAfterLogin runs, and that method may then
        // finish this activity and start another.
        activity.finishAfterLogin();
    }

    /**
     * Reuses an existing dialog and only resets its title and message. A failure to show it, for
     * example on a finishing activity, is printed instead of thrown.
     */
    public static void showProgressDialog(SigninActivity activity) {
        try {
            if (activity.progressDialog == null) {
                activity.progressDialog = new ProgressDialog(activity);
            }
            activity.progressDialog.setTitle(LocaleHelper.getString(R.string.TXT_LOADING) + "...");
            activity.progressDialog
                    .setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
            activity.progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same steps as onGoogleLoginSuccess, but first reports the Facebook login success
     * and the user properties, and refreshes the Facebook token before the welcome toast.
     */
    public static void onFacebookLoginSuccess(SigninActivity activity) {
        AnalyticsEvents.accountLogInLogInReceivedSuccess("Facebook");
        AmplitudeEvents.getInstance().sendUserProperties();
        try {
            Logger.s("Action", "Login By Facebook");
            PushRegistry.uploadPushTokenDirectly(activity);

            ArrayList<String> personalInfoArray = new ArrayList<String>();
            personalInfoArray.add("ab");
            personalInfoArray.add("register");
            personalInfoArray.add("activity");
            MergeApiRequester r = MergeApiRequester.getInstance();

            SigninSocialCallback callback = new SigninSocialCallback(activity);
            r.requestMergeData(true, false, personalInfoArray, callback);

        } catch (Exception e) {

        }

        // Analytics
        PageSetup.trackUserRegisteredByFacebook();
        PageSetup.trackUserRegisteredFromAll();
        // On the sign-up tab (pageIndex 0) the Facebook login also counts as a new account and is
        // tracked as facebook_sign_up; otherwise it is tracked as facebook_login.
        if (activity.pageIndex == 0) {
            PageSetup.trackFacebookSignUps();
            PageSetup.trackAccountCreated();
            ApiClient.getsInstance().trackScreenEvent("enter_screen", "facebook_sign_up", null, null);
        } else {
            ApiClient.getsInstance().trackScreenEvent("enter_screen", "facebook_login", null, null);
        }

        // refresh facebook token
        FacebookGalleryProvider.refreshFacebookToken();

        // notice user with a welcome message.
        String fn = AccountManager.getAccountFirstName();
        if (fn != null) {
            CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + " " + fn + " !",
                    Toast.LENGTH_SHORT).show();
        } else {
            CompatToast.makeText(activity, LocaleHelper.getString(R.string.TXT_WELCOME) + "~~",
                    Toast.LENGTH_SHORT).show();
        }

        // Done
        AccountManager.clearLocalInstanceInfo();
        activity.finishAfterLogin();
    }

    /**
     * Re-opens the rib deluxe deep link when the active deep link came from the rib deluxe
     * event and differs from it.
     */
    public static void checkMcRibDeluxeDeepLink() {
        McActivityModel mcActivityModel = McActivityRepository.getMcRibDeluxeModel();
        // Does nothing when there is no model, when the model URL is empty, or when there is no
        // active deep link.
        if (mcActivityModel != null) {
            String autoJumpDeeplinkRibDeluxe = mcActivityModel.getDeepLinkUrl();
            DeepLinkManager.DeepLinkItem originalDeepLinkItem = DeepLinkManager.sharedController().getActiveDeepLink();
            if (!TextUtils.isEmpty(autoJumpDeeplinkRibDeluxe)
                    && originalDeepLinkItem != null) {
                String originalDeepLink = originalDeepLinkItem.url;
                // Example: if the active link contains "from=mcrib_deluxe" and the model URL
                // differs from it (ignoring case), the model URL is handled. If the two match,
                // nothing is re-opened, so the same link is not handled twice.
                if (!TextUtils.isEmpty(originalDeepLink) && originalDeepLink.contains("from=mcrib_deluxe")
                        && !autoJumpDeeplinkRibDeluxe.equalsIgnoreCase(originalDeepLink)) {
                    DeepLinkManager.sharedController().handleDeepLink(autoJumpDeeplinkRibDeluxe, 3);
                }
            }
        }
    }

    /**
     * Sets up the necessary user interface/state as well as the adapter for the view pager and
     * selects the page passed in the intent extras.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception in this block skips the rest of it and falls back to the login page. Pages
        // not yet set up are then set up with empty arguments.
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_signin_createaccount);

            // getExtras returns null when the intent has no extras. The bundle call below then
            // throws, which takes the login-page fallback in the catch.
            Bundle bundle = getIntent().getExtras();

            // Setup view pager and related things.
            viewPager = findViewById(R.id.signincreate_viewpager);

            // The adapter must exist before setupPages, because that method appends the pages to
            // pagerAdapter.pages.
            pagerAdapter = new SigninPagerAdapter(this);
            viewPager.setAdapter(pagerAdapter);

            // Builds the arguments for the login page only; the sign-up page gets null arguments.
            // An empty DefaultEmail is not stored, so the email field is not pre-filled.
            String defaultEmail = bundle.getString("DefaultEmail");
            Bundle b = new Bundle();
            if (defaultEmail != null && defaultEmail.length() > 0) {
                b.putString("DefaultEmail", defaultEmail); // pre-fill the email address
            }

            // Shows an alert only when the message extra is non-empty; the title extra may be
            // absent.
            if (!TextUtils.isEmpty(bundle.getString("message"))) {
                String title = bundle.getString("title");
                String message = bundle.getString("message");
                new AlertDialog.Builder(this).setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(R.string.TXT_OK,
                                null)
                        .create().show();
            }

            // The flag defaults to false when the extra is missing.
            b.putBoolean("fromDeepLink", bundle.getBoolean("fromDeepLink", false));
            setupPages(b);

            bundle.getString("notification_info");

            orderId = bundle.getString("orderId");
            // getInt returns 0 for a missing key, so an intent without SelectPage opens the
            // sign-up tab.
            pageIndex = bundle.getInt("SelectPage");

            // Only an explicit extra changes the default of true; the value is read later by
            // onCreateOptionsMenu.
            if (bundle.containsKey("IsShowNextButton")) {
                showNextButton = bundle.getBoolean("IsShowNextButton");
            }
        } catch (Exception e) {
            // The fallback always selects the login tab, whatever SelectPage held.
            pageIndex = 1;
            AppLog.sendExceptionToGA(e);
            // pagerAdapter must be non-null because setupPages appends to it. titleView still
            // being null shows that setupPages did not get as far as setting it.
            if (titleView == null && pagerAdapter != null) {
                setupPages(new Bundle());
            }

        }

        // Get ForwardPage info
        try {
            Intent i = getIntent();
            Bundle bundle = i.getExtras();
            // Read in its own try block so forwardPage is still set when the first block failed
            // part way, with a separate check for a null bundle.
            if (bundle != null && bundle.containsKey("ForwardPage")) {
                forwardPage = bundle.getString("ForwardPage");
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }


        // Setup facebook callbacks and helper wrapper class.
        try {
            // The helper and its FacebookLoginHandler both hold this activity. startFacebookLogin
            // later sets the helper's activity as well.
            FacebookLoginHelper helper = new FacebookLoginHelper();
            facebookLoginHelper = helper;
            FacebookLoginHandler handler = new FacebookLoginHandler(this);
            helper.context = this;
            helper.callback = handler;
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }

        // Create Google login listener
        presenter = new AccountSignInHelper(this);
        // Must be a GoogleLoginHandler, because onActivityResult casts the listener to that type
        // to reach its activity.
        presenter.listener = new GoogleLoginHandler(this);
        // Handle incoming notifications
        Bundle bound = this.getIntent().getExtras();
        if (bound != null) {
            // The notification dialog is skipped while the hasShownNotificationDialog preference
            // is true. The preference is set only after the dialog is shown.
            if (!PreferenceStore.instance().getBoolean("hasShownNotificationDialog", false)) {
                if (bound.containsKey("notification_info")) {
                    String msg = bound.getString("notification_info");
                    Logger.i("SigninActivity", "processNotification: " + msg);
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.DLG_TITLE_REMOTE_NOTIFICATION)
                                .setMessage(msg)
                                .setPositiveButton(R.string.TXT_OK, null);
                        builder.show();

                        // Set only after builder.show returns. If showing throws, the flag stays
                        // false and a later launch with notification_info tries again.
                        PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Sets up the action bar and tabs at the top. At the moment, we have one view for creating
     * accounts and another for logging in; therefore there are two tabs--one for each view.
     *
     * @param firstPageArguments The bundle of arguments to pass into the login fragment.
     */
    public void setupPages(Bundle firstPageArguments) {
        // Setup action bar.
        ActivityMenus.CommonSetActionbarIcon(this);
        // Starts with the soft keyboard hidden so it does not open over the first page.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.accountbar).setVisibility(View.VISIBLE);
        setmToolbar(R.id.accountbar);
        // setmToolbar makes the account bar the support action bar, so actionBar is read only
        // after that call.
        actionBar = getSupportActionBar();
        titleView = findViewById(R.id.toolbar_title);
        // The initial title is the login title; onStart then replaces it with the title for
        // pageIndex.
        titleView.setText(getResources().getString(R.string.signin_alnoro));
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayHomeAsUpEnabled(true);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayOptions(0, 8);
        }


        // The order is fixed: CreateAccountFragment at position 0 and LoginFragment at position 1.
        // getItem casts by position, and pageIndex 0 and 1 refer to these pages. Each call appends
        // two more pages.
        pagerAdapter.pages.add(new FragmentInfo((Bundle) null, CreateAccountFragment.class,
                getString(R.string.TXT_SIGN_UP)));
        // Notifies the adapter after each append so the pager sees the new page count.
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter.pages.add(new FragmentInfo(firstPageArguments, LoginFragment.class,
                getString(R.string.TXT_LOGIN)));
        pagerAdapter.notifyDataSetChanged();
    }


    /**
     * Call this when the activity has been logged in and will be finishing. This will report the
     * current shopping cart and attempt to finish the activity or go to a new activity (depending
     * on which activity called SigninActivity).
     */
    public void finishAfterLogin() {
        // Passes only the account email as user data to the Facebook app events logger; every
        // other field is null.
        AppEventsLogger.setUserData(AccountManager.getEmail(), null, null, null, null, null, null, null, null, null);

        // Report the cart id together with the first photo of the cart.
        ApiClient.getsInstance();
        // Its handlers only log the outcome, so a failed cart report does not affect the login
        // flow.
        CollectCartIdCallback cartCallback = new CollectCartIdCallback();
        List<Cart.CartItem> cartItems = Cart.getInstance().getItems();
        // Reports only a non-empty cart, sending the cart guid and the photo id of the first cart
        // item.
        if (cartItems != null && cartItems.size() > 0) {
            HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlCollectCartId());
            HashMap<String, String> params = new HashMap<>();
            // The session key is added only when one is available; the cart and photo ids are
            // added in any case.
            ApiClient.addSessionKeyIfHave(params);
            params.put("cart_id", Cart.getInstance().cartGuid);
            params.put("first_photo_id", cartItems.get(0).photoId);
            ApiClient.postRequest2(methodNameQueryMap, params, cartCallback);
        }

        try {
            // The result is set and finish is called before forwarding. finish does not leave this
            // method, so the startActivity calls below still run from the finishing activity.
            this.setResult(RESULT_OK);
            finish();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // Go to another activity when we have that info. Otherwise, just finish this activity.
        if (forwardPage != null) {
            try {
                // Matching is by substring, and the first matching branch wins. For example,
                // "workflow.pages.home.StartActivity" takes the StartActivity branch, and the
                // generic Class.forName path is reached only when no branch matches.
                if (forwardPage.contains("ShippingAddressActivity")) {
                    AccountManager.getAddressBook().showAddressSelection(this, true);
                    return;
                } else if (forwardPage.contains("OrderSummaryActivity")) {
                    // Without a non-empty orderId nothing is opened, but the method still returns,
                    // so the generic path is not tried.
                    if (orderId != null && orderId.length() > 0) {
                        OrderSummaryActivity.actionStart(this, orderId, -1);
                    }
                    return;
                } else if (forwardPage.contains("StartActivity")) {
                    Intent intent = new Intent(this, StartActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // CLEAR_TOP brings back an existing StartActivity instead of stacking a new
                    // one, with a fade-in.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.no_animation); //fade in
                    return;
                } else if (forwardPage.contains("FeedbackQuestionTempActivity")) {

                    Intent intent = new Intent(this, FeedbackQuestionTempActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Opens the feedback page with a fixed "Contact Us" title.
                    intent.putExtra("title", "Contact Us");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);

                    overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                    return;
                } else if (forwardPage.contains("OrderHistoryActivity")) {
                    Intent intent = new Intent(this, OrderHistoryActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    // Opens order history with the reprint state selected and marked as coming
                    // from contact us.
                    intent.putExtra("select_order_state", "reprint");
                    intent.putExtra("from_where", "from_contact_us");

                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    return;
                }

                // Short names get the package prefix, so "workflow.X" becomes
                // "com.alnoro.jallator.workflow.X". Class.forName needs the full name.
                String page = forwardPage;
                if (!page.startsWith("com.alnoro.jallator.")) {
                    page = "com.alnoro.jallator." + page;
                }

                // Class.forName throws for an unknown name, and the empty catch below then
                // swallows it, so nothing is opened after the finish above.
                Intent intent = new Intent(this, Class.forName(page));
                // Any jumpParam bundle from the incoming intent is passed on to the forwarded page
                // unchanged.
                Bundle forwardBundle = this.getIntent().getBundleExtra("jumpParam");
                if (forwardBundle != null) {
                    intent.putExtra("jumpParam", forwardBundle);
                }
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onErrorDialogDismiss(ErrorDialogFragment dialog) {
        try {
            // Any exception from dismissing the dialog is printed instead of thrown.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This fragment pager adapter manages all the different views for creating/logging into the
     * account.
     */
    public final class SigninPagerAdapter extends FragmentPagerAdapter {
        /**
         * The list position equals the pager position. setupPages fills it, and getItem and
         * getPageTitle read it by index.
         */
        public final ArrayList<FragmentInfo> pages = new ArrayList<FragmentInfo>();

        /**
         * As with any FragmentPagerAdapter, it must be initialized with the fragment manager of the
         * activity.
         *
         * @param activity The activity that the fragments will be displayed in.
         */
        public SigninPagerAdapter(FragmentActivity activity) {
            // Uses the activity's support fragment manager. FragmentPagerAdapter then tags each
            // page fragment "android:switcher:<pager id>:<position>", which onOptionsItemSelected
            // relies on to find the current page.
            super(activity.getSupportFragmentManager());
        }


        /**
         * Gets the number of views in this pager adapter; if the collection is null, it returns
         * 0.
         *
         * @return The number of fragments in this adapter.
         */
        @Override
        public int getCount() {
            return pages != null ? pages.size() : 0;
        }


        @Override
        public Fragment getItem(int position) {
            try {
                // Builds the fragment from its class name and stored arguments. A position outside
                // the list throws here and falls through to the blank Fragment at the end.
                FragmentInfo info = pages.get(position);
                Fragment fragment = Fragment.instantiate(SigninActivity.this,
                        info.fragmentClass.getName(), info.arguments);
                if (forwardPage != null) {
                    // The sign-up page has null arguments, so it receives a fresh Bundle before
                    // ForwardPage is added.
                    if (fragment.getArguments() == null)
                        fragment.setArguments(new Bundle());
                    // The package prefix is removed, so "com.alnoro.jallator.workflow.X" becomes
                    // "workflow.X"; finishAfterLogin adds the prefix back when it opens the page.
                    fragment.getArguments().putString("ForwardPage",
                            forwardPage.replace("com.alnoro.jallator.", ""));
                }
                // The casts depend on the order set in setupPages. A mismatch throws
                // ClassCastException, which is caught, and the caller gets an empty Fragment.
                if (position == 0) {
                    ((CreateAccountFragment) fragment).signinActivityRef =
                            new WeakReference<>(SigninActivity.this);
                } else if (position == 1) {
                    ((LoginFragment) fragment).activityRef =
                            new WeakReference<>(SigninActivity.this);
                }

                return fragment;
            } catch (final Exception ex) {
            }
            return new Fragment();

        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Wraps the position into the list, so position 3 with 2 pages gives index 1. The list
            // must not be empty, because a size of 0 makes the modulo throw.
            int i = position % pages.size();

            return pages.get(i).title.toUpperCase();

        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook login results are forwarded to the helper's callbackManager, but only when both
        // the helper and its manager exist.
        if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
            FacebookLoginHelper helper = facebookLoginHelper;
            if (helper != null) {
                CallbackManager callbackManager = helper.callbackManager;
                if (callbackManager != null) {
                    callbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == 291) {
            AccountSignInHelper signInHelper = presenter;
            // resultCode 0 is Activity.RESULT_CANCELED, so a cancelled Google sign-in shows no
            // progress and starts no login.
            if (signInHelper != null && resultCode != 0 && requestCode == 291) {
                // Show progress while the Google account is processed.
                GoogleLoginHandler handler = (GoogleLoginHandler) signInHelper.listener;
                // Shows the same progress dialog as showProgressDialog, through the handler's
                // activity. A BadTokenException from a window that is gone is ignored, and the
                // sign-in goes on.
                try {
                    SigninActivity activity = handler.activity;
                    if (activity.progressDialog == null) {
                        activity.progressDialog = new ProgressDialog(handler.activity);
                    }
                    handler.activity.progressDialog.setTitle(LocaleHelper.getString(R.string.TXT_LOADING) + "...");
                    handler.activity.progressDialog
                            .setMessage(LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
                    handler.activity.progressDialog.show();
                } catch (WindowManager.BadTokenException e) {
                }
                // getResult throws ApiException when Google sign-in failed; the catch logs the
                // status code and dismisses the progress dialog.
                Task<GoogleSignInAccount> signedInAccountFromIntent = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = signedInAccountFromIntent.getResult(ApiException.class);
                    if (account != null) {
                        account.getDisplayName();
                        String givenName = account.getGivenName();
                        String familyName = account.getFamilyName();
                        String email = account.getEmail();
                        account.getId();
                        String idToken = account.getIdToken();
                        account.getPhotoUrl();
                        String inviteCode = DeepLinkManager.sharedController().getInviteCode();
                        String code = "";
                        String source;
                        // Without an invite code, both code and source are sent as empty strings.
                        // With one, the code and the invite URL from the deep-link manager are
                        // sent.
                        if (TextUtils.isEmpty(inviteCode)) {
                            source = "";
                        } else {
                            source = DeepLinkManager.sharedController().getInviteUrl();
                            code = inviteCode;
                        }
                        LoginProvider provider = LoginProvider.Google;
                        // Registration is reported to the Facebook and AppsFlyer trackers before
                        // the login request is made, whatever its outcome.
                        FacebookEventTracker.trackRegistration(provider);
                        AppsFlyerHelper.trackRegistration(provider);
                        // The login result goes to RegistrationLoginCallback, which receives the
                        // sign-in helper, the given and family names and the id token.
                        AccountManager.tryLoginUsingGoogleSignToken(email, givenName, familyName, idToken, code, source,
                                new RegistrationLoginCallback(signInHelper, givenName, familyName, idToken));

                        // Upload the email of the Google account.
                        ApiClient.getsInstance();
                        GoogleEmailUploadCallback emailCallback = new GoogleEmailUploadCallback();
                        // Posts the Google account email to the upload URL, adding the session key
                        // when one is available.
                        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.uploadGoogleEmailUrl());
                        HashMap<String, String> params = new HashMap<>();
                        ApiClient.addSessionKeyIfHave(params);
                        params.put("email", email);
                        ApiClient.postRequest2(methodNameQueryMap, params, emailCallback);
                    }
                    // Runs whenever no ApiException was thrown, even when the account is null.
                    GoogleAPIProvider.getInstance().handleGoogleSignAccount(requestCode, data);
                } catch (ApiException e) {
                    Logger.w("LoginByGoogle", "signInResult:failed code=" + e.getStatusCode());
                    dismissProgressDialog(this);
                }
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        PreferenceStore.instance().getInt("CreateAccountSign_page_number", pageIndex);

        if (viewPager != null) {
            // Restores the tab saved in pageIndex each time the activity starts.
            viewPager.setCurrentItem(pageIndex);
        }

        // Any pageIndex other than 0 gets the login title.
        if (pageIndex == 0) {
            updateTitleForPage(0);
        } else {
            updateTitleForPage(1);
        }
        if (getmToolbar() != null) {
            // Removes the toolbar shadow so it sits flat above the pager.
            getmToolbar().setElevation(0);
        }

        // Reports the current tab as displayed on every start; onStop reports it as hidden, so
        // each start and stop form a pair.
        if (pageIndex == 0) {
            // 1. for Sign up tab
            PageSetup.trackSignPageDisplayed();
            trackSignUpEvent();
            AnalyticsEvents.accountSignUpScreenDisplayed(AmplitudeEvents.getInstance().getSource());
        } else {
            // 2. for Login tab
            AnalyticsEvents.accountLogInScreenDisplayed(AmplitudeEvents.getInstance().getSource());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pageIndex == 0) {
            // 1. for Sign up tab
            AnalyticsEvents.accountSignUpScreenHidden();
        } else {
            // 2. for Login tab
            AnalyticsEvents.accountLogInScreenHidden();
        }
        PreferenceStore.instance().putInt(pageIndex, "CreateAccountSign_page_number");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            // Locks the screen to portrait on any configuration change. Exceptions are logged
            // instead of thrown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
            AppLog.error(e.toString());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Starts Facebook login, reusing the current access token when it is valid and has the email
     * permission.
     */
    public void startFacebookLogin() {
        try {
            // A null helper throws here, and the exception is reported through the catch below.
            FacebookLoginHelper helper = facebookLoginHelper;
            helper.activity = this;
            AccessToken currentAccessToken = AccessToken.getCurrentAccessToken();
            // An unexpired current token that already has the email permission fetches the profile
            // directly. Otherwise the Facebook login screen opens, and its result arrives in
            // onActivityResult.
            if (currentAccessToken != null && currentAccessToken.getPermissions().contains("email")
                    && !currentAccessToken.isExpired()) {
                helper.fetchFacebookProfile();
            } else {
                LoginManager.getInstance()
                        .logInWithReadPermissions(this, FacebookLoginHelper.readPermissions);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The next button is added only when showNextButton is true; returning true shows the menu
        // in either case.
        if (showNextButton) {
            ActivityMenus.CommonMenuCreation(menu, true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.navigate_next) {
            NonScrollViewPager pager = viewPager;
            int index = pageIndex;
            Fragment fragment;
            if (pager == null) {
                fragment = null;
            } else {
                // With pageIndex 1 the tag is "android:switcher:<pager id>:1", the tag
                // FragmentPagerAdapter gave that page. Each page fragment must implement
                // ActionListener, or the cast below throws.
                String tag = "android:switcher:" + pager.getId() + ":" + index;
                fragment = this.getSupportFragmentManager().findFragmentByTag(tag);
            }
            ActionListener listener = (ActionListener) fragment;
            if (listener != null) {
                listener.onAction();
            }
        } else {
            // Any other menu item, such as home, is handled by the shared menu helper.
            ActivityMenus.CommangMenuOperation(this, this, 0, item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        try {
            // Reports the cancel tap for whichever tab is current before leaving.
            if (pageIndex == 0) {
                AnalyticsEvents.accountSignUpScreenCancelButtonTapped();
            } else {
                AnalyticsEvents.accountLogInScreenCancelButtonTapped();
            }
            // When the login was entered from StartActivity, back returns there with a fade-in and
            // does not call super.onBackPressed.
            if (forwardPage != null && forwardPage.contains("StartActivity")) {
                Intent intent = new Intent(this, StartActivity.class);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                overridePendingTransition(R.anim.fade_in, R.anim.no_animation); //fade in

            } else {
                try {
                    // Tells any registered upsell listener that it was dismissed; a failure there
                    // is printed and does not stop the back navigation.
                    UpsellManager.UpsellCallback listener = UpsellManager.getInstance().listener;
                    if (listener != null) {
                        listener.onUpsellDismissed();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onBackPressed();
            }
            ScreenUtils.hideSoftKeyboard(this);
        } catch (Exception e) {
            // Any exception above falls back to the default back behaviour.
            super.onBackPressed(); // finish activity on error.
        }

    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Set the selected page of the view pager.
     *
     * @param pageNum The index of the page to set.
     */
    public void selectPage(int pageNum) {
        if (viewPager != null) {
            // Hides the keyboard for the focused view before switching tabs. Page numbers other
            // than 0 and 1 change nothing.
            ScreenUtils.hideSoftKeyboard(this, getCurrentFocus());
            if (pageNum == 0) {
                showPage(0);
                pageIndex = 0;
                updateTitleForPage(0);

                // 1. for Sign up tab
                // Leaving the login tab reports it hidden. showPage has already reported the
                // sign-up tab displayed.
                AnalyticsEvents.accountLogInScreenHidden();
            } else if (pageNum == 1) {
                // As with sign-up, showPage reports the login tab displayed before pageIndex and
                // the title change, and the sign-up tab is then reported hidden.
                showPage(1);
                pageIndex = 1;
                updateTitleForPage(1);

                // 2. for Login tab
                AnalyticsEvents.accountSignUpScreenHidden();
            }
        }
    }

    public static void trackSignUpEvent() {
        // Static so onStart and showPage can both send the sign_up screen event; the callback only
        // logs the response JSON.
        Logger.d("SigninActivity", "onPageSelected: ");
        ApiClient.getsInstance().trackScreenEvent("enter_screen", "sign_up", null, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                Logger.d("trackEvent", "sign_up" + jsonObj.toString());
            }

            @Override
            public void onError(JSONObject jsonObj) {
                Logger.d("trackEvent", "sign_up" + jsonObj.toString());
            }
        });
    }

    public void showPage(int pageNum) {
        // Animates to the page and fires the displayed analytics, but leaves pageIndex and the
        // title to the caller, as selectPage does.
        viewPager.setCurrentItem(pageNum, true);
        if (pageNum == 0) {
            // 1. for Sign up tab
            PageSetup.trackSignPageDisplayed();
            trackSignUpEvent();
            AnalyticsEvents.accountSignUpScreenDisplayed(AmplitudeEvents.getInstance().getSource());
        } else {
            // 2. for Login tab
            AnalyticsEvents.accountLogInScreenDisplayed(AmplitudeEvents.getInstance().getSource());
        }
    }

    public void showLoginWithEmail(String email) {
        // Switches to the login tab directly, without showPage, so no displayed or hidden
        // analytics are sent.
        updateTitleForPage(1);
        // pageIndex is set to the login tab, so onStart, the next button and the back-button
        // analytics follow it.
        pageIndex = 1;
        viewPager.setCurrentItem(1, true);

        // Update email edit text
        EditText edt = findViewById(R.id.edtEmail_login);
        // Both fields belong to the login page layout and are found only once that page's view
        // exists, hence the null checks.
        EditText edtPwd = findViewById(R.id.edtPassword_login);
        if (edt != null) {
            edt.setText(email);
        }
        // Update password edittext focus
        if (edtPwd != null) {
            // Moves focus to the password field, since the email has just been filled in.
            edtPwd.setFocusable(true);
            edtPwd.setFocusableInTouchMode(true);
            edtPwd.requestFocus();
        }
    }

    public void updateTitleForPage(int page) {
        // Needs titleView from setupPages. Page numbers other than 0 and 1 leave the title
        // unchanged.
        if (page == 0) {
            titleView.setText(R.string.TXT_SIGN_UP);

        } else if (page == 1) {
            titleView.setText(R.string.signin_alnoro);
        }

    }
}
