package com.zalrolix.calendar.workflow.pages.calendarsize;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.core3.AppState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 40: starting a calendar, choosing its size (SKU) and its start month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSizeJobsTest {

    private static void serverTime(int year, int month, int day) {
        AppState.setServerTimeStamp(new GregorianCalendar(year, month, day).getTimeInMillis() / 1000);
    }

    @After
    public void resetCalendarState() {
        AppState.serverTimeStamp = 0;
        CalendarConfig.setIsHidePDP(false);
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void sizeScreenOffersBothSizesAndStartsNextJanuaryLateInTheYear() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f), new CalendarSku("calendar_18", 18, 24.99f));
        serverTime(2026, Calendar.OCTOBER, 15);

        CALCalendarSizeActivity.start(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCalendarSizeActivity.class.getName(), next.getComponent().getClassName());
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class, next).setup().get();

        assertEquals("12", size.binding.firstItem.getNumberText());
        assertEquals("18", size.binding.secondItem.getNumberText());
        assertTrue(size.binding.firstItem.isSelected());
        size.binding.secondItem.performClick();
        assertTrue(size.binding.secondItem.isSelected());
        assertFalse(size.binding.firstItem.isSelected());
        assertEquals("calendar_18", size.viewModel.selectedSizeData.getValue().skuKey);
        // From September on, the calendar starts in January of the next year.
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), size.viewModel.startDateData.getValue());
        assertEquals(Calendar.JANUARY, ((Calendar) size.binding.startDateItem.getTitleTag()).get(Calendar.MONTH));

        // Continue goes on with the chosen size: the screen waits for the calendar's templates.
        UserTap.tap(size.binding.backButton);
        assertEquals(Boolean.TRUE, size.viewModel.loadingState.getValue());
    }

    @Test
    public void startMonthIsThisMonthBeforeSeptemberAndHiddenProductPageSkipsTheSizeScreen() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        serverTime(2026, Calendar.MAY, 20);
        Calendar start = Calendar.getInstance();
        start.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        assertEquals(2026, start.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, start.get(Calendar.MONTH));

        CalendarConfig.setIsHidePDP(true);
        CALCalendarSizeActivity.start(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCalendarSizeLoadingActivity.class.getName(), next.getComponent().getClassName());
    }
}
