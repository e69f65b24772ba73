package com.zalrolix.screens.garlevel.upsell.product.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

import app.cart.drarino.DrariNoManager;
import app.upsell3.ProductJsonManager;
import shopserver.ShopServer;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 52 (design a single-photo product), the school photos sheet (DrariNo) of My Deals: the photo
 * picked for its 8x10 slot fills every slot and goes into the cart once; the finish and background
 * controls show their names and the chosen finish; Add to your order puts the sheet, in its finish
 * and quantity, into the deals cart at its price times the quantity.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPhotosJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /**
     * With the shop stand-in started (ShopServerSession.start()): the drawer's My Deals, its School
     * photos row tapped; returns the designer that opens, with its sheet laid out.
     */
    public static ActivityController<MDUpsellActivity> openSheet() throws Exception {
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.garleVelItemName);
            if (name != null && "School photos".contentEquals(name.getText())) {
                UserTap.tap(list.getChildAt(i));
            }
        }
        Intent intent = shadowOf(deals).getNextStartedActivity();
        assertEquals(MDUpsellActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MDUpsellActivity> screen = Robolectric.buildActivity(MDUpsellActivity.class, intent).setup();
        assertTrue(screen.get().currentFragment instanceof DrariNoFragment);
        DrariNoFragment sheet = (DrariNoFragment) screen.get().currentFragment;
        ShopServerSession.await(() -> slot8x10(sheet) != null && slot8x10(sheet).isShown() && slot8x10(sheet).getWidth() > 0);
        return screen;
    }

    /**
     * {@link #openSheet()}, then the sheet's 8x10 slot tapped and the newest photo of the device's
     * Camera album picked on the picker's screen; returns the designer, back with the photo on its sheet.
     */
    public static ActivityController<MDUpsellActivity> openSheetWithPhoto() throws Exception {
        ActivityController<MDUpsellActivity> screen = openSheet();
        DrariNoFragment sheet = (DrariNoFragment) screen.get().currentFragment;
        CalendarTestSupport.touch(slot8x10(sheet));
        assertNotNull("the 8x10 slot asks for a photo", shadowOf(screen.get()).peekNextStartedActivity());
        screen.pause().stop();
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(screen.get(), 0).isFinishing());
        screen.restart().start().resume();
        ShopServerSession.await(() -> slot8x10(sheet) != null && slot8x10(sheet).getImageTouchView().getDrawable() != null);
        return screen;
    }

    /** The sheet's 8x10 slot, or null before the sheet is built. */
    public static PCUPhotoView slot8x10(DrariNoFragment sheet) {
        return sheet.drariNoView.getPhotoView("photo_slot_0");
    }

    public static Bitmap window(FragmentActivity activity) {
        View decor = activity.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        return drawn;
    }

    private static boolean near(int pixel, int colour) {
        return Math.abs(Color.red(pixel) - Color.red(colour)) < 24 && Math.abs(Color.green(pixel) - Color.green(colour)) < 24
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 24;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPickedForThe8x10SlotFillsEverySlotAndGoesIntoTheCartOnce() throws Exception {
        server = ShopServerSession.start();
        int cartItems = MDCart.getInstance().getItemsSnapshot().size();
        MDUpsellActivity designer = openSheetWithPhoto().get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;

        assertEquals(cartItems + 1, MDCart.getInstance().getItemsSnapshot().size());
        MDCart.MDCartItem item = DrariNoManager.getInstance().getDefaultItem().cartItems.get(0);
        int colour;
        try (InputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(item.uri))) {
            Bitmap picked = BitmapFactory.decodeStream(photo);
            colour = picked.getPixel(picked.getWidth() / 2, picked.getHeight() / 2);
        }
        assertFalse(near(colour, designer.getColor(R.color.puc_view_background_color)));
        // every slot shows the photo's colour in its middle and towards its corners
        ShopServerSession.await(() -> sheet.drariNoView.getPhotoSlotIds().stream()
                .allMatch(id -> sheet.drariNoView.getPhotoView(id).getImageTouchView().getDrawable() != null));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Bitmap drawn = window(designer);
        for (String id : sheet.drariNoView.getPhotoSlotIds()) {
            View slot = sheet.drariNoView.getPhotoView(id);
            int[] at = new int[2];
            slot.getLocationInWindow(at);
            for (float[] point : new float[][]{{0.5f, 0.5f}, {0.3f, 0.3f}, {0.7f, 0.7f}}) {
                int pixel = drawn.getPixel(at[0] + (int) (slot.getWidth() * point[0]), at[1] + (int) (slot.getHeight() * point[1]));
                assertTrue(id + " " + point[0] + ": " + Integer.toHexString(pixel), near(pixel, colour));
            }
        }
    }

    /** The control's label shows in the window: at least the dark pixels of its text drawn alone at the height it needs. */
    private static void assertLabelShows(Bitmap drawn, View control, String text) {
        TextView label = (TextView) ((ViewGroup) control).getChildAt(0);
        assertEquals(text, label.getText().toString());
        TextView alone = new TextView(label.getContext());
        alone.setText(text);
        alone.setTextSize(TypedValue.COMPLEX_UNIT_PX, label.getTextSize());
        alone.setTextColor(label.getCurrentTextColor());
        alone.measure(View.MeasureSpec.makeMeasureSpec(label.getWidth(), View.MeasureSpec.EXACTLY), 0);
        alone.layout(0, 0, alone.getMeasuredWidth(), alone.getMeasuredHeight());
        assertTrue(text + " is shown whole", label.isShown() && label.getHeight() >= alone.getHeight());
        Bitmap own = Bitmap.createBitmap(alone.getWidth(), alone.getHeight(), Bitmap.Config.ARGB_8888);
        own.eraseColor(Color.WHITE);
        alone.draw(new Canvas(own));
        int[] at = new int[2];
        label.getLocationInWindow(at);
        int needed = count(own, 0, 0, own.getWidth(), own.getHeight(), Color.BLACK, 300);
        int shown = count(drawn, at[0], at[1], label.getWidth(), label.getHeight(), Color.BLACK, 300);
        assertTrue(text + ": " + shown + " of " + needed, needed > 20 && shown >= needed * 9 / 10);
    }

    /** The pixels of the rect within distance (the sum over red, green and blue) of the colour. */
    public static int count(Bitmap drawn, int left, int top, int width, int height, int colour, int distance) {
        int found = 0;
        for (int y = top; y < top + height; y++) {
            for (int x = left; x < left + width; x++) {
                int pixel = drawn.getPixel(x, y);
                found += Math.abs(Color.red(pixel) - Color.red(colour)) + Math.abs(Color.green(pixel) - Color.green(colour))
                        + Math.abs(Color.blue(pixel) - Color.blue(colour)) < distance ? 1 : 0;
            }
        }
        return found;
    }

    /** The pixels of the control in the chosen frame's colour. */
    private static int chosenFrame(Bitmap drawn, View control) {
        int[] at = new int[2];
        control.getLocationInWindow(at);
        return count(drawn, at[0], at[1], control.getWidth(), control.getHeight(), control.getContext().getColor(R.color.primary_color), 48);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void finishAndBackgroundControlsShowTheirNamesAndTheChosenFinish() throws Exception {
        server = ShopServerSession.start();
        MDUpsellActivity designer = openSheet().get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;
        Bitmap drawn = window(designer);
        assertLabelShows(drawn, sheet.glossyLayout, "Glossy");
        assertLabelShows(drawn, sheet.matteLayout, "Matte");
        assertLabelShows(drawn, sheet.backgroundButton, "Background");
        // glossy is chosen at first, then matte once tapped: the chosen one is framed as chosen
        assertTrue(chosenFrame(drawn, sheet.glossyLayout) > sheet.glossyLayout.getWidth());
        assertEquals(0, chosenFrame(drawn, sheet.matteLayout));
        UserTap.tap(sheet.matteLayout);
        assertTrue(sheet.isMatte);
        drawn = window(designer);
        assertTrue(chosenFrame(drawn, sheet.matteLayout) > sheet.matteLayout.getWidth());
        assertEquals(0, chosenFrame(drawn, sheet.glossyLayout));
    }

    @Test
    public void addToYourOrderPutsTheSheetInItsFinishAndQuantityIntoTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        MDUpsellActivity designer = openSheetWithPhoto().get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;
        // two sheets (the quantity picker's wheel turned on by one), matte
        UserTap.tap(sheet.chooseQuantityLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker count = dialog.findViewById(R.id.month_datepicker);
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, count, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, 2), ReflectionHelpers.ClassParameter.from(boolean.class, true));
        UserTap.tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        UserTap.tap(sheet.matteLayout);

        // Add goes on to the address screen with the design; back there, the toolbar's Done goes again, with the same one
        UserTap.tap(sheet.purchaseButton);
        ShopServerSession.started(designer, ShippingAddressActivity.class);
        assertTrue(designer.saveButton.isEnabled());
        UserTap.tap(designer.saveButton);
        Intent addresses = ShopServerSession.started(designer, ShippingAddressActivity.class);
        assertEquals(1, ProductJsonManager.INSTANCE.productJsonMap.size());
        JSONObject ordered = ProductJsonManager.INSTANCE.productJsonMap.values().iterator().next().getJSONArray("items")
                .getJSONObject(0).getJSONObject("sizes").getJSONObject("drarino_sheet");
        assertEquals(2, ordered.getInt("count"));
        assertEquals("MATTE", ordered.getString("finish"));

        // the saved address picked, the photo goes up; the deals cart lists the sheet and goes on to payment
        ShippingAddressActivity addressScreen = ShopServerSession.open(ShippingAddressActivity.class, addresses);
        RecyclerView list = addressScreen.findViewById(R.id.recycleView);
        ShopServerSession.await(() -> list.getChildCount() > 0);
        UserTap.tap(list.getChildAt(0));
        UserTap.tap(list.getChildAt(0).findViewById(R.id.btn_ship));
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(addressScreen, FBYUploadingProgressActivity.class));
        ShopServerSession.await(progress::isFinishing, 20000);
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server,
                ShopServerSession.started(progress, UpsellShoppingCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        assertEquals("School photos, Matte", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.lbCommonCount)).getText().toString());
        assertEquals("£25.98", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonAmount)).getText().toString());
        UserTap.tap(cart.findViewById(cart.findViewById(R.id.btnContinue).isShown() ? R.id.btnContinue : R.id.btnSubmitOrder));
        ShopServerSession.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        assertEquals(PaymentActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
    }
}
