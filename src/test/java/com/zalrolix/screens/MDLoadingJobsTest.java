package com.zalrolix.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;

import account.RemoteConfig;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.drawer.DrawerDelayedActionTask;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellWorkflow;
import shopserver.ShopServer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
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

    /** The shop's preferences answer with one product, as the app takes it in. */
    static void loadShopProduct(String sku, String type) throws Exception {
        JSONObject products = new JSONObject().put(sku, new JSONObject().put("type", type));
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", products), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(MDProductFactory.getInstance().hasProducts());
    }

    /** The drawer's My Deals item, as StartActivity runs it; returns the loading screen's intent. */
    static Intent myDealsFromDrawer() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();
        new DrawerDelayedActionTask(home, 3).run();
        Intent loading = shadowOf(home).getNextStartedActivity();
        assertNotNull(loading);
        assertEquals(MDLoadingActivity.class.getName(), loading.getComponent().getClassName());
        return loading;
    }

    /** Points the app at a shop server that has gone away (the app's developer server setting). */
    static void pointAtStoppedShopServer() throws Exception {
        ShopServer server = ShopServer.start();
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
        item.name = "CUSTOM";
        item.isChecked = true;
        item.tag = server.url();
        group.items.add(item);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        server.stop();
    }

    /** The server setting is cached in statics that outlive the test's app. */
    @After
    public void forgetServer() {
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
    }

    @Test
    public void myDealsWaitsForProductsThenOpensDealsList() throws Exception {
        Intent loadingIntent = myDealsFromDrawer();
        assertEquals(UpsellWorkflow.DEALS_FROM_DRAWER, loadingIntent.getSerializableExtra("PARAM_FROM"));

        loadShopProduct("poster_12x18", "poster");
        JSONObject deal = new JSONObject().put("products", new JSONArray().put("poster_12x18")).put("item_title", "Poster");
        AppPreferences.instance().putString("GarleVelFromDrawerInfo_json", new JSONObject().put("list", new JSONArray().put(deal)).toString());

        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, loadingIntent).setup().get();
        ShadowLooper.idleMainLooper();
        Intent deals = shadowOf(loading).getNextStartedActivity();
        assertEquals(GarleVelListActivity.class.getName(), deals.getComponent().getClassName());
        assertTrue(loading.isFinishing());
    }

    @Test
    public void unreachableShopOffersRetryOrLater() throws Exception {
        pointAtStoppedShopServer();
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
