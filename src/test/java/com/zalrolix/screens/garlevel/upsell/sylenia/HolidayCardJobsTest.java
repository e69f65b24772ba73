package com.zalrolix.screens.garlevel.upsell.sylenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDSyleNiaTextEditActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

import java.util.ArrayList;
import java.util.List;

import app.holiday.HolidaySource;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

/**
 * Job 54 (create holiday cards): after checkout the holiday card offer opens its intro, and
 * personalising it opens the card designer.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayCardJobsTest {

    /** The holiday card offer after checkout, as GarleVelUpsellController opens it. */
    static Intent holidayCardsAfterCheckout() {
        FragmentActivity checkout = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GarleVelUpsellController.gotoFPUpsell(checkout, ProductType.HOLIDAY_CARD, HolidaySource.pcu, false, UpsellEntryPoint.CHECKOUT);
        Intent next = shadowOf(checkout).getNextStartedActivity();
        assertNotNull(next);
        return next;
    }

    private ShopServer server;

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void introThenPersonaliseOpensCardDesignerWithTheSeasonsDesigns() throws Exception {
        server = ShopServerSession.start();
        MDCardCacheManager.getInstance().setPCUShown(false);
        Intent introIntent = holidayCardsAfterCheckout();
        assertEquals(FPFullScreenImageActivity.class.getName(), introIntent.getComponent().getClassName());
        assertEquals(0, introIntent.getIntExtra("INTENT_PARAM_SRCEEN", -1));
        FPFullScreenImageActivity intro = Robolectric.buildActivity(FPFullScreenImageActivity.class, introIntent).setup().get();

        // the intro offers Personalise and No thanks
        assertTrue(intro.findViewById(R.id.txt_nothanks).isShown());
        UserTap.tap(intro.findViewById(R.id.button_personalize));
        Intent designerIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(MDSyleNiaActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertTrue(designerIntent.getBooleanExtra("INTENT_PARAM_HAS_SCREEN_0", false));

        MDSyleNiaActivity designer = Robolectric.buildActivity(MDSyleNiaActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        assertFalse(designer.isFinishing());
        // The shop's designs of the season (padesign.get_design) fill the card list.
        ShopServerSession.await(MDSyleNiaTemplateManager::isReady);
        List<String> designs = new ArrayList<>();
        for (MDSyleNiaTemplate design : MDSyleNiaTemplateManager.getInstance().getAllSyleNiaTemplates()) {
            designs.add(design.getTemplateID());
        }
        assertEquals(List.of("hc101", "hc102"), designs);
        ShopServerSession.await(() -> designer.cardFragment.isAdded());

        // Once the card list shows its designs, Personalise takes the design shown to its page; its caption and
        // photo open the text and photo editors.
        ShopServerSession.await(() -> !designer.cardFragment.templateIds.isEmpty());
        UserTap.tap(designer.cardFragment.requireView().findViewById(R.id.button_purchase));
        assertTrue(designer.personalizeFragment.isAdded());
        String design = designer.personalizeFragment.templateId;
        MDSyleNiaTextEditActivity text = Robolectric.buildActivity(MDSyleNiaTextEditActivity.class,
                new Intent(designer, MDSyleNiaTextEditActivity.class).putExtra("templateId", design)).setup().get();
        assertSame(text.findViewById(R.id.holidaycardbar), text.getmToolbar());
        assertTrue(text.findViewById(R.id.text_caption).isShown());
        assertEquals(designer.getString(R.string.TXT_HC_SAVEFORLATER), designer.personalizeFragment.txtSave.getText().toString());
        // The card's message, typed and Done: the shop draws it (padesign.preview) and it is saved onto the card.
        ((EditText) text.findViewById(R.id.text_caption)).setText("Love from the Lees");
        UserTap.tap(text.findViewById(R.id.button_done));
        ShopServerSession.await(text::isFinishing);
        assertEquals("Love from the Lees", MDSyleNiaCart.getInstance().getItemByTemplateID(design).getText().trim());
        MDHoliayCardEditorActivity photo = Robolectric.buildActivity(MDHoliayCardEditorActivity.class,
                new Intent(designer, MDHoliayCardEditorActivity.class).putExtra("templateID", design)).setup().get();
        assertSame(photo.findViewById(R.id.holidaycardbar), photo.getmToolbar());
        assertTrue(photo.editorFragment.isAdded());
    }
}
