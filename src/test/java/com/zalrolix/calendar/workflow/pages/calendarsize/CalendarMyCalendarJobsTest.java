package com.zalrolix.calendar.workflow.pages.calendarsize;

import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.transition.Transition;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import java.util.ArrayList;
import java.util.Calendar;

import app.calendar.CalendarSku;
import app.calendar2.HolidayCalendar;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Job 50: the calendar's start date (and holidays) screen, opened from the designer. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMyCalendarJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
    }

    /** The screen sets itself up when its slide-in ends, as Android ends it after opening the window. */
    private static void endEnterTransition(Activity activity) {
        Transition enter = activity.getWindow().getEnterTransition();
        ArrayList<Transition.TransitionListener> listeners = ReflectionHelpers.getField(enter, "mListeners");
        for (Transition.TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(enter);
        }
    }

    @Test
    public void startMonthScreenShowsTheBooksStartAndItsHolidaysAndSavesIt() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        newBook(home);
        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        design.arrangePageFragment.onClickMyCalendar();
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALMyCalendarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), intent.getParcelableExtra("startDate"));

        CALMyCalendarActivity screen = Robolectric.buildActivity(CALMyCalendarActivity.class, intent).setup().get();
        endEnterTransition(screen);
        ShadowLooper.idleMainLooper();
        assertEquals("January 2027", screen.binding.monthArrow.binding.tvDate.getText().toString());
        // The shop's holidays of the calendar's year, its bank holidays switched on.
        ShopServerSession.await(() -> screen.holidays != null && !screen.holidays.holidays.isEmpty());
        HolidayCalendar.HolidayGroup bank = screen.holidays.getSortedGroups().stream()
                .filter(group -> "UK bank holidays".equals(group.title)).findFirst().get();
        assertTrue(bank.enabled);
        HolidayCalendar.HolidayDate newYear = screen.holidays.holidays.get(bank).get(0);
        assertEquals("New Year's Day", newYear.name);
        assertEquals("2027-01-01", newYear.date);

        UserTap.tap(screen.binding.saveButton);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), shadowOf(screen).getResultIntent().getParcelableExtra("startDate"));
    }
}
