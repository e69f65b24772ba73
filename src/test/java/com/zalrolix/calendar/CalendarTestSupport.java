package com.zalrolix.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALBookSettings;
import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.LayoutTemplateManager;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.home.CALHomeFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;

import app.calendar.CalendarConfig;
import app.calendar.CalendarSku;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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

    /** A new book whose first photoCount months got a photo in the picker, closed as the user closes it. */
    public static IxriTra bookWithPhotos(FragmentActivity home, int photoCount) throws Exception {
        IxriTra book = newBook(home);
        SelectPhotoPicker.SelectPhotoPickerListener picker = SelectPhotoPicker.getSelectPhotoPickerListener();
        for (int n = 0; n < photoCount; n++) {
            Photo photo = localPhoto(home, n);
            picker.photoSelected(photo.id, photo, null, null, true);
        }
        picker.pickerDismissed(home);
        ShadowLooper.idleMainLooper();
        shadowOf(home).getNextStartedActivity();
        return book;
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
}
