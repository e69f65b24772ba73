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

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Job 11: the shop's message ("inAppMsg" in the settings the app refreshes) is shown as a dialog
 * on the screen in front, with link buttons; a message is shown once unless it blocks the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageJobsTest {

    private ShopServer server;

    /** A new process starts signed out, with the shop server (ShopServerSession resets the stores). */
    @Before
    public void startServer() throws Exception {
        server = ShopServerSession.start();
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        return home;
    }

    /** The shop posts its message to the app's users, as its admin would. */
    private void post(boolean block) {
        ShopStore.Message message = new ShopStore.Message();
        message.title = "New version";
        message.text = "Please update the app.";
        message.links.put("Update", "https://store.example/app");
        message.block = block;
        synchronized (server.store) {
            server.store.message = message;
        }
    }

    /** The app refreshes the shop's settings; the dialog last shown. */
    private static AlertDialog refresh() {
        ShopServerSession.refreshSettings();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void serverMessageShowsDialogWhoseButtonOpensLink() throws Exception {
        StartActivity home = launch();
        post(false);
        AlertDialog dialog = refresh();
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
        post(false);
        AlertDialog first = refresh();
        assertNotNull(first);
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(first.isShowing());

        assertSame(first, refresh());

        // The shop makes the same message block the app.
        synchronized (server.store) {
            server.store.message.block = true;
        }
        AlertDialog blocking = refresh();
        assertNotSame(first, blocking);
        assertTrue(blocking.isShowing());
        assertFalse(shadowOf(blocking).isCancelable());
    }
}
