/*
 * Signs a customer in on a test shop server, opens the home screen and signs out with the drawer's
 * sign-in/out item, checking the local login state, the item's label and the server's session
 * store. setUp starts the server and sets "first_launch" to false before any activity is built.
 * tearDown stops the server after every test, failed ones included.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import app.common.PreferenceStore;
import shopserver.ShopServer;

/** Job 87: sign out with the drawer's sign-in/out item. */
@RunWith(RobolectricTestRunner.class)
public class SignOutJobTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        PreferenceStore.instance().putBoolean("first_launch", false);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void signOutFromDrawer() {
        // Signing in before the activity is built lets the drawer show the sign-out label and the
        // account email from its first layout.
        ShopServerSession.signIn(server);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView item = home.findViewById(R.id.drawer_sign_in);
        assertEquals(home.getString(R.string.TXT_SIGNOUT), item.getText().toString());
        assertEquals(ShopServerSession.EMAIL, ((TextView) home.findViewById(R.id.drawer_account_email)).getText().toString());

        item.performClick();
        assertFalse(AccountManager.hasLogin());
        assertEquals(home.getString(R.string.TXT_LOGIN), item.getText().toString());
        // The local login state changes at once, but the server's sessions empty later, so the
        // test waits for that before checking that the email is gone.
        ShopServerSession.awaitStore(server, server.store.sessions::isEmpty);
        assertNull(AccountManager.getEmail());
    }
}
