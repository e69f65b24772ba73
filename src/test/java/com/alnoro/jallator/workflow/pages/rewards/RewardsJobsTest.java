package com.alnoro.jallator.workflow.pages.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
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

/** Jobs 96 and 98: my rewards from the drawer, and one reward, redeemed. */
@RunWith(RobolectricTestRunner.class)
public class RewardsJobsTest {

    private ShopServer server;
    private ShopStore.Account account;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        // Android starts the Facebook SDK (the rewards page asks it whether the user signed in
        // with Facebook before it shows the initials).
        ShopServerSession.startFacebookSdk();
        PreferenceStore.instance().putBoolean("first_launch", false);
        ShopServerSession.signIn(server);
        account = server.store.findAccount(ShopServerSession.EMAIL);
        // The server puts this account in the rewards variation of its A/B test (the stand-in
        // assigns none, which is the baseline: invite and earn instead of rewards).
        AccountManager.accountInfo.put("ab_test", new JSONObject().put("reward", "B"));
        RewardsManager.getInstance().rewardsByStatus.clear();
        // The welcome page was seen before (its image names resource ids of another build, see
        // the report), so the drawer opens my rewards.
        RewardsManager.setRewardsScreenEnabled(false);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    private static Intent drawerRewards(StartActivity home) {
        home.findViewById(R.id.drawer_rewards).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static MyRewardsActivity openMyRewards() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent rewards = drawerRewards(home);
        assertEquals(MyRewardsActivity.class.getName(), rewards.getComponent().getClassName());
        return ShopServerSession.open(MyRewardsActivity.class, rewards);
    }

    @Test
    public void myRewardsFromDrawer() {
        MyRewardsActivity page = openMyRewards();
        RewardsManager rewards = RewardsManager.getInstance();
        ShopServerSession.await(() -> rewards.rewardsByStatus.get("available") != null);
        assertEquals(2, rewards.rewardsByStatus.get("available").size());
        // The header shows the user's name; the Earned tab turns to the earned page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView name = page.findViewById(R.id.my_reward_user_name);
        assertTrue(name.isShown() && name.getText().length() > 1);
        // the avatar shows the initials, and each reward row its name beside its badge
        TextView initials = page.findViewById(R.id.default_avatar_icon_text);
        assertTrue(initials.isShown());
        assertEquals("AL", initials.getText().toString());
        RecyclerView locked = page.findViewById(R.id.locked_reward_list);
        TextView title = locked.getChildAt(0).findViewById(R.id.locked_reward_txt);
        assertEquals("First order", title.getText().toString());
        assertTrue(title.getGlobalVisibleRect(new android.graphics.Rect()));
        UserTap.tap(page.findViewById(R.id.radio_earned));
        androidx.viewpager.widget.ViewPager pager = page.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void redeemAnEarnedReward() {
        synchronized (server.store) {
            ShopStore.Perk perk = new ShopStore.Perk();
            perk.earned = true;
            perk.earnedOn = "Dec 1, 2026";
            account.perks.put(1, perk);
        }
        MyRewardsActivity page = openMyRewards();
        ShopServerSession.await(() -> RewardsManager.getInstance().rewardsByStatus.get("available") != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView locked = page.findViewById(R.id.locked_reward_list);
        UserTap.tap(locked.getChildAt(0));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(RewardsDetailPageActivity.class.getName(), intent.getComponent().getClassName());

        RewardsDetailPageActivity detail = ShopServerSession.open(RewardsDetailPageActivity.class, intent);
        UserTap.tap(detail.findViewById(R.id.btnDownloadToUnlock));
        ShopServerSession.awaitStore(server, () -> account.perks.get(1).redeemed);
        // The rewards are loaded again and the page shows the reward's new promo code.
        String code = account.perks.get(1).promoCode;
        TextView shown = detail.findViewById(R.id.text_invite_code);
        ShopServerSession.await(() -> code.equals(shown.getText().toString()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.invite_code_layout).getVisibility());
    }
}
