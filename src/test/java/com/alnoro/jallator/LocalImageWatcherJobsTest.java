/*
 * Checks that watching a device-sourced photo makes LocalImageWatcher register a content observer
 * on the external MediaStore images URI, and that a change notification under that URI replaces
 * the watcher's observer task. The registration can finish after watchPhoto returns, so the test
 * polls the shadow resolver before asserting.
 */
package com.alnoro.jallator;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 127: once a device photo is in the cart, new MediaStore photos start a fresh scan. */
@RunWith(RobolectricTestRunner.class)
public class LocalImageWatcherJobsTest {

    @Test
    public void devicePhotoStartsMediaStoreWatchAndChangesRescan() throws Exception {
        // Clearing the static instance makes getInstance build a watcher for this test's
        // application instead of reusing one tied to an earlier application.
        LocalImageWatcher.instance = null; // the singleton of an earlier test's app
        Robolectric.buildActivity(StartActivity.class).setup();
        LocalImageWatcher watcher = LocalImageWatcher.getInstance();
        Photo photo = new Photo();
        photo.from = Source.Local;
        watcher.watchPhoto(photo);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Polls up to 100 times at 20 ms, about two seconds, and stops as soon as an observer for
        // the images URI is registered.
        for (int i = 0; i < 100 && shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertNotNull(watcher.observer);
        assertTrue(shadowOf(resolver).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).contains(watcher.observer));

        // Keeps the current task so the identity check below shows that the change started a new
        // task rather than reusing this one.
        LocalImageWatcher.ObserverTask first = watcher.observerTask;
        // The notification names one image below the collection URI rather than the collection
        // itself.
        resolver.notifyChange(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "5"), null);
        // Runs the queued main-looper work so the observer's reaction to the change has happened
        // before the assertion.
        ShadowLooper.idleMainLooper();
        assertNotSame(first, watcher.observerTask);
    }
}
