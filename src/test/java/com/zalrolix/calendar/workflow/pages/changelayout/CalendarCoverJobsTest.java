/*
 * Robolectric tests for the calendar's front cover: picking a cover layout, the cart entry that a
 * pick saves, copying a text-only cover page, and reading a spine back. Every test starts a local
 * shop server, launches the home screen, sets a single twelve-month SKU and syncs the layouts
 * before it makes a new book. closeBook then drops the current book, stops the server and clears
 * the static cart. Both pick tests open CALSelectCoverActivity for page index 0 and tap whichever
 * grid card does not hold the book's current cover template.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.card;
import static com.zalrolix.calendar.CalendarTestSupport.coverTemplate;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPBCart;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPageCoverFrontTextOnly;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarSku;
import shopserver.ShopServer;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Job 46: choosing the front cover's layout among the cover templates. */
@RunWith(RobolectricTestRunner.class)
public class CalendarCoverJobsTest {

    /**
     * Kept in a field so that closeBook can stop the server each test started.
     */
    private ShopServer server;

    /**
     * Runs after each test, whether it passes or fails, so the next test starts with no current
     * book, no running server and no cart instance left over.
     */
    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
        // The cover tests write the calendar cart, so its static instance is cleared here too.
        CALPBCart.instance = null;
    }

    @Test
    public void pickedCoverLayoutGoesOnTheFrontCover() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        // The shipped layouts: the book's defaults (front cover 10001, months 1001, rear 100001) and a second cover.
        syncLayouts();
        IxriTra book = newBook(home);
        // A new book's front cover is page 0, and it starts on the default cover layout.
        assertEquals("10001.1", book.getPageAt(0).getTemplate().getIdentifier());

        // The picker is opened directly, with page_index 0 naming the front cover; the result
        // intent is expected to echo that index.
        Intent intent = new Intent(home, CALSelectCoverActivity.class);
        intent.putExtra("page_index", 0);
        CALSelectCoverActivity covers = Robolectric.buildActivity(CALSelectCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("Choose a cover"), barTexts(covers));
        GridView grid = covers.findViewById(R.id.grid);
        // Two cards are expected: the book's current cover and one other cover template.
        assertEquals(2, grid.getAdapter().getCount());

        // Grid order is not assumed: the first card is used unless it holds the current cover, in
        // which case the second card is the other one.
        View other = card(grid.getChildAt(0));
        if (coverTemplate(other).equals("10001.1")) {
            other = card(grid.getChildAt(1));
        }
        assertEquals("3002.1", coverTemplate(other));
        // A single click both ends the screen with RESULT_OK and changes the template of the
        // current book's page 0.
        other.performClick();
        assertTrue(covers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(covers).getResultCode());
        assertEquals(0, shadowOf(covers).getResultIntent().getIntExtra("page_index", -1));
        assertEquals("3002.1", BookManager.getInstance().currentBook.getPageAt(0).getTemplate().getIdentifier());
    }

    @Test
    public void coverPickKeepsTheUpsellChoiceOfTheBookInTheCart() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        IxriTra book = newBook(home);
        // The book is in the calendar cart as an earlier run saved it, with an upsell the buyer took.
        RuntimeEnvironment.getApplication().getSharedPreferences("calendar_item_info", 0).edit().putStringSet("book_item",
                Set.of(new JSONObject().put("bookId", book.bookUuid).put("upselling_results", new JSONObject().put("gift_box", true)).toString())).commit();
        // Cleared after the preferences are written, so the cart is taken from the entry just
        // saved under calendar_item_info.
        CALPBCart.instance = null;

        Intent intent = new Intent(home, CALSelectCoverActivity.class);
        intent.putExtra("page_index", 0);
        CALSelectCoverActivity covers = Robolectric.buildActivity(CALSelectCoverActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = covers.findViewById(R.id.grid);
        // The same choice of the card that is not the current cover, this time without checking
        // which template it holds.
        View other = card(grid.getChildAt(0));
        if (coverTemplate(other).equals("10001.1")) {
            other = card(grid.getChildAt(1));
        }
        other.performClick();
        // The cart, saved again as the cover changes, still holds the choice when it is read back.
        CALPBCart.instance = null;
        // upsellingFinalResults maps each upsell key to a map whose selected entry holds the
        // buyer's answer; the null check makes a missing gift_box entry fail the assertion instead
        // of throwing.
        HashMap<String, Boolean> choice = CALPBCart.getInstance().bookItems.get(book.bookUuid).upsellingFinalResults.get("gift_box");
        assertEquals(Boolean.TRUE, choice == null ? null : choice.get("selected"));
    }

    @Test
    public void textOnlyFrontCoverStaysTextOnlyWhenCopied() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        IxriTra book = newBook(home);
        // The front cover as the layout changer makes it for a layout without photos; screens copy a page through a parcel.
        CALPage cover = CALPage.allocWDPageInnerTextOnly(CALPage.PageType.CoverFront, book.type);
        // The copy is taken after onModeSwitched(true), so the test covers a page that has been
        // through that switch.
        cover.onModeSwitched(true);
        CALPage copy = cover.copyPage();
        // The check is on the runtime class, so a copy made as any other CALPage type fails it.
        assertTrue(copy instanceof CALPageCoverFrontTextOnly);
        assertTrue(copy.canShowDedication());
    }

    @Test
    public void spineTextIsKeptWhenTheBookIsReadBack() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        IxriTra book = newBook(home);
        // The spine as the spine editor leaves it on the book before saving the book.
        book.coverSpine.setTitle("Our year");
        book.coverSpine.color = "#000000";
        // toJson runs before loadWithUUID, because the read-back is expected to see the spine that
        // toJson writes for this UUID and type.
        book.toJson();
        IxriTra readBack = IxriTra.loadWithUUID(book.bookUuid, book.type);
        assertEquals("Our year", readBack.coverSpine.title);
        assertEquals("#000000", readBack.coverSpine.color);
    }
}
