/*
 * Robolectric tests of the delete-page screen. The designer's arrange fragment starts
 * CALAddRemovePageActivity with mode 2, and the test builds that screen from the intent. It then
 * calls the screen's arrange fragment's onPageDeleted with grid positions and watches the book's
 * content page count. The book comes from BookManager's singleton, so closeBook clears it after
 * each test and stops the session that both tests start.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import shopserver.ShopServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 44: deleting pages from the designer's delete-page screen, and the pages it keeps. */
@RunWith(RobolectricTestRunner.class)
public class CalendarAddRemovePageJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        // Stopped without a null check, since each test here starts a session first.
        ShopServerSession.stop(server);
    }

    @Test
    public void deletePageScreenRemovesAPhotoPageButKeepsEmptyPagesAndCovers() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        IxriTra book = BookManager.getInstance().currentBook;

        // Calls the menu's handler directly rather than tapping a button.
        design.arrangePageFragment.onClickDeletePage();
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALAddRemovePageActivity.class.getName(), intent.getComponent().getClassName());
        // The default of 1 differs from the expected mode, so an intent without the extra fails.
        assertEquals(2, intent.getIntExtra("mode", 1));
        CALAddRemovePageActivity remove = Robolectric.buildActivity(CALAddRemovePageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The fragment takes its mode from the intent's extra.
        assertEquals(2, remove.arrangeFragment.mode);
        assertEquals(List.of("Delete page"), barTexts(remove));

        // Grid position 1 is the front cover: it stays.
        remove.arrangeFragment.onPageDeleted(1);
        assertEquals(12, book.getContentPageCount());
        // The second month has no photo: a calendar this short keeps it, with a warning.
        remove.arrangeFragment.onPageDeleted(3);
        assertEquals(12, book.getContentPageCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The first month holds the photo: it goes.
        remove.arrangeFragment.onPageDeleted(2);
        assertEquals(11, book.getContentPageCount());
    }

    @Test
    public void upOnTheDeletePageScreenClosesIt() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        design.arrangePageFragment.onClickDeletePage();
        CALAddRemovePageActivity remove = Robolectric.buildActivity(CALAddRemovePageActivity.class,
                shadowOf(design).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // The bar's up arrow goes to the screen's page grid, which closes the screen.
        shadowOf(remove).clickMenuItem(android.R.id.home);
        // The screen finishes with RESULT_OK rather than a cancel, even though nothing was
        // deleted.
        assertTrue(remove.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(remove).getResultCode());
    }
}
