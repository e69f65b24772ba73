/*
 * Robolectric tests of the calendar designer, CALDesignIxriTraActivity. Each test starts from a
 * home activity made by CalendarTestSupport, then makes or loads a book that BookManager's
 * singleton holds as the current book. It then opens the designer and checks its fragments, page
 * grid, menu buttons and month page views. Tests that need photos start a ShopServerSession first
 * and keep it in server. The book, RxJava's plugins and the session all outlive a single test, so
 * closeBook clears all three after every test, whether it passed or failed.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import static com.zalrolix.calendar.CalendarTestSupport.designFromSizePage;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.monthWithPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.touch;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectThemeActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage.CALAddRemovePageActivity;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarSku;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Job 42: designing the calendar in its page grid, with checkout offered. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDesignJobsTest {

    /**
     * JUnit makes a new instance for each test, so this stays null unless that test started a
     * session, and closeBook checks for that before stopping.
     */
    private ShopServer server;

    @After
    public void closeBook() {
        // Clearing the current book keeps a later test from starting with this test's book.
        BookManager.getInstance().setCurrentBook(null);
        // Removes the error handler the continue test installs, so it does not keep collecting
        // into that test's list.
        RxJavaPlugins.reset();
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void designerShowsThePageGridWithCheckout() throws Exception {
        FragmentActivity home = launchHome();
        // The SKU is registered before newBook, so the book is made while only this 12-month
        // calendar is offered.
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = newBook(home);
        // The pages take the layouts the app ships: the front cover's and the months'.
        assertEquals("10001.1", book.getPageAt(0).getTemplate().getIdentifier());
        assertEquals("1001.1", book.getPageAt(1).getTemplate().getIdentifier());

        // start only fires an intent from home, and Robolectric does not launch it. The test reads
        // the intent back from the shadow and builds the activity from it with setup, which runs
        // create, start and resume.
        CALDesignIxriTraActivity.start(home, true, false, true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CALDesignIxriTraActivity.class.getName(), intent.getComponent().getClassName());
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class, intent).setup().get();
        // Runs the tasks posted during setup, such as fragment transactions, before anything is
        // checked.
        ShadowLooper.idleMainLooper();

        assertFalse(design.isFinishing());
        assertTrue(design.arrangePageFragment.isAdded());
        GridView grid = design.findViewById(R.id.dragGridViewNew);
        assertNotNull(grid);
        // This is a lower bound: the grid needs a cell for each page but may hold more.
        assertTrue(grid.getAdapter().getCount() >= book.pages.size());
        // The checkout item is looked up with the string resource id as its item id.
        assertNotNull(shadowOf(design).getOptionsMenu().findItem(R.string.cal_TXT_CHECKOUT));
    }

    @Test
    public void tappingAMonthWithItsPhotoOpensThePageEditor() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        CALPageView month = monthWithPhoto(design);
        // Read before the touch, because the editor gets the index as its page_index argument and
        // is compared with it below.
        int pageIndex = month.getPageIndex();
        touch(month);

        assertTrue(design.isEditPageShowing());
        assertEquals(pageIndex, design.editPageFragment.requireArguments().getInt("page_index"));
        assertTrue(design.editPageFragment.contentView.isShown());
        // The editor covers the designer's page area, the grid under it hidden.
        View editor = design.editPageFragment.getView();
        // Equal heights show that the editor fills the page container, and the background on it
        // keeps the hidden grid from showing through.
        assertEquals(design.findViewById(R.id.all_page_container).getHeight(), editor.getHeight());
        assertNotNull(editor.getBackground());
    }

    @Test
    public void continueOnTheSizePageOpensTheDesignerWhoseMenuOpensEachScreen() throws Exception {
        server = ShopServerSession.start();
        // What the book's background save throws reaches RxJava's error handler.
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        CALDesignIxriTraActivity design = designFromSizePage(launchHome(), 1);
        ShadowLooper.idleMainLooper();

        // The common menu has four buttons, and each tap below is checked before the next one.
        // getNextStartedActivity removes the intent it returns, so each check sees only the screen
        // the latest tap started.
        List<View> buttons = design.arrangePageFragment.commonMenuView.viewItemButtons;
        assertEquals(4, buttons.size());
        UserTap.tap(buttons.get(0));
        assertEquals(CALSelectThemeActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
        UserTap.tap(buttons.get(1));
        // The second button shows a dialog rather than starting a screen, and the dialog is closed
        // before the third tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        UserTap.tap(buttons.get(2));
        assertEquals(CALMyCalendarActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
        UserTap.tap(buttons.get(3));
        assertEquals(CALAddRemovePageActivity.class.getName(), shadowOf(design).getNextStartedActivity().getComponent().getClassName());
        // Compared with an empty list so that a failure prints every throwable collected.
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    /**
     * Native graphics draws real pixels, which the bitmap check below needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthPageShowsItsNameAndDaysFromTheStartMonth() throws Exception {
        server = ShopServerSession.start();
        CALPageView month = monthWithPhoto(designFromSizePage(launchHome(), 1));
        ShadowLooper.idleMainLooper();

        // Visible text views of the month grid are joined, each followed by '|', so the checks
        // below can match whole cells; hidden views are skipped.
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < month.monthView.getChildCount(); i++) {
            if (month.monthView.getChildAt(i) instanceof TextView && month.monthView.getChildAt(i).isShown()) {
                texts.append(((TextView) month.monthView.getChildAt(i)).getText()).append('|');
            }
        }
        // January 2027 starts on a Friday and has 31 days.
        assertTrue(texts.toString(), texts.toString().contains("January 2027|"));
        // Each week is one text view with days in two-character fields, right aligned and one
        // space apart. Days 1 to 3 end the first week, and the last week holds 25 to 31, a full
        // seven days.
        assertTrue(texts.toString(), texts.toString().contains(" 1  2  3|"));
        assertTrue(texts.toString(), texts.toString().contains("|25 26 27 28 29 30 31|"));
        // The portrait month: its photo on top, the month's grid under it, inside the page.
        View photo = month.photoViews.get("p1");
        assertTrue(photo.getBottom() + " over " + month.monthView.getTop(), photo.getBottom() <= month.monthView.getTop());
        assertTrue(month.getHeight() > month.getWidth() && month.monthView.getBottom() <= month.getHeight());
        // The page's picture shows the month's grid too, and the page keeps its size.
        int height = month.getHeight();
        Bitmap picture = month.getCachedBmpOfView();
        // Counts pixels from the grid's top down to the bitmap's bottom whose colour differs from
        // the page's background; any such pixel means the grid was drawn into the picture.
        int ink = 0;
        for (int y = month.monthView.getTop(); y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                ink += picture.getPixel(x, y) != month.getWDPage().getBackgroundColorValue() ? 1 : 0;
            }
        }
        assertTrue("pixels drawn in the month box: " + ink, ink > 0);
        // Checked after taking the picture, which must not resize the page.
        assertEquals(height, month.getHeight());
    }
}
