/*
 * Checks two support screens under Robolectric. One test follows the help sheet's live-help row to
 * the contact-us screen and on to the email topics. The other checks that the product info web
 * page loads the URL and title passed in its intent. The live chat flag is static in
 * LiveChatManager, so the teardown switches it off and stops the shop server if one was started.
 */
package com.zalrolix.fp.commonbusiness.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.FeedbackMailActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import livechat.LiveChatManager;
import shopserver.ShopServer;

/** Jobs 102 (contact us) and 107 (product info page). */
@RunWith(RobolectricTestRunner.class)
public class ContactUsJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        LiveChatManager.setLiveChartOpen(false);
        // Only the first test starts a server, so the null check keeps the second test's teardown
        // from stopping a server that never ran.
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void helpSheetOpensContactUsWithChatAndEmailRows() throws Exception {
        server = ShopServerSession.start();
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The shop's settings switch the live chat on.
        ShopServerSession.await(LiveChatManager::isLiveChartOpen);
        LiveChatManager.showHelpBottomSheet(home);
        ShadowLooper.idleMainLooper();
        // The sheet is found by the tag it was added under.
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag");
        UserTap.tap(sheet.requireView().findViewById(R.id.live_help));

        // Looks up the contact-us start among those made from home and returns its intent.
        Intent contactUs = ShopServerSession.started(home, FeedbackInitScreenActivity.class);
        assertNotNull(contactUs);
        assertEquals("StartActivity", contactUs.getStringExtra("screen_name"));
        assertTrue(contactUs.getBooleanExtra("is_popup_from_livehelp", false));

        FeedbackInitScreenActivity screen = Robolectric.buildActivity(FeedbackInitScreenActivity.class, contactUs).setup().get();
        LinearLayout rows = screen.findViewById(R.id.list_container);
        // Three rows, with chat first and email last; the middle row is not asserted.
        assertEquals(3, rows.getChildCount());
        TextView chat = rows.getChildAt(0).findViewById(R.id.contactUsQuestionText);
        TextView email = rows.getChildAt(2).findViewById(R.id.contactUsQuestionText);
        assertEquals(screen.getString(R.string.TXT_LIVE_CHAT), chat.getText().toString());
        assertEquals(screen.getString(R.string.TXT_EMAIL_US), email.getText().toString());
        // "Email us" opens the app's contact topics, which lead to the email form.
        UserTap.tap(rows.getChildAt(2));
        // Tapping the email row starts the topics screen, which passes on the same screen_name.
        Intent topics = shadowOf(screen).getNextStartedActivity();
        assertEquals(FeedbackMailActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("StartActivity", topics.getStringExtra("screen_name"));
    }

    @Test
    public void productInfoPageLoadsGivenUrlUnderTitle() {
        // No server is needed here: the activity is given only the Title and WebData extras.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ProductInfoWebViewActivity.class);
        intent.putExtra("Title", "Product info");
        intent.putExtra("WebData", "https://help.shop.example/product/42");
        ProductInfoWebViewActivity page = Robolectric.buildActivity(ProductInfoWebViewActivity.class, intent).setup().get();

        WebView web = page.binding.webview;
        // The shadow WebView records the last URL it was asked to load instead of fetching it.
        assertEquals("https://help.shop.example/product/42", shadowOf(web).getLastLoadedUrl());
        assertEquals("Product info", page.getSupportActionBar().getTitle().toString());
    }
}
