/*
 * Tests the invite and earn flow against the local shop server. setUp starts the server, stores
 * first_launch as false, signs in, starts the Facebook SDK and reads back the signed-in account,
 * whose invite code the tests compare against. tearDown stops the server and resets the app's
 * statics. The helpers open invite and earn from the home drawer, open the share sheet from its
 * share button, and find a sheet row by its title. The tests check that the SMS/email and Twitter
 * shares carry the code and that a friend's signup with the code shows up in bonus history.
 */
package com.alnoro.jallator.workflow.pages.tellafriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.flipboard.bottomsheet.commons.MenuSheetView;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import account.AccountManager;
import app.common.PreferenceStore;
import shopserver.ShopServer;
import shopserver.ShopStore;

/** Jobs 99-101: invite and earn from the drawer, share an invite, bonus history. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndEarnJobsTest {

    private ShopServer server;
    private ShopStore.Account account;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        PreferenceStore.instance().putBoolean("first_launch", false);
        ShopServerSession.signIn(server);
        ShopServerSession.startFacebookSdk();
        // The account is read after sign-in, from the server's store, so its inviteCode is the one
        // the screens should show.
        account = server.store.findAccount(ShopServerSession.EMAIL);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** The drawer's rewards item; in the baseline rewards variation it opens invite and earn. */
    private static FBYInviteAndEarnActivity openInviteAndEarn() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        home.findViewById(R.id.drawer_rewards).performClick();
        // The activity start from the click may be posted. Idling the main looper for up to a
        // second lets it run before the started intent is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FBYInviteAndEarnActivity.class.getName(), intent.getComponent().getClassName());
        return ShopServerSession.open(FBYInviteAndEarnActivity.class, intent);
    }

    /** The share button of invite and earn, which opens the share sheet. */
    private WDShareActivity openShareSheet() {
        FBYInviteAndEarnActivity invite = openInviteAndEarn();
        // Before sharing, checks that the screen shows the same code the server account holds.
        assertEquals(account.inviteCode, ((TextView) invite.findViewById(R.id.tv_inviteCode)).getText().toString());

        UserTap.tap(invite.findViewById(R.id.btnShare));
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(WDShareActivity.class.getName(), share.getComponent().getClassName());
        WDShareActivity sheet = ShopServerSession.open(WDShareActivity.class, share);
        assertTrue(sheet.bottomSheet.isSheetShowing());
        return sheet;
    }

    /** Taps the sheet's row for the menu item. */
    private static void tapShareItem(WDShareActivity sheet, int itemId) {
        // The menu sheet is taken to be the bottom sheet's last child. The row is found by its
        // menu item's title text, and the click goes to that row view.
        MenuSheetView menu = (MenuSheetView) sheet.bottomSheet.getChildAt(sheet.bottomSheet.getChildCount() - 1);
        row(menu, menu.getMenu().findItem(itemId).getTitle()).performClick();
    }

    @Test
    public void inviteAndEarnShowsCodeAndOpensShareSheet() {
        // The sheet offers Facebook, Twitter and SMS/email; SMS/email hands on a text with the code.
        WDShareActivity sheet = openShareSheet();
        MenuSheetView menu = (MenuSheetView) sheet.bottomSheet.getChildAt(sheet.bottomSheet.getChildCount() - 1);
        assertNotNull(menu.getMenu().findItem(R.id.share_facebook));
        assertNotNull(menu.getMenu().findItem(R.id.share_twitter));
        tapShareItem(sheet, R.id.share_sms_email);
        // SMS/email starts a chooser, and the actual ACTION_SEND intent is wrapped inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(sheet).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(account.inviteCode));
        // After an item is picked, the sheet finishes itself.
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void twitterInviteTweetsTheInviteCode() {
        WDShareActivity sheet = openShareSheet();
        tapShareItem(sheet, R.id.share_twitter);
        Intent tweet = shadowOf(sheet).getNextStartedActivity();
        // The Twitter share is a VIEW intent whose URI carries the message in its "text" query
        // parameter.
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertTrue(tweet.getData().getQueryParameter("text").contains(account.inviteCode));
    }

    /** The view showing the text, searched depth first. */
    private static View row(View view, CharSequence text) {
        // Depth first: the view itself is checked before its children, in child order, and the
        // first TextView whose text matches exactly is returned. If nothing matches it returns
        // null, and tapShareItem then fails with a NullPointerException.
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void bonusHistoryFromInviteAndEarn() throws Exception {
        // a friend signs up with the customer's invite code; the customer signs in again once both answers are in
        AccountManager.tryCreateAccount("bob@mail.example", ShopServerSession.PASSWORD, "Bob", "Ray", account.inviteCode, null, null);
        // Creating the friend's account leaves the app signed in as the friend, so the test waits
        // for the email to change. Clearing accountInfo then drops that session, and signIn
        // restores the original customer.
        ShopServerSession.await(() -> "bob@mail.example".equals(AccountManager.getEmail()));
        AccountManager.accountInfo = null;
        ShopServerSession.signIn(server);
        FBYInviteAndEarnActivity invite = openInviteAndEarn();
        shadowOf(invite).clickMenuItem(R.string.history);
        Intent intent = shadowOf(invite).getNextStartedActivity();
        assertEquals(FBYBonusHistoryActivity.class.getName(), intent.getComponent().getClassName());

        FBYBonusHistoryActivity history = ShopServerSession.open(FBYBonusHistoryActivity.class, intent);
        // The adapter is set only once the server's history answer has been handled on the main
        // looper.
        ShopServerSession.await(() -> history.adapter != null);
        assertEquals(2, history.adapter.getCount()); // the entry and the expired-section header
        // both rows show with their texts
        ShadowLooper.idleMainLooper();
        android.widget.ListView list = history.findViewById(R.id.account_bonus_history_ListView);
        // After idling, the list has laid out one child per adapter entry.
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.order_history_orderid);
            assertTrue(i + ": " + text.isShown() + " " + text.getHeight() + " '" + text.getText() + "'",
                    text.isShown() && text.getHeight() > 0 && text.getText().length() > 0);
        }
        // the friend's row with its date
        TextView date = list.getChildAt(0).findViewById(R.id.order_history_time);
        // The date must read as a word, a day number, a comma and a four-digit year, all inside
        // parentheses.
        assertTrue(date.getText().toString(), date.getText().toString().matches("\\(\\w+ \\d+, \\d{4}\\)"));
        // Entry 0 is the friend's bonus. Its raw record keeps the email used at signup.
        assertEquals("bob@mail.example", history.adapter.bonusItems.getJSONObject(0).getJSONObject("raw").getString("email"));
    }
}
