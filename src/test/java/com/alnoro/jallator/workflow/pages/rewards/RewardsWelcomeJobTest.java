package com.alnoro.jallator.workflow.pages.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.bumptech.glide.Glide;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountManager;

/** Job 97: the rewards welcome page, shown the first time rewards are opened. */
@RunWith(RobolectricTestRunner.class)
public class RewardsWelcomeJobTest {

    private static Intent openRewards(Activity from) {
        RewardsManager.openRewards(from, RewardsManager.RewardsEntryPoint.DEEP_LINK, "");
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Glide is a process-wide singleton: one made in an earlier test holds that test's app and cache. */
    @Before
    public void freshGlide() {
        Glide.tearDown();
    }

    @Test
    public void welcomeShownOnceThenLeadsToMyRewards() throws Exception {
        // The account is in the rewards variation of the server's A/B test.
        AccountManager.accountInfo = new JSONObject().put("ab_test", new JSONObject().put("reward", "B"));
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(home).clearNextStartedActivities();

        Intent first = openRewards(home);
        assertEquals(MyRewardsWelcomeActivity.class.getName(), first.getComponent().getClassName());
        MyRewardsWelcomeActivity welcome = Robolectric.buildActivity(MyRewardsWelcomeActivity.class, first).setup().get();
        // The welcome image is loaded by Glide off the main thread; its callback sizes it to the screen.
        ImageView image = welcome.findViewById(R.id.image_full_screen);
        ShopServerSession.await(() -> image.getDrawable() != null && !image.getImageMatrix().isIdentity());
        Button button = welcome.findViewById(R.id.button_personalize);
        // TextCapWordsButton shows the text with each word capitalised.
        assertTrue(welcome.getString(R.string.SEE_MY_REWARDS).equalsIgnoreCase(button.getText().toString()));
        UserTap.tap(button);
        assertEquals(MyRewardsActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        assertEquals(MyRewardsActivity.class.getName(), openRewards(home).getComponent().getClassName());
    }
}
