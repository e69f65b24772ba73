/*
 * Drives the home screen's settings page under Robolectric against a local shop server started
 * fresh for each test. Each test opens settings through the drawer, finds rows of the settings
 * list by their title text and clicks them. The account-deletion tests then click through the
 * confirmation dialogs and poll until both the dialog message and the server's store show the
 * outcome. The server is kept in a field so that teardown stops the same instance that setup
 * started.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.common.PreferenceStore;
import shopserver.ShopServer;

/** Jobs 86 and 88: app settings from the drawer; delete the account there (asked again with orders in progress). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        // Stores first_launch as false before any activity is built, so the home screen starts as
        // on a later launch.
        PreferenceStore.instance().putBoolean("first_launch", false);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /**
     * Builds the home activity through create, start and resume, then clicks the drawer's settings
     * entry.
     */
    private static StartActivity openSettings() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_settings).performClick();
        // Advances the main looper's clock by one second and runs the tasks posted in that time,
        // so the fragment switch has happened before the type check.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.currentFragment instanceof SettingsFragment);
        return home;
    }

    /** The clickable settings row (setting_legal_item) titled by the first text of the array, or null. */
    private static View row(StartActivity home, int titles) {
        // Only the first entry of the title array is matched, so a row whose header shows a
        // different entry is not found.
        String title = home.getResources().getStringArray(titles)[0];
        ListView list = home.currentFragment.getView().findViewById(R.id.about_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is inflated anew with a null convertView, so this is a fresh view bound by
            // the adapter, not the one on screen. A later performClick therefore only works
            // through a listener the adapter set on the view itself.
            View row = adapter.getView(i, null, list);
            TextView header = row.findViewById(R.id.item_header);
            // Rows without an item_header view are skipped rather than failing with a null.
            if (header != null && title.equals(header.getText().toString())) {
                // Climbs two parents from the header to reach the clickable row, which assumes the
                // header sits exactly two layouts deep.
                return (View) header.getParent().getParent();
            }
        }
        // A null here is what lets the first test assert that the account rows are absent.
        return null;
    }

    @Test
    public void settingsShowVersionAndOpenPrivacyPolicy() {
        StartActivity home = openSettings();
        assertNull(row(home, R.array.settings_delete_account)); // signed out: no account rows
        // The last row shows the app's version name and code.
        ListView list = home.currentFragment.getView().findViewById(R.id.about_list);
        // getCount() - 1 selects the last row, which must be the version row.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(home.getResources().getStringArray(R.array.about_version)[0],
                ((TextView) last.findViewById(R.id.item_header)).getText().toString());
        String version = ((TextView) last.findViewById(R.id.item_body)).getText().toString();
        // Requires dotted numbers, a space and a parenthesised number, for example "2.14.0 (310)".
        // The version text itself is the failure message.
        assertTrue(version, version.matches("\\d+(\\.\\d+)+ \\(\\d+\\)"));

        // Clicking the privacy row is expected to start WebViewActivity, which is read from the
        // shadow's queue of started intents.
        row(home, R.array.settings_privacy_policy).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String page = web.getStringExtra("WebData");
        assertTrue(page.startsWith(server.url() + "/services/inapp/privacy_policy.php?"));
        // The page is asked for by this app and version.
        assertTrue(page, page.contains("&_app=Android-FPGB-" + version.substring(0, version.indexOf(' ')) + "&"));
    }

    /**
     * Clicks the positive button of whichever dialog was shown last, then drains the main looper
     * so that whatever the click posted has run before the caller goes on.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deleteAccountAfterTwoConfirmations() {
        // Signing in before settings opens is what makes the delete-account row appear.
        ShopServerSession.signIn(server);
        StartActivity home = openSettings();
        row(home, R.array.settings_delete_account).performClick();
        // The second confirm() acts on the dialog that the first click opened.
        confirm();
        confirm();

        // Polls until the dialog shows the deletion tip, then until the server no longer holds the
        // account. Only then is the local login checked as cleared.
        ShopServerSession.await(() -> home.getString(R.string.TXT_ACCOUNT_DELETE_TIP).equals(ShopServerSession.dialogMessage()));
        ShopServerSession.awaitStore(server, () -> server.store.findAccount(ShopServerSession.EMAIL) == null);
        assertFalse(AccountManager.hasLogin());
    }

    @Test
    public void deleteAccountWithOrderInProgressAsksOnceMore() throws Exception {
        // The account and an order on it exist before sign-in, so the deletion request meets an
        // order in progress.
        ShopServerSession.account(server);
        ShopServerSession.order(server, 16);
        ShopServerSession.signIn(server);
        StartActivity home = openSettings();
        row(home, R.array.settings_delete_account).performClick();
        confirm();
        confirm();

        // The server first only asks: the order still in progress is named in one more dialog.
        ShopServerSession.await(() -> String.valueOf(ShopServerSession.dialogMessage()).startsWith("You have orders in progress."));
        // After the server's warning, nothing has been deleted yet, neither locally nor on the
        // server.
        assertTrue(AccountManager.hasLogin());
        // The store is read while holding its monitor, so the read cannot interleave with code
        // that synchronises on the same object.
        synchronized (server.store) {
            assertNotNull(server.store.findAccount(ShopServerSession.EMAIL));
        }
        // A third confirmation accepts the warning about the open order.
        confirm();
        ShopServerSession.await(() -> home.getString(R.string.TXT_ACCOUNT_DELETE_TIP).equals(ShopServerSession.dialogMessage()));
        ShopServerSession.awaitStore(server, () -> server.store.findAccount(ShopServerSession.EMAIL) == null);
        assertFalse(AccountManager.hasLogin());
    }
}
