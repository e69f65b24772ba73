package com.alnoro.jallator.workflow.pages.selectbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity;
import com.alnoro.jallator.workflow.pages.payment.ui.PaymentCardForm;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.quadavik.QuadaVik;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.designer.AppSettings;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellManager;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import shopserver.ShopServer;

/**
 * Job 65 (choose a gift box or storage box for prints): the box row of the cart, as the shop's
 * quote sends it, opens SelectBoxUpsellActivity, which shows both boxes; the storage box opens its
 * designer on the shop's design of the box.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectBoxJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.startSignedIn();
        Cart.getInstance().removeAllItems();
    }

    @After
    public void tearDown() {
        Cart.getInstance().removeAllItems();
        // the boxes a test added (and the storage box's designed lid, in the deals) stay in the app's one cart otherwise
        Cart.getInstance().clearUpsellingState();
        GarleVelHelper.clearAllData();
        Cart.getInstance().setShippingAddress(null);
        CheckoutServer.stop(server);
    }

    @Test
    public void cartBoxRowOpensBothBoxes() throws Exception {
        CheckoutServer.fillCart(server);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        LinearLayout upsells = cart.findViewById(R.id.layout_promo_banner);
        assertEquals(1, upsells.getChildCount());
        assertEquals("Keep your prints in a box", ((TextView) upsells.findViewById(R.id.txtUpsellTitle)).getText().toString());
        UserTap.tap(upsells.findViewById(R.id.bt_add_order));

        Intent boxesIntent = shadowOf(cart).getNextStartedActivity();
        assertNotNull(boxesIntent);
        assertEquals(SelectBoxUpsellActivity.class.getName(), boxesIntent.getComponent().getClassName());
        SelectBoxUpsellActivity boxes = Robolectric.buildActivity(SelectBoxUpsellActivity.class, boxesIntent).setup().get();
        ShadowLooper.idleMainLooper();

        LinearLayout boxList = boxes.findViewById(R.id.ll_box);
        assertEquals(3, boxList.getChildCount());
        assertEquals(boxes.getString(R.string.TXT_SELECT_BOX),
                ((TextView) boxes.findViewById(R.id.home_subtitle)).getText().toString());
        assertFalse(boxes.isFinishing());
        // the gift box card's button adds the box and goes back to the cart
        UserTap.tap(boxList.getChildAt(0).findViewById(R.id.bt_add_order));
        assertTrue(boxes.isFinishing());
        // the cart is quoted again with the box in it
        shadowOf(cart).receiveResult(boxesIntent, Activity.RESULT_OK, shadowOf(boxes).getResultIntent());
        LinearLayout rows = cart.shoppingCartFragment.itemsLayout;
        CheckoutServer.await(() -> rows.getChildCount() == 2);
        assertTrue(((TextView) rows.getChildAt(1).findViewById(R.id.lblCommonSizeTitle)).getText().toString().endsWith(" box"));
    }

    @Test
    public void storageBoxOpensItsDesigner() throws Exception {
        MDUpsellTemplateActivity box = openStorageBoxDesigner();
        // it opens on the shop's design of the box: the customer's photo on its lid
        assertEquals("lid1", AppSettings.getInstance().getTemplateIds().get(0));
        TextView title = box.findViewById(R.id.editor_bar_title);
        assertTrue(title.isShown());
        assertEquals("Design your box", title.getText().toString());

        // a photo of the device picked into the lid's slot on the picker's screen (an album, a photo) turns Add to
        // your order on
        QuadaVik lid = ((DynamicFragment) box.designFragment).quadaVik;
        CalendarTestSupport.touch(lid.photoViews.get("photo").addImageText);
        Activity picker = PhotoSourceJobsTest.pickCameraPhoto(box, 0);
        assertEquals(FPSelectPhotoActivity.class, picker.getClass());
        assertTrue(picker.isFinishing());
        ShopServerSession.await(() -> lid.photoViews.get("photo").touchView.getDrawable() != null);
        Button add = ((DynamicFragment) box.designFragment).purchaseButton;
        ShopServerSession.await(add::isEnabled);
        assertEquals("Add to your order", add.getText().toString());
        UserTap.tap(add);
        // the photos go up, then the prints cart opens with the box in the shop's quote
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(box, FBYUploadingProgressActivity.class));
        ShopServerSession.await(progress::isFinishing, 20000);
        Intent next = shadowOf(progress).getNextStartedActivity();
        assertEquals(ShoppingCartActivity.class.getName(), next.getComponent().getClassName());
        ShoppingCartActivity prints = ShopServerSession.open(ShoppingCartActivity.class, next);
        LinearLayout rows = prints.shoppingCartFragment.itemsLayout;
        CheckoutServer.await(() -> rows.getChildCount() == 2);
        assertEquals("Storage box", ((TextView) rows.getChildAt(1).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        // the box is priced once (the ten prints are free)
        assertTrue(((TextView) prints.findViewById(R.id.lblSubtotal)).getText().toString().contains("6.99"));

        // the order paid by card carries the box and its lid as designed, with the lid's photo uploaded
        UserTap.tap(prints.shoppingCartFragment.primaryButton);
        PaymentDialogActivity sheet = Robolectric.buildActivity(PaymentDialogActivity.class,
                shadowOf(prints).getNextStartedActivity()).setup().get();
        UserTap.tap(sheet.findViewById(R.id.credit_card));
        PaymentCardForm form = sheet.findViewById(R.id.pcf_payment_credit_card_form);
        form.cardEditText.setText("4111111111111111");
        form.expirationDateEditText.setText("1230");
        form.cvvEditText.setText("123");
        UserTap.tap(sheet.findViewById(R.id.btn_payment_credit_continue));
        // the shop declines the paid card; its answer is awaited so that it lands in this test
        ShopServerSession.await(() -> String.valueOf(ShopServerSession.dialogMessage()).contains("takes no payments"), 40000);
        synchronized (server.store) {
            JSONObject order = server.store.checkouts.get(0).getJSONObject("Filedata");
            assertEquals("[\"storage_box\"]", order.getJSONArray("upsellings").toString());
            JSONObject design = order.getJSONArray("items").getJSONObject(1).getJSONObject("sizes").getJSONObject("storage_box");
            assertEquals("lid1", design.getString("template_name"));
            assertTrue(server.store.uploads.containsKey(design.getJSONArray("photos").getJSONObject(0).getString("guid")));
        }
    }

    @Test
    public void backingOutOfTheStorageBoxDesignerAddsNoBox() throws Exception {
        MDUpsellTemplateActivity box = openStorageBoxDesigner();
        box.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(box.isFinishing());
        // the prints cart is quoted without the storage box
        ShoppingCartActivity prints = CheckoutServer.openCart();
        assertEquals(1, prints.shoppingCartFragment.itemsLayout.getChildCount());
    }

    /** The cart's box row, then the storage box card's button: the storage box's design page, open on its lid. */
    private MDUpsellTemplateActivity openStorageBoxDesigner() throws Exception {
        ShopServerSession.loadShopProducts();
        CheckoutServer.fillCart(server);
        ShoppingCartActivity cart = CheckoutServer.openCart();
        UserTap.tap(((LinearLayout) cart.findViewById(R.id.layout_promo_banner)).findViewById(R.id.bt_add_order));
        Intent boxesIntent = shadowOf(cart).getNextStartedActivity();
        SelectBoxUpsellActivity boxes = Robolectric.buildActivity(SelectBoxUpsellActivity.class, boxesIntent).setup().get();
        ShadowLooper.idleMainLooper();

        // the storage box card's button opens the storage box's design page
        UserTap.tap(((LinearLayout) boxes.findViewById(R.id.ll_box)).getChildAt(2).findViewById(R.id.bt_add_order));
        // it opens once the box's design template has come from the shop
        ShopServerSession.await(() -> shadowOf(boxes).peekNextStartedActivity() != null);
        Intent designer = shadowOf(boxes).getNextStartedActivity();
        assertEquals(MDUpsellTemplateActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("storage_box", UpsellManager.getInstance().currentUpsell.products.get(0).sku);
        assertTrue(boxes.isFinishing());
        shadowOf(cart).receiveResult(boxesIntent, shadowOf(boxes).getResultCode(), shadowOf(boxes).getResultIntent());
        MDUpsellTemplateActivity box = Robolectric.buildActivity(MDUpsellTemplateActivity.class, designer).setup().get();
        ShopServerSession.await(() -> box.designFragment instanceof DynamicFragment && box.designFragment.isVisible());
        return box;
    }
}
