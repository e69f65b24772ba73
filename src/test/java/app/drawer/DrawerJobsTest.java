package app.drawer;

import static com.alnoro.jallator.FrameRunner.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.MyOrdersFragment;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionTempFragment;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.WebViewFragment;
import com.alnoro.jallator.workflow.pages.home.WelcomeViewController;
import com.alnoro.jallator.workflow.pages.home.PrivacyTermsFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import account.ABTestUpdater;
import account.RemoteConfig;
import app.analytics.tracking.SessionManager2;
import app.click.SweepstakesDrawer;
import account.AccountManager;
import app.common.PreferenceStore;
import app.upsell4.UpsellWorkflow;
import solnovik.McActivityRepository;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import shopserver.CampaignApi;
import shopserver.ShopServer;

/**
 * The home drawer (jobs 4-7): its items, reached as the user reaches them, by opening the drawer
 * and tapping the item; the chained drawer tasks then run frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    /**
     * Robolectric gives each test a new application but keeps static singletons: the stores that
     * hold the previous test's application start again, as in a new process (signed out).
     */
    @Before
    public void freshStores() {
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
    }

    /** The campaigns and config a test gave the app are taken back, as static state outlives it. */
    @After
    public void dropCampaigns() {
        McActivityRepository.getInstance().setMenuModel(null);
        ABTestUpdater.setABTestJsonObject(null);
        McActivityRepository.getInstance().cachedModel = null;
        RemoteConfig.priceTable = null;
        SweepstakesDrawer.INSTANCE.updateJson(null);
    }

    /** Starts the launcher and takes away the first-run welcome screen it starts. */
    private static ActivityController<StartActivity> start() {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        ShadowLooper.idleMainLooper();
        shadowOf(controller.get()).getNextStartedActivity();
        return controller;
    }

    private static StartActivity launch() {
        return start().get();
    }

    private static void openDrawer(StartActivity home) {
        home.findViewById(R.id.welcome_drawer_button).performClick();
        runFrames(home);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    private static boolean shows(View view) {
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0;
    }

    /** Opens the drawer, taps the item (which must show) and lets the drawer's delayed tasks run. */
    private static void tapDrawerItem(StartActivity home, int itemId) {
        openDrawer(home);
        View item = home.findViewById(itemId);
        assertTrue(home.getResources().getResourceEntryName(itemId), shows(item));
        item.performClick();
        runFrames(home);
    }

    /** The server's campaigns reach the app with its visit data (as on each return to the front). */
    private static ShopServer runCampaigns(CampaignSetup setup) throws Exception {
        ShopServer server = ShopServerSession.start();
        setup.apply(CampaignApi.of(server));
        // The country the app keeps from its first start (the store reset above dropped it).
        SessionManager2.sharedManager().saveCurrentLocale();
        PurpleRainApp.invokeAPIsOnAppResume();
        return server;
    }

    private interface CampaignSetup {
        void apply(CampaignApi.Campaigns campaigns) throws Exception;
    }

    private static String pcuName(Intent loading) throws Exception {
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        return new JSONObject(loading.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name");
    }

    private static CharSequence subtitle(StartActivity home) {
        return ((TextView) home.findViewById(R.id.home_subtitle)).getText();
    }

    private static Intent nextStarted(StartActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void drawerMyOrdersShowsOrdersPageAndClosesDrawer() {
        StartActivity home = launch();
        tapDrawerItem(home, R.id.drawer_my_orders);
        assertTrue(home.currentFragment instanceof MyOrdersFragment);
        assertFalse(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(home.getString(R.string.TITLE_MY_ORDERS), subtitle(home).toString());
        assertEquals(View.GONE, home.beginButton.getVisibility());
    }

    @Test
    public void drawerPagesShowInPlaceOfHomeAndHomeItemReturns() {
        StartActivity home = launch();
        tapDrawerItem(home, R.id.drawer_faq);
        assertTrue(home.currentFragment instanceof PrivacyTermsFragment);
        tapDrawerItem(home, R.id.drawer_contact_us);
        assertTrue(home.currentFragment instanceof FeedbackQuestionTempFragment);
        assertEquals(home.getString(R.string.start_drawer_contact_us), subtitle(home).toString());
        tapDrawerItem(home, R.id.drawer_imprint);
        assertTrue(home.currentFragment instanceof WebViewFragment);
        assertEquals(View.GONE, home.beginButton.getVisibility());
        tapDrawerItem(home, R.id.drawer_home);
        assertTrue(home.currentFragment instanceof HomeBaseFragment);
        assertEquals(View.VISIBLE, home.beginButton.getVisibility());
    }

    @Test
    public void websiteAndShippingItemsOpenWebPagesInTheBrowser() {
        StartActivity home = launch();
        for (int item : new int[] {R.id.drawer_website, R.id.drawer_sti}) {
            tapDrawerItem(home, item);
            Intent page = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals("https", page.getData().getScheme());
            assertTrue(page.getData().getHost().endsWith(".example"));
        }
    }

    @Test
    public void drawerItemsOpenScreens() {
        StartActivity home = launch();
        // Signed out, the sign-in item opens the sign-in screen.
        tapDrawerItem(home, R.id.drawer_sign_in);
        Intent signIn = nextStarted(home);
        assertNotNull(signIn);
        assertEquals(SigninActivity.class.getName(), signIn.getComponent().getClassName());

        // "How it works" shows the welcome again, as a page to look at (job 2).
        tapDrawerItem(home, R.id.drawer_how_it_works);
        Intent welcome = nextStarted(home);
        assertEquals(WelcomeViewController.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("displaywelcome", false));

    }

    @Test
    public void drawerCartOpensOnlyOnceServerConfigIsLoaded() throws Exception {
        StartActivity home = launch();
        // No server config yet (static state of earlier tests aside).
        RemoteConfig.priceTable = null;
        tapDrawerItem(home, R.id.drawer_cart);
        assertNull(nextStarted(home));

        // The shop's settings (its prices) arrive.
        ShopServer server = ShopServerSession.start();
        try {
            ShopServerSession.refreshSettings();
            assertTrue(RemoteConfig.isReady());
            tapDrawerItem(home, R.id.drawer_cart);
            Intent cart = nextStarted(home);
            assertNotNull(cart);
            assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        } finally {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void campaignItemsShowWhileServerRunsTheirCampaignAndOpenItsProduct() throws Exception {
        ShopServer server = runCampaigns(campaigns -> {
            campaigns.experiments.put("mcmask_2107", "fpuk://open?pcu=mcmask&pcu_name=mask_2107");
            campaigns.experiments.put("mcmagnet_bday", "fpuk://open?pcu=mcmagnet&pcu_name=magnet_bday");
            campaigns.menuName = "mcmenu_2301";
            campaigns.menuLink = "https://deals.example/menu";
        });
        try {
            ShopServerSession.await(() -> McActivityRepository.getInstance().isMcMenuEnabled() && McActivityRepository.isMcMask());
            StartActivity home = launch();
            openDrawer(home);
            for (int shown : new int[] {R.id.drawer_mask, R.id.drawer_magnet, R.id.drawer_notebook, R.id.drawer_mc_menu, R.id.drawer_product_deals}) {
                assertTrue(home.getResources().getResourceEntryName(shown), shows(home.findViewById(shown)));
            }
            for (int gone : new int[] {R.id.drawer_deluxe, R.id.drawer_nordevio, R.id.drawer_notebook_2105}) {
                assertEquals(home.getResources().getResourceEntryName(gone), View.GONE, home.findViewById(gone).getVisibility());
            }
            home.drawerLayout.closeDrawers();
            runFrames(home);

            tapDrawerItem(home, R.id.drawer_mask);
            assertEquals("mask_2107", pcuName(nextStarted(home)));
            assertEquals("mcmask_2107", McActivityRepository.getInstance().currentModel.getActivityName());
            tapDrawerItem(home, R.id.drawer_magnet);
            assertEquals("magnet_bday", pcuName(nextStarted(home)));
            tapDrawerItem(home, R.id.drawer_mc_menu);
            Intent browser = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://deals.example/menu", browser.getDataString());
            assertEquals("mcmenu_2301", McActivityRepository.getInstance().selectedActivity.getActivityName());
        } finally {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void sweepstakesRowsShowForSignedInCustomerAndOpenPartnerApp() throws Exception {
        ShopServer server = runCampaigns(campaigns -> campaigns.sweepstakeApps.put("pb", "https://apps.example/pb"));
        try {
            ShopServerSession.signIn(server);
            StartActivity home = launch();
            // Opening the drawer refreshes the customer's data, which brings the sweepstake.
            openDrawer(home);
            ShopServerSession.await(() -> home.sweepstakesDrawer.getSweepStake() != null && home.sweepstakesDrawer.getSweepStake().isShowSweepstakes());
            home.drawerLayout.closeDrawers();
            runFrames(home);
            openDrawer(home);
            RecyclerView rows = home.sweepstakesDrawer.binding.recyclerView;
            assertEquals(1, rows.getChildCount());
            assertTrue(shows(rows.getChildAt(0)));
            rows.getChildAt(0).performClick();
            Intent app = nextStarted(home);
            assertEquals(Intent.ACTION_VIEW, app.getAction());
            assertEquals("https://apps.example/pb", app.getDataString());
        } finally {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void drawerFrameItemOpensFrameUpsellOfServerList() throws Exception {
        ActivityController<StartActivity> controller = start();
        StartActivity home = controller.get();
        // The shop runs a drawer item for its frame product, which the app's settings bring.
        ShopServer server = ShopServerSession.start();
        try {
            synchronized (server.store) {
                server.store.products.put("frame_pcu", new JSONObject().put("type", "frame").put("price", 14.99));
                server.store.drawerItems.add(new JSONObject().put("id", "sweep").put("text", "Win"));
                server.store.drawerItems.add(new JSONObject().put("id", "frame").put("pcu_name", "frame_pcu"));
            }
            ShopServerSession.refreshSettings();
        } finally {
            ShopServerSession.stop(server);
        }
        assertEquals(View.VISIBLE, home.frameLayout.getVisibility());

        tapDrawerItem(home, R.id.drawer_frame);
        Intent loading = nextStarted(home);
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(UpsellWorkflow.PCU_FROM_DRAWER_LIST, loading.getSerializableExtra("PARAM_FROM"));
        assertEquals("frame_pcu", new JSONObject(loading.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
        assertTrue(PreferenceStore.instance().getBoolean("is_drawer_frame_clicked", false));

        // Back on the home page, the item opens the upsell again.
        controller.pause().stop().restart().start().resume();
        tapDrawerItem(home, R.id.drawer_frame);
        assertEquals("frame_pcu", new JSONObject(nextStarted(home).getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
    }

    @Test
    public void springboardShowsPartnerAppsTheShopLinksAndOpensThem() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            ShopServerSession.signIn(server);
            // The shop's settings link the apps of its store, and no gift app.
            ShopServerSession.refreshSettings();
            StartActivity home = launch();
            openDrawer(home);
            assertEquals(View.GONE, home.findViewById(R.id.SpringBoardItemView_gift).getVisibility());
            home.drawerLayout.closeDrawers();
            runFrames(home);

            tapDrawerItem(home, R.id.SpringBoardItemView_pb);
            Intent partner = nextStarted(home);
            assertNotNull(partner);
            assertEquals(Intent.ACTION_VIEW, partner.getAction());
            synchronized (server.store) {
                assertEquals(server.store.partnerApps.get("pb"), partner.getDataString());
            }
            assertTrue(PreferenceStore.instance().getBoolean("key_new_pb", false));
        } finally {
            ShopServerSession.stop(server);
        }
    }
}
