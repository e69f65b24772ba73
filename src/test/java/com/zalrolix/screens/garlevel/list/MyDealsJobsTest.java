package com.zalrolix.screens.garlevel.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;

import account.AccountManager;
import account.RemoteConfig;
import app.core3.AppPreferences;
import app.drawer.FlowUpsellCallbacks;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 59 (browse My Deals and pick a product) and 66 (check out an upsell product):
 * GarleVelHelper opens the deals list from the deals the shop sent last (the app's cache), picking
 * a deal opens its designer, and checking out routes to the shipping address.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDealsJobsTest {

    /** The shop's preferences answer with the given products, as the app takes it in. */
    static void loadShopProducts(JSONObject products) throws Exception {
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", products), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(MDProductFactory.getInstance().hasProducts());
    }

    /** The deals list as the shop's garlevel answer left it in the app's cache. */
    static void cacheDeals(JSONObject... deals) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject deal : deals) {
            list.put(deal);
        }
        AppPreferences.instance().putString("GarleVelFromDrawerInfo_json", new JSONObject().put("list", list).toString());
    }

    static JSONObject deal(String sku, String title, String price) throws Exception {
        return new JSONObject().put("products", new JSONArray().put(sku)).put("item_title", title).put("item_price", price);
    }

    static GarleVelListActivity openDeals() {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarleVelHelper.openGarleVel(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(GarleVelListActivity.class.getName(), intent.getComponent().getClassName());
        GarleVelListActivity deals = Robolectric.buildActivity(GarleVelListActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return deals;
    }

    @Test
    public void dealsListShowsDealsAndPickingOneOpensItsProduct() throws Exception {
        loadShopProducts(new JSONObject()
                .put("poster_12x18", new JSONObject().put("type", "poster"))
                .put("puzzle_500", new JSONObject().put("type", "puzzle")));
        cacheDeals(deal("poster_12x18", "Poster", "£9.99"), deal("puzzle_500", "Puzzle", "£14.99"));
        GarleVelListActivity deals = openDeals();

        RecyclerView list = deals.findViewById(R.id.recycleview);
        assertEquals(3, list.getAdapter().getItemCount());
        View posterRow = list.getChildAt(1);
        assertEquals("Poster", ((TextView) posterRow.findViewById(R.id.garleVelItemName)).getText().toString());
        assertEquals("£9.99", ((TextView) posterRow.findViewById(R.id.garleVelItemPrice)).getText().toString());

        posterRow.performClick();
        ShadowLooper.idleMainLooper();
        Intent product = shadowOf(deals).getNextStartedActivity();
        assertNotNull(product);
        assertEquals(MDUpsellActivity.class.getName(), product.getComponent().getClassName());
        assertTrue(product.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", false));
        assertEquals("poster_12x18", UpsellManager.getInstance().currentUpsell.getFirstProduct().sku);
        MDUpsellActivity designer = Robolectric.buildActivity(MDUpsellActivity.class, product).setup().get();
        assertEquals(ProductType.POSTER, designer.product);
        assertTrue(designer.currentFragment instanceof PosterFragment);
    }

    @Test
    public void checkingOutADealAsGuestAsksToSignInThenForAddress() throws Exception {
        // Statics outlive Robolectric's reset between tests; a new process starts signed out with
        // no shipping address chosen.
        AccountManager.accountInfo = null;
        Cart.getInstance().shippingAddress = null;
        loadShopProducts(new JSONObject().put("poster_12x18", new JSONObject().put("type", "poster")));
        cacheDeals(deal("poster_12x18", "Poster", "£9.99"));
        // The drawer's My Deals installs this router listener before opening the deals.
        GarleVelRouter.setGarleVelStatusListener(new FlowUpsellCallbacks());
        GarleVelListActivity deals = openDeals();
        ((RecyclerView) deals.findViewById(R.id.recycleview)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        MDUpsellActivity designer = Robolectric.buildActivity(MDUpsellActivity.class, shadowOf(deals).getNextStartedActivity()).setup().get();

        designer.handleCheckout();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(designer).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ShippingAddressActivity", next.getStringExtra("ForwardPage"));
    }
}
