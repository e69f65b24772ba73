/*
 * Checks that a push carrying an update_address URL ends in the in-app web address form. A home
 * StartActivity is built and its started-activity queue cleared, then
 * GCMIntentService.processNotification is handed an intent with the push extras. The started
 * activities are drained to find the web form's intent, and the form is built from it to check
 * that its WebView loaded the URL unchanged with JavaScript on. A second form, built from an
 * intent without the URL, must be finishing straight after setup.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.alnoro.jallator.GCMIntentService;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 82: an "update_address" push opens the address form of the web site in the app. */
@RunWith(RobolectricTestRunner.class)
public class AddressOnWebJobTest {

    private static final String URL = "https://www.shop.example/address/edit?token=abc";

    @Test
    public void updateAddressPushOpensWebForm() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Clears anything that setting up the home screen started, so the scan below sees only
        // what processNotification started.
        shadowOf(home).clearNextStartedActivities();
        // The intent GCMIntentService builds for an update_address push.
        Intent push = new Intent(home, StartActivity.class);
        Bundle extras = new Bundle();
        extras.putString("notification_info", "Please check your shipping address");
        extras.putString("NOTIFICATION_ALERT_TITLE", "Address");
        extras.putString("update_address_url", URL);
        push.putExtras(extras);
        GCMIntentService.processNotification(home, push);

        // The push's alert opens too; the web form opens under it.
        Intent web = null;
        // Pops every queued start until the queue returns null. A match replaces any earlier one,
        // so the last started web form is kept.
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (FBYShippingAddressEditingOnWebActivity.class.getName().equals(next.getComponent().getClassName())) {
                web = next;
            }
        }
        assertNotNull(web);
        FBYShippingAddressEditingOnWebActivity page = Robolectric.buildActivity(FBYShippingAddressEditingOnWebActivity.class, web).setup().get();
        // The shadow reports the URL of the last load, so equality means the query token reached
        // the WebView as given.
        assertEquals(URL, shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(page.webView.getSettings().getJavaScriptEnabled());

        // Without a page to show, the screen closes.
        FBYShippingAddressEditingOnWebActivity empty = Robolectric.buildActivity(FBYShippingAddressEditingOnWebActivity.class,
                new Intent(home, FBYShippingAddressEditingOnWebActivity.class)).setup().get();
        // isFinishing is true once finish() has run, here already during setup.
        assertTrue(empty.isFinishing());
    }
}
