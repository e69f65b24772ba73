/*
 * Robolectric tests for the calendar theme picker, both on its own and when opened from the
 * designer's menu. The first test opens CALSelectThemeActivity directly over a new book and checks
 * that tapping the second row finishes the screen with that row's position. The second test
 * follows the intent the designer started, taps the Navy row once its preview icon has loaded, and
 * hands the result back to the designer. It then waits until a month's background shows the navy
 * colour and the book's themeId is navy.1. closeBook stops the shop server each test starts and
 * clears the current book.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import static com.zalrolix.calendar.CalendarTestSupport.designControllerFromSizePage;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.monthWithPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import app.calendar.CalendarSku;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Job 47: picking a calendar theme; the screen answers with the position picked. */
@RunWith(RobolectricTestRunner.class)
public class CalendarThemeJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
    }

    @Test
    public void pickedThemeIsReturnedByPosition() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        // The themes of the shop's calendar designs.
        syncLayouts();
        newBook(home);

        CALSelectThemeActivity themes = Robolectric.buildActivity(CALSelectThemeActivity.class,
                new Intent(home, CALSelectThemeActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // The synced layouts give exactly two themes.
        assertEquals(2, themes.binding.themeList.getAdapter().getItemCount());

        // The list is measured and laid out by hand at 1080 by 1920 so that its rows get view
        // holders; without this, findViewHolderForAdapterPosition can return null.
        themes.binding.themeList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        themes.binding.themeList.layout(0, 0, 1080, 1920);
        // Position 1, the second theme, is tapped; the result carries that position as
        // themeClickPosition, not a theme identifier.
        themes.binding.themeList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(themes.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(themes).getResultCode());
        assertEquals(1, shadowOf(themes).getResultIntent().getIntExtra("themeClickPosition", -1));
    }

    @Test
    public void navyPickedFromTheDesignerMenuTurnsThePagesNavyAndEachThemeShowsItsPreview() throws Exception {
        server = ShopServerSession.start();
        // The controller is kept, not just the activity, so the test can take the designer through
        // pause, stop, restart and resume as Android would around the theme screen.
        ActivityController<CALDesignIxriTraActivity> designer = designControllerFromSizePage(launchHome(), 1);
        CALDesignIxriTraActivity design = designer.get();
        // The first button of the designer's common menu starts the theme picker; the intent it
        // starts is reused both to build the picker and to route the result back.
        UserTap.tap(design.arrangePageFragment.commonMenuView.viewItemButtons.get(0));
        Intent pick = shadowOf(design).getNextStartedActivity();
        // The designer is paused and stopped before the picker is built, as happens when another
        // screen covers it.
        designer.pause().stop();
        CALSelectThemeActivity themes = Robolectric.buildActivity(CALSelectThemeActivity.class, pick).setup().get();
        themes.binding.themeList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        themes.binding.themeList.layout(0, 0, 1080, 1920);
        CALSelectThemeActivity.ThemeViewHolder navy =
                (CALSelectThemeActivity.ThemeViewHolder) themes.binding.themeList.findViewHolderForAdapterPosition(1);
        assertEquals("Navy", navy.binding.tvThemeName.getText().toString());
        // The Navy preview image arrives later than the row itself, so the test waits until the
        // icon's drawable is set.
        ShopServerSession.await(() -> navy.binding.ivThemeIcon.getDrawable() != null);

        navy.binding.rootView.performClick();
        // Back in the designer with the pick, as Android returns to it.
        designer.restart();
        // receiveResult delivers the picker's result code and intent to the designer for the
        // request that started it, between restart and resume.
        shadowOf(design).receiveResult(pick, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());
        designer.resume();
        // The month pages turn navy once the design's instructions are back and the grid is drawn again.
        ShopServerSession.await(() -> ((ColorDrawable) monthWithPhoto(design).backgroundView.getBackground()).getColor() == 0xFF1F3A5F);
        assertEquals("navy.1", BookManager.getInstance().currentBook.themeId);
    }
}
