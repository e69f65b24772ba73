package com.alnoro.jallator;

import static com.alnoro.jallator.FrameRunner.runFrames;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.drawer.RestoreOrderManager;
import shopserver.ShopServer;

/**
 * The app starts as its manifest says: PurpleRainApp, then the launcher StartActivity with its
 * home page (Begin button) and drawer, and the welcome screen on the first launch only. The app is
 * reached as Android reaches it, through the manifest and the screen's views.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent launch = launchIntent();
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, launch).setup();
    }

    @Test
    public void appStartsFromManifest() {
        assertEquals("com.alnoro.jallator.PurpleRainApp", RuntimeEnvironment.getApplication().getClass().getName());
        Intent launch = launchIntent();
        assertNotNull(launch);
        assertEquals("com.alnoro.jallator.workflow.pages.home.StartActivity", launch.getComponent().getClassName());
    }

    @Test
    public void homeShowsBeginAndOpensDrawer() throws Exception {
        Activity home = launch().get();
        ShadowLooper.idleMainLooper();

        Button begin = home.findViewById(R.id.begin_button);
        assertTrue(begin.isShown());
        assertEquals(home.getString(R.string.start_begin), begin.getText().toString());

        DrawerLayout drawer = home.findViewById(R.id.welcome_drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.welcome_drawer_button).performClick();
        runFrames(home);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(home.findViewById(R.id.drawer_my_orders).isShown());
        // no partner app is linked (no shop answered): their heading is hidden with them
        assertFalse(home.findViewById(R.id.SpringBoardItemView_pb).isShown());
        assertFalse(home.findViewById(R.id.drawer_our_apps).isShown());
    }

    /** The start command talks to the shop stand-in: the first screen shows the shop's banner. */
    @Test
    public void firstScreenShowsTheShopsBanner() throws Exception {
        ShopServer server = StartApp.startShop();
        try {
            StartActivity home = (StartActivity) launch().get();
            ShadowLooper.idleMainLooper();
            TextView banner = ((HomeBaseFragment) home.currentFragment).banner;
            assertTrue(banner.isShown());
            synchronized (server.store) {
                assertEquals(server.store.homeBanner, banner.getText().toString());
            }
        } finally {
            ShopServerSession.stop(server);
        }
    }

    /** The shop can't be reached: the saved cart's check fails, and a link followed later still opens its page. */
    @Test
    public void failedOrderCheckLetsLinksThrough() throws Exception {
        // a checkout was started when the app last ran
        RestoreOrderManager.setCheckoutClicked(true);
        ActivityController<? extends Activity> start = launch();
        StartActivity home = (StartActivity) start.get();
        try {
            ShopServerSession.await(() -> !home.checkingOrder);
            // then a link to the account settings, as DeepLinkManager.openStartPage sends it from another screen
            start.pause().newIntent(new Intent(home, StartActivity.class).putExtra("JUMP_TO_PAGE", 1)).resume();
            ShopServerSession.await(() -> home.currentFragment == home.changePasswordFragment);
            assertTrue(home.currentFragment.getView().isShown());
        } finally {
            RestoreOrderManager.setCheckoutClicked(false);
        }
    }

    @Test
    public void welcomeOpensOnFirstLaunchOnly() throws Exception {
        ActivityController<? extends Activity> first = launch();
        Intent welcome = shadowOf(first.get()).getNextStartedActivity();
        assertNotNull(welcome);
        assertEquals("com.alnoro.jallator.workflow.pages.home.WelcomeViewController", welcome.getComponent().getClassName());

        // The user leaves the welcome screen, which ends the first launch.
        Class<? extends Activity> welcomeClass = Class.forName(welcome.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(welcomeClass, welcome).setup().pause().stop().destroy();
        first.pause().stop().destroy();

        Activity second = launch().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }
}
