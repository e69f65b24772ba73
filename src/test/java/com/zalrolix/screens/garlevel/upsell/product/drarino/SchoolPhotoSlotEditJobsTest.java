package com.zalrolix.screens.garlevel.upsell.product.drarino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fplib.workflow.edit.PhotoEditActivity;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Job 37 on the school photos sheet: a tap on the sheet's photo opens the slot editor, and the
 * rotation done there comes back to the sheet, whose slot is drawn rotated.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPhotoSlotEditJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        PhotoSourceJobsTest.Media.leftHalf = Color.BLACK;
        ShopServerSession.stop(server);
    }

    /** A finger's tap on the view's middle through the window, on a view shown with a size (as UserTap checks). */
    private static void touch(Activity screen, View view) {
        ShadowLooper.idleMainLooper();
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The photo as the window draws it in the slot: the pixels a quarter in from its left, right, top and bottom edge. */
    private static int[] quarters(Activity screen, View slot) {
        View window = screen.getWindow().getDecorView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        // the photo's box: the slot's pixels that are not the sheet's white
        int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right = -1, bottom = -1;
        for (int y = at[1]; y < at[1] + slot.getHeight(); y++) {
            for (int x = at[0]; x < at[0] + slot.getWidth(); x++) {
                int pixel = drawn.getPixel(x, y);
                if (Color.green(pixel) < 0x60) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        int midX = (left + right) / 2;
        int midY = (top + bottom) / 2;
        int w = (right - left) / 4;
        int h = (bottom - top) / 4;
        return new int[]{drawn.getPixel(left + w, midY), drawn.getPixel(right - w, midY), drawn.getPixel(midX, top + h), drawn.getPixel(midX, bottom - h)};
    }

    private static boolean red(int pixel) {
        return Color.red(pixel) > 0xc0 && Color.green(pixel) < 0x40 && Color.blue(pixel) < 0x40;
    }

    private static boolean black(int pixel) {
        return Color.red(pixel) < 0x40 && Color.green(pixel) < 0x40 && Color.blue(pixel) < 0x40;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rotationInTheSlotEditorTurnsTheSheetsPhoto() throws Exception {
        server = ShopServerSession.start();
        PhotoSourceJobsTest.Media.leftHalf = Color.RED;
        Activity deals = MyDealsJobsTest.openDeals();
        UserTap.tap(((RecyclerView) deals.findViewById(R.id.recycleview)).getChildAt(5)); // School photos
        MDUpsellActivity designer = ShopServerSession.open(MDUpsellActivity.class, ShopServerSession.started(deals, MDUpsellActivity.class));
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;
        ShopServerSession.await(() -> sheet.drariNoView.getPhotoView(sheet.photoResult.selectedSlot) != null);
        touch(designer, sheet.drariNoView.getPhotoView(sheet.photoResult.selectedSlot)); // the 8x10 slot
        PhotoSourceJobsTest.pickCameraPhoto(designer, 0);
        ShopServerSession.await(() -> sheet.drariNoView.getPhotoView(sheet.photoResult.selectedSlot).getImageTouchView().getMaskHelper() != null);
        PCUPhotoView slot = sheet.drariNoView.getPhotoView(sheet.photoResult.selectedSlot);
        int[] before = quarters(designer, slot);
        assertTrue(red(before[0]) && black(before[1]));

        // a tap on the sheet's photo opens the slot editor, where the photo is turned with its Rotate button
        touch(designer, slot);
        Intent edit = ShopServerSession.started(designer, PhotoEditActivity.class);
        PhotoEditActivity editor = ShopServerSession.open(PhotoEditActivity.class, edit);
        PhotoEditFragment page = (PhotoEditFragment) editor.mPreviewFragment;
        ShopServerSession.await(() -> page.imageTouchView != null && page.imageTouchView.getMaskHelper() != null);
        UserTap.tap(menuButton(editor.getWindow().getDecorView(), editor.getString(R.string.strRotate)));
        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        shadowOf(designer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // the sheet's slot is redrawn with the photo turned a quarter counterclockwise: its red half at the bottom
        ShopServerSession.await(() -> {
            int[] after = quarters(designer, sheet.drariNoView.getPhotoView(sheet.photoResult.selectedSlot));
            return black(after[2]) && red(after[3]);
        });
    }

    /** The menu button showing the given label. */
    private static View menuButton(View view, String label) {
        if (view instanceof TextView && label.contentEquals(((TextView) view).getText())) {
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
}
