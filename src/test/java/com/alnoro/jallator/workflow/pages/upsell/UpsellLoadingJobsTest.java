/*
 * Tests that LoadingActivity, given a pcu deep-link intent, starts the product designer for a
 * poster upsell and then finishes, and that it finishes without starting anything when the upsell
 * extra is not JSON or the source extra is missing. Every test runs against a shop server session
 * that is started, and has its products loaded, before the test and stopped after it.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Job 60 (open an upsell from a deep link, drawer or push): LoadingActivity waits for the shop's
 * data, then routes the upsell by its product type.
 */
@RunWith(RobolectricTestRunner.class)
public class UpsellLoadingJobsTest {

    /**
     * Shared between the setup and teardown so each test's server is the one stopped.
     */
    private ShopServer server;

    /** The shop's products (the poster among them), as a session start loads them. */
    @Before
    public void loadShopProducts() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.loadShopProducts();
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** The intent DeepLinkManager builds for a pcu deep link. */
    static Intent pcuDeepLink(String upsell) {
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent intent = new Intent(from, LoadingActivity.class);
        // A null upsell leaves the extra out altogether rather than storing null.
        if (upsell != null) {
            intent.putExtra("PARAM_UPSELL_OBJ", upsell);
        }
        intent.putExtra("PARAM_FROM", UpsellWorkflow.PCU_FROM_DEEPLINK);
        return intent;
    }

    /** The workflow runs on a thread of its own once the data is there. */
    static Intent nextStarted(Activity activity) throws InterruptedException {
        // Gives up after 200 tries of 25 ms, roughly five seconds of sleep, and returns null if
        // nothing was started; the second test relies on that null.
        for (int i = 0; i < 200; i++) {
            // Runs work posted to the main thread, so a start handed back from the worker thread
            // gets recorded before it is checked.
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(25);
        }
        return null;
    }

    @Test
    public void pcuDeepLinkOpensTheProductDesigner() throws Exception {
        String upsell = new JSONObject().put("products", new JSONArray().put("poster_12x18")).toString();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, pcuDeepLink(upsell)).setup().get();

        Intent designerIntent = nextStarted(loading);
        assertNotNull(designerIntent);
        assertEquals(MDUpsellActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(ProductType.POSTER, designerIntent.getSerializableExtra("INTENT_PARAM_PRODUCT"));
        // Finishing can come after the start is recorded, so this waits up to the same five
        // seconds.
        for (int i = 0; i < 200 && !loading.isFinishing(); i++) {
            Thread.sleep(25);
        }
        assertTrue(loading.isFinishing());
        // Building the designer from the captured intent checks that the POSTER product type
        // selects PosterFragment.
        MDUpsellActivity designer = Robolectric.buildActivity(MDUpsellActivity.class, designerIntent).setup().get();
        assertTrue(designer.currentFragment instanceof PosterFragment);
    }

    @Test
    public void pcuDeepLinkWithoutUpsellOrWithoutSourceClosesAtOnce() throws Exception {
        // The upsell text cannot be parsed, so the activity finishes during setup with nothing
        // started.
        LoadingActivity noUpsell = Robolectric.buildActivity(LoadingActivity.class, pcuDeepLink("not json")).setup().get();
        assertTrue(noUpsell.isFinishing());
        assertNull(shadowOf(noUpsell).getNextStartedActivity());

        Intent noSource = pcuDeepLink(new JSONObject().put("products", new JSONArray().put("poster_12x18")).toString());
        // The upsell stays valid and only the source is missing, so the source alone decides the
        // early finish.
        noSource.removeExtra("PARAM_FROM");
        LoadingActivity unknown = Robolectric.buildActivity(LoadingActivity.class, noSource).setup().get();
        assertTrue(unknown.isFinishing());
        // Polling the full time also catches a start that would come late from another thread.
        assertNull(nextStarted(unknown));
    }
}
