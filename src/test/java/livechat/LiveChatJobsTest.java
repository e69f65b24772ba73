package livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        if (server != null) {
            ShopServerSession.stop(server);
        }
        LiveChatManager.setDataRequestCallback(null);
        LiveChatManager.setLiveChatUrl(null);
        LiveChatManager.setLiveChartOpen(false);
    }

    /** A host's chat callback that hands over fixed chat details. */
    private static LiveChatCallback hostCallback() {
        return new LiveChatCallback() {
            public LiveChatInfo getLiveChatInfo() {
                LiveChatInfo info = new LiveChatInfo();
                info.chatToken = "Ann";
                info.chatTitle = "Lee";
                info.chatAvatar = "ann@mail.example";
                return info;
            }
            public void onMessage(String msg) { }
            public String resolveChatUrl(String url) { return url; }
            public void reset() { }
        };
    }

    @Test
    public void chatRowOfContactUsLoadsTheShopsChatPageWithCustomerAndSource() throws Exception {
        server = ShopServerSession.start();
        LiveChatManager.setDataRequestCallback(hostCallback());
        Intent contactUs = new Intent(RuntimeEnvironment.getApplication(), FeedbackInitScreenActivity.class);
        contactUs.putExtra("screen_name", "CartActivity");
        FeedbackInitScreenActivity screen = Robolectric.buildActivity(FeedbackInitScreenActivity.class, contactUs).setup().get();
        // The shop's live-chat info: the chat takes the country's customers, on this chat page.
        ShopServerSession.await(() -> LiveChatManager.getLiveChatUrl() != null && !LiveChatManager.getLiveChatUrl().isEmpty());

        ((LinearLayout) screen.findViewById(R.id.list_container)).getChildAt(0).performClick();
        Intent intent = ShopServerSession.started(screen, FeedbackLiveChatActivity.class);
        assertNotNull(intent);
        FeedbackLiveChatActivity chat = Robolectric.buildActivity(FeedbackLiveChatActivity.class, intent).setup().get();

        String url = shadowOf(chat.chatView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.url() + "/livechat/?country="));
        assertTrue(url, url.contains("&native_platform=android&name=Ann%20Lee&email=ann%40mail.example&params="));
        assertTrue(url, url.contains("Source%3DCartActivity"));
    }

    @Test
    public void chatScreenClosesWithoutChatUrl() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        LiveChatManager.setDataRequestCallback(hostCallback());
        LiveChatManager.openLiveChat(home, "CartActivity");
        ActivityController<FeedbackLiveChatActivity> chat =
                Robolectric.buildActivity(FeedbackLiveChatActivity.class, ShopServerSession.started(home, FeedbackLiveChatActivity.class)).setup();
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void facadeAddsMenuEntryAndShowsHelpSheet() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Menu menu = new org.robolectric.fakes.RoboMenu(home);
        LiveChatManager.addLiveChatToOptionMenu(menu);
        MenuItem entry = menu.findItem(10001);
        assertNotNull(entry);
        assertNotNull(entry.getIcon());

        // With chat closed, the sheet offers no live-help row.
        LiveChatManager.showHelpBottomSheet(home);
        ShadowLooper.idleMainLooper();
        DialogFragment sheet = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("tag");
        assertEquals("StartActivity", sheet.requireArguments().getString("screen_name"));
        assertEquals(View.GONE, sheet.requireView().findViewById(R.id.live_help).getVisibility());
        assertEquals(View.VISIBLE, sheet.requireView().findViewById(R.id.faqs).getVisibility());
    }
}
