package com.zalrolix.calendar.workflow.pages.designphotobook;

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
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fpuk.R;

import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Job 42: designing the calendar in its page grid, with checkout offered. */
@RunWith(RobolectricTestRunner.class)
public class CalendarDesignJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        if (server != null) {
            ShopServerSession.stop(server);
        }
    }

    @Test
    public void designerShowsThePageGridWithCheckout() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        IxriTra book = newBook(home);
        // The pages take the layouts the app ships: the front cover's and the months'.
        assertEquals("10001.1", book.getPageAt(0).getTemplate().getIdentifier());
        assertEquals("1001.1", book.getPageAt(1).getTemplate().getIdentifier());

        CALDesignIxriTraActivity.start(home, true, false, true);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CALDesignIxriTraActivity.class.getName(), intent.getComponent().getClassName());
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        assertFalse(design.isFinishing());
        assertTrue(design.arrangePageFragment.isAdded());
        GridView grid = design.findViewById(R.id.dragGridViewNew);
        assertNotNull(grid);
        assertTrue(grid.getAdapter().getCount() >= book.pages.size());
        assertNotNull(shadowOf(design).getOptionsMenu().findItem(R.string.cal_TXT_CHECKOUT));
    }

    @Test
    public void tappingAMonthWithItsPhotoOpensThePageEditor() throws Exception {
        server = ShopServerSession.start();
        CALDesignIxriTraActivity design = designWithPhotos(launchHome(), 1);
        CALPageView month = monthWithPhoto(design);
        int pageIndex = month.getPageIndex();
        touch(month);

        assertTrue(design.isEditPageShowing());
        assertEquals(pageIndex, design.editPageFragment.requireArguments().getInt("page_index"));
        assertTrue(design.editPageFragment.contentView.isShown());
    }
}
