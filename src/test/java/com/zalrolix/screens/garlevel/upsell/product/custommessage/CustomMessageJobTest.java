package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.TypeWriterTextView;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicCaption;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.cart.dynamic.DynamicItemManager;
import app.chatgpt2.ChatGPTMessage;
import app.chatgpt3.ChatRepository;
import app.designer.AppSettings;
import app.tips.TipState;
import shopserver.ShopServer;

/**
 * Job 39: the message on a card's design is written in the message editor. The card's design comes
 * from the shop's template service; the designer's add-message button opens the editor on the
 * card's message, and the typed message is saved into the design and shown on it; tapping it there
 * opens the editor again.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomMessageJobTest {

    private static final String PCU = "message_card";

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The card with the given message slot (null: the store's own card designs), from the shop's template service, opened in the
     * designer from its deal in My Deals; returns the designer once its add-message button was
     * tapped.
     */
    private MDUpsellTemplateActivity openMessageEditor(JSONObject messageSlot) throws Exception {
        MDUpsellTemplateActivity designer = openDesigner(messageSlot);
        findText(designer.designFragment.getView(), "Add your message").performClick();
        idle();
        return designer;
    }

    /** The card's designer, opened from its deal in My Deals on the card's design. */
    private MDUpsellTemplateActivity openDesigner(JSONObject messageSlot) throws Exception {
        server = ShopServerSession.start();
        // The shop's design of the card (unless the store's own is used): one layout with a message caption.
        if (messageSlot != null) {
            JSONObject card = new JSONObject().put("default_layout_id", "front").put("width", 600).put("height", 600)
                    .put("layouts", new JSONArray().put(new JSONObject().put("layout_id", "front").put("sort", 0)
                            .put("photo_slot", new JSONArray())
                            .put("text_slot", new JSONArray().put(messageSlot.put("name", "message")
                                    .put("x", 0.1).put("y", 0.4).put("w", 0.8).put("h", 0.2).put("color", "#000000")))));
            Map<String, JSONObject> designs = new LinkedHashMap<>();
            designs.put("card1", card);
            synchronized (server.store) {
                server.store.templates.put(PCU, designs);
            }
        }

        // The card's deal in My Deals: the shop's settings (as a session start loads them) name its
        // designer screens, the message editor among them, and its type at the template service,
        // which hands out the card's designs.
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
        ShopServerSession.loadShopProducts();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        View cardDeal = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.garleVelItemName);
            if (name != null && "Greeting card".contentEquals(name.getText())) {
                cardDeal = list.getChildAt(i);
            }
        }
        cardDeal.performClick();
        ShopServerSession.await(() -> shadowOf(deals).peekNextStartedActivity() != null);
        assertEquals("card1", AppSettings.getInstance().getTemplateIds().get(0));

        // The designer opens on the card's design, with the message.
        MDUpsellTemplateActivity designer = Robolectric.buildActivity(MDUpsellTemplateActivity.class,
                shadowOf(deals).getNextStartedActivity()).setup().get();
        idle();
        return designer;
    }

    @Test
    public void typedMessageIsSavedIntoDesign() throws Exception {
        MDUpsellTemplateActivity designer = openMessageEditor(new JSONObject().put("max_line", 3));
        DynamicFragment design = (DynamicFragment) designer.designFragment;
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        assertTrue(editor.isVisible());
        assertEquals("Write your message", ((TextView) designer.findViewById(R.id.editor_bar_title)).getText().toString());
        assertTrue(editor.quadaVik.getCaptionMap().get("message").textView.isShown());
        editor.editText.setText("Happy birthday, Gran!");
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();

        assertEquals("Happy birthday, Gran!", DynamicItemManager.getInstance().getItem("card1").findCaption("message").getText());
        assertTrue(design.isVisible());
        TextView shown = design.quadaVik.getCaptionMap().get("message").textView;
        assertEquals("Happy birthday, Gran!", shown.getText());

        // Tapping the message on the design opens the editor on it again.
        shown.performClick();
        idle();
        assertTrue(editor.isVisible());
        assertEquals("Happy birthday, Gran!", editor.editText.getText().toString());

        // Closing the keyboard over a change and cancelling keeps the saved message.
        editor.editText.setText("Happy birthday");
        editor.editText.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Happy birthday, Gran!", DynamicItemManager.getInstance().getItem("card1").findCaption("message").getText());

        // The design list shows the card with its message.
        designer.showTemplateList();
        idle();
        assertTrue(findText(designer.viewPagerFragment.getView(), "Happy birthday, Gran!").isShown());
    }

    /** A slot's character cap: longer text is flagged at once, and saving it asks and keeps what fits. */
    @Test
    public void tooLongMessageIsCutToSlotAfterConfirming() throws Exception {
        MDUpsellTemplateActivity designer = openMessageEditor(new JSONObject().put("max_count", 10));
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        String tooLong = designer.getString(R.string.txt_enter_text_too_long);
        editor.editText.setText("Happy birthday");
        assertEquals(tooLong, ShopServerSession.dialogMessage());
        editor.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        assertEquals(tooLong, ShopServerSession.dialogMessage());
        assertEquals("", DynamicItemManager.getInstance().getItem("card1").findCaption("message").getText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Happy birt", DynamicItemManager.getInstance().getItem("card1").findCaption("message").getText());
        assertTrue(designer.designFragment.isVisible());
    }

    /**
     * The AI-suggested message: with the shop's AI message settings loaded (as My Deals loads
     * them), the editor's MagicMessage tab and its button open the writer; the message it gets
     * for the customer's words is shown, and the one taken lands in the editor and, saved, on the
     * design.
     */
    @Test
    public void aiMessageIsTakenIntoEditor() throws Exception {
        // Robolectric marks no window shown, so the wand that plays before the first message
        // would never end here: the test starts past it.
        TipState.Companion.setShowWandAnimation(false);
        MDUpsellTemplateActivity designer = openMessageEditor(new JSONObject().put("max_line", 3));
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        ViewGroup tabs = (ViewGroup) editor.customizerMenu.priteRenTabLayout.getChildAt(0);
        UserTap.tap(tabs.getChildAt(1));
        idle();
        UserTap.tap(editor.customizerMenu.pagerAdapter.priteRenFragment.getView().findViewById(R.id.btnTry));
        idle();

        AIMessageFragment writer = designer.aiMessageFragment;
        assertTrue(writer.isVisible());
        writer.inputEditText.setText("Happy birthday Gran");
        UserTap.tap(writer.getAnotherMsgLinearLayout);
        String written = "Dear you, Happy birthday Gran. With love.";
        RecyclerView messages = writer.getView().findViewById(R.id.textOptionRecyclerView);
        ShopServerSession.await(() -> {
            RecyclerView.ViewHolder row = messages.findViewHolderForAdapterPosition(0);
            return row != null && written.equals(((TypeWriterTextView) row.itemView.findViewById(R.id.textOptionAppCompatTextView))
                    .getTextView().getText().toString().trim());
        });
        UserTap.tap(writer.confirmTextView);
        idle();

        assertTrue(editor.isVisible());
        assertEquals(written, editor.editText.getText().toString());
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        assertEquals(written, DynamicItemManager.getInstance().getItem("card1").findCaption("message").getText());
    }

    /** The AI writer's stored messages: a stored message's id is known, an id never stored is not. */
    @Test
    public void aiMessageStoreKnowsItsMessageIds() throws Exception {
        server = ShopServerSession.start();
        ChatRepository.database.saveMessage(new ChatGPTMessage("m1", "5", "Hi Gran", "Dear Gran", new Date()))
                .subscribeOn(Schedulers.io()).blockingAwait();
        assertTrue(ChatRepository.database.hasMessage("m1").subscribeOn(Schedulers.io()).blockingGet());
        assertFalse(ChatRepository.database.hasMessage("m2").subscribeOn(Schedulers.io()).blockingGet());
    }

    /** The screen built again (as when the phone turns) while the AI message writer is open: it is, without a crash. */
    @Test
    public void aiMessageWriterIsBuiltAgainWhenThePhoneTurns() throws Exception {
        TipState.Companion.setShowWandAnimation(false);
        MDUpsellTemplateActivity designer = openMessageEditor(new JSONObject().put("max_line", 3));
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        UserTap.tap(((ViewGroup) editor.customizerMenu.priteRenTabLayout.getChildAt(0)).getChildAt(1));
        idle();
        UserTap.tap(editor.customizerMenu.pagerAdapter.priteRenFragment.getView().findViewById(R.id.btnTry));
        idle();
        assertTrue(designer.aiMessageFragment.isVisible());
        designer.recreate();
        idle();
        assertTrue(designer.isDestroyed());
    }

    /** The store's own card design (a photo above the message): the typed message shows on the card. */
    @Test
    public void typedMessageShowsOnShopsCard() throws Exception {
        MDUpsellTemplateActivity designer = openMessageEditor(null);
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        editor.editText.setText("Happy birthday, Gran!");
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        TextView shown = ((DynamicFragment) designer.designFragment).quadaVik.getCaptionMap().get("message").textView;
        assertEquals("Happy birthday, Gran!", shown.getText());
        assertTrue(shown.isShown());
        // laid out at its slot's width on the card (0.8 of it), not 0 wide
        assertTrue(shown.getWidth() > 0);
    }

    /**
     * Job 53, the store's greeting card: a tap on its photo slot opens the picker, and the photo picked shows on the card.
     * The message editor shows the card with the typed message (dark text pixels in the message's box), which it fits
     * into two lines; saved, the card draws it on those two lines inside the message's box, none of it cut. A long message
     * replaced by a short one is drawn on the short one's own single line, in the editor and on the card.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoAndMessageShowOnShopsCard() throws Exception {
        MDUpsellTemplateActivity designer = openDesigner(null);
        QuadaVik card = ((DynamicFragment) designer.designFragment).quadaVik;
        PCUPhotoView slot = card.photoViews.get("photo");
        CalendarTestSupport.touch(slot.addImageText);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> card.photoViews.get("photo").touchView.getDrawable() != null);
        assertTrue(card.photoViews.get("photo").touchView.isShown());

        UserTap.tap(findText(designer.designFragment.getView(), "Add your message"));
        idle();
        EditMessageFragment editor = (EditMessageFragment) designer.editTextFragment;
        View screen = designer.getWindow().getDecorView();
        TextView typed = editor.quadaVik.getCaptionMap().get("message").textView;
        int blank = dark(screen, typed, false)[0];
        editor.editText.setText("Safe travels to Oslo, Marta");
        idle();
        assertTrue("typed text drawn on the editor's card", dark(screen, typed, false)[0] > blank + 50);
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        TextView shown = card.getCaptionMap().get("message").textView;
        assertEquals("Safe travels to Oslo, Marta", shown.getText());
        assertTrue(shown.isShown());
        // the card draws the message on two lines (two bands of dark text pixels) inside its box, and draws none outside it
        assertEquals(2, dark(card, shown, false)[1]);
        assertEquals(0, dark(shown, shown, true)[0]);

        // A long message and then a short one: the editor draws the long one on three lines and the short one,
        // which fits one line, on one line, not on the long one's lines; saved, the card draws it on one line
        // inside its box, and the design keeps no line breaks for it.
        UserTap.tap(shown);
        idle();
        typed = editor.quadaVik.getCaptionMap().get("message").textView;
        editor.editText.setText("Happy housewarming, Tomasz and Ana");
        idle();
        assertEquals(3, dark(editor.quadaVik, typed, false)[1]);
        editor.editText.setText("Cheers, Matteo!");
        idle();
        assertEquals(1, dark(editor.quadaVik, typed, false)[1]);
        assertEquals(0, dark(typed, typed, true)[0]);
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        DynamicCaption saved = DynamicItemManager.getInstance().getItem("card1").findCaption("message");
        assertEquals("Cheers, Matteo!", saved.getText());
        assertEquals(null, saved.getLineBreaks());
        shown = card.getCaptionMap().get("message").textView;
        assertTrue(dark(card, shown, false)[0] > 50);
        assertEquals(1, dark(card, shown, false)[1]);
        assertEquals(0, dark(shown, shown, true)[0]);

        // An emptied message keeps no line breaks of the message typed before it either.
        UserTap.tap(shown);
        idle();
        editor.editText.setText("Happy housewarming, Tomasz and Ana");
        idle();
        editor.editText.setText("");
        idle();
        shadowOf(designer).clickMenuItem(R.id.menu_custom_message_done);
        idle();
        assertEquals("", saved.getText());
        assertEquals(null, saved.getLineBreaks());
    }

    /**
     * Draws root and counts the dark text pixels inside box, and the bands of rows holding them (outside it, with
     * outside: box drawn alone, unclipped, in the middle of a picture three times its size).
     */
    private static int[] dark(View root, View box, boolean outside) {
        int width = outside ? 3 * box.getWidth() : root.getWidth();
        int height = outside ? 3 * box.getHeight() : root.getHeight();
        Bitmap drawn = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(drawn);
        int[] rootAt = new int[2];
        int[] boxAt = new int[2];
        root.getLocationInWindow(rootAt);
        box.getLocationInWindow(boxAt);
        int left = outside ? box.getWidth() : boxAt[0] - rootAt[0];
        int top = outside ? box.getHeight() : boxAt[1] - rootAt[1];
        canvas.translate(outside ? left : 0, outside ? top : 0);
        root.draw(canvas);
        int[] found = new int[2];
        boolean darkRow = false;
        for (int y = 0; y < height; y++) {
            int before = found[0];
            for (int x = 0; x < width; x++) {
                boolean inBox = x >= left && x < left + box.getWidth() && y >= top && y < top + box.getHeight();
                int pixel = drawn.getPixel(x, y);
                found[0] += inBox != outside && Color.alpha(pixel) > 200 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 300 ? 1 : 0;
            }
            found[1] += found[0] > before && !darkRow ? 1 : 0;
            darkRow = found[0] > before;
        }
        return found;
    }
}
