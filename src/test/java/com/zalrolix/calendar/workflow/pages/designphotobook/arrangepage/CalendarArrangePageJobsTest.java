/*
 * Robolectric tests of the page-arranging screen, CALArrangePageActivity, opened with mode 3
 * either straight from a new book or from the landscape designer's menu. The tests build a
 * 12-month book through CalendarTestSupport and drive the grid with clicks and raw MotionEvents.
 * They read back the book held by BookManager, the undo button in undoRedoView, and the
 * isOrderChanged extra in the result set on leaving. openArrangeGrid is the shared setup and
 * returns the ActivityController, so a test can pause and resume the screen; drag fakes a long
 * press followed by a slow move.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.card;
import static com.zalrolix.calendar.CalendarTestSupport.coverTemplate;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.find;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.menuButton;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.changelayout.CALChangeLayoutActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarSku;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.List;

/** Job 43: the page-arranging screen shows the book's pages and answers whether their order changed. */
@RunWith(RobolectricTestRunner.class)
public class CalendarArrangePageJobsTest {

    /**
     * Null in tests that start no session, in which case closeBook skips stopping.
     */
    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void arrangeScreenShowsPagesAndReportsTheOrderOnLeaving() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = newBook(home);

        // As the book view opens it (CALIxriTraFragment.onClickArrangePage).
        Intent intent = new Intent(home, CALArrangePageActivity.class);
        // Mode 3 is the same mode the designer's menu opens this screen with, as the landscape
        // test checks.
        intent.putExtra("mode", 3);
        CALArrangePageActivity arrange = Robolectric.buildActivity(CALArrangePageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(arrange.arrangeFragment.isAdded());
        assertEquals(List.of("Arrange pages"), barTexts(arrange));
        GridView grid = arrange.findViewById(R.id.dragGridViewNew);
        assertTrue(grid.getAdapter().getCount() >= book.pages.size());

        // Leaving with no move made; the extra's default of true means only an explicit false
        // passes.
        arrange.onBackPressed();
        assertTrue(arrange.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(arrange).getResultCode());
        assertFalse(shadowOf(arrange).getResultIntent().getBooleanExtra("isOrderChanged", true));
    }

