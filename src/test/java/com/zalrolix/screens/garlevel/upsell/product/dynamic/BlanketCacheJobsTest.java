package com.zalrolix.screens.garlevel.upsell.product.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Job 123: the blanket cache exchange with the Gift partner app. */
@RunWith(RobolectricTestRunner.class)
public class BlanketCacheJobsTest {

    private static Intent send(Application app, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(app.getPackageName());
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
        return intent;
    }

    @Test
    public void deleteEmptiesCacheAndRequestIsAnswered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File blanket = new File(app.getFilesDir(), "blanket");
        assertTrue(blanket.mkdirs());
        File design = new File(blanket, "design.jpg");
        assertTrue(design.createNewFile());

        send(app, "android.intent.action.deleteBlanketCache");
        assertFalse(design.exists());

        send(app, "android.intent.action.requestBlanketCache");
        Intent answer = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.responseBlanketCache".equals(sent.getAction())) {
                answer = sent;
            }
        }
        assertNotNull(answer);
        assertEquals("com.zalrolix.fpgifts.ww", answer.getPackage());
        assertNull(answer.getParcelableArrayListExtra("uris"));
    }
}
