package com.zalrolix.screens.garlevel.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDLoadingActivity;
import com.zalrolix.screens.MDLoadingJobsTest;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;

import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Jobs 59 (browse My Deals and pick a product) and 66 (check out an upsell product): the drawer's
 * My Deals loads the shop's products and deals and opens the deals list, picking a deal opens its
 * designer, and checking out routes to the shipping address.
 */
@RunWith(RobolectricTestRunner.class)
public class MyDealsJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** My Deals from the drawer: the loading screen gets the shop's products and deals and opens the list. */
    public static GarleVelListActivity openDeals() {
        MDLoadingActivity loading = Robolectric.buildActivity(MDLoadingActivity.class, MDLoadingJobsTest.myDealsFromDrawer()).setup().get();
        ShopServerSession.await(loading::isFinishing);
        Intent intent = shadowOf(loading).getNextStartedActivity();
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
        server = ShopServerSession.start();
        GarleVelListActivity deals = openDeals();

        RecyclerView list = deals.findViewById(R.id.recycleview);
        assertEquals(7, list.getAdapter().getItemCount());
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
        // Statics outlive Robolectric's reset between tests; a new process starts signed out
        // (ShopServerSession) with no shipping address chosen.
        server = ShopServerSession.start();
        Cart.getInstance().shippingAddress = null;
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
