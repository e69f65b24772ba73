/*
 * Robolectric tests show the SMS opt-in dialog over a bare Activity and check what it does: it
 * closes from its close button, and its page's sms: link becomes a VIEW intent. They also open
 * SMSWebViewActivity with a URL and a title and check what it shows. setUp sets the static
 * foreground flag and applies the default region before each test, and tearDown clears the flag,
 * so the flag is set only while a test runs. The request helper builds a fake navigation, so a
 * test can call the dialog's WebViewClient directly, as if the page had followed a link.
 */
package com.zalrolix.smsoptin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelSmsOptinDialog;

import app.analytics.tracking.SessionManager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/** Job 110: the SMS opt-in overlay, its opt-in link, and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class SmsOptInJobsTest {

    @Before
    public void setUp() {
        // This is a static flag that tests share. It is set here and cleared in tearDown, so no
        // test sees the value another test left behind.
        BaseApplication.isForeground = true;
        SessionManager2.sharedManager().applyDefaultRegion();
    }

    @After
    public void tearDown() {
        BaseApplication.isForeground = false;
    }

    /**
     * Only getUrl depends on the argument. The other methods describe a main-frame GET that the
     * user started by a gesture, that is not a redirect, and that has no headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void overlayClosesFromItsCloseButton() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GarleVelSmsOptinDialog dialog = new GarleVelSmsOptinDialog(host);
        dialog.show();
        // Runs the work the dialog posted to the main looper while it was shown, before the tap
        // reaches the close button.
        ShadowLooper.idleMainLooper();
        UserTap.tap(dialog.findViewById(R.id.image_close));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void overlayOptInLinkOpensSmsAppAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        GarleVelSmsOptinDialog dialog = new GarleVelSmsOptinDialog(host);
        dialog.show();
        WebView web = dialog.findViewById(R.id.fragment_webview_web);
        assertNotNull(shadowOf(web).getLastLoadedUrl());

        // Calls the client's hook directly with an sms: request. A true result means the client
        // took the URL itself and did not let the WebView load it.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("sms:12345?body=START"));
        ShadowLooper.idleMainLooper();
        assertTrue(handled);
        // getNextStartedActivity takes the oldest intent that the host recorded and returns null
        // when there is none. With null, the getAction call below would fail the test.
        Intent sms = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:12345?body=START", sms.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void termsPageLoadsTheGivenUrlUnderItsTitle() {
        // The activity reads two extras during setup: "WebData" holds the page to load and "Title"
        // holds the subtitle text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SMSWebViewActivity.class)
                .putExtra("WebData", "https://www.photoorders.example/in-app/sms_terms.html")
                .putExtra("Title", "SMS Terms");
        SMSWebViewActivity terms = Robolectric.buildActivity(SMSWebViewActivity.class, intent).setup().get();
        assertEquals("SMS Terms", ((TextView) terms.findViewById(R.id.home_subtitle)).getText().toString());
        WebView web = terms.findViewById(R.id.sms_webview);
        assertEquals("https://www.photoorders.example/in-app/sms_terms.html", shadowOf(web).getLastLoadedUrl());
        // The terms page must load with JavaScript turned on in its WebView settings.
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}
