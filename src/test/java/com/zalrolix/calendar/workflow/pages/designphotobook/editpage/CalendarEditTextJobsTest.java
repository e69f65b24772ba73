/*
 * A Robolectric test that follows a month's caption from the designer's page editor into
 * CALEditTextActivity and back. The designer opens the editor on a month with a photo, and a tap
 * on the caption slot t01 starts the caption editor with the page index. The text typed there is
 * checked on screen. The editor's result is then fed back to the designer with receiveResult,
 * after which both the book's page and the editor's page view hold the new text. closeBook clears
 * BookManager's current book and stops the session afterwards.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.designWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.monthWithPhoto;
import static com.zalrolix.calendar.CalendarTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.tools.CALMyTextView;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.AlroLioVisibility;
import com.zalrolix.calendar.workflow.pages.MenuBar.MenuBarViews.AlroLio.CALAlroLioManager;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Job 48: editing a month's caption from the page editor; the text lands on the book's page. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTextJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        // Stopped without a null check, since the only test starts a session.
        ShopServerSession.stop(server);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void captionTypedInTheCaptionEditorGoesOnTheMonth() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        touch(monthWithPhoto(design));
        // From here on the test uses the editor's own page view, not the designer's grid cell.
        CALPageView month = design.editPageFragment.pageView;
        int pageIndex = month.getPageIndex();
        // The page editor is titled with the month, and only its own menu shows under the page.
        assertEquals("January 2027", ((TextView) design.findViewById(R.id.home_subtitle)).getText().toString());
        ViewGroup menus = design.findViewById(R.id.container_edit_page_menu);
        for (int i = 0; i < menus.getChildCount(); i++) {
            // Each child of the menu container must be shown exactly when it is the editor's menu,
            // so every other menu stays hidden.
            assertEquals("menu " + menus.getChildAt(i), menus.getChildAt(i) == design.editMenuView, menus.getChildAt(i).isShown());
        }

        // The month's caption line in the page editor opens the caption editor.
        UserTap.tap(month.captionViews.get("t01"));
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertNotNull("the caption opens the caption editor", intent);
        assertEquals(CALEditTextActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(pageIndex, intent.getIntExtra("page_index", -1));

        CALEditTextActivity edit = Robolectric.buildActivity(CALEditTextActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // The caption editor is titled as such, and what the customer types shows in its field, inside the window.
        assertEquals(List.of(edit.getString(R.string.cal_TXT_CAPTION_EDIT)), barTexts(edit));
        // A caption menu built without its align section opens too.
        AlroLioVisibility noAlign = new AlroLioVisibility();
        noAlign.otherFlags.enabled = false;
        // Built with the edit activity in both roles, a single black colour and the no-align
        // visibility; the test only needs it to attach and show without throwing.
        new CALAlroLioManager(edit, new int[] {Color.BLACK}, edit, noAlign).attachAndShow(edit, false, null);
        EditText field = edit.editTexts.get(0);
        field.setText("Lake walk");
        ShadowLooper.idleMainLooper();
        View window = edit.getWindow().getDecorView();
        int[] at = new int[2];
        // at[0] is the field's left edge and at[1] its top, both in window coordinates, which the
        // pixel loop below uses.
        field.getLocationInWindow(at);
        assertTrue("field at " + at[1] + ", " + field.getWidth() + "x" + field.getHeight() + " in a window " + window.getHeight() + " high",
                field.getWidth() > 0 && field.getHeight() > 0 && at[1] >= 0 && at[1] + field.getHeight() <= window.getHeight());
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // Counts the field's columns that hold a dark pixel, one whose red, green and blue add up
        // to under 200. Black (0) counts, while mid grey at 100 each (300) does not. The break
        // counts each column once.
        int inkColumns = 0;
        for (int x = at[0]; x < at[0] + field.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + field.getHeight(); y++) {
                int pixel = screen.getPixel(x, y);
                if (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 200) {
                    inkColumns++;
                    break;
                }
            }
        }
        // More than 20 such columns means the typed text spans some width rather than a stray
        // mark.
        assertTrue("columns with dark pixels in the field: " + inkColumns, inkColumns > 20);
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Hands the caption editor's result intent to the designer as if that screen had returned,
        // keyed by the intent that started it.
        shadowOf(design).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Lake walk", BookManager.getInstance().currentBook.getPageAt(pageIndex).findCaptionBySlot("t01").getText());
        // The month in the page editor draws the caption inside its line.
        CALMyTextView caption = (CALMyTextView) design.editPageFragment.pageView.captionViews.get("t01");
        assertEquals("Lake walk", caption.getText());
        // Drawing into a spare bitmap comes first so that drawX and drawY hold values to check;
        // both must fall inside the caption view.
        caption.draw(new Canvas(Bitmap.createBitmap(caption.getWidth(), caption.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue("drawn at " + caption.drawX + "," + caption.drawY + " in " + caption.getWidth() + "x" + caption.getHeight(),
                caption.drawX > 0 && caption.drawY > 0 && caption.drawY <= caption.getHeight());
        // Back in the page editor, the first tap on the month's photo selects it.
        touch(design.editPageFragment.pageView.photoViews.get("p1"));
        // One tap is enough, since the selection is checked straight after it.
        assertNotNull(design.editPageFragment.pageView.getSelectedPhotoSlot());
        assertEquals("p1", design.editPageFragment.pageView.getSelectedPhotoSlot().caption);
        // Redrawing the month's photo keeps the caption over it.
        CALPageView page = design.editPageFragment.pageView;
        page.refreshSlotPartially("p1");
        // Later children draw over earlier ones, so the photo's lower index keeps the caption on
        // top after the refresh.
        assertTrue(page.indexOfChild(page.photoViews.get("p1")) < page.indexOfChild(page.captionViews.get("t01")));
    }
}
