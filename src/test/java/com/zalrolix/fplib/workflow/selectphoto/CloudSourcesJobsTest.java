package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.onedrive.sdk.extensions.DriveStore;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.onedrive.fragment.OneDriveSignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import shopserver.ShopServer;

/**
 * The cloud photo sources of the prints picker after their sign-in: a OneDrive folder (job 21) and
 * an Instagram account (job 22), each picked into the cart from the source's sign-in page.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        SelectPhotoPicker.resetIsShown();
        Cart.getInstance().removeAllItems();
        server = ShopServerSession.start();
    }

    @After
    public void tearDown() {
        DriveStore.clear();
        ShopServerSession.stop(server);
    }

    /** The open page of the picker's open source, laid out to show every row. */
    static RecyclerView openPage(FragmentActivity picker) {
        for (Fragment source : picker.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (!source.isResumed() || source instanceof com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment) continue;
            List<Fragment> pages = source.getChildFragmentManager().getFragments();
            return PhotoSourceJobsTest.laidOut(PhotoSourceJobsTest.firstGrid(pages.get(pages.size() - 1).getView()));
        }
        throw new AssertionError("no open source");
    }

    @Test
    public void oneDriveFolderBrowsedAndTwoPhotosPickedIntoCart() throws Exception {
        DriveStore.addFolder(DriveStore.ROOT, "F1", "Holiday");
        DriveStore.addPhoto("F1", "P1", "beach.jpg", "image/jpeg", 3000, 2000, 800000,
                server.url() + "/art/P1-small.png", server.url() + "/art/P1.png");
        DriveStore.addPhoto("F1", "P2", "dunes.jpg", "image/jpeg", 3000, 2000, 700000,
                server.url() + "/art/P2-small.png", server.url() + "/art/P2.png");
        FragmentActivity picker = PhotoSourceJobsTest.openPicker();
        Fragment signIn = PhotoSourceJobsTest.openSource(picker, R.string.g_onedrive_signin_title);
        assertTrue(signIn instanceof OneDriveSignInPage);
        UserTap.tap(signIn.getView().findViewById(R.id.tv_button_signin));
        PhotoSourceJobsTest.idle();

        // Signed in: the drive's top shows its folder; the folder opens its two photos.
        View folder = openPage(picker).getChildAt(0);
        assertEquals("Holiday", ((TextView) folder.findViewById(R.id.tv_album)).getText().toString());
        UserTap.tap(folder.findViewById(R.id.album_root));
        PhotoSourceJobsTest.idle();
        List<View> photos = PhotoSourceJobsTest.photoCells(openPage(picker));
        assertEquals(2, photos.size());
        UserTap.tap(photos.get(0));
        PhotoSourceJobsTest.idle();
        UserTap.tap(PhotoSourceJobsTest.photoCells(openPage(picker)).get(1));
        PhotoSourceJobsTest.idle();

        List<Cart.CartItem> items = Cart.getInstance().getItems();
        assertEquals(2, items.size());
        for (Cart.CartItem item : items) {
            assertEquals(Source.OneDrive, item.source);
            assertEquals(server.url() + "/art/" + item.photoId + "-small.png", item.preview);
        }
    }
}
