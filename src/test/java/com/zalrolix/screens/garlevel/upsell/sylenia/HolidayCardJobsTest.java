package com.zalrolix.screens.garlevel.upsell.sylenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.GCMIntentService;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.product.pca.PartnerAppAdJobsTest;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDSyleNiaTextEditActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

import java.util.ArrayList;
import java.util.List;

import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellEntryPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Job 54 (create holiday cards): the holiday card offered after an order opens its intro, and
 * personalising it opens the card designer; a holiday-card push opens the designer too. Either way the
 * cards go on from a saved address to the deals cart, at their price, and to payment.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayCardJobsTest {

    private ShopServer server;
    /** The payment page the deals cart opened. */
    private PaymentActivity payment;

    @Before
    public void pickerOpensOnItsAlbums() {
        // static: a picker closed after a pick reopens on that album (its saved page state)
        GalleryPageStateCleaner.clear();
    }

    @After
    public void tearDown() {
        // the cards a test checked out stay in the app's deals otherwise
        GarleVelHelper.clearAllData();
        CheckoutServer.finish(server);
    }

    /**
     * The holiday card offered after an order: its intro's Personalise opens the card designer with the season's
     * designs; with a photo picked onto the first design, the price field offers the shop's card quantities, each
     * priced for all its cards; the one picked is kept and Continue goes on to the shipping address; the card's text
     * and photo editors open; from the address the cards reach the cart.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quantityPickedWithItsPriceAndContinueGoesOn() throws Exception {
        server = CheckoutServer.startSignedIn();
        MDCardCacheManager.getInstance().setPCUShown(false);
        // The shop offers its holiday card (the designs' card) after a print order; the order's answer opens its intro.
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("holiday_card_5x7")), null);
        MDFullScreenImageActivity intro = PartnerAppAdJobsTest.open(MDFullScreenImageActivity.class, CheckoutServer.placeFreeOrder(server));
        // the intro offers Personalise and No thanks; Personalise opens the card designer
        assertTrue(intro.findViewById(R.id.txt_nothanks).isShown());
        ShopServerSession.await(() -> intro.findViewById(R.id.button_personalize).hasOnClickListeners()); // once the designs are in
        UserTap.tap(intro.findViewById(R.id.button_personalize));
        Intent designerIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertTrue(designerIntent.getBooleanExtra("INTENT_PARAM_HAS_SCREEN_0", false));
        MDSyleNiaActivity designer = Robolectric.buildActivity(MDSyleNiaActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        // The shop's designs of the season (padesign.get_design) fill the card list.
        ShopServerSession.await(MDSyleNiaTemplateManager::isReady);
        List<String> designs = new ArrayList<>();
        for (MDSyleNiaTemplate design : MDSyleNiaTemplateManager.getInstance().getAllSyleNiaTemplates()) {
            designs.add(design.getTemplateID());
        }
        assertEquals(List.of("hc101", "hc102"), designs);
        MDPersonalizeFragment personalize = personaliseWithPhoto(designer);
        assertEquals(designer.getString(R.string.TXT_HC_SAVEFORLATER), personalize.txtSave.getText().toString());
        // the card's picture lies over the photo, see-through where the photo and the text go
        Bitmap card = ((BitmapDrawable) personalize.cardView.backgroundView.getDrawable()).getBitmap();
        assertEquals(0, Color.alpha(card.getPixel(card.getWidth() / 2, card.getHeight() * 38 / 100)));
        assertEquals(0, Color.alpha(card.getPixel(card.getWidth() / 2, card.getHeight() * 81 / 100)));

        ListView quantities = pickQuantity(personalize, 1);
        assertEquals(3, quantities.getCount());
        assertEquals(25, MDSyleNiaCart.getInstance().getItemByTemplateID(personalize.templateId).getQuantity());
        assertTrue(personalize.txtPrice0.getText() + " " + personalize.txtPrice1.getText() + " " + personalize.txtPrice2.getText(),
                (personalize.txtPrice0.getText() + " " + personalize.txtPrice1.getText() + " " + personalize.txtPrice2.getText()).contains("24.75"));

        Intent addresses = continueGoesOn(designer, personalize);
        assertEquals(ShippingAddressActivity.class.getName(), addresses.getComponent().getClassName());

        // The card's caption and photo open the text and photo editors; the message, typed and Done, is drawn by the
        // shop (padesign.preview) and saved onto the card.
        String design = personalize.templateId;
        MDSyleNiaTextEditActivity text = Robolectric.buildActivity(MDSyleNiaTextEditActivity.class,
                new Intent(designer, MDSyleNiaTextEditActivity.class).putExtra("templateId", design)).setup().get();
        assertSame(text.findViewById(R.id.holidaycardbar), text.getmToolbar());
        assertTrue(text.findViewById(R.id.text_caption).isShown());
        ((EditText) text.findViewById(R.id.text_caption)).setText("Love from the Lees");
        UserTap.tap(text.findViewById(R.id.button_done));
        ShopServerSession.await(text::isFinishing);
        assertEquals("Love from the Lees", MDSyleNiaCart.getInstance().getItemByTemplateID(design).getText().trim());
        MDHoliayCardEditorActivity photo = Robolectric.buildActivity(MDHoliayCardEditorActivity.class,
                new Intent(designer, MDHoliayCardEditorActivity.class).putExtra("templateID", design)).setup().get();
        assertSame(photo.findViewById(R.id.holidaycardbar), photo.getmToolbar());
        assertTrue(photo.editorFragment.isAdded());
        shipToSavedAddressAndPay(addresses);

        // Pay now with a card: the shop takes no payments, and its decline shows on the payment page, which stays
        payment.cardNumberEdit.setText("4111 1111 1111 1111");
        UserTap.tap(payment.expiryPicker);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        payment.cvvEdit.setText("123");
        UserTap.tap(payment.submitButton);
        ShopServerSession.await(() -> String.valueOf(ShopServerSession.dialogMessage()).contains("takes no payments"), 40000);
        assertTrue(payment.submitButton.isEnabled() && !payment.isFinishing() && shadowOf(payment).peekNextStartedActivity() == null);
    }

    /**
     * A holiday-card push, opened on the home page, opens the card designer; the card made with a photo shows the
     * photo and its message through the die cut, a long greeting typed in the text editor wrapped within it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pushOpensDesignerWhoseCardShowsPhotoAndText() throws Exception {
        server = CheckoutServer.startSignedIn();
        ShopServerSession.loadShopProducts();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // the intent GCMIntentService makes of a "sylenia" push, opened on the home page
        GCMIntentService.processNotification(home, new Intent(home, StartActivity.class).putExtra("isSyleNiaNotification", true));
        MDSyleNiaActivity designer = Robolectric.buildActivity(MDSyleNiaActivity.class,
                ShopServerSession.started(home, MDSyleNiaActivity.class)).setup().get();
        MDPersonalizeFragment personalize = personaliseWithPhoto(designer);
        String design = personalize.templateId;
        ShopServerSession.await(() -> MDSyleNiaCart.getInstance().getItemByTemplateID(design).getTextImage() != null);

        // the card as the app draws it: the photo (black) in its window, and in the text's window the message's picture,
        // its white with dark letters
        Bitmap card = personalize.cardView.getCachedBmpOfView();
        int photo = card.getPixel(card.getWidth() * 20 / 100, card.getHeight() * 20 / 100);
        assertTrue(Integer.toHexString(photo), Color.red(photo) < 0x20 && Color.green(photo) < 0x20 && Color.blue(photo) < 0x20);
        int paper = 0;
        int letters = 0;
        for (int y = card.getHeight() * 75 / 100; y < card.getHeight() * 88 / 100; y++) {
            for (int x = card.getWidth() * 11 / 100; x < card.getWidth() * 89 / 100; x++) {
                int pixel = card.getPixel(x, y);
                int sum = Color.red(pixel) + Color.green(pixel) + Color.blue(pixel);
                paper += sum > 3 * 0xe0 ? 1 : 0;
                letters += sum < 3 * 0xa0 ? 1 : 0;
            }
        }
        assertTrue(paper + " " + letters, paper > 0 && letters > 0);

        // Continue warns of the unedited message; Review opens the text editor, where a long greeting is typed: the
        // card shows it whole, wrapped onto a second line inside the text's window
        pickQuantity(personalize, 1);
        UserTap.tap(personalize.purchaseButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent editor = ShopServerSession.started(designer, MDSyleNiaTextEditActivity.class);
        MDSyleNiaTextEditActivity text = ShopServerSession.open(MDSyleNiaTextEditActivity.class, editor);
        ((EditText) text.findViewById(R.id.text_caption)).setText("Warmest winter wishes from the Hargreaves of Whitby");
        UserTap.tap(text.findViewById(R.id.button_done));
        ShopServerSession.await(text::isFinishing);
        shadowOf(designer).receiveResult(editor, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertEquals(2, textLines(personalize.cardView.getCachedBmpOfView()));

        // Continue goes on to the shipping address, as the holiday-card link does, and on to the cart, whose Size
        // column reads the card's size
        Intent addresses = continueGoesOn(designer, personalize);
        assertEquals(ShippingAddressActivity.class.getName(), addresses.getComponent().getClassName());
        TextView size = shipToSavedAddressAndPay(addresses).findViewById(R.id.lblCommonSize);
        assertTrue(size.isShown());
        assertEquals("5 × 7", size.getText().toString());
    }

    /**
     * A card in the cart edited before the season's designs are on the device: once they come in, the designer opens
     * that card's personalise screen, not the list of designs.
     */
    @Test
    public void cardEditedFromCartOpensItsPersonaliseOnceDesignsComeIn() throws Exception {
        server = CheckoutServer.startSignedIn();
        // the card was saved for later this season; the season's designs have since gone from the device
        MDSyleNiaTemplateManager.getInstance().updateFromServer();
        ShopServerSession.await(MDSyleNiaTemplateManager::isReady);
        MDCardCacheManager.getInstance().setLastClicked(MDSyleNiaTemplateManager.getHolidayId(), MDCardCacheManager.SAVE_LATER_CLICKED);
        MDSyleNiaTemplateManager.getInstance().clearAllData(true);
        MDSyleNiaCart.CardItem card = new MDSyleNiaCart.CardItem();
        card.setTemplateId("hc102");
        MDSyleNiaCart.getInstance().setSelectedCardItem(card);
        MDSyleNiaActivity designer = Robolectric.buildActivity(MDSyleNiaActivity.class, new Intent()
                .putExtra("INTENT_PARAM_FROM", UpsellEntryPoint.CHECKOUT).putExtra("INTENT_PARAM_FROM_GARLEVEL", true)
                .putExtra("INTENT_PARAM_FROM_SHOPPING_CART_BY_EDIT", true)).setup().get();
        ShopServerSession.await(() -> designer.cardFragment.isAdded()
                || (designer.personalizeFragment != null && designer.personalizeFragment.isAdded()));
        assertTrue(designer.personalizeFragment != null && designer.personalizeFragment.isAdded());
        assertEquals("hc102", designer.personalizeFragment.templateId);
    }

    /** The lines of letters (bands of rows with dark pixels) inside the text's window of the drawn card. */
    private static int textLines(Bitmap card) {
        int lines = 0;
        boolean inLine = false;
        for (int y = card.getHeight() * 745 / 1000; y < card.getHeight() * 885 / 1000; y++) {
            boolean dark = false;
            for (int x = card.getWidth() * 105 / 1000; x < card.getWidth() * 895 / 1000; x++) {
                int pixel = card.getPixel(x, y);
                dark |= Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 3 * 0xa0;
            }
            lines += dark && !inLine ? 1 : 0;
            inLine = dark;
        }
        return lines;
    }

    /**
     * The customer's saved address picked on the address screen: the cards go up, then the deals cart lists them at
     * the price of their quantity (the shop's quote), and its button goes on to payment, which asks the cart's total.
     */
    private UpsellShoppingCartActivity shipToSavedAddressAndPay(Intent addresses) {
        ShippingAddressActivity screen = ShopServerSession.open(ShippingAddressActivity.class, addresses);
        RecyclerView list = screen.findViewById(R.id.recycleView);
        ShopServerSession.await(() -> list.getChildCount() > 0);
        UserTap.tap(list.getChildAt(0));
        UserTap.tap(list.getChildAt(0).findViewById(R.id.btn_ship));
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(screen, FBYUploadingProgressActivity.class));
        ShopServerSession.await(progress::isFinishing, 20000);
        PostPurchaseUpsellJobsTest.initWorkManager();
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server, ShopServerSession.started(progress, UpsellShoppingCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        assertEquals("Holiday cards", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("25", ((TextView) rows.getChildAt(0).findViewById(R.id.lbCommonCount)).getText().toString());
        assertEquals("£24.75", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonAmount)).getText().toString());
        View pay = cart.findViewById(cart.findViewById(R.id.btnContinue).isShown() ? R.id.btnContinue : R.id.btnSubmitOrder);
        UserTap.tap(pay);
        ShopServerSession.await(() -> shadowOf(cart).peekNextStartedActivity() != null);
        Intent page = shadowOf(cart).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), page.getComponent().getClassName());
        payment = Robolectric.buildActivity(PaymentActivity.class, page).setup().get();
        assertEquals(((TextView) cart.findViewById(R.id.lblGrandtotal)).getText().toString(), payment.totalView.getText().toString());
        return cart;
    }

    /** The price field tapped and the quantity at the given row picked; the list of quantities is returned. */
    private static ListView pickQuantity(MDPersonalizeFragment personalize, int row) {
        UserTap.tap(personalize.requireView().findViewById(R.id.layout_price_textview));
        ListView quantities = null;
        for (String window : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View list = WindowManagerGlobal.getInstance().getRootView(window).findViewById(R.id.list);
            quantities = list instanceof ListView && list.isShown() ? (ListView) list : quantities;
        }
        quantities.performItemClick(quantities.getChildAt(row), row, row);
        return quantities;
    }

    /** Continue tapped (and the unedited text's warning, if shown, proceeded): the screen that starts after the tap. */
    private static Intent continueGoesOn(MDSyleNiaActivity designer, MDPersonalizeFragment personalize) throws Exception {
        shadowOf(designer).clearNextStartedActivities();
        UserTap.tap(personalize.purchaseButton);
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        if (warning.isShowing()) {
            warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ShopServerSession.await(() -> shadowOf(designer).peekNextStartedActivity() != null);
        return shadowOf(designer).getNextStartedActivity();
    }

    /** Personalise on the first design shown, and a photo picked onto its card. */
    private static MDPersonalizeFragment personaliseWithPhoto(MDSyleNiaActivity designer) throws Exception {
        ShopServerSession.await(MDSyleNiaTemplateManager::isReady);
        ShopServerSession.await(() -> designer.cardFragment.isAdded() && !designer.cardFragment.templateIds.isEmpty());
        UserTap.tap(designer.cardFragment.requireView().findViewById(R.id.button_purchase));
        MDPersonalizeFragment personalize = designer.personalizeFragment;
        ShopServerSession.await(() -> personalize.cardView != null && personalize.cardView.backgroundView.hasOnClickListeners());
        UserTap.tap(personalize.cardView.backgroundView);
        // the picker's screen the card's tap opened: a photo of the device's Camera album picked, and the picker closes
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(personalize.purchaseButton::isEnabled);
        ShopServerSession.await(() -> personalize.cardView.photoView.getDrawable() != null);
        return personalize;
    }
}
