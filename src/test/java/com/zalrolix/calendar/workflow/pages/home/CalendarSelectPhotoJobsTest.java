/*
 * Drives the calendar start flow under Robolectric. A twelve-month SKU is installed and the
 * photo-selection start builds the current book. Thirteen photos are then picked, and the test
 * checks that only twelve land, that a limit dialog appears, and that Next leads to the designer.
 * The book lives in the BookManager singleton, so the teardown clears it for the next test.
 */
package com.zalrolix.calendar.workflow.pages.home;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.pickPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.tapNext;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.alnoro.jallator.workflow.pages.selectphoto.FPSelectPhotoActivity;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 41: selecting the photos of a new calendar on the photo picker's screen. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectPhotoJobsTest {

    @After
    public void closeBook() {
        // BookManager is shared across tests, so clearing the current book keeps one test's book
        // out of the next.
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void photosFillTheMonthsThenTheDesignerOpens() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));

        CALHomeFragment.doStartSelectPhoto(home, null, CalendarConfig.getSkus().get(0), new CALStartDate(2027, 0), null, null);
        // Runs the posted main-thread work so the new book is current before it is read.
        ShadowLooper.idleMainLooper();
        IxriTra book = BookManager.getInstance().currentBook;
        // Front cover, one page per month, rear cover.
        assertEquals(14, book.pages.size());

        // Thirteen photos tapped on the picker's screen: twelve fill the months, the thirteenth finds every month taken.
        FragmentActivity picker = pickPhotos(home, 13);
        assertEquals(FPSelectPhotoActivity.class, picker.getClass());
        // Only twelve cart items, one per month: the thirteenth pick is not added because no month
        // is left free.
        assertEquals(12, book.getUsableCartItems().size());
        AlertDialog full = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // The expected text is the limit string formatted with the month count, 12, so it follows
        // the resource.
        assertEquals(String.format(picker.getString(R.string.cal_CAL_MAXIMUN_PAGE_MSG), 12),
                ((TextView) full.findViewById(android.R.id.message)).getText().toString());
        // Its OK closes it.
        full.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        tapNext(picker);
        // Next leaves the cart as it was, and the designer is then looked up among the activities
        // started from home.
        assertEquals(12, book.getUsableCartItems().size());
        ShopServerSession.started(home, CALDesignIxriTraActivity.class);
    }
}
