package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.activity.tracker.GalleryManager;
import app.gallery6.GallerySourceType;
import app.instagram3.InstagramManager;

import com.zalrolix.gallerylib.instagram.bean.InstagramAccount;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 30: the photo-source rows of Settings. A connected source's switch is enabled; tapping it
 * signs the source out, and a source that isn't connected has its switch disabled.
 */
@RunWith(RobolectricTestRunner.class)
public class DisconnectSourceJobsTest {

    /**
     * Android starts the Facebook SDK through its FacebookInitProvider with the app's Facebook id
     * from the manifest; the tree has no id (see report), so a placeholder id is given here.
     */
    @Before
    public void facebookSdkStarted() {
        com.facebook.FacebookSdk.setApplicationId("0");
        com.facebook.FacebookSdk.setClientToken("0");
        Robolectric.setupContentProvider(com.facebook.internal.FacebookInitProvider.class, "com.zalrolix.fpuk.FacebookInitProvider");
    }

    private static StartActivity openSettings() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_settings).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.currentFragment instanceof SettingsFragment);
        return home;
    }

    /** The switch buttons of the photo-source rows, in list order. */
    private static List<Button> sourceSwitches(StartActivity home) {
        ListView list = home.currentFragment.getView().findViewById(R.id.about_list);
        ListAdapter adapter = list.getAdapter();
        List<Button> switches = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View button = row.findViewById(R.id.ctrl_switch);
            if (button instanceof Button && row.getId() == 3) switches.add((Button) button); // createSwitchRow's rows
        }
        return switches;
    }

    /** Scrolls the settings list to the enabled source row and taps its switch as a user does. */
    private static Button tapEnabledSwitch(StartActivity home) {
        ListView list = home.currentFragment.getView().findViewById(R.id.about_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            View button = row.findViewById(R.id.ctrl_switch);
            if (button instanceof Button && row.getId() == 3 && button.isEnabled()) {
                list.setSelection(i);
                ShadowLooper.idleMainLooper();
                View shown = list.getChildAt(i - list.getFirstVisiblePosition());
                Button tapped = shown.findViewById(R.id.ctrl_switch);
                UserTap.tap(tapped);
                return tapped;
            }
        }
        throw new AssertionError("no source row can be disconnected");
    }

    @Test
    public void connectedInstagramIsSignedOutFromItsSwitch() {
        // As a finished Instagram sign-in of the photo picker (V2) stores it.
        InstagramManager.Companion.getInstance().saveAccount(
                new InstagramAccount("instagram-token", null, 60, System.currentTimeMillis() + 3600000L), true);
        StartActivity home = openSettings();

        List<Button> switches = sourceSwitches(home);
        assertFalse(switches.isEmpty());
        Button instagram = null;
        int enabled = 0;
        for (Button b : switches) {
            if (b.isEnabled()) { enabled++; instagram = b; }
        }
        assertEquals("only the connected source can be disconnected", 1, enabled);
        assertNotNull(instagram);

        Button tapped = tapEnabledSwitch(home);
        assertFalse(GalleryManager.INSTANCE.isSourceLoggedIn(GallerySourceType.GALLERY_SOURCE_INSTAGRAM));
        assertFalse(tapped.isEnabled());
        for (Button b : sourceSwitches(home)) assertFalse(b.isEnabled());
    }
}
