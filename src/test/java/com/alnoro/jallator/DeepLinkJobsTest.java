/*
 * Tests the deep link routes end to end under Robolectric. Incoming intents are resolved against
 * the manifest, and DeepLinkWatchDogActivity forwards app links to StartActivity or an external
 * URL to the browser. StartActivity or DeepLinkManager then turn the link's jump value into a
 * screen, such as SigninActivity's page 0 for signup and 1 for signin. Attribution and conversion
 * callbacks on AppsFlyerListener feed links into the same path. The deluxe canvas tests start a
 * test shop server, sign in, open a campaign link and walk the designer's steps to the cart,
 * dropping the server's deals in finally.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.McRibDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import account.RemoteConfig;

import app.drawer.AppsFlyerListener;
import app.drawer.DrawerJobsTest;
import shopserver.CampaignApi;
import shopserver.ShopServer;
import solnovik.McActivityRepository;

/** Jobs 112 (open a deep link or app link), 113 (run its actions) and 114 (install attribution). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

    /**
     * Builds the home screen, runs its pending main-looper work and pops every activity it
     * started, so later started-activity checks see only intents the test caused.
     */
    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    @Test
    public void appLinkForwardsToStartAndExternalLinkToBrowser() {
        // Called only to take the app through its first start; the activity it returns is not
        // used.
        launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?promo=SPRING"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving with flags 0 against the manifest shows that the custom scheme, with the
        // browsable category, reaches the watchdog.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkWatchDogActivity.class.getName(), handler.activityInfo.name);

        Activity watchDog = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, view).setup().get();
        Intent start = ShopServerSession.started(watchDog, StartActivity.class);
        assertNotNull(start);
        assertEquals("freeprintsapp://open?promo=SPRING", start.getDataString());
        // assertEquals on the whole flag set means the forwarded intent carries exactly these two
        // flags, which start StartActivity as the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertTrue(watchDog.isFinishing());

        // The target URL is Base64-encoded without padding or line breaks; the first activity the
        // watchdog then starts is a plain ACTION_VIEW of the decoded URL.
        String exUri = Base64.encodeToString("https://shop.example/sale".getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?ex_uri=" + exUri));
        Activity second = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, external).setup().get();
        Intent browser = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/sale", browser.getDataString());
    }

    @Test
    public void httpsAppLinkOpensItsPage() {
        launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photoorders.example/app?jump=signup"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // An https link on the shop's host also resolves to the watchdog, so app links and the
        // custom scheme share one entry point.
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkWatchDogActivity.class.getName(), handler.activityInfo.name);

        Activity watchDog = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, view).setup().get();
        Intent start = ShopServerSession.started(watchDog, StartActivity.class);
        // The forwarded intent is fed to a new home screen, which acts on jump=signup by starting
        // sign-in at page 0.
        StartActivity home = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        Intent signup = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signup);
        assertEquals(0, signup.getIntExtra("SelectPage", -1));
    }

    @Test
    public void deepLinkKeepsPromoAndJumpsToSignIn() {
        StartActivity home = launch();

        // Both values come from one link: jump=signin selects page 1, and the shared
        // DeepLinkManager keeps the promo code.
        DeepLinkManager.sharedController().executeDeepLink(home, "freeprintsapp://open?jump=signin&promo=SPRING", 3);
        Intent signin = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signin);
        assertEquals(1, signin.getIntExtra("SelectPage", -1));
        assertEquals("SPRING", DeepLinkManager.sharedController().getPromoCode());

    }

    @Test
    public void attributionOpensCombinedLinkAndKeepsUtm() {
        StartActivity home = launch();
        Map<String, String> attribution = new HashMap<>();
        attribution.put("deep_link_value", "freeprintsapp://open?jump=signup");
        attribution.put("utm_source", "newsletter");
        // The attribution map carries the link under deep_link_value, beside UTM keys such as
        // utm_source that are not in the link itself.
        new AppsFlyerListener(home).onAppOpenAttribution(attribution);

        Intent signup = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signup);
        assertEquals(0, signup.getIntExtra("SelectPage", -1));
        String utm = DeepLinkManager.getValidUtm();
        assertNotNull(utm);
        // The stored UTM string starts with the link followed by "&" and contains
        // utm_source=newsletter, so the attribution's UTM pair is added to the link's own query.
        assertTrue(utm, utm.startsWith("freeprintsapp://open?jump=signup&") && utm.contains("utm_source=newsletter"));
    }

    @Test
    public void eachNewConversionOpensItsLink() {
        StartActivity home = launch();
        AppsFlyerListener listener = new AppsFlyerListener(home);
        Map<String, Object> first = new HashMap<>();
        first.put("click_id", "c1");
        first.put("deep_link_value", "freeprintsapp://open?jump=signup");
        listener.onConversionDataSuccess(first);
        assertNotNull(ShopServerSession.started(home, SigninActivity.class));

        // A later campaign click is a conversion of its own.
        Map<String, Object> second = new HashMap<>();
        // A different click_id marks this payload as a new conversion, and the test expects it to
        // open its link although one link was already handled.
        second.put("click_id", "c2");
        second.put("deep_link_value", "freeprintsapp://open?jump=signin");
        listener.onConversionDataSuccess(second);
        Intent signin = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signin);
        assertEquals(1, signin.getIntExtra("SelectPage", -1));
    }

    /** The step's option at the index tapped (a size or a depth, with its price and name), then its Continue. */
    private static void choose(BaseDesignDeluxeFragment step, int option, String shown) {
        // The step must be showing before its options are read.
        assertTrue(step.isVisible());
        // The option rows sit two levels below the container: its first child holds a view whose
        // first child is the row list. That list must have exactly two entries, so the option
        // index is 0 or 1.
        ViewGroup options = (ViewGroup) ((ViewGroup) step.getView().findViewById(R.id.LinearLayout_recyclerview_container)).getChildAt(0);
        ViewGroup list = (ViewGroup) options.getChildAt(0);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(option);
        // The expected text joins the row's price and size labels with one space, e.g. "£49.99"
        // and "16×12″" give "£49.99 16×12″".
        assertEquals(shown, ((android.widget.TextView) row.findViewById(R.id.TextView_price)).getText() + " "
                + ((android.widget.TextView) row.findViewById(R.id.TextView_size)).getText());
        UserTap.tap(row);
        // Continue must be enabled after the choice before it is tapped.
        assertTrue(step.purchaseButton.isEnabled());
        UserTap.tap(step.purchaseButton);
    }

    /** The shop running the drawer's campaigns, the customer signed in with a saved address; the deluxe canvas's campaign link. */
    private static String deluxeCanvasLink(ShopServer server) throws Exception {
        // The campaign link is read from the server's running campaigns under the key
        // deluxe_new_1904. The settings are then refreshed, the customer signed in and the saved
        // address chosen, so the later checkout starts signed in with an address.
        String link = CampaignApi.running(server).get("deluxe_new_1904");
        ShopServerSession.refreshSettings();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        return link;
    }

    /** The link as an app link reaches the app; the canvas's designer it opens once the link has brought its campaign. */
    private static ActivityController<MDUpsellActivity> openCanvas(String link) {
        // The link goes through the watchdog as a VIEW intent, and the intent the watchdog
        // forwards opens the home screen.
        Activity watchDog = ShopServerSession.open(DeepLinkWatchDogActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        StartActivity home = ShopServerSession.open(StartActivity.class, ShopServerSession.started(watchDog, StartActivity.class));
        // The campaign arrives asynchronously, so the designer is looked up only after the
        // repository reports the deluxe campaign.
        ShopServerSession.await(McActivityRepository::isMcRibDeluxe);
        return DrawerJobsTest.designer(home, MDUpsellActivity.class);
    }

    /** The canvas's photo slot tapped, once its picture is in, and a photo picked on the picker's screen; returns the slot. */
    private static View pickPhoto(ActivityController<MDUpsellActivity> designer) throws Exception {
        View slot = designer.get().findViewById(R.id.select_size_tshirt_add_image);
        // The slot is tapped only once it is shown, and the tap goes to its parent view.
        ShopServerSession.await(slot::isShown);
        UserTap.tap((View) slot.getParent());
        DrawerJobsTest.pickPhoto(designer);
        // The photo counts as in once the slot has a drawable and has been laid out wider than 100
        // pixels; a further second of main-looper time lets pending work settle.
        ShopServerSession.await(() -> ((android.widget.ImageView) slot).getDrawable() != null && slot.getWidth() > 100);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return slot;
    }

    /**
     * Jobs 113 and 52: the deluxe canvas's campaign link (two depths of two sizes each) opens the
     * canvas's designer; the photo picked shows in the canvas, Choose size offers the sizes,
     * Continue the depths, and after the address and upload the deals cart prices the canvas chosen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void deluxeCanvasLinkGoesThroughSizeAndDepthToTheDealsCart() throws Exception {
        // WorkManager is set up before the shop server starts and before any activity is built.
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        try {
            ActivityController<MDUpsellActivity> screen = openCanvas(deluxeCanvasLink(server));
            MDUpsellActivity designer = screen.get();
            View slot = pickPhoto(screen);
            // the photo (black) shows in the canvas's window
            Bitmap drawn = SchoolPhotosJobsTest.window(designer);
            int[] at = new int[2];
            slot.getLocationInWindow(at);
            // Native graphics mode makes the window bitmap hold real pixels. The count covers the
            // slot's central half in each direction, starting a quarter in: a 400×300 slot gives a
            // 200×150 region starting 100 and 75 pixels into the slot.
            int black = SchoolPhotosJobsTest.count(drawn, at[0] + slot.getWidth() / 4, at[1] + slot.getHeight() / 4, slot.getWidth() / 2,
                    slot.getHeight() / 2, Color.BLACK, 60);
            // The threshold is 90 percent of that region's area, w*h/4*9/10: for a 400×300 slot
            // that is 30000*9/10 = 27000 pixels.
            assertTrue(black + " of the photo's pixels", black > slot.getWidth() * slot.getHeight() / 4 * 9 / 10);

            McRibDeluxeFragment canvas = (McRibDeluxeFragment) designer.currentFragment;
            assertTrue(canvas.purchaseButton.isEnabled());
            UserTap.tap(canvas.purchaseButton);
            // The canvas's Continue makes no depth step yet; the depth step appears only after a
            // size is chosen.
            assertNull(designer.depthFragment);
            choose(designer.sizeFragment, 1, "£49.99 16×12″");
            choose(designer.depthFragment, 1, "Only £10 More 1.5″ depth");
            // The cart price is the size's £49.99 plus the depth's £10 more, £59.99, for size
            // index 1 and depth index 1.
            assertEquals("Deluxe 12x16, 1.5 in deep, 1, £59.99", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, designer)));
        } finally {
            // Deals are dropped from the server even when an assertion fails.
            DrawerJobsTest.dropDeals(server);
        }
    }

    /**
     * The deluxe canvas's link leads through the steps its products leave open: with one size in
     * each depth, the design goes on to the depths alone; with one depth, to the sizes alone,
     * whose Continue goes on to the address.
     */
    @Test
    public void deluxeCanvasLinkOffersOnlyTheStepsItsProductsLeave() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        ShopServer server = ShopServerSession.start();
        try {
            String link = deluxeCanvasLink(server);
            // replaceFirst swaps the link's whole products value, up to the next "&", for two
            // products of one size, 12x16, in two depths.
            MDUpsellActivity depths = openCanvas(link.replaceFirst("products=[^&]*", "products=deluxe_12x16_thin;deluxe_12x16_thick")).get();
            UserTap.tap(((McRibDeluxeFragment) depths.currentFragment).purchaseButton);
            // With one size there is no size step; the canvas's Continue goes straight to the
            // depth step, here without any photo picked.
            assertNull(depths.sizeFragment);
            assertTrue(depths.depthFragment.isVisible());

            // The second link gives two sizes in one depth.
            ActivityController<MDUpsellActivity> screen = openCanvas(link.replaceFirst("products=[^&]*", "products=deluxe_8x10_thin|deluxe_12x16_thin"));
            MDUpsellActivity sizes = screen.get();
            // In this route the canvas's Continue is tapped only after a photo is picked.
            pickPhoto(screen);
            UserTap.tap(((McRibDeluxeFragment) sizes.currentFragment).purchaseButton);
            // The size step's Continue is enabled before any row is tapped. After it no depth step
            // is made, and the next screen is the shipping address.
            assertTrue(sizes.sizeFragment.purchaseButton.isEnabled());
            UserTap.tap(sizes.sizeFragment.purchaseButton);
            assertNull(sizes.depthFragment);
            assertNotNull(ShopServerSession.started(sizes, ShippingAddressActivity.class));
        } finally {
            DrawerJobsTest.dropDeals(server);
        }
    }

    /** A contact-us link opens contact us once the settings are in: here the app's own, the shop's being missing. */
    @Test
    public void contactUsLinkOpensContactUs() {
        StartActivity home = launch();
        ShopServerSession.await(RemoteConfig::isReady);
        DeepLinkManager.sharedController().executeDeepLink(home, "freeprintsapp://open?jump=contact_us", 3);
        // The contact screen starts after a delay, so 600 ms of main-looper time run before the
        // test looks for it.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent contactUs = ShopServerSession.started(home, FeedbackInitScreenActivity.class);
        assertNotNull(contactUs);
        // The started screen is given its caller's name, "StartActivity".
        assertEquals("StartActivity", contactUs.getStringExtra("screen_name"));
    }
}
