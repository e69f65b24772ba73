package app.drawer;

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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.MyOrdersFragment;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.home.FeedbackQuestionTempFragment;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.WebViewFragment;
import com.alnoro.jallator.workflow.pages.home.WelcomeViewController;
import com.alnoro.jallator.workflow.pages.home.PrivacyTermsFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

import account.ABTestUpdater;
import account.RemoteConfig;
import app.analytics.tracking.SessionManager2;
import app.click.SweepstakesDrawer;
import account.AccountManager;
import app.common.PreferenceStore;
import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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

    /** The server's campaigns, the test's alone, reach the app with its visit data (as on each return to the front). */
    private static ShopServer runCampaigns(CampaignSetup setup) throws Exception {
        ShopServer server = ShopServerSession.start();
        server.store.stopDrawerCampaigns();
        setup.apply(CampaignApi.of(server));
        visit();
        return server;
    }

    /** The app's visit data asked again, as on each return to the front. */
    private static void visit() {
        // The country the app keeps from its first start (the store reset above dropped it).
        SessionManager2.sharedManager().saveCurrentLocale();
        PurpleRainApp.invokeAPIsOnAppResume();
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

    private static Intent nextStarted(Activity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    /** The product's screen that the LoadingActivity started from the activity opens, once the shop's data is in. */
    public static <T extends Activity> ActivityController<T> designer(Activity from, Class<T> screen) {
        LoadingActivity loading = ShopServerSession.open(LoadingActivity.class, ShopServerSession.started(from, LoadingActivity.class));
        Intent[] opened = new Intent[1];
        ShopServerSession.await(() -> {
            for (Intent next = nextStarted(loading); next != null && opened[0] == null; next = nextStarted(loading)) {
                opened[0] = screen.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            return opened[0] != null;
        }, 20000);
        return Robolectric.buildActivity(screen, opened[0]).setup();
    }

    /** The designer's photo picked on the picker's screen it started (the designer paused meanwhile, as under the picker). */
    public static void pickPhoto(ActivityController<? extends Activity> designer) throws Exception {
        // static: a picker closed after a pick reopens on that album (its saved page state)
        GalleryPageStateCleaner.clear();
        designer.pause().stop();
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer.get(), 0).isFinishing());
        designer.restart().start().resume();
    }

    /** From a designer gone on to the address screen: the saved address picked, the photos go up; the deals cart, quoted. */
    public static UpsellShoppingCartActivity shipToDealsCart(ShopServer server, Activity designer) {
        return SchoolPhotosJobsTest.shipToDealsCart(server, ShopServerSession.started(designer, ShippingAddressActivity.class));
    }

    /** The designed products go with the test (the app keeps its deals in statics). */
    public static void dropDeals(ShopServer server) {
        GarleVelHelper.clearAllData();
        CheckoutServer.finish(server);
    }

    /** The deals cart's one row: its name, count and amount. */
    public static String cartRow(UpsellShoppingCartActivity cart) {
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        View row = rows.getChildAt(0);
        return ((TextView) row.findViewById(R.id.lblCommonSizeTitle)).getText() + ", " + ((TextView) row.findViewById(R.id.lbCommonCount)).getText()
                + ", " + ((TextView) row.findViewById(R.id.lblCommonAmount)).getText();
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
    public void offlineAlertShowsAgainAfterClosingItWithBack() {
        StartActivity home = launch();
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                PurpleRainApp.getLastInstance().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapDrawerItem(home, R.id.drawer_rate);
        android.app.Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        // closed with the back key rather than OK
        first.onBackPressed();
        runFrames(home);
        assertFalse(first.isShowing());
        // the drawer is still open: the same item again
        home.findViewById(R.id.drawer_rate).performClick();
        runFrames(home);
        android.app.Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second != first);
        assertTrue(second.isShowing());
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

    /**
     * Job 5: the notebook's campaign item shows while the shop runs the campaign and opens the
     * notebook's designer on the shop's design; the photo picked on the picker's screen fills the
     * cover's slot, and Add goes through the address and upload to the deals cart's priced row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void campaignNotebookShowsThePhotoPickedAndReachesTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        visit();
        try {
            CheckoutServer.signIn(server);
            CheckoutServer.useSavedAddress();
            ShopServerSession.await(() -> McActivityRepository.getInstance().isExperimentValid("mcnotebook_2105"), 30000);
            StartActivity home = launch();
            tapDrawerItem(home, R.id.drawer_notebook_2105);
            ActivityController<MDUpsellTemplateActivity> screen = designer(home, MDUpsellTemplateActivity.class);
            MDUpsellTemplateActivity designer = screen.get();
            JournalFragment notebook = (JournalFragment) designer.designFragment;
            View page = notebook.viewPager.findViewWithTag("select_size_image_container0");
            ShopServerSession.await(() -> ((ViewGroup) page.findViewById(R.id.photo_view_layout)).getChildCount() > 0);
            JournalView cover = (JournalView) ((ViewGroup) page.findViewById(R.id.photo_view_layout)).getChildAt(0);
            ShopServerSession.await(() -> cover.m_photoView != null && cover.m_photoView.hasOnClickListeners());

            // the cover's slot asks for a photo, picked on the picker's screen (the photos are black); it fills the slot
            CalendarTestSupport.touch(cover.m_photoView);
            pickPhoto(screen);
            ShopServerSession.await(() -> cover.m_photoView.getDrawable() != null);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
            cover.draw(new Canvas(drawn));
            View slot = cover.m_photoView;
            int black = SchoolPhotosJobsTest.count(drawn, slot.getLeft(), slot.getTop(), slot.getWidth(), slot.getHeight(), Color.BLACK, 60);
            assertTrue(black + " of the slot's pixels are the photo's", black > slot.getWidth() * slot.getHeight() * 9 / 10);

            // Add, without a title (the cover asks, Proceed), then the address and the upload: the deals cart prices the notebook
            assertTrue(notebook.purchaseButton.isEnabled());
            UserTap.tap(notebook.purchaseButton);
            UserTap.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
            assertEquals("Notebook, 1, £12.99", cartRow(shipToDealsCart(server, designer)));
        } finally {
            dropDeals(server);
        }
    }

    /**
     * Job 5: the pop socket's campaign item opens its designer (the campaign's screen, also when
     * the campaign's own branch is not taken); the photo picked shows in the window of the grip's
     * picture, which lies over it, and Add goes through the address and upload to the deals cart.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void campaignPopSocketShowsThePhotoUnderItsPictureAndReachesTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        visit();
        try {
            CheckoutServer.signIn(server);
            CheckoutServer.useSavedAddress();
            ShopServerSession.await(() -> McActivityRepository.getInstance().isExperimentValid("mcpopsocket_2006"), 30000);
            StartActivity home = launch();
            tapDrawerItem(home, R.id.drawer_nordevio);
            ActivityController<MDUpsellActivity> screen = designer(home, MDUpsellActivity.class);
            NordeVioFragment grip = (NordeVioFragment) screen.get().currentFragment;
            ShopServerSession.await(() -> grip.nordeVioView.getPhotoView(NordeVioFragment.PHOTO_SLOT) != null);
            PCUPhotoView slot = grip.nordeVioView.getPhotoView(NordeVioFragment.PHOTO_SLOT);
            assertFalse(grip.purchaseButton.isEnabled());
            CalendarTestSupport.touch(slot);
            pickPhoto(screen);
            ShopServerSession.await(() -> slot.getImageTouchView().getDrawable() != null);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            // the photo (black) in the picture's window, the picture's colour around it
            Bitmap drawn = SchoolPhotosJobsTest.window(screen.get());
            int[] at = new int[2];
            slot.getLocationInWindow(at);
            int black = SchoolPhotosJobsTest.count(drawn, at[0] + slot.getWidth() / 4, at[1] + slot.getHeight() / 4, slot.getWidth() / 2,
                    slot.getHeight() / 2, Color.BLACK, 60);
            assertTrue(black + " of the photo's pixels", black > slot.getWidth() * slot.getHeight() / 4 * 9 / 10);
            int picture = drawn.getPixel(at[0] - slot.getWidth() / 8, at[1] + slot.getHeight() / 2);
            assertTrue(Integer.toHexString(picture), Color.alpha(picture) == 255 && picture != Color.BLACK && picture != Color.WHITE);

            assertTrue(grip.purchaseButton.isEnabled());
            UserTap.tap(grip.purchaseButton);
            assertEquals("Pop socket, 1, £11.99", cartRow(shipToDealsCart(server, screen.get())));
        } finally {
            dropDeals(server);
        }
    }

    /** Job 5: No thanks under the pop socket's designer, with the photo picked, does not order the grip. */
    @Test
    public void campaignPopSocketNoThanksOrdersNothing() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        visit();
        try {
            ShopServerSession.await(() -> McActivityRepository.getInstance().isExperimentValid("mcpopsocket_2006"), 30000);
            StartActivity home = launch();
            tapDrawerItem(home, R.id.drawer_nordevio);
            ActivityController<MDUpsellActivity> screen = designer(home, MDUpsellActivity.class);
            NordeVioFragment grip = (NordeVioFragment) screen.get().currentFragment;
            ShopServerSession.await(() -> grip.nordeVioView.getPhotoView(NordeVioFragment.PHOTO_SLOT) != null);
            CalendarTestSupport.touch(grip.nordeVioView.getPhotoView(NordeVioFragment.PHOTO_SLOT));
            pickPhoto(screen);
            assertTrue(grip.purchaseButton.isEnabled());
            UserTap.tap(grip.noThanksText);
            // the grip is not ordered: no checkout (sign-in, address) opens
            assertNull(shadowOf(screen.get()).peekNextStartedActivity());
        } finally {
            dropDeals(server);
        }
    }

    /**
     * Jobs 5 and 66: the face mask's campaign item opens its designer; Add, with the photo picked, offers another
     * mask, whose Add another opens the design list; there, below the designs, Add to your order opens the design in
     * view in the designer.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void campaignMaskAddsAnotherFromItsDesignList() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        visit();
        try {
            ShopServerSession.await(McActivityRepository::isMcMask);
            StartActivity home = launch();
            tapDrawerItem(home, R.id.drawer_mask);
            ActivityController<MDUpsellTemplateActivity> screen = designer(home, MDUpsellTemplateActivity.class);
            MaskFragment mask = (MaskFragment) screen.get().designFragment;
            ShopServerSession.await(() -> mask.maskView.imageViews.get("photo") != null);
            CalendarTestSupport.touch(mask.maskView.imageViews.get("photo"));
            pickPhoto(screen);
            UserTap.tap(mask.purchaseButton);
            // the offer's Add another: a tap area over its band in the shop's picture
            assertTrue(shows(mask.pDialog.personalizeButton));
            mask.pDialog.personalizeButton.performClick();
            ShadowLooper.idleMainLooper();
            MaskViewPagerFragment list = (MaskViewPagerFragment) screen.get().viewPagerFragment;
            assertTrue(list.isVisible() && mask.templateId == null);
            // the designs, then Add to your order, then No thanks, one below the other
            assertTrue(list.templatePager.getBottom() <= list.purchaseButton.getTop() && list.purchaseButton.getBottom() <= list.noThanksText.getTop());
            UserTap.tap(list.purchaseButton);
            assertTrue(mask.isVisible() && !list.isVisible());
            assertEquals("mask1", mask.templateId);
        } finally {
            dropDeals(server);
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
