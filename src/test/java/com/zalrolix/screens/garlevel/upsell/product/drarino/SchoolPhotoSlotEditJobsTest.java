package com.zalrolix.screens.garlevel.upsell.product.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.edit.PhotoEditActivity;
import com.zalrolix.fplib.workflow.edit.PhotoEditFragment;
import com.zalrolix.fplib.workflow.edit.SlotPhotoEditJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import app.cart.drarino.DrariNoManager;
import app.events.GalleryPageStateCleaner;
import shopserver.ShopServer;

/**
 * Job 37 on the school photos sheet: a tap on the sheet's photo opens the slot editor, and the
 * flip done there comes back to the sheet, whose slot is drawn flipped; its Replace opens the
 * picker's screen, whose photo takes the earlier one's place in every slot and in the cart.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPhotoSlotEditJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        PhotoSourceJobsTest.Media.leftHalf = Color.BLACK;
        PhotoSourceJobsTest.Media.count = 2;
        GalleryPageStateCleaner.clear(); // static: a picker closed after a pick reopens on that album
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

    private static boolean green(int pixel) {
        return Color.green(pixel) > 0xc0 && Color.red(pixel) < 0x40 && Color.blue(pixel) < 0x40;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void replaceInTheSlotEditorPutsThePhotoPickedOnThePickersScreenInEverySlot() throws Exception {
        server = ShopServerSession.start();
        PhotoSourceJobsTest.Media.leftHalf = Color.RED;
        ActivityController<MDUpsellActivity> screen = SchoolPhotosJobsTest.openSheetWithPhoto(); // b.jpg, red on its left
        MDUpsellActivity designer = screen.get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;

        // the sheet's photo tapped, the slot editor's Replace: the picker's screen opens, where a new photo, green on its left, is picked
        CalendarTestSupport.touch(SchoolPhotosJobsTest.slot8x10(sheet));
        Intent edit = ShopServerSession.started(designer, PhotoEditActivity.class);
        PhotoEditActivity editor = ShopServerSession.open(PhotoEditActivity.class, edit);
        UserTap.tap(SlotPhotoEditJobsTest.menuButton(editor.getWindow().getDecorView(), editor.getString(R.string.strReplace)));
        assertTrue(editor.isFinishing());
        shadowOf(designer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        screen.pause().stop();
        PhotoSourceJobsTest.Media.count = 3; // p2.jpg, the oldest
        PhotoSourceJobsTest.Media.leftHalf = Color.GREEN;
        Intent pick = shadowOf(designer).getNextStartedActivity();
        FragmentActivity picker = Robolectric.buildActivity(Class.forName(pick.getComponent().getClassName())
                .asSubclass(FragmentActivity.class), pick).setup().get();
        PhotoSourceJobsTest.idle();
        picker.onBackPressed(); // it reopens on the Camera album it was left on; back there goes to the albums
        PhotoSourceJobsTest.idle();
        PhotoSourceJobsTest.cameraPhotos(picker).get(2).performClick();
        PhotoSourceJobsTest.idle();
        assertTrue(picker.isFinishing());
        screen.restart().start().resume();

        // every slot shows p2.jpg, its green half on the left; the cart holds it alone
        ShopServerSession.await(() -> sheet.drariNoView.getPhotoSlotIds().stream().allMatch(id -> {
            int[] drawn = quarters(designer, sheet.drariNoView.getPhotoView(id));
            return green(drawn[0]) && black(drawn[1]);
        }));
        assertEquals(1, MDCart.getInstance().getItemsSnapshot().size());
        assertEquals("content://media/external/images/media/13", MDCart.getInstance().getItemsSnapshot().get(0).uri);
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

    /** The sheet's photos parcelled (as a saved state is) and read back keep the photo's cart item. */
    @Test
    public void sheetParcelledKeepsItsPhotosCartItem() throws Exception {
        server = ShopServerSession.start();
        SchoolPhotosJobsTest.openSheetWithPhoto();
        DrariNoItem sheet = DrariNoManager.getInstance().getDefaultItem();
        Parcel parcel = Parcel.obtain();
        sheet.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DrariNoItem restored = DrariNoItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(1, restored.cartItems.size());
        assertEquals(sheet.cartItems.get(0).itemId, restored.cartItems.get(0).itemId);
    }
}
