/*
 * Exercises the calendar designer's photo paths under Robolectric: picking a photo for the empty
 * cover, cropping and rotating a month's photo in the adjuster, and replacing a photo from the
 * adjuster while the book's database is held. Each test starts a local shop server and builds the
 * designer. It then builds each child activity from the intent the parent recorded, and feeds the
 * child's result back with receiveResult. The teardown clears the shared current book, stops the
 * server and resets the global RxJava hooks that one test installs.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.find;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.localPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.menuButton;
import static com.zalrolix.calendar.CalendarTestSupport.monthWithPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.touch;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.widget.GridView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.IxriTraDatabaseManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditEasierActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fpuk.R;
import com.alnoro.jallator.UserTap;

import app.calendar.CalendarSku;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.Schedulers;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Job 49: a photo for a page: the replace screen shows the page, hands back the picked photo and the designer places it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarReplacePhotoJobsTest {

    /**
     * Started by each test and stopped in the teardown, so it is a field that closeBook can reach.
     */
    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
        // Removes the error handler and io scheduler handler the save test installs, which would
        // otherwise stay on the global RxJava plugins for later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void photoPickedForTheEmptyCoverGoesOnTheCover() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        IxriTra book = newBook(home);
        CALDesignIxriTraActivity.start(home, true, false, true);
        // Robolectric only records the start, so the designer is built from the intent home
        // recorded as its next started activity.
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // A tap on the empty front cover (the grid's second cell; the first adds a page) picks a photo for it.
        GridView grid = design.findViewById(R.id.dragGridViewNew);
        // Cell 1 of the grid adapter holds the front cover, and find returns the first CALPageView
        // in that cell because the predicate accepts any.
        CALPageView cover = find(grid.getAdapter().getView(1, null, grid), CALPageView.class, page -> true);
        ShadowLooper.idleMainLooper();
        assertEquals(CALPage.PageType.CoverFront, cover.getPageType());
        // Calls the page listener directly as a tap would, which makes the designer start the
        // replace screen for the cover.
        cover.getIxriTraListener().onPageClicked(cover, cover.getM_gesture_imageView(), false, true);
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALReplacePhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than pass as index 0.
        assertEquals(0, intent.getIntExtra("page_index", -1));

        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The replace screen resolves page_index 0 to the book's first page, and its preview
        // fragment shows that same page.
        assertEquals(book.getPageAt(0).pageId, replace.page.pageId);
        assertEquals(replace.page.pageId, replace.previewFragment.page.pageId);

        Photo picked = localPhoto(home, 7);
        // Simulates a pick from the "Camera" album; the replace screen puts the photo and album
        // name into its result and finishes.
        replace.internalPhotoSelected(null, "Camera", picked, null, null, false);
        assertTrue(replace.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(replace).getResultCode());
        Photo returned = (Photo) shadowOf(replace).getResultIntent().getSerializableExtra("photo");
        assertEquals("photo7", returned.id);
        assertEquals("Camera", shadowOf(replace).getResultIntent().getStringExtra("albumName"));

        // The designer puts the returned photo on the cover.
        shadowOf(design).receiveResult(intent, Activity.RESULT_OK, shadowOf(replace).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(BookManager.getInstance().currentBook.getFrontCover().hasPhotos());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropItemOfThePageEditorAdjustsTheMonthsPhoto() throws Exception {
        server = ShopServerSession.start();
        // Opens a designer whose book holds one photo; touching a month that shows it opens the
        // page editor.
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        touch(monthWithPhoto(design));
        // In the page editor the user taps the photo, then the edit menu's Crop item.
        CALPageView month = design.editPageFragment.pageView;
        // Selects the photo in slot p1 so that the edit menu's Crop item applies to it.
        touch(month.findImageViewBySlot("p1"));
        UserTap.tap(menuButton(design.getWindow().getDecorView(), design.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_CROP)));
        Intent adjust = shadowOf(design).getNextStartedActivity();
        assertNotNull("the Crop item opens the photo adjuster", adjust);
        assertEquals(CALEditEasierActivity.class.getName(), adjust.getComponent().getClassName());

        CALEditEasierActivity easier = Robolectric.buildActivity(CALEditEasierActivity.class, adjust).setup().get();
        // The user waits for the photo to show in the adjuster (it loads in the background).
        ShopServerSession.await(() -> easier.imageTouchView != null && easier.imageTouchView.getMaskHelper() != null);
        ShadowLooper.idleMainLooper();
        // The adjuster is titled as such, and the (black) photo shows in the middle of its slot.
        assertEquals(List.of(easier.getString(R.string.cal_TITLE_ADJUSTPHOTO)), barTexts(easier));
        View window = easier.getWindow().getDecorView();
        // Draws the whole window into a bitmap, which needs the NATIVE graphics mode, so the real
        // pixel at the overlay's centre can be read.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        easier.overlayGridView.getLocationInWindow(at);
        // The centre of the overlay grid in window coordinates: its window offset plus half its
        // width and height.
        int pixel = screen.getPixel(at[0] + easier.overlayGridView.getWidth() / 2, at[1] + easier.overlayGridView.getHeight() / 2);
        // Each channel must be under 40 to count as black, and the hex pixel is the failure
        // message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 40 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
        // Rotate then Home: the adjuster finishes with RESULT_OK and an intent that carries the
        // edit.
        UserTap.tap(menuButton(easier.getWindow().getDecorView(), easier.getString(R.string.cal_strRotate)));
        shadowOf(easier).clickMenuItem(android.R.id.home);
        assertTrue(easier.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(easier).getResultCode());

        // The designer's page editor takes the rotated photo.
        shadowOf(design).receiveResult(adjust, Activity.RESULT_OK, shadowOf(easier).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The photo is looked up again in the current book by the page's index, so the check sees
        // the book's stored page rather than the view.
        CALPhoto photo = BookManager.getInstance().currentBook.getPageAt(month.getPageIndex()).findPhotoBySlot("p1");
        assertTrue(photo.imageEdited);
        // Any nonzero rotation passes, compared with a delta of 0.
        assertNotEquals(0f, photo.imageMeta.rotate, 0f);
    }

    /** Whether the thread waits for the book's database (held by the test). */
    private static boolean waitsForDatabase(Thread thread) {
        // A thread counts as waiting only when a frame of its stack is in SQLiteConnectionPool and
        // it is not RUNNABLE. A runnable thread in the pool is still working, and a thread with no
        // pool frame returns false.
        for (StackTraceElement frame : thread.getStackTrace()) {
            if (frame.getClassName().startsWith("android.database.sqlite.SQLiteConnectionPool")) {
                return thread.getState() != Thread.State.RUNNABLE;
            }
        }
        return false;
    }

    @Test
    public void photoReplacedInThePhotoAdjusterGoesOnTheMonthAndTheBookSavesWithoutError() throws Exception {
        // The book saves in the background on the app's io threads; what goes wrong there reaches the app as an
        // undeliverable error. Each save runs on a thread of its own. While the test holds the book's database, the
        // app goes on only once the save waits for it, so a save started in the middle of a change is still running.
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        List<Thread> saves = new CopyOnWriteArrayList<>();
        AtomicBoolean databaseHeld = new AtomicBoolean();
        // Replaces the io scheduler with one that runs each task on a new thread. While the
        // database is held, the caller is blocked until that thread ends, reaches a wait in the
        // pool, or 30 s pass.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.from(save -> {
            Thread thread = new Thread(save);
            saves.add(thread);
            thread.start();
            long end = System.currentTimeMillis() + 30000;
            // When the database is not held the loop ends at once, so saves outside the held span
            // start freely; the 30000 ms cap stops a stuck save from hanging the test.
            while (databaseHeld.get() && thread.isAlive() && !waitsForDatabase(thread) && System.currentTimeMillis() < end) {
                SystemClock.sleep(1);
            }
        }));
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        touch(monthWithPhoto(design));
        touch(design.editPageFragment.pageView.findImageViewBySlot("p1"));
        UserTap.tap(menuButton(design.getWindow().getDecorView(), design.getString(R.string.cal_EDIT_PAGE_MENU_TEXT_CROP)));
        Intent adjust = shadowOf(design).getNextStartedActivity();
        CALEditEasierActivity easier = Robolectric.buildActivity(CALEditEasierActivity.class, adjust).setup().get();
        ShopServerSession.await(() -> easier.imageTouchView != null && easier.imageTouchView.getMaskHelper() != null);

        // The adjuster's Replace item opens the replace screen; the photo picked there comes back to the adjuster.
        UserTap.tap(menuButton(easier.getWindow().getDecorView(), easier.getString(R.string.cal_strReplace)));
        Intent intent = shadowOf(easier).getNextStartedActivity();
        assertEquals(CALReplacePhotoActivity.class.getName(), intent.getComponent().getClassName());
        CALReplacePhotoActivity replace = Robolectric.buildActivity(CALReplacePhotoActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(replace.getString(R.string.cal_TXT_MENU_REPLACEPHOTO)), barTexts(replace));
        replace.internalPhotoSelected(null, "Camera", localPhoto(design, 7), null, null, false);
        assertTrue(replace.isFinishing());
        // An open transaction on the writable database makes any save from another thread wait in
        // the connection pool.
        SQLiteDatabase database = IxriTraDatabaseManager.getInstance().dbHelper.getWritableDatabase();
        database.beginTransaction();
        databaseHeld.set(true);
        // The result arrives while the database is held, so a save it starts is still in flight
        // while the adjuster applies the photo.
        shadowOf(easier).receiveResult(intent, Activity.RESULT_OK, shadowOf(replace).getResultIntent());
        // The flag is cleared before the commit and end, so no new save blocks its caller; the
        // waiting saves then get the connection.
        databaseHeld.set(false);
        database.setTransactionSuccessful();
        database.endTransaction();
        // Joins every save thread, up to 30 s each, so their errors are in the list before the
        // assertion.
        for (Thread save : saves) {
            save.join(30000);
        }
        ShadowLooper.idleMainLooper();

        // Comparing the list's text with "[]" puts any errors in the failure message.
        assertEquals("errors of the background saves", "[]", errors.toString());
        IxriTra book = BookManager.getInstance().currentBook;
        assertNotNull("the picked photo is in the book's photos", book.findItemByPhotoId("photo7"));
        // The adjuster's page slot p1 must refer to the book item created for photo7.
        assertEquals(book.findItemByPhotoId("photo7").itemId, easier.page.findPhotoBySlot("p1").photoId);
    }
}
