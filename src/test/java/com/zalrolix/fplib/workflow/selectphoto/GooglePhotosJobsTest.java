/*
 * Opens the prints picker the way a user does and checks that its Google Photos source leads to
 * Google's sign-in. openPrintsPicker starts the home screen, drains the welcome screen, taps Begin
 * and builds FPSelectPhotoActivity from the resulting intent. tapSource matches the source type in
 * the strip's adapter data and clicks the child at that index. find searches the fragment tree for
 * a page. The test sets the source list before the picker opens, then follows the sign-in button
 * to Google's hub activity.
 */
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
import com.zalrolix.gallerylib.googlephoto.fragment.GooglePhotoSignInPage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.context.AppController;
import app.gallery3.GallerySourceAdapter;
import app.gallery6.GallerySource;
import app.gallery6.GallerySourceType;

/** Job 18: the Google Photos source of the prints picker, up to its Google sign-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePhotosJobsTest {

    @Before
    public void setUp() {
        // Static flag shared with other picker tests; a leftover true could stop a picker from
        // opening.
        SelectPhotoPicker.resetIsShown();
    }

    /**
     * Thirty rounds of a 30 ms sleep, then running main-looper tasks due within 100 ms: at least
     * 900 ms of real time for background threads, and 3 s of looper time.
     */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Home, Begin: the prints picker as the app opens it. */
    static FragmentActivity openPrintsPicker() throws Exception {
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Runs tasks the home screen queued for up to 5 s of looper time before any started intent
        // is read.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        home.findViewById(R.id.begin_button).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(FPSelectPhotoActivity.class.getName(), picker.getComponent().getClassName());
        // Built from the Begin intent, so the picker gets the extras that home passed.
        FragmentActivity activity = Robolectric.buildActivity(FPSelectPhotoActivity.class, picker).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first: a fragment is checked before its children, and its children before its next
     * sibling; null when no fragment matches.
     */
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
        // Child i is clicked for adapter position i, which holds only while the strip lays out its
        // items from position 0 as its children.
        java.util.List<GallerySource> sources = ((GallerySourceAdapter) strip.getAdapter()).getData();
        for (int i = 0; i < sources.size(); i++) {
            if (sources.get(i).getSource() == source) {
                strip.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        // The server's source list did not include this source.
        throw new AssertionError("no source " + source);
    }

    @Test
    public void googlePhotosSourceShowsItsSignInPage() throws Exception {
        // The server's list of photo sources (remote config photoSourceArray); Picasa is Google Photos.
        AppController.getInstance().setJsonData(new JSONArray("[\"Local\",\"Picasa\"]"));
        FragmentActivity picker = openPrintsPicker();
        tapSource(picker, GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS);

        GooglePhotoSignInPage signIn = find(picker.getSupportFragmentManager(), GooglePhotoSignInPage.class);
        assertNotNull(signIn);
        View page = signIn.getView();
        assertEquals(picker.getString(R.string.g_google_photo_signin_title),
                ((TextView) page.findViewById(R.id.tv_signin)).getText().toString());
        assertTrue(page.findViewById(R.id.tv_button_signin).isShown());
        // Its button starts Google's sign-in screen (the library's hub activity).
        page.findViewById(R.id.tv_button_signin).performClick();
        idle();
        // Read after idle so the click's launch has been recorded.
        assertEquals(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
