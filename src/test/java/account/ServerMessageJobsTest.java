package account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.PreferenceStore;

/**
 * Job 11: a server message ("inAppMsg" in the config the server sends) is shown as a dialog on
 * the screen in front, with link buttons; a message is shown once unless it blocks the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageJobsTest {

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

    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    private static JSONObject config(String timestamp, boolean block) throws Exception {
        JSONObject message = new JSONObject().put("timestamp", timestamp).put("block", block)
                .put("title", "New version").put("message", "Please update the app.")
                .put("cancelButton", "Later")
                .put("buttons", new JSONArray().put(new JSONObject().put("name", "Update").put("url", "https://store.example/app")));
        return new JSONObject().put("inAppMsg", message);
    }

    /** The config arrives from the server, as RemoteConfig takes it on a refresh. */
    private static AlertDialog apply(JSONObject config) {
        RemoteConfig.onUpdateSuccess(config, false);
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverMessageShowsDialogWhoseButtonOpensLink() throws Exception {
        StartActivity home = launch();
        AlertDialog dialog = apply(config("1000", false));
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        Button update = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Update", update.getText().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        update.performClick();
        ShadowLooper.idleMainLooper();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://store.example/app", link.getDataString());
    }

    @Test
    public void sameMessageIsShownOnceUnlessItBlocksTheApp() throws Exception {
        launch();
        AlertDialog first = apply(config("2000", false));
        assertNotNull(first);
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());

        assertSame(first, apply(config("2000", false)));

        AlertDialog blocking = apply(config("2000", true));
        assertNotSame(first, blocking);
        assertTrue(blocking.isShowing());
        assertFalse(shadowOf(blocking).isCancelable());
    }
}
