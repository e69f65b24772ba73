/*
 * Tests MDLoadingActivity against a local shop server, reached either from the drawer's action or
 * from a hand-made intent. myDealsFromDrawer runs the drawer task on a fresh StartActivity and
 * returns the intent it starts, and the tests build the loading screen from that intent. The
 * loading screen is expected to finish after starting its next screen. When the shop can't be
 * reached, it instead stays open with an error dialog. The server field is shared with
 * forgetServer, which stops the server after each test.
 */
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
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.GarleVelRepository;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

import app.calendar.CalendarSku;
import app.drawer.DrawerDelayedActionTask;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellWorkflow;
import shopserver.ShopServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        // A new StartActivity is built on every call, so each test gets its own.
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Drops the intents StartActivity started during its own setup, so the next one seen is
        // the one started by the task.
        shadowOf(home).clearNextStartedActivities();
        // run() is called directly, so the drawer action happens at once on the test thread.
        new DrawerDelayedActionTask(home, 3).run();
        Intent loading = shadowOf(home).getNextStartedActivity();
        assertNotNull(loading);
        // The drawer item must lead to the loading screen, not straight to the deals list.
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
        // The loading screen finishes once it has started its next screen, so finishing marks the
        // end of its loading.
        ShopServerSession.await(loading::isFinishing);
        Intent deals = shadowOf(loading).getNextStartedActivity();
        assertEquals(GarleVelListActivity.class.getName(), deals.getComponent().getClassName());
        // A sku with 18 calendar months in MDProductFactory shows the shop's products were loaded.
        assertEquals(18, MDProductFactory.getInstance().skus.get("calendar_18").calendarMonthCount);
        // The first entry of the deals data stored for the drawer must be the shop's Poster item.
        assertEquals("Poster", GarleVelRepository.getInstance().loadGarleVelFromDrawerInfo()
                .getJSONArray("list").getJSONObject(0).getString("item_title"));
    }

    @Test
    public void unreachableShopOffersRetryOrLater() throws Exception {
        // A shop server that has gone away.
        server = ShopServerSession.start();
        // Stopping the server right after starting it leaves an address nothing answers, so the
        // screen's requests fail.
        server.stop();
        Intent loadingIntent = myDealsFromDrawer();
        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, loadingIntent).setup().get();
        // Up to 200 rounds of 25 ms, about five seconds. Each round runs main-looper work so the
        // dialog created after the failure can appear.
        for (int i = 0; i < 200 && loading.errorDialog == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        AlertDialog dialog = loading.errorDialog;
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // The positive button is labelled with the retry text.
        assertEquals(loading.getString(R.string.strGetPriceErrorAgain), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The screen must stay open while the dialog waits for a choice.
        assertFalse(loading.isFinishing());

        // The negative button is the "later" choice, which must close the loading screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted before finishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(loading.isFinishing());
    }

    /** A calendar started through the loading screen syncs the calendar's layouts, also after an instant book. */
    @Test
    public void calendarFromLoadingSyncsCalendarLayouts() throws Exception {
        server = ShopServerSession.start();
        // The instant book made earlier in this run left its book type.
        CALBookSettings.setCurrentBookType(IxriTra.IxriTraType.ValreBex);
        // Asks directly for a calendar upsell with a single CalendarSku, without going through the
        // drawer.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MDLoadingActivity.class)
                .putExtra("PARAM_FROM", UpsellWorkflow.DEALS_FROM_DRAWER)
                .putExtra("PARAM_TARGET_UPSELL_TYPE", ProductType.CALENDAR)
                .putExtra("PARAM_CALENDAR_SKUS", new ArrayList<>(List.of(new CalendarSku("calendar_12", 12, 19.99f))));
        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, intent).setup().get();
        ShopServerSession.await(loading::isFinishing);
        // A calendar target must open the calendar size screen.
        assertEquals(CALCalendarSizeActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        LayoutTemplateManager calendar = LayoutTemplateManager.getInstance(IxriTra.IxriTraType.RectangleCalendar);
        // Boolean.TRUE.equals treats a null pending value as not yet synced, so the wait keeps
        // polling.
        ShopServerSession.await(() -> Boolean.TRUE.equals(calendar.pending));
    }
}
