package com.zalrolix.calendar.workflow.pages.home;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.localPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker.PhotoWillSelectReturnType;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 41: selecting the photos of a new calendar in the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectPhotoJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void photosFillTheMonthsThenTheDesignerOpens() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));

        CALHomeFragment.doStartSelectPhoto(home, null, CalendarConfig.getSkus().get(0), new CALStartDate(2027, 0), null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(FPSelectPhotoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        IxriTra book = BookManager.getInstance().currentBook;
        // Front cover, one page per month, rear cover.
        assertEquals(14, book.pages.size());

        SelectPhotoPicker.SelectPhotoPickerListener picker = SelectPhotoPicker.getSelectPhotoPickerListener();
        for (int n = 0; n < 12; n++) {
            Photo photo = localPhoto(home, n);
            assertEquals(PhotoWillSelectReturnType.CAN_SELECT, picker.photoWillSelect(photo, new CustomParams(true)));
            picker.photoSelected(photo.id, photo, null, null, true);
        }
        assertEquals(12, book.getUsableCartItems().size());
        // A thirteenth photo finds every month taken.
        assertEquals(PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG, picker.photoWillSelect(localPhoto(home, 12), new CustomParams(true)));

        picker.pickerDismissed(home);
        Intent design = shadowOf(home).getNextStartedActivity();
        assertEquals(CALDesignIxriTraActivity.class.getName(), design.getComponent().getClassName());
    }
}
