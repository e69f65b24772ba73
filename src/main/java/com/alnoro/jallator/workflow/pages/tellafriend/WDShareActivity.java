/*
 * Shows a share-options bottom sheet on a transparent activity and finishes when the sheet is
 * dismissed, the blank layer is tapped or an invite outcome is handled. onCreate records the
 * screen's long and short side and sizes the blank layer, onResume builds the sheet whose item
 * taps go to ShareSheetListener, and onConfigurationChanged rebuilds a showing sheet for the new
 * layout. The static text builders format locale- and variation-dependent invite messages around
 * the user's invite code. Invite results arrive as message codes on messageHandler, which starts
 * invite threads, shows toasts, broadcasts the earned count and then closes the screen.
 */
package com.alnoro.jallator.workflow.pages.tellafriend;

import account.AccountManager;
import account.RemoteConfig;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.AppLog;

import app.invite.InviteEmailThread;
import app.invite.ShareSheetListener;

import app.analytics.tracking.LocaleHelper;

import app.log.Logger;

import app.elrebex.CompatToast;


import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.share.widget.ShareDialog;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.flipboard.bottomsheet.OnSheetDismissedListener;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.zalrolix.fpuk.R;

public class WDShareActivity extends FBYActivity {

    /**
     * Smaller and larger screen dimensions in pixels, fixed once in onCreate whatever the
     * orientation and reused by updateLayerSize.
     */
    public int shortSide;
    public int longSide;
    /**
     * Full-size layer behind the sheet; tapping it finishes the activity.
     */
    public LinearLayout blankLayer;
    public BottomSheetLayout bottomSheet;
    public static final int initialIndex = 0;

    /**
     * Created in onCreate; onActivityResult forwards every result to it so the Facebook SDK can
     * deliver share outcomes.
     */
    public CallbackManager callbackManager;
    /**
     * Loading dialog for the Facebook invite, created lazily in messageHandler and closed and
     * nulled by dismissProgressDialog or the bonus history callbacks.
     */
    public ProgressDialog progressDialog;
    public ShareDialog shareDialog;

