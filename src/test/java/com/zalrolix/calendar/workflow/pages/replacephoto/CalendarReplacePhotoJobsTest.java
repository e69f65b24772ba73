package com.zalrolix.calendar.workflow.pages.replacephoto;

import static com.zalrolix.calendar.CalendarTestSupport.bookWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.localPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 49: replacing a month's photo: the replace screen shows the page and hands back the picked photo. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReplacePhotoJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void replaceScreenReturnsThePickedPhotoForThePage() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = bookWithPhotos(home, 1);
        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        design.pickPhotoForSlot(null, book.getPageAt(1));
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALReplacePhotoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("page_index", -1));

        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(book.getPageAt(1).toString(), replace.page.toString());
        assertEquals(replace.page.toString(), replace.previewFragment.page.toString());

        Photo picked = localPhoto(home, 7);
        replace.internalPhotoSelected(null, "Camera", picked, null, null, false);
        assertTrue(replace.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        Photo returned = (Photo) shadowOf(replace).getResultIntent().getSerializableExtra("photo");
        assertEquals("photo7", returned.id);
        assertEquals("Camera", shadowOf(replace).getResultIntent().getStringExtra("albumName"));
    }
}
