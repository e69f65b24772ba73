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

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.MyOrdersFragment;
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
import app.click.DrawerItemHelper;
import account.AccountManager;
import app.common.PreferenceStore;
import app.upsell4.UpsellWorkflow;
import solnovik.McActivityRepository;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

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
    }

    /** Starts the launcher and takes away the first-run welcome screen it starts. */
    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** Opens the drawer, taps the item and lets the drawer's delayed tasks run. */
    private static void tapDrawerItem(StartActivity home, int itemId) {
        home.findViewById(R.id.welcome_drawer_button).performClick();
        runFrames(home);
        assertTrue(home.drawerLayout.isDrawerOpen(GravityCompat.START));
        home.findViewById(itemId).performClick();
        runFrames(home);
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

        // The server's config (prices) arrives.
        RemoteConfig.onUpdateSuccess(new JSONObject().put("priceTable", new JSONObject().put("4x6", new JSONObject()
                .put("freeNum", 0).put("items", new JSONArray().put(new JSONObject()
                        .put("lowNum", 1).put("highNum", 9999).put("price", 0.25))))), false);
        assertTrue(RemoteConfig.isReady());
        tapDrawerItem(home, R.id.drawer_cart);
        Intent cart = nextStarted(home);
        assertNotNull(cart);
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
    }

    @Test
    public void drawerDealsItemOpensCampaignProductOfServerMenu() throws Exception {
        StartActivity home = launch();
        McActivityRepository.getInstance().setMenuModel(new JSONObject()
                .put("activity_name", "mcmask_2006").put("deeplink_url", "https://deals.example/mask"));
        tapDrawerItem(home, R.id.drawer_product_deals);
        Intent browser = nextStarted(home);
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://deals.example/mask", browser.getDataString());
        assertNotNull(McActivityRepository.getInstance().selectedActivity);
    }

    @Test
    public void drawerDealsItemRunsInAppCampaignLink() throws Exception {
        StartActivity home = launch();
        McActivityRepository.getInstance().setMenuModel(new JSONObject()
                .put("activity_name", "mcmask_2006").put("deeplink_url", "fpuk://open?pcu=mcmask&pcu_name=mask_2006"));
        tapDrawerItem(home, R.id.drawer_product_deals);
        Intent loading = nextStarted(home);
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(UpsellWorkflow.PCU_FROM_DEEPLINK, loading.getSerializableExtra("PARAM_FROM"));
        assertEquals("mask_2006", new JSONObject(loading.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
    }

    @Test
    public void drawerMaskItemOpensCampaignOfServerExperiment() throws Exception {
        StartActivity home = launch();
        // The server's A/B answer puts this user in the mask campaign.
        ABTestUpdater.onUpdateSuccess(new JSONObject().put("ab_test", new JSONObject().put("mcmask_2006",
                new JSONObject().put("ab_result", "B").put("activity_name", "mcmask_2006")
                        .put("deeplink_url", "fpuk://open?pcu=mcmask&pcu_name=mask_2006"))));
        tapDrawerItem(home, R.id.drawer_mask);
        Intent loading = nextStarted(home);
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals("mask_2006", new JSONObject(loading.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
        assertEquals("mcmask_2006", McActivityRepository.getInstance().currentModel.getActivityName());
    }

    @Test
    public void drawerFrameItemOpensFrameUpsellOfServerList() throws Exception {
        StartActivity home = launch();
        DrawerItemHelper.onDrawerListReady(null, new JSONArray()
                .put(new JSONObject().put("id", "sweep").put("text", "Win"))
                .put(new JSONObject().put("id", "frame").put("pcu_name", "frame_pcu")));
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, home.frameLayout.getVisibility());

        tapDrawerItem(home, R.id.drawer_frame);
        Intent loading = nextStarted(home);
        assertNotNull(loading);
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertEquals(UpsellWorkflow.PCU_FROM_DRAWER_LIST, loading.getSerializableExtra("PARAM_FROM"));
        assertEquals("frame_pcu", new JSONObject(loading.getStringExtra("PARAM_UPSELL_OBJ")).getString("pcu_name"));
        assertTrue(PreferenceStore.instance().getBoolean("is_drawer_frame_clicked", false));
    }

    @Test
    public void springboardItemOpensPartnerAppLink() {
        StartActivity home = launch();
        tapDrawerItem(home, R.id.SpringBoardItemView_pb);
        Intent partner = nextStarted(home);
        assertNotNull(partner);
        assertEquals(Intent.ACTION_VIEW, partner.getAction());
        assertEquals(RemoteConfig.getPBLink(), partner.getDataString());
        assertTrue(PreferenceStore.instance().getBoolean("key_new_pb", false));
    }
}