    public boolean fromRewards = false; // set when started from the rewards page

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_transparent);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Intent intent = getIntent();
        // Defaults to false when the extra is absent; it suppresses the success toast and selects
        // the rule text passed to getInviteRuleText in shareOnTwitter.
        fromRewards = intent.getBooleanExtra("from_rewards", false);

        // Orders the two dimensions so longSide is never smaller than shortSide, e.g. a 1080x1920
        // portrait screen gives longSide 1920 and shortSide 1080.
        if (metrics.widthPixels > metrics.heightPixels) {
            longSide = metrics.widthPixels;
            shortSide = metrics.heightPixels;
        } else {
            longSide = metrics.heightPixels;
            shortSide = metrics.widthPixels;
        }
        bottomSheet = findViewById(R.id.bottomsheet);

        blankLayer = findViewById(R.id.layer_blank);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blankLayer.getLayoutParams();
        if (metrics.widthPixels > metrics.heightPixels) {
            // landscape
            params.width = shortSide;
            params.height = longSide;
        } else {
            // portrait
            params.width = longSide;
            params.height = shortSide;
        }
        blankLayer.setLayoutParams(params);
        if (blankLayer != null) {
            blankLayer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        callbackManager = CallbackManager.Factory.create();

    }

    @Override
    public void onResume() {

        // The sheet is built here only when no sheet is showing. onConfigurationChanged
        // rebuilds it only when one is.
        if (!bottomSheet.isSheetShowing()) {
            showShareSheet();
        }

        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i("Twitter", "onNewIntent");
    }

    /**
     * Fetches the rule template from RemoteConfig with the flag inverted, turns the first %@
     * placeholder into %s so String.format accepts it, and fills it with the invite code, e.g.
     * "Use %@ to earn" with code ABC becomes "Use ABC to earn".
     */
    public static String getInviteRuleText(boolean isEarn) {
        String rule = RemoteConfig.getInviteAndEarnRule(!isEarn);
        if (rule.contains("%@")) {
            rule = rule.replaceFirst("%@", "%s");
        }
        return String.format(rule, AccountManager.getInviteCode());
    }

    /**
     * The B variant is used only for users outside the invite_earn baseline in the US or UK. Those
     * locales format with the invite code plus an empty second argument, others with the code
     * alone, so each locale's string must carry matching placeholders.
     */
    public static String getFacebookInviteText() {
        String story = LocaleHelper.getString(R.string.TXT_SHARE_INVITE_FACEBOOK);
        if (!AccountManager.isVariationBaseline("invite_earn")) {
            if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
                story = LocaleHelper.getString(R.string.TXT_SHARE_INVITE_FACEBOOK_B);
            }
        }

        if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            story = String.format(story, AccountManager.getInviteCode(), "");
        } else {
            story = String.format(story, AccountManager.getInviteCode());
        }
        return story;
    }

    /**
     * Same selection and formatting as getFacebookInviteText, using the Twitter strings.
     */
    public static String getTwitterInviteText() {
        String story = LocaleHelper.getString(R.string.TXT_SHARE_INVITE_TWITTER);
        if (!AccountManager.isVariationBaseline("invite_earn")) {
            if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
                story = LocaleHelper.getString(R.string.TXT_SHARE_INVITE_TWITTER_B);
            }
        }
        if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            story = String.format(story, AccountManager.getInviteCode(), "");
        } else {
            story = String.format(story, AccountManager.getInviteCode());
        }
        return story;
    }

    /**
     * US and UK strings are formatted with the invite code and then the rule text, other locales
     * with the rule text alone; isAuto is passed straight on as getInviteRuleText's isEarn flag.
     */
    public static String getSmsEmailText(boolean isAuto) {
        String sms_email = LocaleHelper.getString(R.string.TXT_SHARE_SMS_EMAIL);
        if (!AccountManager.isVariationBaseline("invite_earn")) {
            if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
                sms_email = LocaleHelper.getString(R.string.TXT_SHARE_SMS_EMAIL_B);
            }
        }

        String rule = getInviteRuleText(isAuto);
        if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
            sms_email =
                    String.format(sms_email, AccountManager.getInviteCode(), rule);
        } else {
            sms_email = String.format(sms_email, rule);
        }
        return sms_email;
    }

    /**
     * Re-reads the display metrics and gives the blank layer width longSide and height shortSide;
     * called before each sheet is shown and when the navigation bar changes.
     */
    public void updateLayerSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) blankLayer.getLayoutParams();
        if (metrics.widthPixels > metrics.heightPixels) {
            // landscape
            params.width = longSide;
            params.height = shortSide;
        } else {
            // portrait
            params.width = longSide;
            params.height = shortSide;
        }
        blankLayer.setLayoutParams(params);
    }

    /**
     * show share options bottom sheet
     */
    public void showShareSheet() {
        updateLayerSize();
        Context context = this;
        MenuSheetView menuSheetView =
                new MenuSheetView(context, getResources().getString(R.string.navigate_share),
                        new ShareSheetListener(WDShareActivity.this));
        new MenuInflater(menuSheetView.getContext()).inflate(R.menu.share_menu,
                menuSheetView.getMenu());
        menuSheetView.updateMenu();

        menuSheetView.setMenuItemBackgroundColor(getResources().getColor(R.color.primary_color));
        bottomSheet.setShouldDimContentView(false);
        bottomSheet.showWithSheetView(menuSheetView);
        if (dismissListener == null) {
            throw new NullPointerException("onSheetDismissedListener == null");
        }
        // The dismiss listener finishes the activity, so closing the sheet closes the screen; it
        // is attached again on every rebuild after onConfigurationChanged detaches it.
        bottomSheet.addOnSheetDismissedListener(dismissListener);
    }

    /**
     * Initialised when the activity is constructed, so it is already set before onCreate or
     * showShareSheet run.
     */
    public OnSheetDismissedListener dismissListener = new OnSheetDismissedListener() {
        @Override
        public void onDismissed(BottomSheetLayout bottomSheetLayout) {
            finish();
        }
    };

    @Override
    public void onDestroy() {
        // Hides the soft keyboard before teardown, with a new View standing in when nothing has
        // focus; any exception is swallowed so super.onDestroy still runs.
        try {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            View focus = getCurrentFocus();
            if (focus == null) {
                focus = new View(this);
            }
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Only a showing sheet is rebuilt. The dismiss listener is detached first so dismissing
        // the old sheet does not finish the activity, then showShareSheet resizes the layer, shows
        // a new sheet and attaches the listener again.
        if (bottomSheet.isSheetShowing()) {
            if (dismissListener == null) {
                throw new NullPointerException("onSheetDismissedListener == null");
            }
            bottomSheet.removeOnSheetDismissedListener(dismissListener);
            bottomSheet.dismissSheet();
            showShareSheet();
        }
    }

    @Override
    public void onNavBarStateChanged(boolean shown) {
        // Asks the sheet to lay out again after the layer size changes; a NullPointerException
        // from this call is ignored.
        updateLayerSize();
        try {
            bottomSheet.requestLayout();
        } catch (NullPointerException e) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 is the tweet intent started by shareOnTwitter; returning from it
        // finishes the activity, and the result is still passed to the callback manager
        // afterwards.
        if (requestCode == 100) {
            finish();
        }

        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Closes and clears the dialog only when one exists and is showing; an exception from dismiss
     * is logged rather than thrown, so the message handling that calls this carries on.
     */
    public static void dismissProgressDialog(WDShareActivity activity) {
        try {
            if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
                activity.progressDialog = null;
            }
        } catch (Exception e) {
            AppLog.log("WDShareActivity", e.toString());
        }
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // twitter invite
                    new InviteEmailThread(WDShareActivity.this, "TWITTER").start();
                }
                break;

                case 1: {
                    dismissProgressDialog(WDShareActivity.this);
                    Bundle b = msg.getData();
                    CompatToast.makeText(WDShareActivity.this, b.getString("exception"), Toast.LENGTH_SHORT).show();
                }
                break;

                case 2: {
                    // invite succeeded
                    dismissProgressDialog(WDShareActivity.this);
                    // The count is read once and used both in the toast and in the
                    // refresh_remain_count local broadcast, so receivers see the same value;
                    // rewards are then reloaded with a null callback.
                    int count = AccountManager.getEarnedFreedCount();
                    if (!fromRewards) {
                        String tip = LocaleHelper.getString(R.string.DLG_TEXT_INVITE_SUCCESS);
                        tip = String.format(tip, count);
                        CompatToast.makeText(WDShareActivity.this, tip, Toast.LENGTH_LONG)
                                .show();
                    }

                    Intent refreshRemainBC = new Intent();
                    refreshRemainBC.setAction("refresh_remain_count");
                    refreshRemainBC.putExtra("earned_free_count", count);

                    LocalBroadcastManager.getInstance(WDShareActivity.this)
                            .sendBroadcast(refreshRemainBC);

                    RewardsManager.getInstance()
                            .loadRewards(null);

                }
                break;

                case 3: {
                    // invite failed
                    dismissProgressDialog(WDShareActivity.this);
                    if (!TextUtils.isEmpty(AccountManager.getFailReason())) {
                        CompatToast.makeText(WDShareActivity.this, AccountManager.getFailReason(),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;

                case 4: {
                    // facebook invite
                    try {
                        // Reuses an existing dialog; a failure while showing it is only printed,
                        // and the invite thread starts either way.
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(WDShareActivity.this);
                        }
                        progressDialog.setTitle(
                                LocaleHelper.getString(R.string.TXT_LOADING) + "...");
                        progressDialog.setMessage(
                                LocaleHelper.getString(R.string.TXT_GETTING_HISTORY_MSG) + "...");
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new InviteEmailThread(WDShareActivity.this, "FACEBOOK").start();
                }
                break;

                case 5: {
                    dismissProgressDialog(WDShareActivity.this);
                    Bundle b = msg.getData();
                    CompatToast.makeText(WDShareActivity.this, b.getString("exception"), Toast.LENGTH_SHORT).show();
                }
                break;

                default:
                    break;
            }
            // Runs after every case, unknown codes included, so each handled message closes the
            // share screen.
            finish();
        }
    };

    /**
     * Builds the tweet intent URL by appending the text and the rule text directly, opens it with
     * request code 100, and starts the TWITTER invite thread at once without waiting for that
     * result.
     */
    public void shareOnTwitter(final String text) {
        StringBuilder sb = new StringBuilder("https://twitter.com/intent/tweet?text=");
        sb.append(text);
        sb.append("&url=");
        sb.append(getInviteRuleText(fromRewards));
        Uri uri = Uri.parse(sb.toString());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivityForResult(intent, 100);

        new InviteEmailThread(WDShareActivity.this, "TWITTER").start();
    }


}
