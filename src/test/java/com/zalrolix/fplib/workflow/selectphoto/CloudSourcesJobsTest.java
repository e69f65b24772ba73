/*
 * Two tests drive the prints picker into a cloud source after sign-in, tap two photo cells and
 * check what lands in the static cart. Each test starts a fresh shop server session and empties
 * the cart first; tearDown signs both sources out, clears the fake drive and stops the server, so
 * no state carries into the next test. The OneDrive test seeds a folder and two photos whose
 * addresses point at the test server, browses and picks them, then runs the order upload and
 * compares the uploaded bytes with the full-size images. The Instagram test walks the sign-in
 * redirect through AuthActivity before picking. openPage finds the grid that either test should
 * tap next.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.onedrive.sdk.extensions.DriveStore;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.gallerylib.instagram.activity.AuthActivity;
import com.zalrolix.gallerylib.instagram.fragment.InstagramSignInPage;
import com.zalrolix.gallerylib.onedrive.fragment.OneDriveSignInPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.activity.tracker.GalleryManager;
import app.core.CartUploader;
import app.gallery6.GallerySourceType;

import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * The cloud photo sources of the prints picker after their sign-in: a OneDrive folder (job 21) and
 * an Instagram account (job 22), each picked into the cart from the source's sign-in page; the
 * OneDrive photos are uploaded with the prints order.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSourcesJobsTest {

    /**
     * Test server for one test; its url() builds every photo address below, and its store holds
     * both the Instagram account and the received uploads.
     */
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        SelectPhotoPicker.resetIsShown();
        // The cart is a static, and both tests assert exactly two items, so it must start empty.
        Cart.getInstance().removeAllItems();
        // Started before any photo address is built, since those addresses come from server.url().
        server = ShopServerSession.start();
    }

    @After
    public void tearDown() {
        // The sources' clients are statics that outlive the test: signed out as the app's settings do.
        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_ONEDRIVE);
        GalleryManager.logoutSource(GallerySourceType.GALLERY_SOURCE_INSTAGRAM);
        // Drops the folders and photos added by a test, so the next test's drive starts empty.
        DriveStore.clear();
        ShopServerSession.stop(server);
    }

    /** The open page of the picker's open source, laid out to show every row; null while it shows no list. */
    static RecyclerView openPage(FragmentActivity picker) {
        // The first fragment of the activity holds the sources as its children; the first resumed
        // one that is not the local photo source is taken, so the local source never answers for a
        // cloud one.
        for (Fragment source : picker.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (!source.isResumed() || source instanceof com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment) continue;
            List<Fragment> pages = source.getChildFragmentManager().getFragments();
            // The last child fragment is the page most recently added: after opening "Holiday",
            // the folder's photo page rather than the drive's top.
            RecyclerView grid = PhotoSourceJobsTest.firstGrid(pages.get(pages.size() - 1).getView());
            // A null result lets the Instagram test's await keep polling until the page shows a
            // list.
            return grid == null ? null : PhotoSourceJobsTest.laidOut(grid);
        }
        throw new AssertionError("no open source");
    }

    @Test
    public void oneDriveFolderBrowsedAndTwoPhotosPickedIntoCart() throws Exception {
        // The folder F1 sits under the drive's root; each photo gets a small and a full-size
        // address on the server, e.g. P1 gives /art/P1-small.png and /art/P1.png.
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
        // The drive's top holds only this folder, so its first row is the folder.
        assertEquals("Holiday", ((TextView) folder.findViewById(R.id.tv_album)).getText().toString());
        UserTap.tap(folder.findViewById(R.id.album_root));
        PhotoSourceJobsTest.idle();
        // Looked up again because opening the folder adds a new page, which openPage now returns.
        List<View> photos = PhotoSourceJobsTest.photoCells(openPage(picker));
        assertEquals(2, photos.size());
        UserTap.tap(photos.get(0));
        PhotoSourceJobsTest.idle();
        // The cells are fetched again after the first tap, so the second tap hits a view of the
        // current layout.
        UserTap.tap(PhotoSourceJobsTest.photoCells(openPage(picker)).get(1));
        PhotoSourceJobsTest.idle();

        List<Cart.CartItem> items = Cart.getInstance().getItems();
        assertEquals(2, items.size());
        // No order of the items is assumed; each one is checked alone.
        for (Cart.CartItem item : items) {
            assertEquals(Source.OneDrive, item.source);
            // The preview must be the small address, which ties photoId to the DriveStore id: P1
            // gives /art/P1-small.png.
            assertEquals(server.url() + "/art/" + item.photoId + "-small.png", item.preview);
        }

        // The prints order's upload takes each photo's content from the drive up to the shop.
        CartUploader.showUploadProgress(picker);
        FBYUploadingProgressActivity progress = Robolectric.buildActivity(FBYUploadingProgressActivity.class,
                ShopServerSession.started(picker, FBYUploadingProgressActivity.class)).setup().get();
        // Waits up to 40000 ms for the progress screen to finish, which marks the end of the
        // upload.
        ShopServerSession.await(progress::isFinishing, 40000);
        for (Cart.CartItem item : items) {
            byte[] content;
            // The expected bytes are the full-size image, not the small preview.
            try (java.io.InputStream in = new java.net.URL(server.url() + "/art/" + item.photoId + ".png").openStream()) {
                content = in.readAllBytes();
            }
            // Read under the store's lock, which is the lock the test takes on the store that the
            // server fills.
            synchronized (server.store) {
                // Each upload is found by the guid in the item's uploadInfo.
                assertArrayEquals(content, server.store.uploads.get(item.uploadInfo.guid).data);
            }
        }
    }

    @Test
    public void instagramAccountSignedInAndTwoPhotosPickedIntoCart() throws Exception {
        // Two image posts give the account exactly two photos; account.code is what the redirect
        // carries back.
        ShopStore.InstagramAccount account = server.store.addInstagramAccount("ann.prints");
        account.post("IMAGE");
        account.post("IMAGE");
        FragmentActivity picker = PhotoSourceJobsTest.openPicker();
        Fragment signIn = PhotoSourceJobsTest.openSource(picker, R.string.g_instagram_signin_title);
        assertTrue(signIn instanceof InstagramSignInPage);
        UserTap.tap(signIn.getView().findViewById(R.id.tv_button_signin));
        PhotoSourceJobsTest.idle();

        // AuthActivity opens Instagram's sign-in page, which returns to the app's redirect with the
        // account's code; the redirect reaches AuthActivity, which hands the code back.
        Intent auth = ShopServerSession.started(picker, AuthActivity.class);
        ActivityController<AuthActivity> authScreen = Robolectric.buildActivity(AuthActivity.class, auth).setup();
        // Setting up AuthActivity starts the sign-in page, whose address carries the redirect_uri.
        Uri page = shadowOf(authScreen.get()).getNextStartedActivity().getData();
        // BROWSABLE matches how a browser opens a link, so the resolve check below tests the
        // manifest's routing of the redirect.
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getQueryParameter("redirect_uri"))
                .buildUpon().appendQueryParameter("code", account.code).build()).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(AuthActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(redirect, 0).activityInfo.name);
        // The redirect is delivered to the running AuthActivity, and its result intent then
        // reaches the picker as the OK answer to the auth launch.
        authScreen.newIntent(redirect);
        shadowOf(picker).receiveResult(auth, Activity.RESULT_OK, shadowOf(authScreen.get()).getResultIntent());

        // The shop exchanges the code for the account's token; its two photos are listed and picked.
        ShopServerSession.await(() -> openPage(picker) != null && PhotoSourceJobsTest.photoCells(openPage(picker)).size() == 2);
        UserTap.tap(PhotoSourceJobsTest.photoCells(openPage(picker)).get(0));
        PhotoSourceJobsTest.idle();
        UserTap.tap(PhotoSourceJobsTest.photoCells(openPage(picker)).get(1));
        PhotoSourceJobsTest.idle();

        List<Cart.CartItem> items = Cart.getInstance().getItems();
        assertEquals(2, items.size());
        for (Cart.CartItem item : items) {
            assertEquals(Source.Instagram, item.source);
            // The preview address is built from photoId: photo X gives /art/instagram-X.png.
            assertEquals(server.url() + "/art/instagram-" + item.photoId + ".png", item.preview);
        }
    }
}
