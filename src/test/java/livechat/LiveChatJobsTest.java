/*
 * Robolectric tests for live chat, run through LiveChatManager's static calls, a local ShopServer
 * session and the Contact us and chat activities. The first test signs in and waits until Contact
 * us reports chat as ready. It then taps the first row and checks both the chat WebView's URL and
 * the screen event the server stored. The second test opens chat when no chat URL is set and
 * expects the chat activity to finish. The third checks the option-menu entry and the help sheet
 * while chat is closed. tearDown resets the manager's chat URL and open flag and stops any server,
 * because later tests depend on those being cleared.
 */
package livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackLiveChatActivity;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Jobs 103 (chat with support) and 136 (live-chat facade). */
@RunWith(RobolectricTestRunner.class)
public class LiveChatJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        // The chat URL fetched in the first test would otherwise still be set when
        // chatScreenClosesWithoutChatUrl runs, and that test needs no URL.
        LiveChatManager.setLiveChatUrl(null);
        LiveChatManager.setLiveChartOpen(false);
        // Only the first test starts a server, so this check skips the stop call in the others.
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void contactUsChatRowOpensChatWithSignedInCustomer() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.signIn(server);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Contact us as the home page opens it; it asks the shop for the chat page first.
        Intent intent = new Intent(home, FeedbackInitScreenActivity.class).putExtra("screen_name", "StartActivity");
        FeedbackInitScreenActivity contactUs = Robolectric.buildActivity(FeedbackInitScreenActivity.class, intent).setup().get();
        // Polls until the LiveData holds TRUE. Null and FALSE both keep it waiting, so the tap
        // below only happens once the chat page is known.
        ShopServerSession.await(() -> Boolean.TRUE.equals(contactUs.liveChatReady.getValue()));
        // The test relies on the chat row being the first child of list_container.
        UserTap.tap(((LinearLayout) contactUs.findViewById(R.id.list_container)).getChildAt(0));

        // Robolectric records a started activity but does not launch it, so the recorded intent is
        // fed into a new FeedbackLiveChatActivity by hand.
        Intent chatIntent = ShopServerSession.started(contactUs, FeedbackLiveChatActivity.class);
        assertNotNull(chatIntent);
        FeedbackLiveChatActivity chat = Robolectric.buildActivity(FeedbackLiveChatActivity.class, chatIntent).setup().get();
        String url = shadowOf(chat.chatView).getLastLoadedUrl();
        // The first argument is the failure message, so a failed check prints the whole URL. The
        // URL must start with the local server's /livechat/ path and its country query.
        assertTrue(url, url.startsWith(server.url() + "/livechat/?country="));
        assertTrue(url, url.contains(LiveChatManager.getLiveChatUrl()
                + "&native_platform=android&name=Ann%20Lee&email=ann%40mail.example&params="));
        // %3D is an encoded '=', so params carries Source=StartActivity, which matches the
        // screen_name extra given to Contact us.
        assertTrue(url, url.contains("Source%3DStartActivity"));
        // The shop hears which screen the chat was opened from (the home page).
        ShopServerSession.awaitStore(server, () -> server.store.events.stream().anyMatch(e ->
                "livechat.track_screen".equals(e.optString("method")) && "5".equals(e.optString("screen_id"))));
    }

    @Test
    public void chatScreenClosesWithoutChatUrl() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Nothing set a chat URL here: tearDown cleared it and this test starts no server.
        LiveChatManager.openLiveChat(home, "CartActivity");
        ActivityController<FeedbackLiveChatActivity> chat =
                Robolectric.buildActivity(FeedbackLiveChatActivity.class, ShopServerSession.started(home, FeedbackLiveChatActivity.class)).setup();
        // isFinishing is true right after setup only if the activity called finish while it was
        // being set up.
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void facadeAddsMenuEntryAndShowsHelpSheet() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Menu menu = new org.robolectric.fakes.RoboMenu(home);
        LiveChatManager.addLiveChatToOptionMenu(menu);
        // The entry is looked up by the fixed id 10001, so null would mean addLiveChatToOptionMenu
        // added nothing under that id.
        MenuItem entry = menu.findItem(10001);
        assertNotNull(entry);
        assertNotNull(entry.getIcon());

        // With chat closed, the sheet offers no live-help row.
        LiveChatManager.showHelpBottomSheet(home);
        // The sheet is added by a fragment transaction, and idling the main looper lets it commit
        // before the lookup by the "tag" tag.
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag");
        // The screen name passed to the sheet matches the simple class name of the host activity.
        assertEquals("StartActivity", sheet.requireArguments().getString("screen_name"));
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.live_help).getVisibility());
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.faqs).getVisibility());
    }
}
