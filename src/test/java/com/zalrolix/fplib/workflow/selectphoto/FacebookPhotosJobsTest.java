package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.fpuk.R;
import com.facebook.FacebookSdk;
import com.facebook.internal.FacebookInitProvider;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.gallerylib.facebook.fragment.FacebookSignInPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.context.AppController;
import app.gallery3.GallerySourceAdapter;
import app.gallery6.GallerySource;
import app.gallery6.GallerySourceType;

/**
 * Facebook photos (job 23): the picker's Facebook source shows its sign-in page, whose button starts
 * the Facebook SDK's login.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookPhotosJobsTest {

    @Before
    public void setUp() {
        SelectPhotoPicker.resetIsShown();
        // Statics of an earlier test: a fresh start has no A/B answer and the default picker look.
        SelectPhotoV2.INSTANCE.setSelectPhotoResponseB(null);
        AppController.getInstance().bInternalTest = false;
        AppController.getInstance().setJsonData(null);
    }

    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Home, Begin: the prints picker as the app opens it. */
    static FragmentActivity openPrintsPicker() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        home.findViewById(R.id.begin_button).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(FPSelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(FPSelectPhotoActivity.class, picker).setup().get();
        idle();
        return activity;
    }

    static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** Taps the given source in the picker's source strip. */
    static void tapSource(FragmentActivity picker, GallerySourceType source) throws Exception {
        RecyclerView strip = picker.findViewById(R.id.rv_gallery_source);
        java.util.List<GallerySource> sources = ((GallerySourceAdapter) strip.getAdapter()).getData();
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).getSource() == source) {
                strip.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no source " + source);
    }

    /**
     * Android starts the Facebook SDK through its FacebookInitProvider at process start, with the
     * app's Facebook id from the manifest; Robolectric starts no provider. The SDK's background
     * tasks (app settings from Facebook) are dropped: Facebook is never called.
     */
    @SuppressWarnings("deprecation")
    static void startFacebookSdk() {
        FacebookSdk.setExecutor(task -> { });
        FacebookSdk.setAutoInitEnabled(false);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.zalrolix.fpuk.FacebookInitProvider");
    }

    @Test
    public void facebookSourceShowsItsSignInPageAndStartsFacebookLogin() throws Exception {
        startFacebookSdk();
        FragmentActivity picker = openPrintsPicker();
        tapSource(picker, GallerySourceType.GALLERY_SOURCE_FACEBOOK);

        FacebookSignInPage signIn = find(picker.getSupportFragmentManager(), FacebookSignInPage.class);
        assertNotNull(signIn);
        View button = signIn.getView().findViewById(R.id.tv_button_signin);
        assertTrue(button.isShown());
        button.performClick();
        Intent login = shadowOf(picker).getNextStartedActivity();
        assertNotNull(login);
        assertTrue(login.getComponent().getClassName().startsWith("com.facebook."));
    }
}
