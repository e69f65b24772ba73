/*
 * Checks the promo web dialog. Refreshing a dialog that was never shown gives null. Refreshing a
 * shown one closes it and returns a new, showing dialog that loads the new page. The test then
 * drives the dialog's WebViewClient directly. Links marked auto_redirect stay in the web view.
 * Other web links start an ACTION_VIEW outside and close the dialog, and an app-scheme link only
 * closes it.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.home.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Job 111: the promo web dialog, refreshed onto a new page, and what its links do. */
@RunWith(RobolectricTestRunner.class)
public class PromoWebDialogJobsTest {

    /**
     * An anonymous subclass pins getUrl, so each dialog loads the page chosen by the test.
     */
    private static PromoWebDialog promo(StartActivity home, final String url) {
        return new PromoWebDialog(home) {
            @Override
            public String getUrl() {
                return url;
            }
        };
    }

    @Test
    public void promoPageShowsAndLinksLeaveOrClose() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The empty body drains every launch made at startup, so later checks see only launches
        // caused by links.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        // This dialog was built but never shown, so refresh returns null instead of a new dialog.
        assertNull(PromoWebDialog.refresh(promo(home, "https://promo.example/a"), "https://promo.example/b", home));

        PromoWebDialog first = promo(home, "https://promo.example/a");
        first.show();
        assertEquals("https://promo.example/a", shadowOf(first.webView).getLastLoadedUrl());

        // The returned Dialog is cast back to reach its webView.
        PromoWebDialog page = (PromoWebDialog) PromoWebDialog.refresh(first, "https://promo.example/b", home);
        assertFalse(first.isShowing());
        assertTrue(page.isShowing());
        assertEquals("https://promo.example/b", shadowOf(page.webView).getLastLoadedUrl());

        ShadowWebView web = shadowOf(page.webView);
        // An auto-redirect link loads inside the dialog.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://promo.example/c?auto_redirect=1"));
        // Any other web link opens outside and closes the dialog.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://shop.example/deal"));
        // The web link was overridden (true), and the launch it caused is read from home.
        Intent outside = shadowOf(home).getNextStartedActivity();
        assertNotNull(outside);
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/deal", outside.getDataString());
        assertFalse(page.isShowing());

        // An app link only closes it.
        Dialog again = PromoWebDialog.refresh(reshow(home), "https://promo.example/d", home);
        // Returning true here means the app link was handled by the dialog, which closes it, and
        // the null check below shows nothing was launched.
        assertTrue(shadowOf(((PromoWebDialog) again).webView).getWebViewClient()
                .shouldOverrideUrlLoading(((PromoWebDialog) again).webView, "wrendaapp://open?jump=signin"));
        assertFalse(again.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Builds and shows a dialog on the first page, so refresh has a showing dialog to replace.
     */
    private static PromoWebDialog reshow(StartActivity home) {
        PromoWebDialog dialog = promo(home, "https://promo.example/a");
        dialog.show();
        return dialog;
    }
}
