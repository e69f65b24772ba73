package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dropbox.core.android.AuthActivity;
import com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.activity.tracker.GalleryManager;
import app.gallery6.GallerySourceType;
import dropbox.DropboxRepositoryV2;

/**
 * Jobs 15 and 20: a source signed in through one photo picker is signed in for the other too
 * (the fplib picker's providers and the gallery library's repositories keep their own stores).
 */
@RunWith(RobolectricTestRunner.class)
public class PickerAccountSyncJobsTest {

    @Test
    public void dropboxSignInOfTheFplibPickerIsSeenByTheGalleryPicker() {
        assertFalse(GalleryManager.INSTANCE.isSourceLoggedIn(GallerySourceType.GALLERY_SOURCE_DROPBOX));
        // Back from Dropbox's sign-in: its AuthActivity leaves the result here.
        Intent result = new Intent();
        result.putExtra("ACCESS_TOKEN", "oauth2:");
        result.putExtra("ACCESS_SECRET", "sl.token1");
        result.putExtra("UID", "42");
        result.putExtra("CONSUMER_KEY", "app-key");
        result.putExtra("REFRESH_TOKEN", "refresh1");
        result.putExtra("EXPIRES_AT", System.currentTimeMillis() + 3600000L);
        AuthActivity.result = result;

        // As the fplib Dropbox page does on its return (DropBoxSelectPhotoFragment.onResume).
        DropboxGalleryProvider.storeKeys(true);

        assertTrue(GalleryManager.INSTANCE.isSourceLoggedIn(GallerySourceType.GALLERY_SOURCE_DROPBOX));
        assertEquals("sl.token1", DropboxRepositoryV2.Companion.getInstance().loadCredential().getAccessToken());
    }
}
