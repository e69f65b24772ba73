/*
 * Opens PhotoEditActivity directly with the extras a designer would pass, over a solid green JPEG
 * written to the app's files directory, and checks what the editor draws and returns. The
 * openEditor helpers build the intent and then poll until the preview fragment's touch view has a
 * mask helper. menuButton finds a labelled menu button, and ink counts dark pixels in a window
 * drawn to a bitmap under native graphics. The tests cover a horizontal flip returning edit info,
 * Done without a change returning nothing, and a face with no eye centre still opening.
 */
package com.zalrolix.fplib.workflow.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.mode.WDPhoto;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Job 37: a photo in a product slot is adjusted in the photo editor (flip, rotate, zoom) and the
 * edit info goes back to the designer that opened it. The photo shows inside the editor's crop frame,
 * and the labels of the menu under it show whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotPhotoEditJobsTest {

    /** The colour of the slot's photo. */
    private static final int PHOTO = Color.rgb(40, 160, 60);

    /** The editor as a designer's edit click opens it (ViewClickDispatcher): the slot's photo and view. */
    private static PhotoEditActivity openEditor() throws Exception {
        return openEditor(null);
    }

    /** The editor for a photo whose detected face, if given, came without an eye centre. */
    private static PhotoEditActivity openEditor(WDFace face) throws Exception {
        // Writes an 800x600 JPEG at quality 80 filled with PHOTO, so the drawn colour can later be
        // matched loosely despite compression.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            picture.eraseColor(PHOTO);
            picture.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        WDPhoto photo = new WDPhoto();
        photo.photoKey = "slot1";
        photo.photoTitle = "item1";
        photo.localPath = file.getPath();
        photo.thumbnailPath = file.getPath();
        // When a face is given, the photo carries it and its focusPoint is null.
        if (face != null) {
            photo.face = face;
            photo.focusPoint = null;
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class);
        // hostview_id 7 and slot_name are expected back unchanged in the result, which the flip
        // test checks.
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
        // Polls for up to 10 s, advancing the looper 50 ms and sleeping 10 ms per step so the
        // background load can finish; the assertion then fails if the mask helper never appeared.
        long end = System.currentTimeMillis() + 10000;
        while ((fragment.imageTouchView == null || fragment.imageTouchView.getMaskHelper() == null) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertNotNull(fragment.imageTouchView.getMaskHelper());
        return editor;
    }

    /** The menu button showing the given label. */
    public static View menuButton(View view, String label) {
        // A button is the parent of the TextView whose text equals the label; the search is
        // depth-first and returns the first match, or null if none.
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

    /** The dark pixels of drawn inside the rect. */
    private static int ink(Bitmap drawn, int left, int top, int right, int bottom) {
        // Counts pixels with alpha over 100 and an RGB sum under 600, with the rect clamped to the
        // bitmap; for example white (765) is not counted, while PHOTO (40+160+60=260) is.
        int found = 0;
        for (int y = Math.max(0, top); y < Math.min(bottom, drawn.getHeight()); y++) {
            for (int x = Math.max(0, left); x < Math.min(right, drawn.getWidth()); x++) {
                int pixel = drawn.getPixel(x, y);
                found += Color.alpha(pixel) > 100 && Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 600 ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipInSlotReturnsEditInfo() throws Exception {
        PhotoEditActivity editor = openEditor();
        // One second of looper time lets the photo settle before the window is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View screen = editor.getWindow().getDecorView();
        Bitmap window = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(window));
        // the photo shows inside the crop frame: its colour in the frame's middle
        View frame = ((PhotoEditFragment) editor.mPreviewFragment).getGridView();
        int[] at = new int[2];
        frame.getLocationInWindow(at);
        int middle = window.getPixel(at[0] + frame.getWidth() / 2, at[1] + frame.getHeight() / 2);
        // Only red and green are compared, each within 16 of PHOTO, to allow for JPEG error.
        assertTrue(Integer.toHexString(middle), Math.abs(Color.red(middle) - Color.red(PHOTO)) < 16 && Math.abs(Color.green(middle) - Color.green(PHOTO)) < 16);
        // each menu label shows whole under its icon: the window has all the pixels of its text drawn alone at the height it needs
        for (int label : new int[]{R.string.strReplace, R.string.TXT_VERTICAL_FLIP, R.string.TXT_HORIXONTAL_FLIP}) {
            ViewGroup button = (ViewGroup) menuButton(screen, editor.getString(label));
            TextView whole = new TextView(editor);
            whole.setText(label);
            whole.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) button.getChildAt(1)).getTextSize());
            // The reference label is measured at the button's exact width with an unspecified
            // height, so it wraps as needed and gets its full height.
            whole.measure(View.MeasureSpec.makeMeasureSpec(button.getWidth(), View.MeasureSpec.EXACTLY), 0);
            whole.layout(0, 0, whole.getMeasuredWidth(), whole.getMeasuredHeight());
            Bitmap alone = Bitmap.createBitmap(whole.getWidth(), whole.getHeight(), Bitmap.Config.ARGB_8888);
            alone.eraseColor(Color.WHITE);
            whole.draw(new Canvas(alone));
            // The dark pixels of the whole label drawn on white: the amount the window must show.
            int text = ink(alone, 0, 0, alone.getWidth(), alone.getHeight());
            button.getChildAt(0).getLocationInWindow(at);
            // Counting starts just below the icon, child 0, and runs to the window's bottom within
            // the button's columns.
            int top = at[1] + button.getChildAt(0).getHeight();
            button.getLocationInWindow(at);
            int shown = ink(window, at[0], top, at[0] + button.getWidth(), window.getHeight());
            // Passes when the label has more than 20 dark pixels and the window shows at least 98%
            // of them; for example, 500 alone needs 490 shown (500*98/100).
            assertTrue(editor.getString(label) + ": " + shown + " of " + text, text > 20 && shown >= text * 98 / 100);
        }

        View flip = menuButton(editor.getWindow().getDecorView(), editor.getString(R.string.TXT_HORIXONTAL_FLIP));
        assertNotNull(flip);
        assertTrue(flip.isShown());
        // The click is made directly; the isShown check before it confirms the button is visible
        // on screen.
        flip.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals(7, result.getIntExtra("hostview_id", -1));
        assertEquals("slot1", result.getStringExtra("slot_name"));
        // The edit info comes back as a parcelable ImageMeta and records the flip.
        PhotoEditHelperBase.ImageMeta meta = result.getParcelableExtra("photoeditinfo");
        assertNotNull(meta);
        assertTrue(meta.flipped);
    }

    @Test
    public void doneWithoutChangeLeavesWithoutResult() throws Exception {
        PhotoEditActivity editor = openEditor();
        // With no edit, Done finishes with RESULT_CANCELED and no result intent.
        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        assertNull(shadowOf(editor).getResultIntent());
    }

    @Test
    public void photoWithFaceButNoEyeCentreOpens() throws Exception {
        WDFace face = new WDFace();
        // A face box at 0.25, 0.25 of size 0.5 with no eye centre set.
        face.x = 0.25;
        face.y = 0.25;
        face.width = 0.5;
        face.height = 0.5;
        PhotoEditActivity editor = openEditor(face);
        // The editor still builds its mask helper and keeps the face as mainFace.
        assertNotNull(((PhotoEditFragment) editor.mPreviewFragment).imageTouchView.getMaskHelper().mainFace);
    }
}
