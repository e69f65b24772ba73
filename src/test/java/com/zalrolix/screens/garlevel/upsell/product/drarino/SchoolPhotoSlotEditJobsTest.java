package com.zalrolix.screens.garlevel.upsell.product.drarino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;


import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.edit.PhotoEditActivity;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.edit.SlotPhotoEditJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import shopserver.ShopServer;

/**
 * Job 37 on the school photos sheet: a tap on the sheet's photo opens the slot editor, and the
 * flip done there comes back to the sheet, whose slot is drawn flipped.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPhotoSlotEditJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        PhotoSourceJobsTest.Media.leftHalf = Color.BLACK;
        ShopServerSession.stop(server);
    }

    /** The photo as the window draws it in the slot: the pixels a quarter in from its left and right edge. */
    private static int[] quarters(MDUpsellActivity screen, View slot) {
        Bitmap drawn = SchoolPhotosJobsTest.window(screen);
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        int y = at[1] + slot.getHeight() / 2;
        return new int[]{drawn.getPixel(at[0] + slot.getWidth() / 4, y), drawn.getPixel(at[0] + slot.getWidth() * 3 / 4, y)};
    }

    private static boolean red(int pixel) {
        return Color.red(pixel) > 0xc0 && Color.green(pixel) < 0x40 && Color.blue(pixel) < 0x40;
    }

    private static boolean black(int pixel) {
        return Color.red(pixel) < 0x40 && Color.green(pixel) < 0x40 && Color.blue(pixel) < 0x40;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipInTheSlotEditorTurnsTheSheetsPhoto() throws Exception {
        server = ShopServerSession.start();
        PhotoSourceJobsTest.Media.leftHalf = Color.RED;
        MDUpsellActivity designer = SchoolPhotosJobsTest.openSheetWithPhoto().get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;
        ShopServerSession.await(() -> SchoolPhotosJobsTest.slot8x10(sheet).getImageTouchView().getMaskHelper() != null);
        int[] before = quarters(designer, SchoolPhotosJobsTest.slot8x10(sheet));
        assertTrue(red(before[0]) && black(before[1]));

        // a tap on the sheet's photo opens the slot editor, where the photo is flipped with its button
        CalendarTestSupport.touch(SchoolPhotosJobsTest.slot8x10(sheet));
        Intent edit = ShopServerSession.started(designer, PhotoEditActivity.class);
        PhotoEditActivity editor = ShopServerSession.open(PhotoEditActivity.class, edit);
        PhotoEditFragment page = (PhotoEditFragment) editor.mPreviewFragment;
        ShopServerSession.await(() -> page.imageTouchView != null && page.imageTouchView.getMaskHelper() != null);
        UserTap.tap(SlotPhotoEditJobsTest.menuButton(editor.getWindow().getDecorView(), editor.getString(R.string.TXT_HORIXONTAL_FLIP)));
        shadowOf(editor).clickMenuItem(R.string.TXT_DONE);
        shadowOf(designer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // the sheet's slot is redrawn with the photo flipped: its red half on the right
        ShopServerSession.await(() -> {
            int[] after = quarters(designer, SchoolPhotosJobsTest.slot8x10(sheet));
            return black(after[0]) && red(after[1]);
        });
    }
}
