/*
 * Checks the saved-order offer that the photo picker's listener shows on the home page, against a
 * local shop server chosen as a custom develop-mode server. setUp saves that server choice to the
 * develop-mode file, clears the server kind and ApiClient's retrofit cache, runs the app's cart
 * action 1 and clears the restore manager's session flag. It then starts StartActivity and drops
 * the first intent it starts. offerSavedOrder fakes a restored order, with or without one photo,
 * and opens the offer. Each test presses one button and checks the next screen, the cart and the
 * saved-order flag, and tearDown signs out and stops the server.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.EmptyShoppingCartActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.core3.AppState;
import app.drawer.RestoreOrderManager;
import shopserver.ShopServer;

/**
 * Job 33: with a saved order, the picker offers to continue it (sign-in first when signed out) or
 * to start over.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveOrderDialogJobsTest {

    private ShopServer server;
    private StartActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server. Its URL becomes the tag of the checked CUSTOM item below.
        server = ShopServer.start();
        ServerDevelopMode group = new ServerDevelopMode();
        // A single SERVER group with one checked item named CUSTOM is written to file before the
        // server kind is reset, so the reset picks up the saved choice.
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
        item.name = "CUSTOM";
        item.isChecked = true;
        item.tag = server.url();
        group.items.add(item);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        // The server kind is reset and the retrofit cache emptied, so the next API call builds a
        // client from the saved choice instead of reusing one from an earlier test.
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        PurpleRainApp.getLastInstance().handleCartAction(1);
        // sessionFlag is static, so it is cleared here and no offer from an earlier test carries
        // over.
        RestoreOrderManager.getInstance().sessionFlag = false;
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle();
        // Dropping this intent means later checks see only what the offer leads to.
        shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        AccountManager.logoutByUserByLocale();
        server.stop();
    }

    /**
     * Twenty idles of 50 ms each move the main looper's clock about one second in all, which lets
     * delayed posts run.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The restored saved order, as CartRestoreTask leaves it, then the picker shows the offer. */
    private AlertDialog offerSavedOrder(boolean withPhoto) {
        if (withPhoto) {
            Photo photo = new Photo();
            photo.id = "saved";
            photo.from = Source.Local;
            photo.path = "/sdcard/DCIM/saved.jpg";
            photo.width = 600;
            photo.height = 400;
            Cart.getInstance().addPhoto(photo.path, null, photo.path, photo);
        }
        // With hasSavedCart set and the listener's saveOrderDialog cleared, showSaveOrderDialog
        // builds a new offer.
        RestoreOrderManager.getInstance().hasSavedCart = true;
        HomeBaseFragment.pickerListener.saveOrderDialog = null;
        HomeBaseFragment.pickerListener.showSaveOrderDialog(home);
        idle();
        // The listener keeps the dialog fragment it showed, and that field is how the test reaches
        // the alert.
        PreUpsellSaveOrderDialog dialog = HomeBaseFragment.pickerListener.saveOrderDialog;
        assertNotNull(dialog);
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertTrue(alert.isShowing());
        return alert;
    }

    @Test
    public void continueSignedOutGoesToSignInForShipping() {
        AlertDialog alert = offerSavedOrder(true);
        assertEquals(home.getString(R.string.DLG_TITLE_CONTINUE),
                ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The user is signed out, so Continue goes to sign-in with ShippingAddressActivity as the
        // next page, and the one saved photo stays in the cart.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(SigninActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ShippingAddressActivity", next.getStringExtra("ForwardPage"));
        assertEquals(1, Cart.getInstance().getItems().size());
    }

    @Test
    public void startOverClearsSavedOrderAndOfferIsShownOncePerSession() {
        // Start over empties the cart, clears hasSavedCart and starts no activity.
        offerSavedOrder(true).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(Cart.getInstance().getItems().isEmpty());
        assertFalse(RestoreOrderManager.getInstance().hasSavedCart);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A second saved order in the same session is not offered again.
        RestoreOrderManager.getInstance().hasSavedCart = true;
        HomeBaseFragment.pickerListener.saveOrderDialog = null;
        HomeBaseFragment.pickerListener.showSaveOrderDialog(home);
        // Even with hasSavedCart set again and the field cleared, no dialog is created, because
        // the offer was already shown in this session.
        assertNull(HomeBaseFragment.pickerListener.saveOrderDialog);
    }

    @Test
    public void continueSignedInWithEmptyOrderShowsEmptyCart() throws Exception {
        // Signed in and with no photos, Continue goes straight to the empty-cart page.
        CheckoutServer.signIn(server);
        offerSavedOrder(false).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(EmptyShoppingCartActivity.class.getName(), next.getComponent().getClassName());

        EmptyShoppingCartActivity empty = Robolectric.buildActivity(EmptyShoppingCartActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        TextView message = empty.findViewById(R.id.no_products_subtotal);
        // Requires the message to be laid out with a height, not only present in the view tree.
        assertTrue(message.isShown() && message.getHeight() > 0);
        assertEquals(empty.getString(R.string.empty_shopping_cart), message.getText().toString());
    }
}
