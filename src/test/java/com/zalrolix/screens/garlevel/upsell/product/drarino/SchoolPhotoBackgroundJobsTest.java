package com.zalrolix.screens.garlevel.upsell.product.drarino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

import shopserver.ShopServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 52, the school photos sheet's background: the background sheet shows each background's colour and name, and a
 * chosen one shows the photo's cut-out, made by the shop, on its colour.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolPhotoBackgroundJobsTest {

    private ShopServer server;

    /** The device's photos, as a school portrait: a dark red person before a plain grey backdrop. */
    public static class PortraitMedia extends PhotoSourceJobsTest.Media {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "portrait" + uri.getLastPathSegment() + ".jpg");
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(photo);
            canvas.drawColor(Color.rgb(200, 200, 200));
            Paint paint = new Paint();
            paint.setColor(Color.rgb(150, 30, 30));
            canvas.drawOval(90, 30, 210, 190, paint);
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    /** How many pixels of the view, as drawn, are within 40 of the colour. */
    private static int pixels(View view, int color) {
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return SchoolPhotosJobsTest.count(drawn, 0, 0, drawn.getWidth(), drawn.getHeight(), color, 41);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenBackgroundShowsPhotoCutOutOnItsColour() throws Exception {
        server = ShopServerSession.start();
        MDUpsellActivity designer = SchoolPhotosJobsTest.openSheetWithPhoto().get();
        DrariNoFragment sheet = (DrariNoFragment) designer.currentFragment;
        // from here the device's photo reads as a portrait (the picker's Media gives a blank one): the shop cuts it out
        Robolectric.setupContentProvider(PortraitMedia.class, "media");

        UserTap.tap(sheet.backgroundButton);
        ShopServerSession.await(() -> sheet.backgroundSheet.getDialog() != null && sheet.backgroundSheet.binding.colorRecyclerView.getChildCount() > 1);
        RecyclerView backgrounds = sheet.backgroundSheet.binding.colorRecyclerView;
        View sky = backgrounds.getChildAt(0);
        View mint = backgrounds.getChildAt(1);
        // each background shows its colour, and its name in dark letters under it
        assertTrue(pixels(sky, 0xFFA9CBE8) > 2000);
        assertTrue(pixels(mint, 0xFFB8E2C8) > 2000);
        assertEquals("Mint", ((TextView) mint.findViewById(R.id.tvOriginal)).getText().toString());
        assertTrue(pixels(mint.findViewById(R.id.tvOriginal), Color.BLACK) > 20);
        UserTap.tap(mint);

        // The slot shows the shop's cut-out of the photo on mint: the person's red, mint where the grey backdrop was.
        ShopServerSession.await(() -> pixels(SchoolPhotosJobsTest.slot8x10(sheet), Color.rgb(150, 30, 30)) > 100, 20000);
        PCUPhotoView slot = SchoolPhotosJobsTest.slot8x10(sheet);
        assertTrue(pixels(slot, 0xFFB8E2C8) > slot.getWidth() * slot.getHeight() / 2);
        assertTrue(pixels(slot, Color.rgb(200, 200, 200)) < pixels(slot, Color.rgb(150, 30, 30)) / 10);
    }
}
