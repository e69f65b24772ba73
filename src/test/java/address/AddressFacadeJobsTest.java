/*
 * Launches the home screen, drains the intents it started, then drives the AddressManager
 * singleton. First it opens the new-address page with no config, expecting only a toast. Then,
 * once a config holding the user's data is set, it checks the extras of the new-address and
 * manage-address intents.
 */
package address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 135: the address module's facade opens the new-address and manage-address pages. */
@RunWith(RobolectricTestRunner.class)
public class AddressFacadeJobsTest {

    /**
     * A callback that does nothing and gives no verify callback; the facade only needs a non-null
     * callback to pass on.
     */
    private static final AddressSelectCallback CALLBACK = new AddressSelectCallback() {
        public PrisonVerifyCallback getVerifyCallback() { return null; }
        public void onAddressGot(ShippingAddress address) { }
        public void onCancelAddressSelect(ShippingAddress address) { }
    };

    @Test
    public void facadeNeedsUserConfigThenOpensAddressPages() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Reads started intents until none remain, so the next reads see only intents started by
        // the facade.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        // Cleared explicitly because the manager is a singleton and may still hold a config from
        // earlier use in the process.
        AddressManager.getInstance().config = null;
        AddressManager.getInstance().openNewAddress(home, false, CALLBACK);
        assertNull(shadowOf(home).getNextStartedActivity());
        // No intent was started above, so the toast is the only trace of the refused call.
        assertEquals("please set ShippingAddressConfiguration", ShadowToast.getTextOfLatestToast());

        // As the account sets it on sign-in.
        AddressConfig.ConfigData user = new AddressConfig.ConfigData();
        // Only the email is filled in; the rest of the config data keeps its defaults.
        user.email = "ann@mail.example";
        AddressManager.getInstance().config = new AddressConfig(user);

        AddressManager.getInstance().openNewAddress(home, true, CALLBACK);
        Intent add = shadowOf(home).getNextStartedActivity();
        assertNotNull(add);
        assertEquals(ShippingAddressActivity.class.getName(), add.getComponent().getClassName());
        // The second argument is true here, and both the newAddress and useLastEdit extras come
        // back true.
        assertTrue(add.getBooleanExtra("newAddress", false));
        assertTrue(add.getBooleanExtra("useLastEdit", false));
        // The tag is Class.toString(), which puts "class " before the activity's full name.
        assertEquals(home.getClass().toString(), add.getStringExtra("contextTag"));

        // With the flags false and true, the intent asks to select an address and carries "A7" as
        // addressId.
        AddressManager.getInstance().openManageAddress(home, "A7", false, true, CALLBACK);
        Intent manage = shadowOf(home).getNextStartedActivity();
        assertTrue(manage.getBooleanExtra("selectAddress", false));
        assertEquals("A7", manage.getStringExtra("addressId"));
    }
}
