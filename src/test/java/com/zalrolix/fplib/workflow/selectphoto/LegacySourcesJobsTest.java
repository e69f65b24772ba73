package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeJobsTest;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.google.android.material.tabs.TabLayout;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.context.AppController;
import shopserver.ShopServer;

/** Job 24: the legacy cloud sources (Google Photos as Picasa, Snapfish) of the classic picker. */
@RunWith(RobolectricTestRunner.class)
public class LegacySourcesJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        SelectPhotoPicker.resetIsShown();
        Cart.getInstance().removeAllItems();
        server = ShopServerSession.start();
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
        AppController.getInstance().setJsonData(null);
    }

    @Test
    public void serverSourceListGivesLegacyTabsAndSnapfishOpensItsSignIn() throws Exception {
        // The shop server lists the picker's photo sources in its preferences, which the home
        // page fetches (with the A/B answer) when it starts.
        server.store.photoSources.addAll(Arrays.asList("Local", "Picasa", "SnapFish"));
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        while (AppController.getInstance().jsonData == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        // The A/B answer A (this server's answer gives this app B): Begin opens the classic picker.
        SelectPhotoABManager.INSTANCE.onABStatusChanged(false);
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        HomeJobsTest.beginPrints(home);
        Intent begin = shadowOf(home).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), begin.getComponent().getClassName());
        FragmentActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, begin).setup().get();
        PhotoSourceJobsTest.idle();

        TabLayout tabs = picker.findViewById(R.id.fplib_source_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("Photos", "Google Photos", "Snapfish"), titles);

        tabs.getTabAt(2).view.performClick();
        PhotoSourceJobsTest.idle();
        SelectPhotoFragment snapfish = null;
        for (Fragment f : PhotoSourceJobsTest.main(picker).getChildFragmentManager().getFragments()) {
            if (f instanceof SelectPhotoFragment && ((SelectPhotoFragment) f).source == Source.SnapFish) snapfish = (SelectPhotoFragment) f;
        }
        // Not signed in to Snapfish: its page shows the Snapfish sign-in web page instead of photos.
        assertEquals(View.VISIBLE, snapfish.mBinding.webView.getVisibility());
        assertEquals(View.GONE, snapfish.mBinding.recycleView.getVisibility());
        Uri signIn = Uri.parse(shadowOf(snapfish.mBinding.webView).getLastLoadedUrl());
        assertEquals("https", signIn.getScheme());
        assertEquals("www.snapfish.com", signIn.getHost());
        assertEquals("/oauth2/auth", signIn.getPath());
        assertEquals("Product", signIn.getQueryParameter("state"));
        // It names the app and the page the sign-in returns to.
        assertEquals(picker.getString(R.string.snapfish_app_id), signIn.getQueryParameter("client_id"));
        assertEquals(picker.getString(R.string.snapfish_redirect_url), signIn.getQueryParameter("redirect_uri"));
    }

    @Test
    public void serverSourceListWithOneSourceGivesOnlyThatTab() throws Exception {
        // The shop server lists a single photo source: the picker offers only that one.
        server.store.photoSources.add("Local");
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The app refreshes the shop's settings, as an earlier start in this process loaded them.
        ShopServerSession.refreshSettings();
        SelectPhotoABManager.INSTANCE.onABStatusChanged(false);
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        HomeJobsTest.beginPrints(home);
        Intent begin = shadowOf(home).getNextStartedActivity();
        FragmentActivity picker = Robolectric.buildActivity(SelectPhotoActivity.class, begin).setup().get();
        PhotoSourceJobsTest.idle();

        TabLayout tabs = picker.findViewById(R.id.fplib_source_tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        assertEquals(Arrays.asList("Photos"), titles);
    }
}
