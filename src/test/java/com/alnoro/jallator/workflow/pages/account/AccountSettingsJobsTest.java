/*
 * Exercises the password change page reached from the home screen's drawer, with a signed-in
 * account on the shop server. setUp starts the server, marks the first launch as done, signs in
 * and keeps the server's own account record, so tests can read the password it stores.
 * openAccountSettings clicks the drawer entry and waits for the change-password fragment.
 * setPasswords fills the three fields and taps the change button. One test expects a successful
 * change to reach the server and clear the fields; the other expects a mismatched confirmation and
 * a wrong current password each to leave the stored password unchanged.
 */
package com.alnoro.jallator.workflow.pages.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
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

import app.common.PreferenceStore;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Job 85: account settings from the drawer, change the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    private ShopServer server;
    /**
     * The server's record rather than a copy from the app, so a password written by the server
     * shows here; awaitStore reads it under the store's lock while a request may still run.
     */
    private ShopStore.Account account;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        PreferenceStore.instance().putBoolean("first_launch", false);
        ShopServerSession.signIn(server);
        account = server.store.findAccount(ShopServerSession.EMAIL);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    private static ChangePasswordFragment openAccountSettings() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_account_settings).performClick();
        // Advances the main looper by one second so work the click posted, including work delayed
        // up to that time, has run before currentFragment is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(home.currentFragment instanceof ChangePasswordFragment);
        return (ChangePasswordFragment) home.currentFragment;
    }

    private static void setPasswords(ChangePasswordFragment page, String old, String next, String confirm) {
        page.oldPasswordField.setText(old);
        page.newPasswordField.setText(next);
        page.confirmPasswordField.setText(confirm);
        UserTap.tap(page.getView().findViewById(R.id.btnChange));
    }

    @Test
    public void changePasswordFromDrawer() {
        ChangePasswordFragment page = openAccountSettings();
        assertEquals(ShopServerSession.EMAIL, page.emailField.getText().toString());

        setPasswords(page, ShopServerSession.PASSWORD, "newsecret", "newsecret");
        // The change is confirmed on the server first, then the page's reply handling is awaited
        // separately, since it runs on the main looper after the answer.
        ShopServerSession.awaitStore(server, () -> "newsecret".equals(account.password));
        // The answer clears the password fields.
        ShopServerSession.await(() -> page.newPasswordField.getText().length() == 0);
    }

    @Test
    public void passwordChangeRules() {
        ChangePasswordFragment page = openAccountSettings();

        // A confirmation that differs is refused on the device.
        setPasswords(page, ShopServerSession.PASSWORD, "newsecret", "other");
        // The mismatch is refused before any request is made, so the dialog is already up and the
        // stored password can be checked at once without waiting.
        assertTrue(ShopServerSession.dialogMessage().contains(page.getString(R.string.DLG_TEXT_UNABLE_CHANGE_PASSWORD_PNM)));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(ShopServerSession.PASSWORD, account.password);

        // A wrong current password is refused by the server, whose reason is shown.
        setPasswords(page, "wrongpass", "newsecret", "newsecret");
        // This refusal comes back from the server asynchronously, so the test polls until the
        // dialog shows the server's exact reason text.
        ShopServerSession.await(() -> "Your current password is not correct.".equals(ShopServerSession.dialogMessage()));
        assertEquals(ShopServerSession.PASSWORD, account.password);
    }
}
