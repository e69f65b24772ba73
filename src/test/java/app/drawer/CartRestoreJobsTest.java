package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import shopserver.ShopServer;

import account.AccountManager;
import app.common.PreferenceStore;

/**
 * Job 14: the cart saved by an earlier run is restored when the app starts (CartRestoreTask), and
 * cleared on demand (PurpleRainApp.handleCartAction, as logout does).
 */
@RunWith(RobolectricTestRunner.class)
public class CartRestoreJobsTest {

    /**
     * Robolectric gives each test a new application but keeps static singletons: the stores that
     * hold the previous test's application start again, as in a new process (signed out).
     */
    @Before
    public void freshStores() {
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
        Cart.CartHolder.normalCart = null;
        RestoreOrderManager.instance = null;
    }

    /** Saves one cart item to the cart folder, as the app does when a photo is added. */
    private static File saveItemOfEarlierRun() throws Exception {
        Cart.CartItem item = new Cart.CartItem(new JSONObject().put("uri", "content://media/external/images/media/7"));
        item.itemId = "item1";
        assertTrue(Cart.getInstance().saveItemCache(item));
        File saved = new File(Cart.getCartCachePath(PurpleRainApp.getLastInstance(), "item1"));
        assertTrue(saved.exists());
        assertTrue(Cart.getInstance().getItems().isEmpty());
        return saved;
    }

    private static void waitForRestore(RestoreOrderManager manager) throws InterruptedException {
        for (int wait = 0; wait < 100 && (manager.loading || !manager.hasSavedCart); wait++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void savedCartIsRestoredAtStartAndClearedOnDemand() throws Exception {
        File saved = saveItemOfEarlierRun();

        Robolectric.buildActivity(StartActivity.class).setup();
        RestoreOrderManager manager = RestoreOrderManager.getInstance();
        waitForRestore(manager);
        assertTrue(manager.hasSavedCart);
        assertEquals(1, Cart.getInstance().getItems().size());
        assertEquals("content://media/external/images/media/7", Cart.getInstance().getItems().get(0).uri);

        PurpleRainApp.getLastInstance().handleCartAction(1);
        assertFalse(manager.hasSavedCart);
        assertTrue(Cart.getInstance().getItems().isEmpty());
        assertFalse(saved.exists());
    }

    @Test
    public void savedCartWhoseCheckoutStartedIsRestoredOnceServerFindsNoOrder() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            saveItemOfEarlierRun();
            // The earlier run had started the checkout of this cart.
            RestoreOrderManager.setCheckoutClicked(true);

            Robolectric.buildActivity(StartActivity.class).setup();
            RestoreOrderManager manager = RestoreOrderManager.getInstance();
            ShopServerSession.await(() -> manager.hasSavedCart && !manager.loading);
            assertEquals(1, Cart.getInstance().getItems().size());
            assertEquals("", RestoreOrderManager.getLastCartId());
        } finally {
            ShopServerSession.stop(server);
        }
    }
}
