package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.analytics.tracking.SessionManager2;
import app.product.Country;
import app.upsell4.UpsellEntryPoint;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * Job 55 (order a self-inking address stamp): the shop offers its stamp after a print order, and
 * the placed order's answer opens the stamp designer through the router the payment screen installs;
 * the designer offers the shop's stamp designs, one is personalised and goes on to the address.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressStampJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stampOfferedAfterOrderOpensStampDesignerWithTheShopsDesigns() throws Exception {
        server = CheckoutServer.startSignedIn();
        // The shop offers its address stamp after a print order.
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("stamp_self_ink")), null);
        Intent designerIntent = CheckoutServer.placeFreeOrder(server);

        assertNotNull(designerIntent);
        assertEquals(MDSelfSelbeDexActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertFalse(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", true));

        MDSelfSelbeDexActivity designer = Robolectric.buildActivity(MDSelfSelbeDexActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        assertTrue(designer.getSupportActionBar().isShowing());
        assertFalse(designer.isFinishing());
        // The shop's stamp designs (padesign.get_design with the stamp's product type).
        CheckoutServer.await(() -> designer.chooseTemplateFragment.isAdded());
        MDSelfInkChooseTemplateFragment designs = designer.chooseTemplateFragment;
        assertEquals(List.of("st201", "st202"), designs.templateIds);
        // The holiday-card server (the develop-mode file's SYLENIA CUSTOM item) made the stamp's cart.
        ShopServerSession.awaitStore(server, () -> !server.store.holidayCarts.isEmpty());

        // Personalise the first design: the shop makes the customer's copy of it, and the typed
        // lines go into that copy's picture.
        UserTap.tap(designs.purchaseButton);
        MDSelfInkPersonalizeFragment personalize = designer.personalizeFragment;
        MDSelfSelbeDexCart.CardItem stamp = MDSelfSelbeDexCart.getInstance().getCardItem("st201");
        CheckoutServer.await(() -> !TextUtils.isEmpty(stamp.ucdid));
        CheckoutServer.await(() -> personalize.editTexts.size() == 2);
        personalize.editTexts.get(0).setText("The Smiths");
        personalize.editTexts.get(1).setText("2 Mill Lane, York");
        ShopServerSession.awaitStore(server, () -> server.store.customDesigns.get(stamp.ucdid).toString().contains("The Smiths"));
        // the preview shows that copy's picture, the typed lines written on it (dark letters on its white)
        CheckoutServer.await(() -> letters(personalize.demoImage) > 0);

        // Buy: the stamp with its lines goes on to the shipping address.
        UserTap.tap(personalize.purchaseButton);
        assertEquals("The Smiths", stamp.captionItems.get(0).content);
        assertEquals(ShippingAddressActivity.class.getName(), shadowOf(designer).getNextStartedActivity().getComponent().getClassName());
        // The stamp is checked out in the cart the card server made (the designs of a new season keep it).
        String cartId = MDSelfSelbeDexCart.getInstance().getCheckoutParams().get("cart_id");
        ShopServerSession.awaitStore(server, () -> server.store.holidayCarts.containsKey(cartId));
    }

    /** The dark pixels (letters) on the white picture a view shows; none while it shows a picture of another colour. */
    private static int letters(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int letters = 0;
        for (int y = 0; y < picture.getHeight() && picture.getPixel(0, 0) == Color.WHITE; y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int pixel = picture.getPixel(x, y);
                letters += Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 0x80 ? 1 : 0;
            }
        }
        return letters;
    }

    /**
     * Buy with an address saved for the cart in a US session: the shop's US address check runs on
     * it (it does not know this one), and after the upload the deals cart lists the stamp as the
     * shop prices it.
     */
    @Test
    public void buyWithSavedAddressRunsAddressCheckAndGoesOn() throws Exception {
        server = CheckoutServer.startSignedIn();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("stamp_self_ink")), null);
        MDSelfSelbeDexActivity designer = Robolectric.buildActivity(MDSelfSelbeDexActivity.class, CheckoutServer.placeFreeOrder(server)).setup().get();
        CheckoutServer.await(() -> designer.chooseTemplateFragment.isAdded());
        UserTap.tap(designer.chooseTemplateFragment.purchaseButton);
        MDSelfInkPersonalizeFragment personalize = designer.personalizeFragment;
        CheckoutServer.await(() -> personalize.editTexts.size() == 2);
        personalize.editTexts.get(0).setText("The Smiths");
        personalize.editTexts.get(1).setText("9 Oak St, Dayton");
        // The session switched to the US, as the server's region answer does, with the shop's US address check on.
        SessionManager2.sharedManager().setRegion(Country.COUNTRY_US, Locale.US);
        ShopServerSession.refreshSettings();
        ShippingAddress saved = ShippingAddress.obtain();
        saved.id = "1";
        saved.firstName = "Ann";
        saved.lastName = "Lee";
        saved.address1 = "9 Oak St";
        saved.city = "Dayton";
        saved.state = "OH";
        saved.zipCode = "45402";
        Cart.getInstance().setShippingAddress(saved);

        // The shop names the buy button for offers after an order.
        assertEquals("Add to cart", personalize.purchaseButton.getText().toString());
        UserTap.tap(personalize.purchaseButton);
        ShopServerSession.await(() -> shadowOf(designer).peekNextStartedActivity() != null);
        Intent upload = shadowOf(designer).getNextStartedActivity();
        assertEquals(FBYUploadingProgressActivity.class.getName(), upload.getComponent().getClassName());
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class, upload);
        ShopServerSession.await(progress::isFinishing, 20000);
        Intent next = shadowOf(progress).getNextStartedActivity();
        assertEquals(UpsellShoppingCartActivity.class.getName(), next.getComponent().getClassName());
        PostPurchaseUpsellJobsTest.initWorkManager();
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server, next);
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        // the shop's quote: the stamp at its price, and the total without shipping, as it ships with the placed order
        assertEquals(1, rows.getChildCount());
        assertEquals("Address stamp", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("$24.99", ((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString());
    }
}
