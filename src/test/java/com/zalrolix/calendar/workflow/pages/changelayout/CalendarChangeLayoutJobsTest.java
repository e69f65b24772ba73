package com.zalrolix.calendar.workflow.pages.changelayout;

import static com.zalrolix.calendar.CalendarTestSupport.barTexts;
import static com.zalrolix.calendar.CalendarTestSupport.bookWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.newBook;
import static com.zalrolix.calendar.CalendarTestSupport.touch;
import static com.zalrolix.calendar.CalendarTestSupport.syncLayouts;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.google.android.material.tabs.TabLayout;
import com.zalrolix.fpuk.R;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.recentvirtual.RecentSelectPhotoFragment;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoABManager;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;

import java.util.ArrayList;
import java.util.List;

import app.calendar.CalendarSku;
import app.core.CartUploadJobsTest;
import shopserver.ShopServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 45: changing a month page's layout, with the layouts for its photos and the photo picker,
 * whose Recent tab (job 16) shows the photos picked before.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarChangeLayoutJobsTest {

    private ShopServer server;

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
        ShopServerSession.stop(server);
        // Statics of the pickers outlive a test (Robolectric destroys no screen at its end).
        SelectPhotoV2.INSTANCE.setSelectPhotoResponseB(null);
        SelectPhotoV2.INSTANCE.setEnterBLifecycle(false);
    }

    /** The change-layout screen of a new book's first month (photos picked on the picker's screen, or none), as its designer opens it. */
    private CALChangeLayoutActivity openChangeLayout(FragmentActivity home, int photos) throws Exception {
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        if (photos > 0) {
            bookWithPhotos(home, photos);
        } else {
            newBook(home);
        }
        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();

        // The first month, grid position 2.
        design.arrangePageFragment.gotoChangeLayout(design.arrangePageFragment.getPageViewByIndex(2));
        Intent intent = shadowOf(design).getNextStartedActivity();
        assertEquals(CALChangeLayoutActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("page_index", -1));
        assertFalse(intent.getBooleanExtra("singlemode", true));

        CALChangeLayoutActivity change = Robolectric.buildActivity(CALChangeLayoutActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return change;
    }

    @Test
    public void changeLayoutOffersTheOnePhotoLayoutsOfAMonth() throws Exception {
        server = ShopServerSession.start();
        CALChangeLayoutActivity change = openChangeLayout(launchHome(), 1);
        assertTrue(change.templatePagerFragment.isAdded());
        assertEquals(List.of("Select photos"), barTexts(change));
        List<String> offered = new ArrayList<>();
        for (Object layout : PageLayoutChanger.instance().layouts) {
            offered.add(((TemplateLayout) layout).getIdentifier());
        }
        offered.sort(null);
        assertEquals(List.of("1001.1", "4002.1"), offered);
        assertEquals(2, change.templatePagerFragment.pageRecyclerView.getAdapter().getItemCount());

        // Each cell draws its own layout; tapping the other one than the month's takes it for the month.
        android.view.View other = null;
        for (int i = 0; i < 2; i++) {
            change.templatePagerFragment.pageRecyclerView.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            android.view.View cell = change.templatePagerFragment.pageRecyclerView.getLayoutManager().findViewByPosition(i);
            CALPageView drawn = (CALPageView) ((android.view.ViewGroup) cell.findViewById(R.id.item_pageview)).getChildAt(0);
            assertEquals(((TemplateLayout) cell.getTag()).getIdentifier(), drawn.getWDPage().getTemplate().getIdentifier());
            if (!"1001.1".equals(drawn.getWDPage().getTemplate().getIdentifier())) other = cell;
        }
        touch(other);
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("4002.1", shadowOf(change).getResultIntent().getStringExtra("templateID"));
        assertEquals("4002.1", BookManager.getInstance().currentBook.getPageAt(1).getTemplate().getIdentifier());
    }

    @Test
    public void pickerRecentTabShowsThePhotosPickedBefore() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity home = launchHome();
        // The A/B answer A: the app's pickers are the classic ones.
        SelectPhotoABManager.INSTANCE.onABStatusChanged(false);
        // Two device photos picked in the prints picker.
        CartUploadJobsTest.pick("one.jpg");
        CartUploadJobsTest.pick("two.jpg");
        // The calendar's own picker is then the classic one, which has no Next for a new book's photos: a book with none.
        CALChangeLayoutActivity change = openChangeLayout(home, 0);
        // The screen's photo picker has a Recent tab, which shows those two photos.
        TabLayout tabs = change.selectPhotoFragment.getView().findViewById(R.id.fplib_source_tabs);
        assertEquals("Recent", String.valueOf(tabs.getTabAt(0).getText()));
        tabs.getTabAt(0).view.performClick();
        PhotoSourceJobsTest.idle();
        RecentSelectPhotoFragment recent = null;
        for (Fragment page : change.selectPhotoFragment.getChildFragmentManager().getFragments()) {
            if (page instanceof RecentSelectPhotoFragment) recent = (RecentSelectPhotoFragment) page;
        }
        assertEquals(2, recent.mBinding.recycleView.getAdapter().getItemCount());
    }
}
