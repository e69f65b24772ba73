/*
 * Drives the print sizes screen end to end against a local shop server. Each test starts the
 * server, points the app at it and builds the home screen. Photos then go in through the home
 * fragment's picker listener, and SelectSizeActivity is built from the intent that home started.
 * The helpers share that path: pick writes a real JPEG and hands it on, openSizes builds the
 * activity and idles, tapSize and the quantity picker change counts in the Cart singleton, and
 * screen and borderPixel draw the window into a bitmap so its colours can be checked. Reads and
 * writes of server.store happen while holding its lock.
 */
package app.analytics4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.HomeJobsTest;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectsize.NoQuantityAlertDialog;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SizesViewBar;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import account.RemoteConfig;
import app.common.PreferenceStore;
import app.core3.AppState;
import app.upsell4.MDProductFactory;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Jobs 31-32: the picked photos go on to the print sizes screen (sizes, quantities, easel prints,
 * retro prints' border colours, checkout), after the square-print prompt for near-square photos.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintSizeJobsTest {

    /**
     * A new server for each test. The develop-mode file and the Retrofit cache written in setUp
     * tie the app to it.
     */
    private ShopServer server;
    private StartActivity home;

    /**
     * The app's server is chosen through the develop-mode list: one SERVER group with a single
     * checked CUSTOM item tagged with this server's URL, saved to file.
     */
    @Before
    public void setUp() throws Exception {
        server = ShopServer.start();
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
        // Cached Retrofit clients are cleared here, so none created against an earlier server is
        // kept.
        apiclient.ApiClient.retrofitCache.clear();
        PurpleRainApp.getLastInstance().handleCartAction(1);
        // setup() runs home through create, start and resume. The one started intent read here is
        // dropped, so later reads see the intents started by the test.
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // Goes through CheckoutServer, which receives the server started in setUp.
        CheckoutServer.finish(server);
    }

    /** A photo picked from the device, as the picker hands it to the app's picker listener. */
    private static void pick(String name, int width, int height) throws Exception {
        // Written under the app's files dir so the picked photo points at a real, decodable file.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A solid red image, so the pixel checks below can tell the photo from frames and
            // backgrounds.
            Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.RED);
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Photo photo = new Photo();
        photo.id = name;
        photo.name = name;
        photo.from = Source.Local;
        photo.path = file.getPath();
        photo.width = width;
        photo.height = height;
        photo.mimeType = "image/jpeg";
        // The size is the file length in bytes as a string, read after the stream was closed.
        photo.size = String.valueOf(file.length());
        // The photo arrives the same way the picker hands it over, so Cart items are made by the
        // app's own code.
        HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
    }

    private static void idle() {
        // Twenty rounds of 50 ms advance the main looper's clock by 1 second in all.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** The prices come with the start-up preferences from the shop server. */
    private static void loadPrices() throws Exception {
        // Called with null, then polled for up to 10 seconds of wall time. Each turn idles the
        // looper 20 ms and sleeps 10 ms so the response can arrive off the main thread.
        RemoteConfig.requestUpdate(null);
        long end = System.currentTimeMillis() + 10000;
        while (RemoteConfig.getPrintPrice("5x5", 1, null) <= 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // Checked again after the loop, so a timeout fails here rather than later.
        assertTrue(RemoteConfig.getPrintPrice("5x5", 1, null) > 0);
    }

    private SelectSizeActivity openSizes(Intent intent) {
        assertNotNull(intent);
        // Checked before building, so a wrong target fails on the class name instead of inside
        // Robolectric.
        assertEquals(SelectSizeActivity.class.getName(), intent.getComponent().getClassName());
        SelectSizeActivity sizes = Robolectric.buildActivity(SelectSizeActivity.class, intent).setup().get();
        idle();
        return sizes;
    }

    private static void tapSize(SelectSizeActivity sizes, String sizeKey) {
        SizesViewBar bar = sizes.getSizesBar();
        // The tab index comes from sizeKeys. A key the bar does not offer gives -1 and an
        // out-of-bounds error.
        UserTap.tap(bar.sizeViews[bar.sizeKeys.indexOf(sizeKey)]);
        idle();
    }

    private static AlertDialog quantityPicker(SelectSizeActivity sizes) {
        // The picker is found through its fragment tag, and its dialog is returned.
        DialogFragment picker = (DialogFragment) sizes.getSupportFragmentManager().findFragmentByTag("quantity_picker");
        assertNotNull(picker);
        return (AlertDialog) picker.getDialog();
    }

    /** Taps a size tab and steps the picker down to the count wanted. */
    private static void setQuantity(SelectSizeActivity sizes, String sizeKey, int count) {
        tapSize(sizes, sizeKey);
        AlertDialog picker = quantityPicker(sizes);
        // The loop starts from the item's count or 1, whichever is larger. From 2 down to 0 it
        // taps decrement twice; from a count of 0 it still taps once.
        for (int i = Math.max(1, Cart.getInstance().getItems().get(sizes.currentPosition).getSizeCount(sizeKey)); i > count; i--) {
            UserTap.tap(picker.findViewById(R.id.decrement));
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static Bitmap screen(android.app.Activity activity) {
        View window = activity.getWindow().getDecorView();
        // The bitmap is the decor view's size, so window coordinates from getLocationInWindow
        // index it directly.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        return screen;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chooseSizeAndQuantityThenCheckout() throws Exception {
        pick("wide.jpg", 600, 400);
        pick("tall.jpg", 400, 600);
        HomeBaseFragment.pickerListener.afterSelectNewPhoto(home, false);
        // Two photos give two pages, and home's intent opens the sizes screen.
        SelectSizeActivity sizes = openSizes(shadowOf(home).getNextStartedActivity());

        assertEquals("1 / 2", ((TextView) sizes.findViewById(R.id.select_size_page_count)).getText().toString());
        Cart.CartItem first = Cart.getInstance().getItems().get(0);
        // A fresh photo starts with one 4x6 print.
        assertEquals(1, first.getSizeCount("4x6"));

        tapSize(sizes, "5x7");
        AlertDialog picker = quantityPicker(sizes);
        // One increment on a size with no prints leaves 2 after confirming, as the next assert
        // shows.
        UserTap.tap(picker.findViewById(R.id.increment));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, first.getSizeCount("5x7"));
        assertEquals("5x7", first.lastSelectSize);
        // 1 of 4x6 plus 2 of 5x7 gives 3.
        assertEquals(3, first.getTotalCount());

        // Each tab shows its quantity under its name: the 4x6 tab's "Qty 1", drawn light on the dark bar.
        View tab = sizes.getSizesBar().sizeViews[sizes.getSizesBar().sizeKeys.indexOf("4x6")];
        TextView quantity = tab.findViewById(R.id.text_qty);
        assertEquals(sizes.getString(R.string.TXT_QTY) + " 1", quantity.getText().toString());
        // The quantity line lies below the size name, since its top is at or under the name's
        // bottom.
        assertTrue(quantity.getTop() >= tab.findViewById(R.id.text_size).getBottom());
        int[] at = new int[2];
        quantity.getLocationInWindow(at);
        Bitmap screen = screen(sizes);
        int light = 0;
        for (int x = at[0]; x < at[0] + quantity.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + quantity.getHeight(); y++) {
                // A pixel counts as light when its blue channel is above 128; more than 20 such
                // pixels must fall inside the quantity's bounds.
                light += Color.blue(screen.getPixel(x, y)) > 128 ? 1 : 0;
            }
        }
        assertTrue("light pixels of the quantity: " + light, light > 20);

        UserTap.tap(sizes.findViewById(R.id.select_size_checkout));
        // Checkout with prints on every photo starts the cart at once.
        Intent cart = shadowOf(sizes).getNextStartedActivity();
        assertNotNull(cart);
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void easelSizeDrawsThePhotoInTheEaselAndIsPricedInTheCart() throws Exception {
        pick("wide.jpg", 600, 400);
        HomeBaseFragment.pickerListener.afterSelectNewPhoto(home, false);
        SelectSizeActivity sizes = openSizes(shadowOf(home).getNextStartedActivity());
        Cart.CartItem photo = Cart.getInstance().getItems().get(0);

        // An easel print of the fresh photo: its picture in the easel is drawn for the order.
        tapSize(sizes, "easel_5x7");
        // Confirming the picker without changes adds one easel print.
        quantityPicker(sizes).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The easel preview is made off the main thread, so the test idles for up to 20 seconds of
        // wall time until it appears.
        long end = System.currentTimeMillis() + 20000;
        while (photo.previews.get("easel_5x7") == null && System.currentTimeMillis() < end) {
            idle();
        }
        assertEquals(1, photo.getSizeCount("easel_5x7"));
        assertNotNull(photo.previews.get("easel_5x7"));
        // remoteId holds a file path here, and the file must have content.
        assertTrue(new File(photo.previews.get("easel_5x7").remoteId).length() > 0);
        // The (red) photo shows through the easel on the page.
        SelectSizeActivity.ItemViewHolder page = sizes.getCurrentPage();
        // The easel frame is shown over the page.
        assertEquals(View.VISIBLE, page.frameView.getVisibility());
        View window = sizes.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        page.imageView.getLocationInWindow(at);
        // The pixel is taken at the centre of the photo's view, inside the frame.
        int pixel = screen.getPixel(at[0] + page.imageView.getWidth() / 2, at[1] + page.imageView.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 80);

        // Checkout, signed in with a saved address: the cart's quote prices the easel print beside the free 4x6.
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        UserTap.tap(sizes.findViewById(R.id.select_size_checkout));
        // The cart is built from the intent checkout started, so it receives the sizes screen's
        // extras.
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, shadowOf(sizes).getNextStartedActivity()).setup().get();
        // Waits until the primary button is enabled, which follows the quote.
        CheckoutServer.await(() -> cart.shoppingCartFragment.primaryButton.isEnabled());
        LinearLayout rows = cart.shoppingCartFragment.itemsLayout;
        // Two rows, one for each size in the cart; row 1 is the easel print.
        assertEquals(2, rows.getChildCount());
        assertEquals("Easel 5x7 Prints", ((TextView) rows.getChildAt(1).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("£11.99", ((TextView) rows.getChildAt(1).findViewById(R.id.lblCommonAmount)).getText().toString());
        assertEquals("£11.99", ((TextView) cart.findViewById(R.id.lblSubtotal)).getText().toString());
    }

    /** The current photo set to Retro: its size tab, one print. */
    private static void setRetro(SelectSizeActivity sizes) {
        // 3.5x4 is the retro size. Confirming the picker unchanged adds one print of it.
        tapSize(sizes, "3.5x4");
        quantityPicker(sizes).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The colour drawn in the border of the current page's print, beside its photo's top left corner. */
    private static int borderPixel(SelectSizeActivity sizes) {
        SelectSizeActivity.ItemViewHolder page = sizes.getCurrentPage();
        int[] box = new int[2];
        int[] photo = new int[2];
        page.backgroundView.getLocationInWindow(box);
        page.imageView.getLocationInWindow(photo);
        // The midpoint between the page background's corner and the photo's corner lies in the
        // border around the photo.
        return screen(sizes).getPixel((box[0] + photo[0]) / 2, (box[1] + photo[1]) / 2);
    }

    /**
     * Runs through the real picker flow instead of pick(), so the size page gets Camera album
     * photos.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void retroPhotosGetTheShopsBorderColoursAndTheOrderCarriesThem() throws Exception {
        // Begin on home (Order prints, the shop's canvas offer declined), the Camera album's two photos picked on the
        // picker's screen, Next: the size page.
        SelectPhotoPicker.resetIsShown();
        HomeJobsTest.beginPrints(home);
        FragmentActivity picker = PhotoSourceJobsTest.pickCameraPhoto(home, 0, 1);
        CalendarTestSupport.tapNext(picker);
        // ShopServerSession.started returns the intent the picker started for SelectSizeActivity.
        SelectSizeActivity sizes = openSizes(ShopServerSession.started(picker, SelectSizeActivity.class));
        // Waits until the product factory has loaded the 3.5x4 SKU, so the colour buttons below
        // can be built.
        ShopServerSession.await(() -> MDProductFactory.getInstance().skus.get("3.5x4") != null);
        JSONArray offered;
        synchronized (server.store) {
            // The expected colours come from the server's own 3.5x4 product, not from the app.
            offered = server.store.printProducts.get("3.5x4").getJSONArray("border_color");
        }

        // The first photo set to Retro and tapped: its date and a round button of each colour the shop offers; Sky blue frames it.
        setRetro(sizes);
        UserTap.tap(sizes.getCurrentPage().backgroundView);
        // Three hundred milliseconds of looper time let the page show its title and buttons.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ViewGroup buttons = sizes.getCurrentPage().colorButtons;
        assertTrue(sizes.getCurrentPage().titleText.isShown());
        // One button per colour the server offers.
        assertEquals(offered.length(), buttons.getChildCount());
        UserTap.tap(buttons.getChildAt(3));
        idle();
        // The stored colour string is parsed the same way, so the drawn border must match exactly.
        assertEquals(Color.parseColor(offered.getJSONObject(3).getString("color")), borderPixel(sizes));
        Dialog latest = ShadowDialog.getLatestDialog();
        // With a single retro photo, no dialog is left showing after the colour is chosen.
        assertTrue(latest == null || !latest.isShowing());

        // The second photo set to Retro, Blush tapped: with two retro photos "Apply color" asks; All photos frames both in it.
        sizes.viewPager.setCurrentItem(1, false);
        // Idles so the second page is current before its size is set.
        idle();
        setRetro(sizes);
        UserTap.tap(sizes.getCurrentPage().colorButtons.getChildAt(2));
        idle();
        // A second retro photo makes the colour tap open the apply dialog.
        AlertDialog apply = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(sizes.getString(R.string.txt_apply_color), ((TextView) apply.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        UserTap.tap(apply.getButton(DialogInterface.BUTTON_POSITIVE));
        sizes.viewPager.setCurrentItem(0, false);
        // Back on the first page, its border must now show the colour chosen on the second page.
        idle();
        String blush = offered.getJSONObject(2).getString("color");
        assertEquals(Color.parseColor(blush), borderPixel(sizes));

        // Checked out with a code of the shop's that makes it free: the order the shop gets has both retro prints in Blush.
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        // A 100 percent code with free shipping, put straight into the server's promo map.
        ShopStore.Promo free = new ShopStore.Promo();
        free.code = "RETRO";
        free.description = "Your retro prints free";
        free.percentOff = 100;
        free.freeShipping = true;
        synchronized (server.store) {
            server.store.promos.put(free.code, free);
        }
        // Set on the Cart before checkout, so the quote asks for it.
        Cart.getInstance().setPromoCode(free.code);
        UserTap.tap(sizes.findViewById(R.id.select_size_checkout));
        ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class, ShopServerSession.started(sizes, ShoppingCartActivity.class)).setup().get();
        // Payment may start only once the cart is enabled and every item's upload has completed.
        CheckoutServer.await(() -> cart.shoppingCartFragment.primaryButton.isEnabled()
                && Cart.getInstance().getItems().stream().allMatch(item -> item.uploadInfo.uploadCompleted));
        cart.shoppingCartFragment.startPayment();
        // (the order waits for the device-data stand-in, which reports a failure, first)
        CheckoutServer.await(() -> {
            // Orders are written by the server, so the check reads them under its lock; the wait
            // lasts up to 40 seconds.
            synchronized (server.store) {
                return !server.store.orders.isEmpty();
            }
        }, 40000);
        JSONArray items;
        synchronized (server.store) {
            // The first order's cart JSON; one order is expected.
            items = server.store.orders.values().iterator().next().cart.getJSONArray("items");
        }
        // One item per photo, and each 3.5x4 size carries the colour chosen last.
        assertEquals(2, items.length());
        for (int i = 0; i < items.length(); i++) {
            assertEquals(blush, items.getJSONObject(i).getJSONObject("sizes").getJSONObject("3.5x4").getString("border_color"));
        }
    }

    /**
     * Uses the two picked photos and home's intent, like the first test.
     */
    @Test
    public void largeQuantityIsConfirmedAndPhotoWithoutPrintsHoldsCheckout() throws Exception {
        pick("wide.jpg", 600, 400);
        pick("tall.jpg", 400, 600);
        HomeBaseFragment.pickerListener.afterSelectNewPhoto(home, false);
        SelectSizeActivity sizes = openSizes(shadowOf(home).getNextStartedActivity());
        Cart.CartItem first = Cart.getInstance().getItems().get(0);

        // Ten copies or more are asked about before they are added.
        tapSize(sizes, "5x7");
        // Eleven increments from 1 bring the picker to 12.
        AlertDialog picker = quantityPicker(sizes);
        for (int i = 1; i < 12; i++) {
            UserTap.tap(picker.findViewById(R.id.increment));
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The count is still 0 after the picker closes, because 12 waits for the confirm dialog.
        assertEquals(0, first.getSizeCount("5x7"));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming adds all 12.
        assertEquals(12, first.getSizeCount("5x7"));

        // Both sizes of the first photo are taken back to zero: checkout asks first.
        setQuantity(sizes, "4x6", 0);
        // From 12, setQuantity taps decrement twelve times.
        setQuantity(sizes, "5x7", 0);
        assertEquals(0, first.getTotalCount());
        UserTap.tap(sizes.findViewById(R.id.select_size_checkout));
        idle();
        // A photo with no prints shows the dialog tagged no_quantity and starts nothing.
        assertTrue(sizes.getSupportFragmentManager().findFragmentByTag("no_quantity") instanceof NoQuantityAlertDialog);
        assertNull(shadowOf(sizes).getNextStartedActivity());
    }

    @Test
    public void squarePhotoPromptYesStoresUpgradeAndOpensSizes() throws Exception {
        // Prices are loaded first, since the prompt flow reads the 5x5 price.
        loadPrices();
        pick("wide.jpg", 600, 400);
        // 500 by 520 is off square by 20 pixels, so this photo draws the prompt.
        pick("square.jpg", 500, 520);
        // ProcessingNextOperation, unlike afterSelectNewPhoto, checks for near-square photos
        // before opening sizes.
        HomeBaseFragment.pickerListener.ProcessingNextOperation(home.homeFragment);
        idle();

        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(home.getString(R.string.DLG_TITLE_WARNING_SQUARE_PHOTO), ((TextView) prompt.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Nothing starts while the prompt is open.
        assertNull(shadowOf(home).getNextStartedActivity());

        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes stores true under the key "squre_need_upgrade", spelled as the app writes
        // it.
        idle();
        assertTrue(PreferenceStore.instance().getBoolean("squre_need_upgrade", false));
        // The near-square photo is now a square print instead of a 4x6.
        Cart.CartItem square = Cart.getInstance().getItems().get(1);
        // Item 1 is the 500 by 520 photo. Its print moved from 4x6 to 5x5.
        assertEquals(1, square.getSizeCount("5x5"));
        assertEquals(0, square.getSizeCount("4x6"));
        SelectSizeActivity sizes = openSizes(shadowOf(home).getNextStartedActivity());

        // The square photo's page offers the square bar.
        sizes.viewPager.setCurrentItem(1);
        // Idles until the square photo's page is current.
        idle();
        // The square bar is the primary one; the secondary bar is gone.
        assertEquals(View.VISIBLE, sizes.sizeBars.primaryBar.getVisibility());
        assertEquals(View.GONE, sizes.sizeBars.secondaryBar.getVisibility());
        // Answered once: no prompt the next time.
        assertFalse(SquareUpgrade.needShowSquareUpgrade());
    }

    @Test
    public void squarePromptOnlyForNearSquarePhotosAndAnswerNoKeepsSizes() throws Exception {
        loadPrices();
        pick("wide.jpg", 600, 400);
        pick("almost.jpg", 600, 530);
        // 600x530 is beyond one tenth off square: straight to the sizes, no prompt.
        HomeBaseFragment.pickerListener.ProcessingNextOperation(home.homeFragment);
        // 600 to 530 is a ratio of about 1.13, and home opens sizes without asking.
        idle();
        assertNotNull(shadowOf(home).getNextStartedActivity());

        // 550 to 500 is a ratio of 1.10, and this photo draws the prompt.
        pick("square.jpg", 550, 500);
        HomeBaseFragment.pickerListener.ProcessingNextOperation(home.homeFragment);
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The default passed is true, so false here proves that false was stored.
        assertFalse(PreferenceStore.instance().getBoolean("squre_need_upgrade", true));
        // After the answer, home opens the sizes screen.
        assertNotNull(shadowOf(home).getNextStartedActivity());

        // Declined: every photo stays on the first size.
        SquareUpgrade.updateSquareSize();
        // Item 2 is the third picked photo, 550 by 500.
        Cart.CartItem square = Cart.getInstance().getItems().get(2);
        assertEquals("4x6", square.lastSelectSize);
        assertEquals(1, square.getSizeCount("4x6"));
        assertEquals(0, square.getSizeCount("5x5"));
    }

    @Test
    public void printsWithinTheFreeCountCostNothing() throws Exception {
        loadPrices();
        // 4x6 has 10 free prints at 0.19: 5 prints cost nothing, 30 prints pay for 20.
        assertEquals(0f, RemoteConfig.getPrintPrice("4x6", 5, null), 0.001f);
        // 30 prints less the 10 free leaves 20 paid prints at 0.19, within 0.001.
        assertEquals(0.19f * 20, RemoteConfig.getPrintPrice("4x6", 30, null), 0.001f);
    }

    @Test
    public void smallPhotoIsMarkedLowResolution() throws Exception {
        // 600 by 400 has 400 pixels on its short side; 1800 by 1200 has 1200.
        pick("small.jpg", 600, 400);
        pick("large.jpg", 1800, 1200);
        HomeBaseFragment.pickerListener.afterSelectNewPhoto(home, false);
        SelectSizeActivity sizes = openSizes(shadowOf(home).getNextStartedActivity());

        // 400 pixels are too few for the 4 inch side of a 4x6 at its print quality.
        assertEquals(View.VISIBLE, sizes.getCurrentPage().highlightView.getVisibility());
        // The large photo's page, once current, hides the low-resolution mark.
        sizes.viewPager.setCurrentItem(1);
        idle();
        assertEquals(View.INVISIBLE, sizes.getCurrentPage().highlightView.getVisibility());
    }
}
