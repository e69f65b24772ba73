package com.zalrolix.screens.garlevel.upsell.product.formpcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;


import app.drawer.DrawerJobsTest;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.page.TemplateProductsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.cart.dynamic.DynamicItemManager;
import shopserver.ShopServer;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 53, a template product whose designs are the shop's UTD templates (with their product picture and form): the
 * name sign of My Deals opens on its designer welcome, whose Start designing opens its form designer
 * (pcu_form_designer) on its design, and whose No thanks leaves the offer; the sign takes a photo picked on the
 * picker's screen and the name typed into its form (required: Add stays off without it) into the deals cart.
 */
@RunWith(RobolectricTestRunner.class)
public class FormDesignerJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /**
     * The drawer's My Deals (with the shop's settings, as a session start loads them), its Name sign row tapped: the
     * designer that opens, on the sign's welcome.
     */
    private static MDUpsellTemplateActivity openSign() throws Exception {
        Intent opened = TemplateProductsJobsTest.openDeal("Name sign");
        assertEquals(MDUpsellTemplateActivity.class.getName(), opened.getComponent().getClassName());
        MDUpsellTemplateActivity designer = ShopServerSession.open(MDUpsellTemplateActivity.class, opened);
        assertTrue(designer.designerWelcomeFragment.isVisible());
        assertEquals("Your name sign", ((TextView) designer.findViewById(R.id.editor_bar_title)).getText().toString());
        return designer;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signFromItsWelcomeTakesPhotoAndNameIntoTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        MDUpsellTemplateActivity designer = openSign();
        // the welcome draws its picture (the shop's, in a colour of its name) and its button
        View welcome = designer.designerWelcomeFragment.requireView();
        TextView start = welcome.findViewById(R.id.button_purchase);
        assertEquals("Start designing", start.getText().toString());
        ShopServerSession.await(() -> ((ImageView) welcome.findViewById(R.id.guide_bg)).getDrawable() != null);
        ShadowLooper.idleMainLooper();
        View picture = welcome.findViewById(R.id.guide_bg);
        assertTrue(count(SchoolPhotosJobsTest.window(designer), picture, art("name_sign_welcome")) > picture.getWidth() * picture.getHeight() / 2);

        // Start designing opens the form designer on the sign's design, headed by its title, with its photo slot and form
        UserTap.tap(start);
        assertTrue(designer.designFragment instanceof DynamicQuadaVikFormFragment);
        DynamicQuadaVikFormFragment sign = (DynamicQuadaVikFormFragment) designer.designFragment;
        assertTrue(sign.isVisible());
        assertEquals("name_sign1", sign.templateId);
        assertEquals("Design your sign", sign.titleView.getText().toString());
        EditText name = sign.requireView().findViewById(R.id.tf_edit_text);
        assertEquals("Name", ((TextView) sign.requireView().findViewById(R.id.tf_title)).getText().toString());

        // the photo slot takes a photo picked on the picker's screen, which shows in the window of the sign's picture
        QuadaVik preview = sign.quadaVik;
        ShopServerSession.await(() -> preview.photoViews.get("photo") != null);
        CalendarTestSupport.touch(preview.photoViews.get("photo").addImageText);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> preview.photoViews.get("photo").touchView.getDrawable() != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PCUPhotoView slot = preview.photoViews.get("photo");
        Bitmap drawn = SchoolPhotosJobsTest.window(designer);
        assertTrue(count(drawn, slot, photoColour(DynamicItemManager.getInstance().getItem("name_sign1").cartItems.get(0).uri))
                > slot.getWidth() * slot.getHeight() / 2);
        assertTrue(count(drawn, preview, art("name_sign")) > preview.getWidth() * preview.getHeight() / 3);

        // the name is required: Add stays off while it is empty; the typed name goes into the item, and Add goes on to
        // the address, the upload and the deals cart's row
        assertFalse(sign.purchaseButton.isEnabled());
        name.setText("Ada");
        ShadowLooper.idleMainLooper();
        assertEquals("Ada", new JSONObject(DynamicItemManager.getInstance().getItem("name_sign1").properties).getString("name"));
        assertTrue(sign.purchaseButton.isEnabled());
        UserTap.tap(sign.purchaseButton);
        assertEquals("Name sign, 1, £14.99", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, designer)));
    }

    @Test
    public void noThanksOnTheWelcomeLeavesTheOffer() throws Exception {
        server = ShopServerSession.start();
        MDUpsellTemplateActivity designer = openSign();
        UserTap.tap(designer.designerWelcomeFragment.requireView().findViewById(R.id.txt_nothanks));
        assertTrue(designer.isFinishing());
        assertNull(designer.designFragment);
    }

    /** The colour of a photo in its middle. */
    private static int photoColour(String uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(uri))) {
            Bitmap picked = BitmapFactory.decodeStream(in);
            return picked.getPixel(picked.getWidth() / 2, picked.getHeight() / 2);
        }
    }

    /** The colour the shop stand-in paints its picture of that name in (ShopServer.art). */
    private static int art(String name) {
        return 0xff000000 | 0x404040 | (name.hashCode() & 0xbfbfbf);
    }

    /** The pixels of the window within the view that are near the colour. */
    private static int count(Bitmap drawn, View view, int colour) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return SchoolPhotosJobsTest.count(drawn, at[0], at[1], view.getWidth(), view.getHeight(), colour, 48);
    }
}
