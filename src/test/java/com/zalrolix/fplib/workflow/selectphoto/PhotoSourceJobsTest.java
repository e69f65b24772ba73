package com.zalrolix.fplib.workflow.selectphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.google.android.material.tabs.TabLayout;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The photo picker as the app opens it: the prints picker from the home Begin button (job 15), its
 * device photos (16; MediaStore rows are given through a content provider under the "media"
 * authority), the cloud tabs up to their sign-in (19 Drive, 20 Dropbox, 21 OneDrive, 22 Instagram),
 * the previous-orders picker (25), the half-screen picker of a product slot (28) and the checks
 * made on a picked photo (29: size limit, already-picked photos, unpicking).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceJobsTest {

    /** The device's MediaStore: two JPEGs in the Camera bucket. Records the selections asked for. */
    public static class Media extends ContentProvider {
        static final List<String[]> selectionArgs = new ArrayList<>();
        static int sizeOfB = 900000;
        static final String[] COLS = {"_id", "_display_name", "date_added", "date_modified", "datetaken", "orientation",
                "_size", "width", "height", "mime_type", "bucket_id", "bucket_display_name", "_data"};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(COLS);
            if (!uri.getPath().endsWith("/images/media")) return c;
            selectionArgs.add(args);
            c.addRow(new Object[]{11, "a.jpg", 1700000000L, 1700000000L, 1700000000000L, 0, 900000, 3000, 2000, "image/jpeg", 5, "Camera", "/sdcard/DCIM/a.jpg"});
            c.addRow(new Object[]{12, "b.jpg", 1700000100L, 1700000100L, 1700000100000L, 0, sizeOfB, 3000, 2000, "image/jpeg", 5, "Camera", "/sdcard/DCIM/b.jpg"});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    @Before
    public void deviceWithPhotos() {
        Media.selectionArgs.clear();
        Media.sizeOfB = 900000;
        SelectPhotoPicker.resetIsShown(); // static: a picker of an earlier test left it set
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Lets loaders (background threads) deliver to the main thread. */
    static void idle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** Home, Begin: returns the intent the picker is started with. */
    static Intent beginIntent() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity home = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        shadowOf(home).getNextStartedActivity(); // the first-run welcome
        home.findViewById(R.id.begin_button).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    static FragmentActivity openPicker() throws Exception {
        Intent picker = beginIntent();
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup().get();
        idle();
        return activity;
    }

    static SelectPhotoMainFragment main(FragmentActivity picker) {
        for (androidx.fragment.app.Fragment f : picker.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPhotoMainFragment) return (SelectPhotoMainFragment) f;
        }
        throw new AssertionError("no picker fragment");
    }

    static void selectTab(FragmentActivity picker, String title) throws Exception {
        TabLayout tabs = picker.findViewById(R.id.fplib_source_tabs);
        for (int t = 0; t < tabs.getTabCount(); t++) {
            if (title.contentEquals(tabs.getTabAt(t).getText())) {
                tabs.getTabAt(t).select();
                idle();
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The picker's page (fragment) of the given class. */
    static <T extends androidx.fragment.app.Fragment> T page(FragmentActivity picker, Class<T> type) {
        for (androidx.fragment.app.Fragment f : main(picker).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The grid of the Photos tab. */
    static RecyclerView localGrid(FragmentActivity picker) {
        return page(picker, com.zalrolix.fplib.workflow.selectphoto.local.LocalSelectPhotoFragment.class).getView().findViewById(R.id.recycleview);
    }

    @Test
    public void beginOpensPrintsPickerAndPickedPhotoBecomesCartItem() throws Exception {
        Intent picker = beginIntent();
        assertEquals(SelectPhotoPicker.getSelectPhotoClass().getName(), picker.getComponent().getClassName());
        assertEquals(SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal(), picker.getIntExtra("mode", -1));

        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup().get();
        idle();
        RecyclerView grid = localGrid(activity);
        grid.getChildAt(0).performClick(); // the Camera album
        idle();
        grid = localGrid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());
        int before = Cart.getInstance().getItems().size();
        grid.getChildAt(1).performClick();
        idle();

        List<Cart.CartItem> items = Cart.getInstance().getItems();
        assertEquals(before + 1, items.size());
        assertEquals("content://media/external/images/media/12", items.get(items.size() - 1).uri);
    }

    @Test
    public void photosTabListsDeviceAlbumsAndTheirPhotos() throws Exception {
        FragmentActivity picker = openPicker();
        RecyclerView grid = localGrid(picker);
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("Camera", ((TextView) grid.getChildAt(0).findViewById(R.id.albumTitle)).getText().toString());
        assertEquals("2", ((TextView) grid.getChildAt(0).findViewById(R.id.albumCount)).getText().toString());
        // The prints picker accepts PNGs; the query asks MediaStore for them.
        assertTrue(java.util.Arrays.asList(Media.selectionArgs.get(0)).contains("image/png"));

        grid.getChildAt(0).performClick();
        idle();
        assertEquals(2, localGrid(picker).getAdapter().getItemCount());
    }

    @Test
    public void pickerWithoutPngLeavesPngOutOfTheQuery() throws Exception {
        Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectPhotoPicker.resetIsShown();
        SelectPhotoPicker.show(host, SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO, true, null, true, true, null);
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertTrue(picker.getBooleanExtra("noPNG", false));
        Robolectric.buildActivity(Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup();
        idle();
        List<String> args = java.util.Arrays.asList(Media.selectionArgs.get(0));
        assertTrue(args.contains("image/jpeg"));
        assertTrue(!args.contains("image/png"));
    }

    @Test
    public void driveTabAsksForGoogleSignInAndReportsItsFailure() throws Exception {
        FragmentActivity picker = openPicker();
        selectTab(picker, "Drive");
        // Google sign-in needs Play services, which this device lacks: the app shows Google's error
        // dialog instead of the Drive photos.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(!com.zalrolix.fplib.workflow.selectphoto.common.GoogleAPIProvider.getSignStatus());
        assertEquals(ViewState.Login, page(picker, com.zalrolix.fplib.workflow.selectphoto.gdrive.GDriveSelectPhotoFragment.class).state);
    }

    @Test
    public void instagramTabOpensOAuthAndRedirectReturnsCode() throws Exception {
        FragmentActivity picker = openPicker();
        selectTab(picker, "Instagram");
        Intent auth = shadowOf(picker).getNextStartedActivity();
        while (auth != null && auth.getComponent() == null) auth = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.zalrolix.gallerylib.instagram.activity.AuthActivity.class.getName(), auth.getComponent().getClassName());

        // The browser's redirect comes back to AuthActivity, which hands the code to the picker.

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/auth/instagram?code=abc123"));
        Activity back = Robolectric.buildActivity(com.zalrolix.gallerylib.instagram.activity.AuthActivity.class, redirect).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("abc123", shadowOf(back).getResultIntent().getStringExtra("code"));
        assertTrue(back.isFinishing());
    }

    /** Opens the Camera album of the prints picker and returns its photo grid. */
    static RecyclerView cameraAlbum(FragmentActivity picker) throws Exception {
        localGrid(picker).getChildAt(0).performClick();
        idle();
        return localGrid(picker);
    }

    @Test
    public void photoOver50MbIsRefusedWithDialog() throws Exception {
        Media.sizeOfB = 60 * 1024 * 1024;
        FragmentActivity picker = openPicker();
        int before = Cart.getInstance().getItems().size();
        cameraAlbum(picker).getChildAt(1).performClick();
        idle();

        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(picker.getString(R.string.TXT_FILE_TOO_LARGE_INFO),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertEquals(before, Cart.getInstance().getItems().size());
    }

    @Test
    public void tappingAPickedPhotoAgainTakesItOutOfTheCart() throws Exception {
        FragmentActivity picker = openPicker();
        RecyclerView grid = cameraAlbum(picker);
        int before = Cart.getInstance().getItems().size();
        grid.getChildAt(0).performClick();
        idle();
        assertEquals(before + 1, Cart.getInstance().getItems().size());

        localGrid(picker).getChildAt(0).performClick();
        idle();
        assertEquals(before, Cart.getInstance().getItems().size());
        assertEquals(null, Cart.getInstance().findItemByPath("content://media/external/images/media/11"));
    }

    @Test
    public void halfScreenPickerOfAProductSlotPicksOnePhoto() throws Exception {
        // As ViewClickDispatcher opens the slot editor of an upsell designer.
        com.zalrolix.fplib.mode.WDPhoto slotPhoto = new com.zalrolix.fplib.mode.WDPhoto();
        slotPhoto.photoKey = "slot1";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.zalrolix.fplib.workflow.edit.PhotoEditActivity.class);
        intent.putExtra("imageview_width", 600);
        intent.putExtra("imageview_height", 400);
        intent.putExtra("photo", slotPhoto);
        intent.putExtra("slot_name", "slot1");
        intent.putExtra("bleeding", new android.graphics.RectF(0f, 0f, 0f, 0f));
        intent.putExtra("showDoneMenu", true);
        FragmentActivity editor = Robolectric.buildActivity(com.zalrolix.fplib.workflow.edit.PhotoEditActivity.class, intent).setup().get();
        idle();

        assertTrue(main(editor).isHalfScreenSelectMode());
        // Replace in the slot editor raises the half-screen picker.
        for (androidx.fragment.app.Fragment f : editor.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.zalrolix.fplib.workflow.edit.PhotoEditFragment) ((com.zalrolix.fplib.workflow.edit.PhotoEditFragment) f).onReplace();
        }
        idle();
        RecyclerView grid = cameraAlbum(editor);
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        idle();
        com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView first = localGrid(editor).getChildAt(0).findViewById(R.id.photoThumb);
        com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView second = localGrid(editor).getChildAt(1).findViewById(R.id.photoThumb);
        assertEquals(com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS.PAGE_SELECTED, first.getSelectedStatus());
        assertEquals(com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS.NONE_SELECTED, second.getSelectedStatus());
    }

    @Test
    public void oneDriveTabAsksForSignInAndHandlesItsFailure() throws Exception {
        FragmentActivity picker = openPicker();
        selectTab(picker, "OneDrive");
        // The OneDrive SDK's sign-in fails here (stand-in): the page stays on its sign-in state.
        SelectPhotoFragment page = page(picker, com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveSelectPhotoFragment.class);
        assertEquals(ViewState.Login, page.state);
        assertTrue(!com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider.getSignStatus());
        assertEquals(null, com.zalrolix.fplib.workflow.selectphoto.onedrive.OneDriveGalleryProvider.getOneDriveClient());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void historyPickerOpensOnPreviousOrdersSourceAskingForSignIn() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectPhotoPicker.showFromHistory(host, false, "history", null);
        Intent history = shadowOf(host).getNextStartedActivity();
        assertNotNull(history);
        assertEquals("history", history.getStringExtra("tips"));
        assertTrue((history.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(history.getComponent().getClassName()).asSubclass(Activity.class), history).setup().get();
        idle();
        selectTab(picker, "JallaTor");
        // Not signed in to the shop: the previous-orders page shows its sign-in state, no photos.
        SelectPhotoFragment page = page(picker, com.zalrolix.fplib.workflow.selectphoto.jallator.FreePrintSelectPhotoFragment.class);
        assertEquals(ViewState.Login, page.state);
    }

    @Test
    public void dropboxTabAsksForSignInAndHandlesItsFailure() throws Exception {
        FragmentActivity picker = openPicker();
        selectTab(picker, "Dropbox");
        // No Dropbox app key is configured in the tree, so the OAuth start fails; the page reports
        // the failed sign-in and stays on its sign-in state instead of crashing the picker.
        boolean loginShown = false;
        for (androidx.fragment.app.Fragment f : page(picker, DropBoxSelectPhotoFragment.class).getChildFragmentManager().getFragments()) {
            loginShown |= ((SelectPhotoFragment) f).state == ViewState.Login;
        }
        assertTrue(loginShown);
        assertTrue(!com.zalrolix.fplib.workflow.selectphoto.dropbox.DropboxGalleryProvider.getSignStatus());
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void photoAlreadyInCartIsMarkedAndAsksBeforeAddingAgain() throws Exception {
        FragmentActivity first = openPicker();
        cameraAlbum(first).getChildAt(1).performClick();
        idle();
        int inCart = Cart.getInstance().getItems().size();

        // A second visit to the picker (Begin again) shows the photo as already picked.
        SelectPhotoPicker.resetIsShown();
        FragmentActivity second = openPicker();
        RecyclerView grid = cameraAlbum(second);
        com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView thumb = grid.getChildAt(1).findViewById(R.id.photoThumb);
        assertEquals(com.zalrolix.fplib.workflow.selectphoto.common.BorderImageView.BORDER_IMAGE_STATUS.OTHER_PAGE_SELECTED, thumb.getSelectedStatus());
        grid.getChildAt(1).performClick();
        idle();
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(ask);
        assertTrue(ask.isShowing());
        assertEquals(second.getString(R.string.TXT_DLG_MESSAGE_ALREADY_SELECTED), shadowOf(ask).getMessage().toString());
        assertEquals(inCart, Cart.getInstance().getItems().size());
    }
}
