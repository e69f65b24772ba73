/*
 * Checks that at checkout the cart's photos are uploaded to a local shop server while a progress
 * screen is shown, and that the cart screen follows. setUp saves a server setting pointing at that
 * server and resets the API client state before opening home. The test picks two camera photos
 * through the home flow and opens the progress screen from home. It polls until that screen
 * finishes, then checks the counter text, the started cart screen, and that every cart item is
 * marked uploaded and held by the server. Helpers pick and await are shared tools for this work.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.HomeJobsTest;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.wrenda.commonlibrary.data.ServerDevelopMode;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.core3.AppState;
import shopserver.ShopServer;

/**
 * Job 34: at checkout the cart's photos go up to the shop server with a progress screen, then the
 * cart opens for the order.
 */
@RunWith(RobolectricTestRunner.class)
public class CartUploadJobsTest {

    private ShopServer server;
    private StartActivity home;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, and tearDown stops it.
        server = ShopServer.start();
        // A single SERVER group with one checked CUSTOM entry whose tag is this server's url is
        // written to file for the app to use.
        ServerDevelopMode group = new ServerDevelopMode();
        group.type = ServerDevelopMode.GROUP_TYPE.SERVER;
        ServerDevelopMode.DevelopItem item = new ServerDevelopMode.DevelopItem();
        item.name = "CUSTOM";
        item.isChecked = true;
        item.tag = server.url();
        group.items.add(item);
        ArrayList<ServerDevelopMode> list = new ArrayList<>();
        list.add(group);
        ServerDevelopMode.saveServerDevelopModelInfoToFile(list);
        // Reset after the saved server list changes, so no server kind or cached client set up
        // earlier is reused.
        AppState.setServerKind(null);
        apiclient.ApiClient.retrofitCache.clear();
        PurpleRainApp.getLastInstance().handleCartAction(1);
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Consumes the activity home started on setup, so openProgress reads the progress screen's
        // intent next.
        shadowOf(home).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A device photo picked in the picker; the picker listener adds it to the cart. */
    public static void pick(String name) throws Exception {
        // The file sits in the app's files directory under the given name, and a second pick with
        // the same name overwrites it.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 600x400 size is written as a JPEG at quality 80 and matches the width and height
            // set on the Photo below.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Photo photo = new Photo();
        photo.id = name;
        photo.name = name;
        photo.from = Source.Local;
        photo.path = file.getPath();
        photo.width = 600;
        photo.height = 400;
        photo.mimeType = "image/jpeg";
        // The size is passed as the text form of the file's byte length.
        photo.size = String.valueOf(file.length());
        HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
    }

    /**
     * Polls the condition. After each failed check it advances the main looper by 100 ms and
     * sleeps 20 ms, until the condition holds or 20000 ms of wall time pass. The final assert
     * fails with "timed out" if it still does not hold, so a condition true on the third check
     * returns after two rounds.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private FBYUploadingProgressActivity openProgress() {
        // Progress is started from home, and the intent it launches must name the progress
        // activity.
        CartUploader.showUploadProgress(home);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(FBYUploadingProgressActivity.class.getName(), intent.getComponent().getClassName());
        // Built from that intent so the progress screen gets its extras.
        return Robolectric.buildActivity(FBYUploadingProgressActivity.class, intent).setup().get();
    }

    @Test
    public void photosGoUpWithProgressThenCartOpens() throws Exception {
        // Begin on home opens the prints picker (Order prints, the shop's canvas offer declined); two photos of the
        // device's Camera album tapped go in the cart (their upload starts at once); the progress screen counts those
        // still going up.
        HomeJobsTest.beginPrints(home);
        PhotoSourceJobsTest.pickCameraPhoto(home, 0, 1);
        FBYUploadingProgressActivity progress = openProgress();
        // The pending count is taken before waiting. With two photos it is 2, so the finished text
        // must read the progress string formatted with 2 and 2.
        int pending = progress.pendingPhotos.size();
        // The progress screen finishing is taken as the signal that all uploads are done.
        await(progress::isFinishing);

        assertEquals(progress.getString(R.string.alnoro_upload_progress, pending, pending),
                ((TextView) progress.findViewById(R.id.upload_progress_text)).getText().toString());
        // The cart is launched from the progress screen, not from home.
        Intent cart = shadowOf(progress).getNextStartedActivity();
        assertNotNull(cart);
        assertEquals(ShoppingCartActivity.class.getName(), cart.getComponent().getClassName());
        assertEquals(2, Cart.getInstance().getItems().size());
        for (Cart.CartItem item : Cart.getInstance().getItems()) {
            assertTrue(item.uploadInfo.uploadCompleted);
            // Each item's guid must be a key in the server's uploads, proving the photo actually
            // reached the server.
            assertTrue(server.store.uploads.containsKey(item.uploadInfo.guid));
        }
    }
}
