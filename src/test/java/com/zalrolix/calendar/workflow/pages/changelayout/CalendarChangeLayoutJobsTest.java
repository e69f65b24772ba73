package com.zalrolix.calendar.workflow.pages.changelayout;

import static com.zalrolix.calendar.CalendarTestSupport.bookWithPhotos;
import static com.zalrolix.calendar.CalendarTestSupport.installTemplates;
import static com.zalrolix.calendar.CalendarTestSupport.launchHome;
import static com.zalrolix.calendar.CalendarTestSupport.template;
import static com.zalrolix.calendar.CalendarTestSupport.touch;
import static com.zalrolix.calendar.CalendarTestSupport.useCalendarSkus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;

import java.util.ArrayList;
import java.util.List;

import app.calendar.CalendarSku;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 45: changing a month page's layout, with the layouts for its photos and the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class CalendarChangeLayoutJobsTest {

    @After
    public void closeBook() {
        BookManager.getInstance().setCurrentBook(null);
    }

    @Test
    public void changeLayoutOffersTheOnePhotoLayoutsOfAMonth() throws Exception {
        FragmentActivity home = launchHome();
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        installTemplates(template("10001", "cover"), template("1001", "inner"), template("4002", "inner"), template("100001", "rear"));
        bookWithPhotos(home, 1);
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
        assertTrue(change.templatePagerFragment.isAdded());
        List<String> offered = new ArrayList<>();
        for (Object layout : PageLayoutChanger.instance().layouts) {
            offered.add(((TemplateLayout) layout).getIdentifier());
        }
        offered.sort(null);
        assertEquals(List.of("1001.1", "4002.1"), offered);
        assertEquals(2, change.templatePagerFragment.pageRecyclerView.getAdapter().getItemCount());

        // Tapping a layout takes it for the month and hands the page back.
        touch(change.templatePagerFragment.pageRecyclerView.getChildAt(0));
        assertTrue(change.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertTrue(offered.contains(shadowOf(change).getResultIntent().getStringExtra("templateID")));
    }
}
