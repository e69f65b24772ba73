/*
 * Exercises the blanket cache exchange through broadcasts alone. send addresses an intent to the
 * app's own package and idles the main looper, so the receiver has run before the test asserts
 * anything. answer scans every broadcast the shadow application recorded and keeps the last one
 * with the response action. The test deletes a cached design, checks that a request with an empty
 * cache gets an answer with no uris, then recreates the design and checks that it comes back as a
 * file provider content uri.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import app.analytics.tracking.SessionManager2;

/** Job 123: the blanket cache exchange with the Gift partner app. */
@RunWith(RobolectricTestRunner.class)
public class BlanketCacheJobsTest {

    private static Intent send(Application app, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        // Broadcasts are delivered on the main looper, so without idling the receiver would not
        // yet have run when send returns.
        ShadowLooper.idleMainLooper();
        return intent;
    }

    /** The last answer broadcast to the Gift app. */
    private static Intent answer(Application app) {
        Intent answer = null;
        // Later matches overwrite earlier ones, so after two requests this holds the second
        // answer; it stays null if no answer was sent.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.responseBlanketCache".equals(sent.getAction())) {
                answer = sent;
            }
        }
        return answer;
    }

    @Test
    public void deleteEmptiesCacheAndRequestIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Gift app asks holding the permission that the receiver requires of its callers.
        shadowOf(app).grantPermissions("com.zalrolix.permission.READ_CUSTOMER_INFO");
        SessionManager2.sharedManager().applyDefaultRegion();
        File blanket = new File(app.getFilesDir(), "blanket");
        // mkdirs returns false for a directory that already exists, so this also asserts that the
        // files directory starts without it.
        assertTrue(blanket.mkdirs());
        File design = new File(blanket, "design.jpg");
        assertTrue(design.createNewFile());

        send(app, "android.intent.action.deleteBlanketCache");
        assertFalse(design.exists());

        send(app, "android.intent.action.requestBlanketCache");
        assertNotNull(answer(app));
        assertEquals("com.zalrolix.fpgifts.ww", answer(app).getPackage());
        // With the cache emptied by the delete, the answer has no uris extra at all rather than an
        // empty list.
        assertNull(answer(app).getParcelableArrayListExtra("uris"));

        // A cached design is handed over as a content uri of the app's file provider.
        assertTrue(design.createNewFile());
        send(app, "android.intent.action.requestBlanketCache");
        // answer returns the newest response, which is the one to this second request.
        ArrayList<Uri> uris = answer(app).getParcelableArrayListExtra("uris");
        assertEquals(Uri.parse("content://com.zalrolix.fpuk.jallaTorProvider/blanket/design.jpg"), uris.get(0));
    }
}
