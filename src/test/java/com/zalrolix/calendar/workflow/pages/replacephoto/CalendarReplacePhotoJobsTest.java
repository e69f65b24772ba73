package com.zalrolix.calendar.workflow.pages.replacephoto;

import static com.zalrolix.calendar.CalendarTestSupport.bookWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.localPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.menuButton;
import static com.zalrolix.calendar.CalendarTestSupport.monthWithPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewButton;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditEasierActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;
import com.alnoro.jallator.UserTap;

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

    @Test
    public void photoAdjusterShowsItsMenuAndRotates() throws Exception {
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        CALPageView month = monthWithPhoto(design);
        // The Intent the page editor's Crop item builds (CALEditPageFragment.onClickCrop).
        Intent adjust = new Intent(design, CALEditEasierActivity.class)
                .putExtra("page_index", month.getPageIndex())
                .putExtra("slot_name", "p1")
                .putExtra("photo", month.getWDPage().findPhotoBySlot("p1"))
                .putExtra("bleeding", month.getSlotRect("p1"));

        CALEditEasierActivity easier = Robolectric.buildActivity(CALEditEasierActivity.class, adjust).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(easier.isFinishing());
        CALMenuViewButton rotate = menuButton(easier.getWindow().getDecorView(), easier.getString(R.string.cal_strRotate));
        assertNotNull(rotate);
        UserTap.tap(rotate);
        assertFalse(easier.isFinishing());
    }
}
