package com.alnoro.jallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fp.commonbusiness.livechat.FeedbackInitScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import account.RemoteConfig;

import app.drawer.AppsFlyerListener;

/** Jobs 112 (open a deep link or app link), 113 (run its actions) and 114 (install attribution). */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

    private static StartActivity launch() {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // the first-run welcome screen
        }
        return home;
    }

    @Test
    public void appLinkForwardsToStartAndExternalLinkToBrowser() {
        launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?promo=SPRING"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkWatchDogActivity.class.getName(), handler.activityInfo.name);

        Activity watchDog = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, view).setup().get();
        Intent start = ShopServerSession.started(watchDog, StartActivity.class);
        assertNotNull(start);
        assertEquals("freeprintsapp://open?promo=SPRING", start.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
        assertTrue(watchDog.isFinishing());

        String exUri = Base64.encodeToString("https://shop.example/sale".getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING | Base64.NO_WRAP);
        Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse("freeprintsapp://open?ex_uri=" + exUri));
        Activity second = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, external).setup().get();
        Intent browser = shadowOf(second).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/sale", browser.getDataString());
    }

    @Test
    public void httpsAppLinkOpensItsPage() {
        launch();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photoorders.example/app?jump=signup"));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        assertEquals(DeepLinkWatchDogActivity.class.getName(), handler.activityInfo.name);

        Activity watchDog = Robolectric.buildActivity(DeepLinkWatchDogActivity.class, view).setup().get();
        Intent start = ShopServerSession.started(watchDog, StartActivity.class);
        StartActivity home = Robolectric.buildActivity(StartActivity.class, start).setup().get();
        Intent signup = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signup);
        assertEquals(0, signup.getIntExtra("SelectPage", -1));
    }

    @Test
    public void deepLinkKeepsPromoAndJumpsToSignIn() {
        StartActivity home = launch();

        DeepLinkManager.sharedController().executeDeepLink(home, "freeprintsapp://open?jump=signin&promo=SPRING", 3);
        Intent signin = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signin);
        assertEquals(1, signin.getIntExtra("SelectPage", -1));
        assertEquals("SPRING", DeepLinkManager.sharedController().getPromoCode());

    }

    @Test
    public void attributionOpensCombinedLinkAndKeepsUtm() {
        StartActivity home = launch();
        Map<String, String> attribution = new HashMap<>();
        attribution.put("deep_link_value", "freeprintsapp://open?jump=signup");
        attribution.put("utm_source", "newsletter");
        new AppsFlyerListener(home).onAppOpenAttribution(attribution);

        Intent signup = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signup);
        assertEquals(0, signup.getIntExtra("SelectPage", -1));
        String utm = DeepLinkManager.getValidUtm();
        assertNotNull(utm);
        assertTrue(utm, utm.startsWith("freeprintsapp://open?jump=signup&") && utm.contains("utm_source=newsletter"));
    }

    @Test
    public void eachNewConversionOpensItsLink() {
        StartActivity home = launch();
        AppsFlyerListener listener = new AppsFlyerListener(home);
        Map<String, Object> first = new HashMap<>();
        first.put("click_id", "c1");
        first.put("deep_link_value", "freeprintsapp://open?jump=signup");
        listener.onConversionDataSuccess(first);
        assertNotNull(ShopServerSession.started(home, SigninActivity.class));

        // A later campaign click is a conversion of its own.
        Map<String, Object> second = new HashMap<>();
        second.put("click_id", "c2");
        second.put("deep_link_value", "freeprintsapp://open?jump=signin");
        listener.onConversionDataSuccess(second);
        Intent signin = ShopServerSession.started(home, SigninActivity.class);
        assertNotNull(signin);
        assertEquals(1, signin.getIntExtra("SelectPage", -1));
    }

    /** A contact-us link opens contact us once the settings are in: here the app's own, the shop's being missing. */
    @Test
    public void contactUsLinkOpensContactUs() {
        StartActivity home = launch();
        ShopServerSession.await(RemoteConfig::isReady);
        DeepLinkManager.sharedController().executeDeepLink(home, "freeprintsapp://open?jump=contact_us", 3);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent contactUs = ShopServerSession.started(home, FeedbackInitScreenActivity.class);
        assertNotNull(contactUs);
        assertEquals("StartActivity", contactUs.getStringExtra("screen_name"));
    }
}
