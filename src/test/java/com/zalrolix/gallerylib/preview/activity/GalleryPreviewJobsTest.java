/*
 * Checks that opening a photo through GalleryPreviewActivity.launcher, with values read back from
 * GallerySessionHub, starts GalleryPreviewActivity. The built activity must show the session's
 * page id as its title and hold a PreviewFragment carrying the tapped photo's id. Its back bar
 * must then finish it. The hub's page and source are set first, because the launcher call takes
 * them from the hub.
 */
package com.zalrolix.gallerylib.preview.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.preview.fragment.PreviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.events.GallerySessionHub;
import app.gallery6.GallerySourceType;

/**
 * Job 27: a gallery grid opens the full-screen preview through GalleryPreviewActivity's launcher;
 * the preview shows the album's name and its photo pager, and its back bar closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPreviewJobsTest {

    @Test
    public void gridOpensFullScreenPreviewOfTheAlbum() {
        FragmentActivity grid = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The page id set here is the text the preview's title is expected to show.
        GallerySessionHub.INSTANCE.setCurrentPageId("Camera");
        GallerySessionHub.INSTANCE.setCurrentSource(GallerySourceType.GALLERY_SOURCE_LOCAL);
        // As BaseGalleryContentPagingFragment opens it for a tapped photo (the launcher's defaults).
        GalleryPreviewActivity.launcher.startActivity(grid, GallerySessionHub.INSTANCE.getCurrentSource(),
                GallerySessionHub.INSTANCE.getCurrentPageId(), "photo-12", GallerySessionHub.INSTANCE.getSessionId(),
                GallerySessionHub.INSTANCE.getSelectedIndex());

        // Removes and returns the intent the launcher started; it is null if nothing was started.
        Intent preview = shadowOf(grid).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals(GalleryPreviewActivity.class.getName(), preview.getComponent().getClassName());

        GalleryPreviewActivity activity = Robolectric.buildActivity(GalleryPreviewActivity.class, preview).setup().get();
        // Runs posted main-thread work so the title and the detail fragment are in place before
        // they are read.
        ShadowLooper.idleMainLooper();
        assertEquals("Camera", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The fragment is looked up by its container, fl_detail.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.fl_detail);
        assertTrue(detail instanceof PreviewFragment);
        // The id handed to the launcher must come back in the fragment's arguments under
        // PreviewParams' gallery-id key.
        assertEquals("photo-12", detail.getArguments().getString(app.preview3.PreviewParams.INSTANCE.getPARAM_PREVIEW_GALLERY_ID()));

        // Tapping cl_back must call finish(), which is what isFinishing reports.
        activity.findViewById(R.id.cl_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
