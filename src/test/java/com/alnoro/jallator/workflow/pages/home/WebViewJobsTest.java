/*
 * Checks the two ways the app shows web pages inside itself. The first test starts the common web
 * view from the home screen, builds WebViewActivity from the recorded intent, checks its title and
 * loaded URL, then passes an outside URL to the fragment's link client. The second test builds the
 * two-tab privacy and terms activity directly and collects the URL each web view fragment last
 * loaded. No server is started, and URLs are compared as strings, with the varying timestamp
 * parameter removed.
 */
package com.alnoro.jallator.workflow.pages.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.TextView;

import androidx.fragment.app.Fragment;


import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import account.ApiUrls;
import app.analytics.tracking.ActivityMenus;
import app.core3.AppState;
import app.webpage.WebPageHelper;

/** Jobs 108 (any web page in-app) and 109 (privacy policy and terms as tabs). */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    /**
     * Builds and sets up the home activity and runs the main looper. It then drops every intent
     * started so far, so later getNextStartedActivity calls see only what the test itself starts.
     */
    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Each call removes one intent from the queue, so the empty loop ends once the queue is
        // empty.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    /**
     * Removes each "&_timestamp=" followed by digits, so "p?a=1&_timestamp=123&b=2" becomes
     * "p?a=1&b=2". A timestamp that comes first after "?" is left in place.
     */
    private static String withoutTime(String url) {
        return url.replaceAll("&_timestamp=[0-9]+", "");
    }

    @Test
    public void webPageOpensInAppAndAppLinksStayInApp() throws Exception {
        StartActivity home = launch();
        ActivityMenus.StartCommonWebViewActivity(home, "https://help.shop.example/shipping", "Shipping");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        // The recorded intent carries the URL and title that the web view activity reads on
        // creation.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Shipping", ((TextView) page.findViewById(R.id.home_subtitle)).getText().toString());
        // The Robolectric shadow records the last URL passed to the WebView, so no real network
        // load is needed.
        assertEquals("https://help.shop.example/shipping", shadowOf(page.webViewFragment.webView).getLastLoadedUrl());

        // An outside link leaves for the browser; the page itself stays.
        WebViewFragment.PageLinkClient client = page.webViewFragment.new PageLinkClient();
        // A true return means the WebView does not load the URL itself; the link is handed to the
        // browser instead.
        assertTrue(client.shouldOverrideUrlLoading(page.webViewFragment.webView, "https://other.example/x"));
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/x", browser.getDataString());
        // The page already loaded is unchanged after the outside link.
        assertEquals("https://help.shop.example/shipping", shadowOf(page.webViewFragment.webView).getLastLoadedUrl());
    }

    @Test
    public void privacyAndTermsShowAsTabsOpeningOnSelectedPage() throws Exception {
        launch();
        // The region the app falls back to when its region request fails (the start sets none yet).
        app.analytics.tracking.SessionManager2.sharedManager().applyDefaultRegion();
        // Built directly rather than through the app, so that the SelectPage extra is under the
        // test's control.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PrivacyTermsActivity.class);
        // Page indexes start at zero, so 1 is the second tab, the terms page, as checked below.
        intent.putExtra("SelectPage", 1);
        PrivacyTermsActivity tabs = Robolectric.buildActivity(PrivacyTermsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertEquals(2, tabs.pagerAdapter.getCount());
        // The pager shows tab titles upper-cased, so the expected string is upper-cased the same
        // way.
        assertEquals(tabs.getString(R.string.TXT_TAB_TERMS).toUpperCase(), tabs.pagerAdapter.getPageTitle(1).toString());
        assertEquals(1, tabs.viewPager.getCurrentItem());
        List<String> loaded = new ArrayList<>();
        // Only fragments whose web view has been created are read; the null check skips the others
        // instead of failing.
        for (Fragment page : tabs.getSupportFragmentManager().getFragments()) {
            if (page instanceof WebViewFragment && ((WebViewFragment) page).webView != null) {
                loaded.add(withoutTime(shadowOf(((WebViewFragment) page).webView).getLastLoadedUrl()));
            }
        }
        // The terms URL is stripped of its timestamp on both sides, because the URL built at load
        // time and the one built here carry different times.
        assertTrue(loaded.toString(), loaded.contains(withoutTime(WebPageHelper.termsPageUrl())));
        // The privacy URL is compared as built, so it matches only while that URL carries no
        // timestamp parameter.
        assertTrue(loaded.toString(), loaded.contains(ApiUrls.urlForStaticPage("privacy_policy.php")));
    }
}
