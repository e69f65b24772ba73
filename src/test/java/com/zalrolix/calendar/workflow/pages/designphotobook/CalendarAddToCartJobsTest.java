package com.zalrolix.calendar.workflow.pages.designphotobook;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import account.RemoteConfig;
import app.calendar.CalendarConfig;
import app.core3.AppPreferences;
import app.drawer.FlowUpsellCallbacks;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell3.ProductJsonManager;
import app.upsell4.MDProductFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 42: a calendar picked among My Deals, designed, then added to the cart at checkout. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAddToCartJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    /** The shop's calendar product and deal as the app takes them in; the deal is picked in the list. */
    private static void pickCalendarDeal(FragmentActivity home) throws Exception {
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products",
                new JSONObject().put("calendar_12", new JSONObject().put("type", "calendar"))), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
        JSONObject deal = new JSONObject().put("products", new JSONArray().put("calendar_12")).put("item_title", "Calendar");
        AppPreferences.instance().putString("GarleVelFromDrawerInfo_json", new JSONObject().put("list", new JSONArray().put(deal)).toString());
        GarleVelHelper.openGarleVel(home);
        FragmentActivity deals = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(shadowOf(home).getNextStartedActivity().getComponent().getClassName()).asSubclass(FragmentActivity.class),
                shadowOf(home).peekNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(CALCalendarSizeActivity.class.getName(), shadowOf(deals).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void checkoutAddsTheCalendarToTheCartAndAsksForSignIn() throws Exception {
        AccountManager.accountInfo = null;
        Cart.getInstance().shippingAddress = null;
        FragmentActivity home = launchHome();
        // The drawer's My Deals installs this router listener before opening the deals.
        GarleVelRouter.setGarleVelStatusListener(new FlowUpsellCallbacks());
        pickCalendarDeal(home);
        assertEquals("calendar_12", CalendarConfig.getSkus().get(0).skuKey);
        IxriTra book = newBook(home);

        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(design).clickMenuItem(R.string.cal_TXT_CHECKOUT);
        ShadowLooper.idleMainLooper();

        assertTrue(book.addedToCart);
        assertEquals(1, ProductJsonManager.INSTANCE.productJsonMap.size());
        // The cart product holds this book.
        String dataId = ProductJsonManager.INSTANCE.productJsonMap.keySet().iterator().next();
        assertEquals(book.bookUuid, ProductJsonManager.INSTANCE.getCalendarDataIds().get(dataId));
        String product = ProductJsonManager.INSTANCE.productJsonMap.get(dataId).toString();
        assertFalse(product, product.contains("kotlin.Unit"));
        Intent next = shadowOf(design).getNextStartedActivity();
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ShippingAddressActivity", next.getStringExtra("ForwardPage"));
    }
}
