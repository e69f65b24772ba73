package com.zalrolix.calendar.workflow.pages.designphotobook.editpage;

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
import android.view.ViewGroup;
import android.widget.TextView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.tools.CALMyTextView;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Job 48: editing a month's caption from the page editor; the text lands on the book's page. */
@RunWith(RobolectricTestRunner.class)
public class CalendarEditTextJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
    }

    @Test
    public void captionTypedInTheCaptionEditorGoesOnTheMonth() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        touch(monthWithPhoto(design));
        CALPageView month = design.editPageFragment.pageView;
        int pageIndex = month.getPageIndex();
        // The page editor is titled with the month, and only its own menu shows under the page.
        assertEquals("January 2027", ((TextView) design.findViewById(R.id.home_subtitle)).getText().toString());
        ViewGroup menus = design.findViewById(R.id.container_edit_page_menu);
        for (int i = 0; i < menus.getChildCount(); i++) {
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
        edit.editTexts.get(0).setText("Lake walk");
        shadowOf(edit).clickMenuItem(android.R.id.home);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        shadowOf(design).receiveResult(intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals("Lake walk", BookManager.getInstance().currentBook.getPageAt(pageIndex).findCaptionBySlot("t01").getText());
        // The month in the page editor draws the caption inside its line.
        CALMyTextView caption = (CALMyTextView) design.editPageFragment.pageView.captionViews.get("t01");
        assertEquals("Lake walk", caption.getText());
        caption.draw(new Canvas(Bitmap.createBitmap(caption.getWidth(), caption.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue("drawn at " + caption.drawX + "," + caption.drawY + " in " + caption.getWidth() + "x" + caption.getHeight(),
                caption.drawX > 0 && caption.drawY > 0 && caption.drawY <= caption.getHeight());
        // Back in the page editor, the first tap on the month's photo selects it.
        touch(design.editPageFragment.pageView.photoViews.get("p1"));
        assertNotNull(design.editPageFragment.pageView.getSelectedPhotoSlot());
        assertEquals("p1", design.editPageFragment.pageView.getSelectedPhotoSlot().caption);
    }
}
