package com.zalrolix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

import app.drawer.DrawerDelayedActionTask;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellWorkflow;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 58 (load MD data before an upsell, then route): the drawer's My Deals opens
 * MDLoadingActivity, which opens the deals list once products are there, or offers a retry when
 * the shop can't be reached.
 */
@RunWith(RobolectricTestRunner.class)
public class MDLoadingJobsTest {

    /** The drawer's My Deals item, as StartActivity runs it; returns the loading screen's intent. */
    public static Intent myDealsFromDrawer() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        new DrawerDelayedActionTask(home, 3).run();
        Intent loading = shadowOf(home).getNextStartedActivity();
        assertNotNull(loading);
        assertEquals(MDLoadingActivity.class.getName(), loading.getComponent().getClassName());
        return loading;
    }

    private ShopServer server;

    /** The server setting is cached in statics that outlive the test's app. */
    @After
    public void forgetServer() {
        ShopServerSession.stop(server);
    }

    @Test
    public void myDealsLoadsTheShopsProductsAndDealsThenOpensDealsList() throws Exception {
        server = ShopServerSession.start();
        Intent loadingIntent = myDealsFromDrawer();
        assertEquals(UpsellWorkflow.DEALS_FROM_DRAWER, loadingIntent.getSerializableExtra("PARAM_FROM"));

        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, loadingIntent).setup().get();
        ShopServerSession.await(loading::isFinishing);
        Intent deals = shadowOf(loading).getNextStartedActivity();
        assertEquals(GarleVelListActivity.class.getName(), deals.getComponent().getClassName());
        assertEquals(18, MDProductFactory.getInstance().skus.get("calendar_18").calendarMonthCount);
        assertEquals("Poster", GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo()
                .getJSONArray("list").getJSONObject(0).getString("item_title"));
    }

    @Test
    public void unreachableShopOffersRetryOrLater() throws Exception {
        // A shop server that has gone away.
        server = ShopServerSession.start();
        server.stop();
        Intent loadingIntent = myDealsFromDrawer();
        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, loadingIntent).setup().get();
        for (int i = 0; i < 200 && loading.errorDialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        AlertDialog dialog = loading.errorDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(loading.getString(R.string.strGetPriceErrorAgain), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertFalse(loading.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isFinishing());
    }
}
