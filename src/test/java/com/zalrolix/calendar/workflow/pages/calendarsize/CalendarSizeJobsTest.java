/*
 * Drives the calendar size screen as a Robolectric app run: each test launches the home screen,
 * sets the calendar products and the server's clock, then opens the size screen and checks its
 * cells, its start month and where Continue leads. The products, the server time, the hidden
 * product page flag and the current book are static app state, so the after-test step puts them
 * back. Only the tests that talk to the shop start a local shop server; they also sync the layouts
 * before opening the screen, because Continue builds the book from them.
 */
package com.zalrolix.calendar.workflow.pages.calendarsize;

import static com.zalrolix.calendar.CalendarTestSupport.find;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.core3.AppState;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 40: starting a calendar, choosing its size (SKU) and its start month. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSizeJobsTest {

    /**
     * Sets the server clock to local midnight of the given day, in seconds since the epoch, since
     * the timestamp is kept in seconds and the millisecond value is divided by 1000; month is
     * zero-based, as Calendar.OCTOBER is 9.
     */
    private static void serverTime(int year, int month, int day) {
        AppState.setServerTimeStamp(new GregorianCalendar(year, month, day).getTimeInMillis() / 1000);
    }

    /**
     * Set only by the tests that start a shop session; the other tests leave it null.
     */
    private ShopServer server;

    @After
    public void resetCalendarState() {
        // Skips the stop when this test never started a server.
        if (server != null) {
            ShopServerSession.stop(server);
        }
        // Zero is the value these tests reset to, so a date set by one test does not shape the
        // next test's default start month.
        AppState.serverTimeStamp = 0;
        // A test that hides the product page would otherwise send later tests past the size
        // screen.
        CalendarConfig.setIsHidePDP(false);
        BookManager.getInstance().setCurrentBook(null);
    }

    /** The size screen for a 12-month (19.99) and an 18-month (24.99) calendar in mid-October 2026. */
    private static CALCalendarSizeActivity openSizeScreen() throws Exception {
        // The app is launched before the products and clock are set, so launching cannot overwrite
        // them.
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f), new CalendarSku("calendar_18", 18, 24.99f));
        serverTime(2026, Calendar.OCTOBER, 15);

        CALCalendarSizeActivity.start(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        // Fails early if the launch went to the loading screen, as it does when the product page
        // is hidden.
        assertEquals(CALCalendarSizeActivity.class.getName(), next.getComponent().getClassName());
        // setup takes the screen through create, start and resume, so its bindings and view model
        // are ready.
        return Robolectric.buildActivity(CALCalendarSizeActivity.class, next).setup().get();
    }

    @Test
    public void sizeScreenOffersBothSizesAndStartsNextJanuaryLateInTheYear() throws Exception {
        CALCalendarSizeActivity size = openSizeScreen();

        // The cells follow the order of the products handed to useCalendarSkus: 12 first, then 18.
        assertEquals("12", size.binding.firstItem.getNumberText());
        assertEquals("18", size.binding.secondItem.getNumberText());
        // The first size starts selected, and clicking the second moves the selection so that only
        // one cell is selected.
        assertTrue(size.binding.firstItem.isSelected());
        size.binding.secondItem.performClick();
        assertTrue(size.binding.secondItem.isSelected());
        assertFalse(size.binding.firstItem.isSelected());
        assertEquals("calendar_18", size.viewModel.selectedSizeData.getValue().skuKey);
        // From September on, the calendar starts in January of the next year.
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), size.viewModel.startDateData.getValue());
        // The start item keeps a Calendar as its title tag; its month must agree with the view
        // model's start date.
        assertEquals(Calendar.JANUARY, ((Calendar) size.binding.startDateItem.getTitleTag()).get(Calendar.MONTH));

        // Continue goes on with the chosen size: the screen waits for the calendar's templates.
        UserTap.tap(size.binding.backButton);
        assertEquals(Boolean.TRUE, size.viewModel.loadingState.getValue());
    }

    @Test
    public void sizeCellsShowMonthsAndExtraPriceAndTheStartMonthIsNamed() throws Exception {
        CALCalendarSizeActivity size = openSizeScreen();
        // The cell's label joins the sku's month count with the word months.
        assertEquals("18 months", size.binding.secondItem.binding.tvMonthSize.getText().toString());
        // The larger calendar shows what it costs on top of the smaller one: 24.99 - 19.99.
        assertEquals("+£5", size.binding.secondItem.getPriceText());
        assertTrue(size.binding.startDateItem.binding.tvDate.getText().toString().contains("January 2027"));
    }

    @Test
    @Config(qualifiers = "h800dp") // a phone tall enough for the month picker's Done under its months
    public void startMonthPickerWithoutAChosenMonthGivesTheMonthItShows() throws Exception {
        CALCalendarSizeActivity size = openSizeScreen();
        // No month chosen yet: the picker opens on its own default, next January in mid-October.
        size.binding.startDateItem.binding.tvDate.setTag(null);
        UserTap.tap(size.binding.startDateItem);
        MonthSizeStartDatePicker picker = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), MonthSizeStartDatePicker.class, v -> true);
        // With the clock at 15 October 2026, the picker's default is January 2027.
        assertTrue(picker.binding.tvStartDate.getText().toString().contains("January 2027"));

        // Done without touching the grid gives back the month the picker showed.
        UserTap.tap(picker.binding.btnDone);
        // The picker writes the month it showed into the view model's start date.
        assertEquals(new CALStartDate(2027, Calendar.JANUARY), size.viewModel.startDateData.getValue());
    }

    @Test
    public void startMonthIsThisMonthBeforeSeptemberAndHiddenProductPageSkipsTheSizeScreen() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        serverTime(2026, Calendar.MAY, 20);
        // generateDefaultStartDate reads the server time set just above: on 20 May 2026, before
        // September, it stays in the current month and year.
        Calendar start = Calendar.getInstance();
        start.setTime(MonthSizeStartDatePicker.generateDefaultStartDate());
        assertEquals(2026, start.get(Calendar.YEAR));
        assertEquals(Calendar.MAY, start.get(Calendar.MONTH));

        // With the product page hidden, starting the size flow goes straight to the loading screen
        // instead of the size screen.
        CalendarConfig.setIsHidePDP(true);
        CALCalendarSizeActivity.start(home);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CALCalendarSizeLoadingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void continueGetsTheDesignsMonthsAndOpensThePhotoPicker() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        serverTime(2026, Calendar.OCTOBER, 15);
        // Continue needs the synced layouts to build the book, so they are loaded before the
        // screen opens.
        syncLayouts();
        CALCalendarSizeActivity.start(home);
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertTrue(size.binding.backButton.isShown());
        size.binding.backButton.performClick();
        // The book is made off the main thread, so the test waits until BookManager holds it.
        ShopServerSession.await(() -> BookManager.getInstance().currentBook != null);
        IxriTra book = BookManager.getInstance().currentBook;
        assertEquals("classic.1", book.themeId);
        // A start of January 2027 and a 12-month size give 12 months, the first being 2027-01.
        assertEquals("2027-01", book.spiData.getJSONArray("months").getString(0));
        assertEquals(12, book.spiData.getJSONArray("months").length());
        assertEquals("holidays", book.holidaySlot.getString("id"));
        // Once the book exists the screen opens its next screen, the photo picker.
        assertNotNull(shadowOf(size).getNextStartedActivity());
    }

    @Test
    public void continueWithTheSmallerOfTwoSizesGetsItsTwelveMonths() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f), new CalendarSku("calendar_18", 18, 24.99f));
        serverTime(2026, Calendar.OCTOBER, 15);
        syncLayouts();
        CALCalendarSizeActivity.start(home);
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        // The first size is clicked explicitly, so the test does not rest on it being the default.
        size.binding.firstItem.performClick();
        assertEquals("calendar_12", size.viewModel.selectedSizeData.getValue().skuKey);
        size.binding.backButton.performClick();
        ShopServerSession.await(() -> BookManager.getInstance().currentBook != null);
        // The chosen 12-month size, not the other one on offer, sets the design's months.
        assertEquals(12, BookManager.getInstance().currentBook.spiData.getJSONArray("months").length());
    }

    @Test
    public void twelveMonthPriceShowsAsTheShopsCalendarSettingsSay() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        // The start-up settings' calendar block says whether prices show.
        ShopServerSession.refreshSettings();
        ShopServerSession.await(CalendarConfig::calendarShowPrice);
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f), new CalendarSku("calendar_18", 18, 24.99f));
        CALCalendarSizeActivity.start(home);
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();

        assertTrue(size.binding.firstItem.binding.tvPrice.isShown());
        // The 12-month price shows as the full price with pence.
        assertEquals("£19.99", size.binding.firstItem.binding.tvPrice.getText().toString());
        // The price shows whole inside its cell.
        int[] cell = new int[2];
        int[] price = new int[2];
        size.binding.firstItem.getLocationInWindow(cell);
        size.binding.firstItem.binding.tvPrice.getLocationInWindow(price);
        // In window coordinates, the price's bottom edge (its top plus its height) may not pass
        // the cell's bottom edge.
        assertTrue(price[1] + size.binding.firstItem.binding.tvPrice.getHeight() <= cell[1] + size.binding.firstItem.getHeight());
    }
}
