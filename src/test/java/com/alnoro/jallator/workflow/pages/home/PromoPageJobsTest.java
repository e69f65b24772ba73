/*
 * Tests the full-screen promo page by setting the promo overlay manager's promoInfo and then
 * building WelcomeOverlayDialogActivity. The tests then check the URL its WebView loads and what
 * its WebViewClient does with several kinds of link. followLink hands each link straight to
 * shouldOverrideUrlLoading, and each outcome is read from the intent the page starts and from
 * whether the page is finishing. The setup method gives each test new preference and account
 * stores.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;
import app.common.PreferenceStore;
import app.core.PromoOverlayManager;

/**
 * Job 9: the full-screen promo page (WelcomeOverlayDialogActivity) loads the promo URL that the
 * server's promo overlay info gave, and handles every link itself.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoPageJobsTest {

    /**
     * Robolectric gives each test a new application but keeps static singletons: the stores that
     * hold the previous test's application start again, as in a new process (signed out).
     */
    @Before
    public void freshStores() {
        PreferenceStore.sInstance = null;
        AccountManager.accountInfo = null;
        AccountManager.app = PurpleRainApp.getLastInstance();
    }

    private static WelcomeOverlayDialogActivity openPromoPage() throws Exception {
        // promoInfo is set before the activity is built because the page loads its URL during
        // setup. Each call replaces the info on the same singleton.
        PromoOverlayManager.getInstance().promoInfo = new JSONObject()
                .put("promo", "WELCOME").put("url", "https://promo.example/welcome?lang=en");
        return Robolectric.buildActivity(WelcomeOverlayDialogActivity.class).setup().get();
    }

    private static boolean followLink(WelcomeOverlayDialogActivity page, String url) {
        WebView web = page.findViewById(R.id.welcomeWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returns the client's own verdict: true means the page took the link itself instead of
        // letting the WebView load it.
        return client.shouldOverrideUrlLoading(web, url);
    }

    @Test
    public void promoPageLoadsPromoUrlAndOpensLinksOutside() throws Exception {
        WelcomeOverlayDialogActivity page = openPromoPage();
        String loaded = shadowOf((WebView) page.findViewById(R.id.welcomeWebView)).getLastLoadedUrl();
        // The page appends its own parameters after the promo URL's query with "&", and
        // device_size is among them.
        assertTrue(loaded, loaded.startsWith("https://promo.example/welcome?lang=en&"));
        assertTrue(loaded, loaded.contains("device_size="));

        // A plain web link is taken by the page, which opens an ACTION_VIEW intent for the same
        // URL and finishes.
        assertTrue(followLink(page, "https://shop.example/deal"));
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://shop.example/deal", outside.getDataString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void promoPageLinkRules() throws Exception {
        WelcomeOverlayDialogActivity page = openPromoPage();
        // An auto redirect stays inside the page.
        assertTrue(followLink(page, "https://promo.example/next?auto_redirect=1"));
        // An auto_redirect link returns true yet starts nothing and leaves the page open.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());

        // The holiday cards link opens the cards flow.
        followLink(page, "fpinternal://open?pcu=sylenia");
        Intent cards = shadowOf(page).getNextStartedActivity();
        assertEquals(MDSyleNiaActivity.class.getName(), cards.getComponent().getClassName());
        assertTrue(page.isFinishing());

        // A second page is built because the first one is already finishing.
        WelcomeOverlayDialogActivity second = openPromoPage();
        // The exit link finishes the page without starting anything.
        followLink(second, "freeprintsapp://exit");
        assertTrue(second.isFinishing());
        assertEquals(null, shadowOf(second).getNextStartedActivity());
    }
}
