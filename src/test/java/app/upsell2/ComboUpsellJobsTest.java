/*
 * Checks that the drawer's holiday card action starts an upsell from the left drawer and routes it
 * by whether the intro has been shown. drawerHolidayCards builds a home screen, runs the drawer
 * action and asserts the entry point, product and upsell mode that both routes share. It returns
 * the started intent so the test can check its target. The test sets the shown flag on
 * MDCardCacheManager before each call, so the same action gives the intro first and the designer
 * after.
 */
package app.upsell2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import app.drawer.StartActivityDelayedRunnable;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 67 (the combo upsell prompt from the drawer): the drawer's holiday card item starts the
 * drawer upsell of GarleVelUpsellController, which opens the holiday card intro the first time
 * and the card designer afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ComboUpsellJobsTest {

    static Intent drawerHolidayCards() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Drops the intents started while the home screen set up, so the next one read is the
        // drawer action's.
        shadowOf(home).clearNextStartedActivities();
        new StartActivityDelayedRunnable(home, 9).run();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(UpsellEntryPoint.LEFT_DRAWER, next.getSerializableExtra("INTENT_PARAM_FROM"));
        assertEquals(ProductType.HOLIDAY_CARD, UpsellManager.getLastProduct());
        assertEquals(UpsellWorkflow.PCU_FROM_DRAWER_LIST, UpsellManager.getInstance().upsellMode);
        return next;
    }

    @Test
    public void drawerHolidayUpsellShowsIntroFirstThenDesigner() {
        MDCardCacheManager.getInstance().setPCUShown(false);
        Intent intro = drawerHolidayCards();
        assertEquals(MDFullScreenImageActivity.class.getName(), intro.getComponent().getClassName());
        // The intro is asked for with screen index 0, under the extra key as it is spelled.
        assertEquals(0, intro.getIntExtra("INTENT_PARAM_SRCEEN", -1));

        MDCardCacheManager.getInstance().setPCUShown(true);
        Intent designer = drawerHolidayCards();
        assertEquals(MDSyleNiaActivity.class.getName(), designer.getComponent().getClassName());
        // The designer is built from the drawer's own intent, and it does not finish at once, so
        // it accepts those extras.
        MDSyleNiaActivity cards = Robolectric.buildActivity(MDSyleNiaActivity.class, designer).setup().get();
        assertFalse(cards.isFinishing());
    }
}