    @Test
    public void undoTakesBackTheCoverChosenMeanwhile() throws Exception {
        // The controller is kept so the screen can be paused and resumed as if another activity
        // covered it.
        ActivityController<CALArrangePageActivity> controller = openArrangeGrid();
        CALArrangePageActivity arrange = controller.get();

        // The cover chooser opens over the grid and takes the other cover.
        controller.pause();
        Intent coverIntent = new Intent(arrange, CALSelectCoverActivity.class);
        coverIntent.putExtra("page_index", 0);
        CALSelectCoverActivity covers = Robolectric.buildActivity(CALSelectCoverActivity.class, coverIntent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView coverGrid = covers.findViewById(R.id.grid);
        View other = card(coverGrid.getChildAt(0));
        // Whichever of the first two cards is not the current cover is chosen, so the test needs
        // at least two covers in the grid.
        if (coverTemplate(other).equals("10001.1")) {
            other = card(coverGrid.getChildAt(1));
        }
        other.performClick();
        assertEquals("3002.1", BookManager.getInstance().currentBook.getPageAt(0).getTemplate().getIdentifier());
        // Resuming brings the arrange screen back after the cover changed under it, which is when
        // the undo button is expected.
        controller.resume();
        ShadowLooper.idleMainLooper();

        // Back on the grid the undo button shows and takes the cover back.
        View undo = arrange.undoRedoView.getChildAt(0);
        assertTrue(undo.isShown());
        undo.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("10001.1", BookManager.getInstance().currentBook.getPageAt(0).getTemplate().getIdentifier());
    }

    @Test
    public void tapBesideThePhotoSlotsOfAnEmptyMonthOpensItsLayouts() throws Exception {
        CALArrangePageActivity arrange = openArrangeGrid().get();
        // The first page view of type Page, a month rather than a cover.
        CALPageView month = find(arrange.findViewById(R.id.dragGridViewNew), CALPageView.class, page -> page.getPageType() == CALPage.PageType.Page);

        long now = SystemClock.uptimeMillis();
        // A down and an up at (1, 1), the page's top-left corner outside its photo slots, 50 ms
        // apart, so the view sees a short tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Idling for a second lets any delayed click handling run before the started activity is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Intent next = shadowOf(arrange).getNextStartedActivity();
        assertEquals(CALChangeLayoutActivity.class.getName(), next.getComponent().getClassName());
        // The default of -1 keeps a missing extra from matching a page index.
        assertEquals(month.getPageIndex(), next.getIntExtra("page_index", -1));
    }

    @Test
    public void landscapeDesignerOpensArrangePagesWhereAMonthDraggedOntoAnotherMoves() throws Exception {
        server = ShopServerSession.start();
        // The landscape qualifier applies to activities created after it is set, so it is set
        // before the designer is built.
        RuntimeEnvironment.setQualifiers("+land");
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 2);
        assertTrue(design.ixriTraFragment.isResumed());
        // the menu's white labels sit on the container's dark background
        assertNotNull(design.findViewById(R.id.container_edit_page_menu).getBackground());
        UserTap.tap(menuButton(design.getWindow().getDecorView(), "Arrange pages"));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALArrangePageActivity.class.getName(), intent.getComponent().getClassName());
        CALArrangePageActivity arrange = Robolectric.buildActivity(CALArrangePageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(3, arrange.arrangeFragment.mode);

        // February's page (with a photo), held and dragged onto April, takes April's cell; Undo puts it back.
        GridView grid = arrange.findViewById(R.id.dragGridViewNew);
        // Cells are grid children in display order; these labels fix which months the drag below
        // moves between.
        assertEquals("FEBRUARY 2027", label(grid, 3));
        assertEquals("APRIL 2027", label(grid, 5));
        assertTrue(showsPhoto(grid, 3));
        drag(grid.getChildAt(3), grid.getChildAt(5));
        // Photos are read from each cell's page model, so the move shows up as February's photo
        // now sitting at cell 5.
        assertFalse(showsPhoto(grid, 3));
        assertTrue(showsPhoto(grid, 5));

        View undo = arrange.undoRedoView.getChildAt(0);
        assertTrue(undo.isShown());
        undo.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(showsPhoto(grid, 3));
        assertFalse(showsPhoto(grid, 5));
        arrange.onBackPressed();
        // Undo restored the order, yet the result still reports a change, so the flag records that
        // a move happened rather than whether the final order differs.
        assertTrue(shadowOf(arrange).getResultIntent().getBooleanExtra("isOrderChanged", false));
    }

    private static String label(GridView grid, int cell) {
        // The month label is the item_text view inside the grid cell.
        return ((TextView) grid.getChildAt(cell).findViewById(R.id.item_text)).getText().toString();
    }

    private static boolean showsPhoto(GridView grid, int cell) {
        ViewGroup page = grid.getChildAt(cell).findViewById(R.id.item_pageview);
        // The page view is the first child of the cell's item_pageview container, and its page
        // model's hasPhotos decides the answer, not what is drawn.
        return ((CALPageView) page.getChildAt(0)).getWDPage().hasPhotos();
    }

    /** A finger held on one cell until the page lifts, moved slowly onto the upper part of another, and let go. */
    private static void drag(View from, View onto) {
        Rect a = new Rect();
        Rect b = new Rect();
        // Global rectangles are in window coordinates, matching the events sent to the root view
        // below.
        from.getGlobalVisibleRect(a);
        onto.getGlobalVisibleRect(b);
        float x = a.exactCenterX();
        float y = a.exactCenterY();
        View window = from.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger still for 700 ms, longer than the platform's long-press timeout, lets
        // the page lift before it moves.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // The move takes 25 steps, 50 ms apart, each covering 1/25 of the way; at i = 5 the finger
        // is a fifth of the way from the start to the target.
        int steps = 25;
        for (int i = 1; i <= steps; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (b.exactCenterX() - x) * i / steps, y + (b.top + b.height() / 4f - y) * i / steps, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                b.exactCenterX(), b.top + b.height() / 4f, 0));
        // A second of idling lets the drop finish before the caller checks the grid.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The arrange grid of a new 12-month calendar with the shipped layouts synced. */
    private ActivityController<CALArrangePageActivity> openArrangeGrid() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        // Layouts are synced before newBook, so the book is made with them in place for the cover
        // chooser and layout tap that use this setup.
        syncLayouts();
        newBook(home);
        Intent intent = new Intent(home, CALArrangePageActivity.class);
        intent.putExtra("mode", 3);
        ActivityController<CALArrangePageActivity> controller = Robolectric.buildActivity(CALArrangePageActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }
}
