/*
 * Drives two drawer actions on a launched home screen and checks what they did through Robolectric
 * shadows. launch builds StartActivity, runs its pending main-looper work and pops every activity
 * it started, so each test sees only the intents its own steps start. The rate test expects one
 * prompt fragment tagged "ifFragment" whose positive button opens the store page. The opt-in test
 * expects one POST_NOTIFICATIONS request, recorded in the "permission" preferences, and none on a
 * later launch.
 */
package app.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 106 (rate the app) and 119 (opt in to push notifications from the drawer). */
@RunWith(RobolectricTestRunner.class)
public class RateAndPushOptInJobsTest {

    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity removes the intent it returns, so this empty loop pops the queue
        // until nothing is left.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    @Test
    public void rateAskShowsOnceAndRateOpensStorePage() {
        StartActivity home = launch();
        new DrawerActionTask(home, 5).run();
        ShadowLooper.idleMainLooper();
        DialogFragment prompt = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("ifFragment");
        assertNotNull(prompt);
        AlertDialog dialog = (AlertDialog) prompt.requireDialog();
        assertEquals(home.getString(R.string.DLG_TEXT_RATE_ASK),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // A second tap while the prompt is up adds no second prompt.
        new DrawerActionTask(home, 5).run();
        ShadowLooper.idleMainLooper();
        // Exactly one fragment carries the tag, so the repeated action did not stack a second
        // dialog.
        assertEquals(1, home.getSupportFragmentManager().getFragments().stream().filter(f -> "ifFragment".equals(f.getTag())).count());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string is also the failure message, so a wrong link shows in the report; it
        // must end with the store's details path for this app's own package.
        assertTrue(store.getDataString(), store.getDataString().endsWith("details?id=" + home.getPackageName()));
    }

    @Test
    public void notificationOptInAsksForPermissionOnlyOnce() {
        StartActivity home = launch();
        new DrawerActionTask2(home, 2).run();
        ShadowLooper.idleMainLooper();
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked[0]);
        // The flag stored under the permission's name in the "permission" preferences marks the
        // request as already made.
        assertTrue(home.getSharedPreferences("permission", Context.MODE_PRIVATE)
                .getBoolean(Manifest.permission.POST_NOTIFICATIONS, false));

        // Preferences outlive the first activity within this test, so the fresh home screen reads
        // the flag set above.
        StartActivity again = launch();
        new DrawerActionTask2(again, 2).run();
        ShadowLooper.idleMainLooper();
        // The second activity made no permission request at all.
        assertFalse(shadowOf(again).getLastRequestedPermission() != null);
    }
}
