package com.zalrolix.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.MenuBar.CALMenuViewButton;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.CALDesignIxriTraActivity;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;
import app.core3.AppState;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

/** Shared steps of the calendar job tests: the app's start, the calendar products, a new book. */
public final class CalendarTestSupport {
    private CalendarTestSupport() {
    }

    /** The launcher screen, as the app starts; the first-run welcome it opens is dropped. */
    public static FragmentActivity launchHome() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        SelectPhotoPicker.resetIsShown(); // static: a picker of an earlier test left it set
        return (FragmentActivity) home;
    }

    /** The calendar products as the upsell callers hand them over: a rectangle calendar in two sizes. */
    public static void useCalendarSkus(CalendarSku... skus) {
        CALBookSettings.setCurrentBookType(IxriTra.IxriTraType.RectangleCalendar);
        CalendarConfig.setSkusWithCountList(new ArrayList<>(Arrays.asList(skus)));
    }

    /** A new book for the first sku, made as photo selection starts; the picker it opens is dropped. */
    public static IxriTra newBook(FragmentActivity home) {
        CALHomeFragment.doStartSelectPhoto(home, null, CalendarConfig.getSkus().get(0), new CALStartDate(2027, 0), null, null);
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        return BookManager.getInstance().currentBook;
    }

    /**
     * A finger's tap on a view that reacts to touches rather than clicks (a page, a layout cell): down and up
     * on the window at the view's middle, then the wait after which a single tap counts as confirmed.
     */
    public static void touch(View view) {
        touch(view, 1);
    }

    /** As {@link #touch(View)}, with as many quick taps as asked (2: a double tap). */
    public static void touch(View view, int taps) {
        ShadowLooper.idleMainLooper();
        assertTrue("the touched view shows (shown " + view.isShown() + ", " + view.getWidth() + "x" + view.getHeight() + ")",
                view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View window = view.getRootView();
        for (int tap = 0; tap < taps; tap++) {
            long now = SystemClock.uptimeMillis();
            window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50, TimeUnit.MILLISECONDS);
    }

    /** A photo on the device, as the picker hands it over. */
    public static Photo localPhoto(FragmentActivity activity, int n) throws Exception {
        File file = new File(activity.getCacheDir(), "photo" + n + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Photo photo = new Photo();
        photo.id = "photo" + n;
        photo.from = Source.Local;
        photo.path = file.getPath();
        photo.width = 120;
        photo.height = 80;
        return photo;
    }

    /**
     * On the picker's screen that from started, the first photoCount photos of the device's Camera album
     * ({@link PhotoSourceJobsTest.Media}, with as many photos) tapped in turn; returns the picker.
     */
    public static FragmentActivity pickPhotos(Activity from, int photoCount) throws Exception {
        int[] indexes = new int[photoCount];
        for (int n = 0; n < photoCount; n++) {
            indexes[n] = n;
        }
        PhotoSourceJobsTest.Media.count = Math.max(2, photoCount);
        try {
            return PhotoSourceJobsTest.pickCameraPhoto(from, indexes);
        } finally {
            PhotoSourceJobsTest.Media.count = 2;
        }
    }

    /** Next on the picker's bar, as the customer is done picking. */
    public static void tapNext(Activity picker) {
        ShadowLooper.idleMainLooper();
        MenuItem next = shadowOf(picker).getOptionsMenu().findItem(R.string.navigate_next);
        assertTrue("the picker shows Next", next != null && next.isVisible());
        shadowOf(picker).clickMenuItem(R.string.navigate_next);
        ShadowLooper.idleMainLooper();
    }

    /** A new book whose first photoCount months got a photo on the picker's screen, and Next; the designer it opens is dropped. */
    public static IxriTra bookWithPhotos(FragmentActivity home, int photoCount) throws Exception {
        CALHomeFragment.doStartSelectPhoto(home, null, CalendarConfig.getSkus().get(0), new CALStartDate(2027, 0), null, null);
        ShadowLooper.idleMainLooper();
        tapNext(pickPhotos(home, photoCount));
        ShopServerSession.started(home, CALDesignIxriTraActivity.class);
        return BookManager.getInstance().currentBook;
    }

    /**
     * The layout sync that the deals list starts as it opens a calendar: the page layouts the app
     * ships (assets/cal_templatelayouts) and the shop server's designs and layout order.
     */
    public static void syncLayouts() {
        LayoutTemplateManager manager = LayoutTemplateManager.getInstance();
        manager.startSync(null);
        ShopServerSession.await(() -> Boolean.TRUE.equals(manager.pending));
    }


    /** The clickable card inside a grid cell of the cover chooser. */
    public static View card(View cell) {
        while (!cell.hasOnClickListeners()) {
            cell = ((ViewGroup) cell).getChildAt(0);
        }
        return cell;
    }

    /** The template of the cover page a card previews. */
    public static String coverTemplate(View card) {
        return ((CALPageView) ((ViewGroup) card).getChildAt(0)).getWDPage().getTemplate().getIdentifier();
    }

    /** The calendar designer, opened as the app opens it, on a new book whose first photoCount months have a photo. */
    public static CALDesignIxriTraActivity designWithPhotos(FragmentActivity home, int photoCount) throws Exception {
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        syncLayouts();
        bookWithPhotos(home, photoCount);
        CALDesignIxriTraActivity.start(home, true, false, true);
        CALDesignIxriTraActivity design = Robolectric.buildActivity(CALDesignIxriTraActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return design;
    }

    /**
     * The calendar designer as a new user reaches it: the size page's Continue (a 12-month calendar in
     * mid-October 2026, so it starts in January 2027), photoCount photos picked on the picker's screen, Next.
     */
    public static CALDesignIxriTraActivity designFromSizePage(FragmentActivity home, int photoCount) throws Exception {
        return designControllerFromSizePage(home, photoCount).get();
    }

    /** As {@link #designFromSizePage}, with the designer's lifecycle (for the screens it starts and gets back from). */
    public static ActivityController<CALDesignIxriTraActivity> designControllerFromSizePage(FragmentActivity home, int photoCount) throws Exception {
        useCalendarSkus(new CalendarSku("calendar_12", 12, 19.99f));
        AppState.setServerTimeStamp(new GregorianCalendar(2026, Calendar.OCTOBER, 15).getTimeInMillis() / 1000);
        syncLayouts();
        CALCalendarSizeActivity.start(home);
        CALCalendarSizeActivity size = Robolectric.buildActivity(CALCalendarSizeActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        UserTap.tap(size.binding.backButton);
        ShopServerSession.await(() -> BookManager.getInstance().currentBook != null);
        tapNext(pickPhotos(size, photoCount));
        Intent next = ShopServerSession.started(size, CALDesignIxriTraActivity.class);
        ActivityController<CALDesignIxriTraActivity> design = Robolectric.buildActivity(CALDesignIxriTraActivity.class, next).setup();
        ShadowLooper.idleMainLooper();
        return design;
    }

    /** The first month in the design grid whose cell shows it with a photo. */
    public static CALPageView monthWithPhoto(CALDesignIxriTraActivity design) {
        GridView grid = design.findViewById(R.id.dragGridViewNew);
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            ViewGroup pages = grid.getChildAt(i).findViewById(R.id.item_pageview);
            CALPageView page = pages.getChildCount() > 0 ? (CALPageView) pages.getChildAt(0) : null;
            cells.append(i).append(page == null ? ":- " : ":" + page.getPageIndex() + page.getPageType() + page.getWDPage().hasPhotos() + " ");
            if (page != null && page.getWDPage().hasPhotos()) {
                return page;
            }
        }
        throw new AssertionError("no month with a photo in the grid: " + cells);
    }

    /** The menu bar button under root whose caption reads title. */
    public static CALMenuViewButton menuButton(View root, String title) {
        return find(root, CALMenuViewButton.class, button -> title.contentEquals(button.getDescText().getText()));
    }

    /** The first view of the type under root (root included) that passes test, or null. */
    public static <T> T find(View root, Class<T> type, java.util.function.Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts that the screen's bars show (toolbar titles and the subtitle line the app puts in its toolbar). */
    public static List<String> barTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        barTexts(screen.getWindow().getDecorView(), false, texts);
        return texts;
    }

    private static void barTexts(View view, boolean inBar, List<String> texts) {
        inBar |= view instanceof Toolbar;
        if (inBar && view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            barTexts(((ViewGroup) view).getChildAt(i), inBar, texts);
        }
    }
}
