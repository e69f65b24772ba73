package com.zalrolix.calendar.workflow.pages.calendarsize;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.designControllerFromSizePage;
import static com.zalrolix.calendar.CalendarTestSupport.find;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.menuButton;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.transition.Transition;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.calendar2.HolidayCalendar;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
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
    @Config(qualifiers = "h800dp") // a phone tall enough for the month picker's Done under its months
    public void startMonthScreenShowsTheBooksStartAndItsHolidaysAndSavesIt() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        ActivityController<CALDesignIxriTraActivity> designer = designControllerFromSizePage(home, 1);
        CALDesignIxriTraActivity design = designer.get();
        ShadowLooper.idleMainLooper();

        UserTap.tap(menuButton(design.getWindow().getDecorView(), design.getString(R.string.cal_TXT_MENU_OPTIONS)));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(design).getNextStartedActivity();
        // As on Android, the designer pauses and then stops under the screen opened over it.
        designer.pause();
        assertEquals(CALMyCalendarActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), intent.getParcelableExtra("startDate"));

        CALMyCalendarActivity screen = Robolectric.buildActivity(CALMyCalendarActivity.class, intent).setup().get();
        designer.stop();
        endEnterTransition(screen);
        ShadowLooper.idleMainLooper();
        assertEquals("January 2027", screen.binding.monthArrow.binding.tvDate.getText().toString());
        // No bar over the screen names the app instead of it.
        assertEquals(List.of(), barTexts(screen));
        // The shop's holidays of the calendar's year, its bank holidays switched on.
        ShopServerSession.await(() -> screen.holidays != null && !screen.holidays.holidays.isEmpty());
        HolidayCalendar.HolidayGroup bank = screen.holidays.getSortedGroups().stream()
                .filter(group -> "UK bank holidays".equals(group.title)).findFirst().get();
        assertTrue(bank.enabled);
        HolidayCalendar.HolidayDate newYear = screen.holidays.holidays.get(bank).get(0);
        assertEquals("New Year's Day", newYear.name);
        assertEquals("2027-01-01", newYear.date);

        // Change start month: March 2027 in the month picker.
        UserTap.tap(screen.binding.startDateButton);
        ShadowLooper.idleMainLooper();
        MonthSizeStartDatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MonthSizeStartDatePicker.class, v -> true);
        UserTap.tap(picker.binding.rvMonths.getChildAt(Calendar.MARCH));
        ShadowLooper.idleMainLooper();
        UserTap.tap(picker.binding.btnDone);
        ShadowLooper.idleMainLooper();
        assertEquals("March 2027", screen.binding.monthArrow.binding.tvDate.getText().toString());

        UserTap.tap(screen.binding.saveButton);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(new CALStartDate(2027, Calendar.MARCH), shadowOf(screen).getResultIntent().getParcelableExtra("startDate"));
        // Android restarts the designer, hands it the result and resumes it: its grid names the new first month.
        designer.restart();
        shadowOf(design).receiveResult(intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        designer.resume();
        GridView grid = design.findViewById(R.id.dragGridViewNew);
        // the shop's page data for the new start comes back, and the grid is drawn again
        ShopServerSession.await(() -> "MARCH 2027".contentEquals(((TextView) grid.getChildAt(2).findViewById(R.id.item_text)).getText()));
    }

    @Test
    public void sizeLeftUnsavedOnTheScreenIsOfferedAgainAndSaved() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        ActivityController<CALDesignIxriTraActivity> designer = designControllerFromSizePage(home, 1);
        CALDesignIxriTraActivity design = designer.get();
        ShadowLooper.idleMainLooper();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f), new CalendarSku("calendar_18", 18, 24.99f));
        // An earlier visit to the screen chose 18 months and was left without saving or going back.
        BookManager.getInstance().currentBook.backupProductOption = new CalendarSku("calendar_18", 18, 24.99f);

        UserTap.tap(menuButton(design.getWindow().getDecorView(), design.getString(R.string.cal_TXT_MENU_OPTIONS)));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(design).getNextStartedActivity();
        designer.pause();
        CALMyCalendarActivity screen = Robolectric.buildActivity(CALMyCalendarActivity.class, intent).setup().get();
        designer.stop();
        endEnterTransition(screen);
        ShadowLooper.idleMainLooper();
        // The size list shows the 18 months chosen before, and saving keeps them.
        assertEquals(1, screen.binding.skuSpinner.getSelectedItemPosition());
        UserTap.tap(screen.binding.saveButton);
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("calendarSizeChanged", false));
        assertEquals(18, BookManager.getInstance().currentBook.productOption.monthCount);
    }

    @Test
    public void screenOpensAndSavesWhenNoSizesAreKnown() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        ActivityController<CALDesignIxriTraActivity> designer = designControllerFromSizePage(home, 1);
        CALDesignIxriTraActivity design = designer.get();
        ShadowLooper.idleMainLooper();
        // No sizes are known, as before the shop's sizes arrive in a new process.
        ReflectionHelpers.setField(CalendarConfig.provider, "skus", null);

        UserTap.tap(menuButton(design.getWindow().getDecorView(), design.getString(R.string.cal_TXT_MENU_OPTIONS)));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(design).getNextStartedActivity();
        designer.pause();
        CALMyCalendarActivity screen = Robolectric.buildActivity(CALMyCalendarActivity.class, intent).setup().get();
        designer.stop();
        endEnterTransition(screen);
        ShadowLooper.idleMainLooper();
        // The screen still gets the shop's holidays, and saving keeps the book's start.
        ShopServerSession.await(() -> screen.holidays != null && !screen.holidays.holidays.isEmpty());
        UserTap.tap(screen.binding.saveButton);
        assertTrue(screen.isFinishing());
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), shadowOf(screen).getResultIntent().getParcelableExtra("startDate"));
    }
}
