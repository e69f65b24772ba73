package com.zalrolix.calendar.workflow.pages.changelayout;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 47: picking a calendar theme; the screen answers with the position picked. */
@RunWith(RobolectricTestRunner.class)
public class CalendarThemeJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void pickedThemeIsReturnedByPosition() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        newBook(home);
        // The themes as the server's background info lists them.
        CalendarConfig.saveBackgroundInfo(new JSONObject("{\"background_info\":{"
                + "\"themes\":{\"classic.1\":{\"id\":\"classic.1\",\"name\":\"Classic\"},\"modern.1\":{\"id\":\"modern.1\",\"name\":\"Modern\"}},"
                + "\"menu_list\":{\"themes\":[\"classic.1\",\"modern.1\"]}}}"));

        CALSelectThemeActivity themes = Robolectric.buildActivity(CALSelectThemeActivity.class,
                new Intent(home, CALSelectThemeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, themes.binding.themeList.getAdapter().getItemCount());

        themes.binding.themeList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        themes.binding.themeList.layout(0, 0, 1080, 1920);
        themes.binding.themeList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals(1, shadowOf(themes).getResultIntent().getIntExtra("themeClickPosition", -1));
    }
}
