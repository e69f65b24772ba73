/*
 * A Robolectric test that opens the preview screen on a new 12-month book, passing the book's uuid
 * and is_soft_cover as false. It checks the preview fragment in fl_content: it holds the same book
 * object, counts its spreads, and starts on the front cover alone on the right page. closeBook
 * clears BookManager's current book; no session is started here.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.preview;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 51: previewing the finished calendar, opened on its front cover. */
@RunWith(RobolectricTestRunner.class)
public class CalendarPreviewJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void previewOpensTheBookOnItsFrontCover() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = newBook(home);

        Intent intent = new Intent(home, CALIxriTraPreviewActivity.class);
        // assertSame below shows that the preview ends up with the very object newBook made.
        intent.putExtra("uuid", book.bookUuid);
        intent.putExtra("is_soft_cover", false);
        CALIxriTraPreviewActivity preview = Robolectric.buildActivity(CALIxriTraPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(preview.isFinishing());
        CALIxriTraPreviewFragment fragment = (CALIxriTraPreviewFragment) preview.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertSame(book, fragment.ixriTra);
        // Integer division: 26 display pages make 13 spreads, and an odd count rounds down.
        assertEquals(book.getDisplayPageCount() / 2, fragment.spreadCount);
        assertEquals(0, fragment.pageIndex);
        // The front cover alone, on the right, labelled as the front.
        assertEquals(0, fragment.pageLeftLayer.getChildCount());
        assertEquals(0, ((CALPageView) fragment.pageRightLayer.getChildAt(0)).getPageIndex());
        assertEquals(preview.getString(R.string.cal_TXT_PAGE_FRONT), fragment.rightPageText.getText().toString());
    }
}
