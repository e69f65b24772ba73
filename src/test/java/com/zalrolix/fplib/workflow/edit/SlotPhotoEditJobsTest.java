package com.zalrolix.fplib.workflow.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Job 37: a photo in a product slot is adjusted in the photo editor (flip, rotate, zoom) and the
 * edit info goes back to the designer that opened it.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotPhotoEditJobsTest {

    /** The editor as a designer's edit click opens it (ViewClickDispatcher): the slot's photo and view. */
    private static PhotoEditActivity openEditor() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        WDPhoto photo = new WDPhoto();
        photo.photoKey = "slot1";
        photo.photoTitle = "item1";
        photo.localPath = file.getPath();
        photo.thumbnailPath = file.getPath();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        intent.putExtra("hostview_id", 7);
        intent.putExtra("imageview_width", 400);
        intent.putExtra("imageview_height", 400);
        intent.putExtra("photo", photo);
        intent.putExtra("slot_name", "slot1");
        intent.putExtra("bleeding", new RectF(0f, 0f, 0f, 0f));
        intent.putExtra("showDoneMenu", true);
        intent.putExtra("showRotate", false);
        intent.putExtra("notReplacePhotoByEdit", true);
        PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, intent).setup().get();
        PhotoEditFragment fragment = (PhotoEditFragment) editor.mPreviewFragment;
        long end = System.currentTimeMillis() + 10000;
        while ((fragment.imageTouchView == null || fragment.imageTouchView.getMaskHelper() == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(fragment.imageTouchView.getMaskHelper());
        return editor;
    }

    /** The menu button showing the given label. */
    private static View menuButton(View view, String label) {
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            return (View) view.getParent();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = menuButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void flipInSlotReturnsEditInfo() throws Exception {
        PhotoEditActivity editor = openEditor();
        View flip = menuButton(editor.getWindow().getDecorView(), editor.getString(R.string.TXT_HORIXONTAL_FLIP));
        assertNotNull(flip);
        assertTrue(flip.isShown());
        flip.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(7, result.getIntExtra("hostview_id", -1));
        assertEquals("slot1", result.getStringExtra("slot_name"));
        PhotoEditHelperBase.ImageMeta meta = result.getParcelableExtra("photoeditinfo");
        assertNotNull(meta);
        assertTrue(meta.flipped);
    }

    @Test
    public void doneWithoutChangeLeavesWithoutResult() throws Exception {
        PhotoEditActivity editor = openEditor();
        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
    }
}
