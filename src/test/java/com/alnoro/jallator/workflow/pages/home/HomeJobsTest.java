/*
 * Exercises the launcher activity's home page under Robolectric: Begin with and without a running
 * campaign request or a server campaign, the shop's banner and promo popup, Back on the welcome
 * screen, the help sheet's rows and the logo-tap debug prompt. Robolectric keeps static state
 * across tests, so the two setup methods reset the stores, the picker's shown flag and the
 * campaign request time before each test. The last two are also reset after it. Tests that need
 * server data start a local ShopServer through ShopServerSession and stop it in a finally block,
 * together with any campaign state they set. Most tests go through launch, which builds
 * StartActivity, idles the main looper and consumes the welcome intent it starts.
 */
package com.alnoro.jallator.workflow.pages.home;

import static com.alnoro.jallator.FrameRunner.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.alnoro.jallator.workflow.pages.help.HelpBottomSheetDialogFragment;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shopserver.CampaignApi;
import shopserver.ShopServer;

import solnovik.McActivityRepository;

import account.ABTestUpdater;
import app.analytics.tracking.SessionManager2;
import account.RemoteConfig;
import account.AccountManager;
import app.common.PreferenceStore;
import app.common.PromoOverlayDialog;

/**
 * The home page of StartActivity: Begin (job 3), the welcome's Back (job 2), the help sheet
 * (job 12) and the hidden debug menu (job 13).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Robolectric gives each test a new application but keeps static singletons: the stores that
     * hold the previous test's application start again, as in a new process (signed out).
     */
    @Before
    public void freshStores() {
        // A null instance makes the next access build a new store, and the account's app reference
        // moves to the newest application, so account calls do not reach the one from the earlier
        // test.
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
    }

    /**
     * Robolectric keeps static state between tests: the picker an earlier test opened is closed,
     * and no campaign request is left running.
     */
    @Before
    @After
    public void closeEarlierPicker() {
        SelectPhotoPicker.resetIsShown();
        // A start time of zero means no request is in progress. The held-Begin test sets it to the
        // current time to make one.
        McActivityRepository.getInstance().requestStartTime = 0L;
    }

    /**
     * Runs the activity through setup and then idles the main looper, so work posted during start
     * has run before the caller checks it. A null intent leaves Robolectric to supply its default.
     */
    private static ActivityController<StartActivity> start(Intent intent) {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /** Starts the launcher and takes away the first-run welcome screen it starts. */
    private static StartActivity launch() {
        StartActivity home = start(null).get();
        // Consuming this intent means the next getNextStartedActivity in a test returns only what
        // the test itself triggers.
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /**
     * Begin on home for prints, as a customer taps it: while the home's campaign is the deluxe canvas's (as a shop
     * that runs the drawer's campaigns hands it out), its offer asks first, and Order prints goes on to the picker.
     */
    public static void beginPrints(Activity home) {
        UserTap.tap(home.findViewById(R.id.begin_button));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        // The offer dialog appears only while the campaign is active. Without it the Begin tap has
        // already gone on, and nothing more is done.
        if (offer instanceof AlertDialog && offer.isShowing()) {
            android.widget.Button prints = ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE);
            // The positive button must be the prints choice, so the helper fails if the dialog's
            // buttons change.
            assertEquals(home.getString(R.string.TXT_BUTTON_1_CANVAS_BEGIN_DLG), prints.getText().toString());
            UserTap.tap(prints);
        }
    }

    private static boolean isPhotoPicker(Intent intent) {
        // Matches on the end of the class name, so the picker's package does not matter.
        return intent != null && intent.getComponent().getClassName().endsWith("SelectPhotoActivity");
    }

    @Test
    public void beginOpensPhotoPickerForPrints() {
        StartActivity home = launch();
        home.findViewById(R.id.begin_button).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertTrue(String.valueOf(picker), isPhotoPicker(picker));
        // checkoutEnabled is static, which is why the promo test sets it back to false before it
        // runs.
        assertTrue(StartActivity.checkoutEnabled);
    }

    @Test
    public void beginIsHeldWhileCampaignRequestRunsAndDeepLinkJumpOpensPicker() {
        StartActivity home = launch();
        McActivityRepository repository = McActivityRepository.getInstance();
        // A start time of now with requestFinished false makes the repository count a campaign
        // request as in progress, so Begin starts nothing.
        repository.requestStartTime = System.currentTimeMillis();
        repository.requestFinished = false;
        home.findViewById(R.id.begin_button).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // The deep link jump=select_photo reaches the home page with this extra.
        Intent jump = new Intent(home, StartActivity.class).putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", true);
        // The second StartActivity may start more than one activity, so every started intent is
        // drained and the picker is looked for among them.
        StartActivity second = start(jump).get();
        Intent picker = null;
        for (Intent next = shadowOf(second).getNextStartedActivity(); next != null; next = shadowOf(second).getNextStartedActivity()) {
            if (isPhotoPicker(next)) {
                picker = next;
            }
        }
        assertNotNull(picker);
    }

    @Test
    public void beginOffersServerCanvasCampaignWhichOpensItsProduct() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            // The server hands out this experiment's deep link as the campaign. Its pcu_name is
            // what the product intent carries at the end.
            CampaignApi.of(server).experiments.put("deluxe_exp_1904", "fpuk://open?pcu=mccanvas&pcu_name=canvas_deluxe");
            // The visit's server data (as on each return to the front) brings the campaign, for the
            // country the app keeps from its first start (the store reset dropped it).
            SessionManager2.sharedManager().saveCurrentLocale();
            // The fetch finishes off the test thread. The await blocks until the repository
            // reports the deluxe campaign, so launch sees it.
            PurpleRainApp.invokeAPIsOnAppResume();
            ShopServerSession.await(McActivityRepository::isMcRibDeluxe);
            StartActivity home = launch();
            home.findViewById(R.id.begin_button).performClick();
            AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(offer.isShowing());
            assertNull(shadowOf(home).getNextStartedActivity());
            // The negative button is the campaign's choice here, since the positive one is prints,
            // as beginPrints checks.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent product = shadowOf(home).getNextStartedActivity();
            assertEquals(LoadingActivity.class.getName(), product.getComponent().getClassName());
            // PARAM_UPSELL_OBJ holds JSON whose pcu_name matches the one in the link put on the
            // server.
            assertEquals("canvas_deluxe", new JSONObject(product.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
        } finally {
            ShopServerSession.stop(server);
            // Both hold the campaign in static state, so they are cleared for the tests that
            // follow.
            ABTestUpdater.setABTestJsonObject(null);
            McActivityRepository.getInstance().cachedModel = null;
        }
    }

    @Test
    public void homeShowsShopsBannerFromItsSettings() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            // Settings are fetched before launch, so the home fragment has the banner text when it
            // is built.
            ShopServerSession.refreshSettings();
            StartActivity home = launch();
            // The cast requires the home page to be the fragment shown right after launch.
            View banner = ((HomeBaseFragment) home.currentFragment).banner;
            assertTrue(banner.isShown());
            // homeBanner is read under the store's monitor, as in the feedback test.
            synchronized (server.store) {
                assertEquals(server.store.homeBanner, ((android.widget.TextView) banner).getText().toString());
            }
        } finally {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void promoArrivingWhileHomeIsInFrontShowsPopup() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            // Set to false here because the flag is static and an earlier Begin may have left it
            // on.
            StartActivity.checkoutEnabled = false;
            // A new process has a new broadcast manager, without the home pages of earlier tests.
            java.lang.reflect.Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
            StartActivity home = start(null).get();
            // The first-run welcome is left through a deep link jump; home is in front.
            Robolectric.buildActivity(WelcomeViewController.class, shadowOf(home).getNextStartedActivity()).setup();
            // Sent on the manager created after the reset, so only receivers registered by this
            // test's activities get it.
            LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("deeplink_jump_action"));
            ShadowLooper.idleMainLooper();

            // The shop's registration answer brings its live promo, for the country the app keeps.
            SessionManager2.sharedManager().saveCurrentLocale();
            PurpleRainApp.deviceRegisterAndGetPromo();
            // Waits until the promo dialog is the newest dialog, since the registration reply
            // arrives off the test thread.
            ShopServerSession.await(() -> ShadowDialog.getLatestDialog() instanceof PromoOverlayDialog);

            android.app.Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(popup.isShowing());
            // The popup must belong to home, which shows it was raised on the page in front.
            assertTrue(popup.getOwnerActivity() == home);
            UserTap.tap(popup.findViewById(R.id.image_close));
            assertFalse(popup.isShowing());
        } finally {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void backOnFirstRunWelcomeLeavesAppButNotOnHowItWorks() throws Exception {
        StartActivity home = start(null).get();
        // Home starts the welcome for a result, so the for-result record is read, and that result
        // is fed back to home below.
        Intent welcome = shadowOf(home).getNextStartedActivityForResult().intent;
        WelcomeViewController first = Robolectric.buildActivity(WelcomeViewController.class, welcome).setup().get();
        first.onBackPressed();
        // Back on the first-run welcome sets result code 111. Passing 111 back through
        // receiveResult is what makes home finish.
        assertEquals(111, shadowOf(first).getResultCode());
        // welcomeActive is a static flag on StartActivity that this Back clears.
        assertFalse(StartActivity.welcomeActive);
        shadowOf(home).receiveResult(welcome, 111, null);
        assertTrue(home.isFinishing());

        // Opened again from the drawer ("how it works"), Back just closes it.
        Intent howItWorks = new Intent(home, WelcomeViewController.class).putExtra("displaywelcome", true);
        // With displaywelcome set, Back only finishes the screen with RESULT_CANCELED, and home is
        // not told to exit.
        WelcomeViewController again = Robolectric.buildActivity(WelcomeViewController.class, howItWorks).setup().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void liveChatButtonOpensHelpSheet() {
        StartActivity home = launch();
        home.findViewById(R.id.welcome_action_bar_live_chat).performClick();
        ShadowLooper.idleMainLooper();
        // The sheet is added under the tag "tag", and screen_name in its arguments names the page
        // that opened it.
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("tag");
        assertTrue(sheet instanceof HelpBottomSheetDialogFragment);
        assertTrue(sheet.isAdded());
        assertEquals("StartActivity", sheet.getArguments().getString("screen_name"));
    }

    /**
     * Idles the looper so the fragment transaction commits before the lookup. Returns null if no
     * sheet was added.
     */
    private static HelpBottomSheetDialogFragment openHelpSheet(StartActivity home) {
        home.findViewById(R.id.welcome_action_bar_live_chat).performClick();
        ShadowLooper.idleMainLooper();
        return (HelpBottomSheetDialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag");
    }

    @Test
    public void helpSheetRowsOpenLiveChatWhenServerEnablesItAndFaq() throws Exception {
        StartActivity home = launch();
        // The server's config switches live chat off: the row is hidden.
        RemoteConfig.applyServerConfig(new JSONObject().put("switch_enable_livechat", false), false);
        HelpBottomSheetDialogFragment sheet = openHelpSheet(home);
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.live_help).getVisibility());
        UserTap.tap(sheet.getView().findViewById(R.id.faqs));
        Intent faq = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The failure message shows the actual WebData.
        assertTrue(faq.getStringExtra("WebData"), faq.getStringExtra("WebData").contains("/faq?"));
        // Tapping a row also dismisses the sheet, which is why the sheet is opened again for the
        // second half.
        assertFalse(sheet.isAdded());

        RemoteConfig.applyServerConfig(new JSONObject().put("switch_enable_livechat", true), false);
        sheet = openHelpSheet(home);
        View liveHelp = sheet.getView().findViewById(R.id.live_help);
        assertEquals(View.VISIBLE, liveHelp.getVisibility());
        UserTap.tap(liveHelp);
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(FeedbackInitScreenActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("StartActivity", chat.getStringExtra("screen_name"));
        // is_popup_from_livehelp marks the chat as opened from the help sheet.
        assertTrue(chat.getBooleanExtra("is_popup_from_livehelp", false));
        assertFalse(sheet.isAdded());
    }

    /**
     * Sends only ACTION_DOWN events, each stamped with the current uptime, so all taps fall within
     * a short window. The looper is idled once after the whole batch.
     */
    private static void tapLogo(StartActivity home, int times) {
        for (int tap = 0; tap < times; tap++) {
            long now = SystemClock.uptimeMillis();
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0);
            home.logoLayout.dispatchTouchEvent(down);
            // Each event is obtained anew, so each is returned to MotionEvent's pool after
            // dispatch.
            down.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fifteenQuickLogoTapsAskForDebugPassword() {
        StartActivity home = launch();
        // After 15 taps no dialog exists at all in this test. One more tap brings the prompt, so
        // the prompt needs more than fifteen taps.
        tapLogo(home, 15);
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        tapLogo(home, 1);
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(prompt);
        assertTrue(prompt.isShowing());
        assertTrue(prompt instanceof AlertDialog);
    }
}
