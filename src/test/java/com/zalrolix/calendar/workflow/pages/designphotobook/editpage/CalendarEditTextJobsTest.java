package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;

import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 48: editing a page's captions, handed back to the designer as page_index. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTextJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void closingTheCaptionEditorReturnsItsPage() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = newBook(home);

        Intent intent = new Intent(home, CALEditTextActivity.class);
        intent.putExtra("page_index", 1);
        CALEditTextActivity edit = Robolectric.buildActivity(CALEditTextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertSame(book.getPageAt(1), edit.page);
        edit.onBackPressed();

        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals(1, shadowOf(edit).getResultIntent().getIntExtra("page_index", -1));
    }
}
