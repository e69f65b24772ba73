/*
 * Tests of the crop editor reached from the print sizes screen. openEditor writes a blank JPEG of
 * the requested pixel size into the app's files, hands it to the home page's picker listener as a
 * local photo, and follows the started intents from StartActivity to SelectSizeActivity. It then
 * double-taps the current page's photo, builds EditorActivity from the captured intent and waits
 * until the background decode has set its bitmap and mask helper. The tests then check the
 * low-resolution warning and what saving or adding a size leaves on the cart's first item.
 */
package com.alnoro.jallator.workflow.pages.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;


/**
 * Job 36: a double tap on a photo in the print sizes screen opens the crop editor for the size
 * shown; it warns about photos too small for the print, saves the crop and offers another size.
 */
@RunWith(RobolectricTestRunner.class)
public class CropEditorJobsTest {

    private SelectSizeActivity sizes;

    @Before
    public void setUp() {
        // Runs the app's cart action 1 on the application Robolectric made for this test, before
        // anything else touches the cart.
        PurpleRainApp.getLastInstance().handleCartAction(1);
    }

    /**
     * Twenty rounds of 50 ms, about one second of main-looper time, so posted work and short
     * animations run out before the next step.
     */
    private static void idle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Picks one device photo, goes on to the sizes and double-taps the photo. */
    private EditorActivity openEditor(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        // A real file is needed because the editor decodes the photo from disk; only its pixel
        // size matters, so a blank bitmap at JPEG quality 80 will do.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Photo photo = new Photo();
        photo.id = "photo";
        photo.from = Source.Local;
        photo.path = file.getPath();
        photo.width = width;
        photo.height = height;
        photo.size = String.valueOf(file.length());
        HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
        StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Drops whatever the home screen started during setup, so the next read returns the intent
        // that afterSelectNewPhoto starts.
        shadowOf(home).getNextStartedActivity();
        HomeBaseFragment.pickerListener.afterSelectNewPhoto(home, false);
        sizes = Robolectric.buildActivity(SelectSizeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();

        View photoBox = sizes.getCurrentPage().backgroundView;
        // The two clicks in a row make the double tap that opens the editor.
        photoBox.performClick();
        photoBox.performClick();
        // The editor is started for a result, so the intent is taken from the for-result queue;
        // its size extra is the size on screen, 4x6.
        Intent intent = shadowOf(sizes).getNextStartedActivityForResult().intent;
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4x6", intent.getStringExtra("size"));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The photo is decoded in the background; the editor applies it on the main thread.
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 seconds, idling the main looper and sleeping briefly so the decode
        // thread can finish; a timeout falls through to the assertNotNull below.
        while ((editor.bitmap == null || editor.imageTouchView.getMaskHelper() == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(editor.bitmap);
        idle();
        return editor;
    }

    private static boolean warningShown(EditorActivity editor) {
        // The warning counts as shown only when its layout is VISIBLE, so both INVISIBLE and GONE
        // mean no warning.
        return editor.findViewById(R.id.lowresolution_warning_Layout).getVisibility() == View.VISIBLE;
    }

    @Test
    public void cropSmallPhotoWarnsThenSavesRotation() throws Exception {
        EditorActivity editor = openEditor(600, 400);
        assertTrue(((TextView) editor.findViewById(R.id.editor_bar_title)).getText().toString()
                .startsWith(editor.getString(R.string.crop_title_prefix)));
        // 400 pixels on the short side are too few for 4 inches at 120 dpi.
        assertTrue(warningShown(editor));
        assertNotNull(editor.bitmap);
        // the warning sign tells why
        UserTap.tap(editor.findViewById(R.id.warningButton));
        android.app.Dialog why = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(why.isShowing());
        why.dismiss();

        // Rotating before saving gives a non-zero rotation that the cart check at the end can
        // detect.
        UserTap.tap(editor.findViewById(R.id.menuRotate));
        idle();
        UserTap.tap(editor.findViewById(R.id.editor_save_button));
        // Saving finishes the editor with RESULT_OK and sends the edited size back, so the sizes
        // screen knows which print changed.
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("4x6", shadowOf(editor).getResultIntent().getStringExtra("size"));
        // The crop is stored on the cart's first item under its size key; a rotation above 0.01 in
        // magnitude shows the rotate tap was kept.
        PhotoEditHelper.ImageMeta saved = Cart.getInstance().getItems().get(0).getEditInfo("4x6");
        assertNotNull(saved);
        assertTrue(Math.abs(saved.rotation) > 0.01f);
    }

    @Test
    public void largePhotoHasNoWarningAndOtherSizeIsAdded() throws Exception {
        // 800 pixels on the short side are enough for 4 inches at 120 dpi (480 needed), so no
        // warning is expected here.
        EditorActivity editor = openEditor(1200, 800);
        assertTrue(!warningShown(editor));

        Toolbar toolbar = editor.findViewById(R.id.editor_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.menuOtherSize, 0);
        idle();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = menu.getListView();
        // Stays -1 if no row matches the 5x7 label; if several match, the last one is chosen.
        int fiveBySeven = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (choices.getItemAtPosition(i).toString().equals(
                    app.analytics.tracking.SizeTypesHelper.sharedController().findSizeByName("5x7").stdLabel)) {
                fiveBySeven = i;
            }
        }
        shadowOf(choices).performItemClick(fiveBySeven);
        // Confirming the choice opens a second dialog, which has to be accepted as well.
        menu.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // After adding, the editor shows the new size, and the cart item holds one 5x7 print next
        // to the original 4x6.
        assertEquals("5x7", editor.sizeKey);
        Cart.CartItem item = Cart.getInstance().getItems().get(0);
        assertEquals(1, item.getSizeCount("5x7"));
        assertEquals(1, item.getSizeCount("4x6"));
    }
}
