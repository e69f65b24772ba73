package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import account.AccountManager;
import app.common.PreferenceStore;
import app.common.PromoOverlayDialog;
import solnovik.McActivityRepository;

/**
 * Job 8: the server's registration answer carries a promo overlay; the screen in front (here the
 * photo picker, which listens while resumed) gets the broadcast and shows the promo popup.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoOverlayJobsTest {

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

    /** Home, with the first-run welcome left through a deep link jump, then Begin's photo picker. */
    private static Activity openPicker() throws Exception {
        // Robolectric keeps static state between tests: no picker or campaign request is left.
        SelectPhotoPicker.resetIsShown();
        McActivityRepository.getInstance().requestStartTime = 0L;
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity home = controller.get();
        ShadowLooper.idleMainLooper();
        Intent welcome = shadowOf(home).getNextStartedActivity();
        Robolectric.buildActivity(Class.forName(welcome.getComponent().getClassName()).asSubclass(Activity.class), welcome).setup();
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("deeplink_jump_action"));
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.begin_button).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        // The picker covers the home page.
        controller.pause().stop();
        Activity screen = Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker)
                .setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void promoFromServerShowsPopupOnScreenInFront() throws Exception {
        Activity picker = openPicker();
        JSONObject register = new JSONObject().put("result", true).put("ts", System.currentTimeMillis() / 1000)
                .put("promo_overlay_info", new JSONObject().put("promo", "SUMMER10")
                        .put("url", "https://promo.example/summer").put("po_desc", "10% off")
                        .put("start", "2000-01-01 00:00:00").put("end", "2099-12-31 23:59:59"));
        PromoOverlayManager.getInstance().handlePromoResponse(register);
        ShadowLooper.idleMainLooper();

        Dialog popup = ShadowDialog.getLatestDialog();
        assertNotNull(popup);
        assertTrue(String.valueOf(popup), popup instanceof PromoOverlayDialog);
        assertTrue(popup.isShowing());
        assertTrue(popup.getOwnerActivity() == picker);
        assertTrue(PromoOverlayManager.hasShownPromo());
        // its close button shuts it
        UserTap.tap(popup.findViewById(R.id.image_close));
        assertFalse(popup.isShowing());
    }

    @Test
    public void austrianPromoLoadsItsOwnPage() throws Exception {
        openPicker();
        JSONObject register = new JSONObject().put("result", true).put("ts", System.currentTimeMillis() / 1000)
                .put("promo_overlay_info", new JSONObject().put("promo", "SHIPAT")
                        .put("url", "https://promo.example/promos/2NEWSHIPDE.html?lang=de-at").put("po_desc", "Gratis Versand")
                        .put("start", "2000-01-01 00:00:00").put("end", "2099-12-31 23:59:59"));
        PromoOverlayManager.getInstance().handlePromoResponse(register);
        ShadowLooper.idleMainLooper();

        PromoOverlayDialog popup = (PromoOverlayDialog) ShadowDialog.getLatestDialog();
        // the Austrian page, not the German one whose address it starts with
        assertEquals("file:///android_asset/localpo_de_AT.htm", shadowOf(popup.webView).getLastLoadedUrl());
    }
}
