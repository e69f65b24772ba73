package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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

import app.context.AppController;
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
        FragmentActivity picker = GooglePhotosJobsTest.openPrintsPicker();
        GooglePhotosJobsTest.tapSource(picker, GallerySourceType.GALLERY_SOURCE_FACEBOOK);

        FacebookSignInPage signIn = GooglePhotosJobsTest.find(picker.getSupportFragmentManager(), FacebookSignInPage.class);
        assertNotNull(signIn);
        View button = signIn.getView().findViewById(R.id.tv_button_signin);
        assertTrue(button.isShown());
        button.performClick();
        Intent login = shadowOf(picker).getNextStartedActivity();
        assertNotNull(login);
        assertTrue(login.getComponent().getClassName().startsWith("com.facebook."));
    }
}
