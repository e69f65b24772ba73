package com.alnoro.jallator.workflow.pages.fpyw;

import static com.alnoro.jallator.FrameRunner.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alnoro.jallator.UserTap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.alnoro.jallator.PurpleRainApp;

import account.AccountManager;
import app.common.PreferenceStore;

/**
 * Job 10: the cross-promotion screen shows its three product cells; the app's own cell closes the
 * screen (after its closing animation).
 */
@RunWith(RobolectricTestRunner.class)
public class FreePrintYourWorldJobsTest {

    /**
     * Robolectric gives each test a new application but keeps static singletons: the stores that
     * hold the previous test's application start again, as in a new process (signed out).
     */
    @Before
    public void freshStores() {
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
    }

    @Test
    public void ownProductCellClosesScreen() {
        FreePrintYourWorldActivity screen = Robolectric.buildActivity(FreePrintYourWorldActivity.class).setup().get();
        runFrames(screen);
        assertEquals(View.VISIBLE, screen.fpCell.getVisibility());
        assertEquals(View.VISIBLE, screen.pbCell.getVisibility());
        assertEquals(View.VISIBLE, screen.ptCell.getVisibility());
        assertFalse(screen.firstResume);
        assertEquals(0, screen.fpCell.appType);
        // the photo-book and tiles cells offer their apps
        assertEquals(1, screen.pbCell.appType);
        assertEquals(2, screen.ptCell.appType);

        UserTap.tap(screen.fpCell.actionButton);
        runFrames(screen);
        assertTrue(screen.isFinishing());
    }
}
