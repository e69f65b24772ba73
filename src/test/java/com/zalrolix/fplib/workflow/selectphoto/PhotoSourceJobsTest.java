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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeJobsTest;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.events.GalleryPageStateCleaner;

import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * The photo picker as the app opens it (FPSelectPhotoActivity, the gallery library's pages): the
 * prints picker from the home Begin button (job 15), its device photos (16; MediaStore rows are
 * given through a content provider under the "media" authority), the cloud sources up to their
 * sign-in (19 Drive, 20 Dropbox, 22 Instagram; CloudSourcesJobsTest goes on past sign-in), the previous-orders picker (25), the
 * half-screen picker of a product slot (28) and the checks made on a picked photo (29: size limit,
 * already-picked photos, unpicking).
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSourceJobsTest {

    /** The device's MediaStore: two JPEGs in the Camera bucket. Records the selections asked for. */
    public static class Media extends ContentProvider {
        static final List<String[]> selectionArgs = new ArrayList<>();
        static int sizeOfB = 900000;
        /** How many photos the Camera bucket holds: a.jpg, b.jpg, then older ones (a caller that sets it resets it). */
        public static int count = 2;
        /** The colour of each photo's left half, black as the rest unless a caller sets it (a caller that sets it resets it). */
        public static int leftHalf = Color.BLACK;
        static final String[] COLS = {"_id", "_display_name", "date_added", "date_modified", "datetaken", "orientation",
                "_size", "width", "height", "mime_type", "bucket_id", "bucket_display_name", "_data", "relative_path"};
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(COLS);
            if (!uri.getPath().endsWith("/images/media")) return c;
            selectionArgs.add(args);
            c.addRow(new Object[]{11, "a.jpg", 1700000000L, 1700000000L, 1700000000000L, 0, 900000, 3000, 2000, "image/jpeg", 5, "Camera", "/sdcard/DCIM/a.jpg", "DCIM/Camera/"});
            c.addRow(new Object[]{12, "b.jpg", 1700000100L, 1700000100L, 1700000100000L, 0, sizeOfB, 3000, 2000, "image/jpeg", 5, "Camera", "/sdcard/DCIM/b.jpg", "DCIM/Camera/"});
            for (int n = 2; n < count; n++) {
                c.addRow(new Object[]{11 + n, "p" + n + ".jpg", 1700000000L - n, 1700000000L - n, 1700000000000L - n * 1000L, 0, 900000, 3000, 2000, "image/jpeg", 5, "Camera", "/sdcard/DCIM/p" + n + ".jpg", "DCIM/Camera/"});
            }
            return c;
        }
        /** A photo's bytes, as a photo is opened to be shown or placed: a small JPEG. */
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
                android.graphics.Canvas canvas = new android.graphics.Canvas(picture);
                canvas.clipRect(0, 0, 150, 200);
                canvas.drawColor(leftHalf);
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private ShopServer server;

    @After
    public void stopServer() {
        if (server != null) {
            ShopServerSession.stop(server);
            app.session2.ValueBroadcaster.INSTANCE.setCurrentValue(null); // static: the signed-in customer's id
        }
    }

    @Before
    public void deviceWithPhotos() {
        Media.selectionArgs.clear();
        Media.sizeOfB = 900000;
        SelectPhotoPicker.resetIsShown(); // static: a picker of an earlier test left it set
        GalleryPageStateCleaner.clear(); // static: a picker closed in an album reopens on it (its saved page state)
        Cart.getInstance().removeAllItems(); // static: the prints picker shows the cart's photos as picked
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Media.class, "media");
    }

    /** Lets loaders (background threads) deliver to the main thread. */
    public static void idle() throws InterruptedException {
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
        HomeJobsTest.beginPrints(home);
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

    /** The picker's page (fragment) of the given class. */
    static <T extends androidx.fragment.app.Fragment> T page(FragmentActivity picker, Class<T> type) {
        for (androidx.fragment.app.Fragment f : main(picker).getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** The grid of the Photos tab of the half-screen picker (fplib's own pages, as a slot editor shows it). */
    static RecyclerView localGrid(FragmentActivity picker) {
        return page(picker, com.zalrolix.fplib.workflow.selectphoto.local.LocalSelectPhotoFragment.class).getView().findViewById(R.id.recycleview);
    }

    /**
     * The open page of the Photos source of the picker the app opens (FPSelectPhotoActivity: the
     * gallery library's LocalPhotoFragment, albums first), laid out tall enough to show every row.
     */
    static RecyclerView photosPage(FragmentActivity picker) {
        return laidOut(firstGrid(photosTop(picker).getView()));
    }

    /** The page on top in the Photos source of the picker. */
    static androidx.fragment.app.Fragment photosTop(FragmentActivity picker) {
        androidx.fragment.app.Fragment gallerys = picker.getSupportFragmentManager().getFragments().get(0);
        androidx.fragment.app.Fragment top = null;
        for (androidx.fragment.app.Fragment f : gallerys.getChildFragmentManager().getFragments()) {
            if (f instanceof com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment) {
                for (androidx.fragment.app.Fragment p : f.getChildFragmentManager().getFragments()) top = p;
            }
        }
        if (top == null) throw new AssertionError("no Photos page");
        return top;
    }

    /** The list laid out tall and wide enough to show every row. */
    static RecyclerView laidOut(RecyclerView grid) {
        grid.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 4000);
        return grid;
    }

    static RecyclerView firstGrid(android.view.View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView grid = firstGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (grid != null) return grid;
            }
        }
        return null;
    }

    /** The photo cells shown on the open page, in order. */
    static List<android.view.View> photoCells(RecyclerView page) {
        List<android.view.View> cells = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            if (page.getChildAt(i).findViewById(R.id.photo_item_view) != null) cells.add(page.getChildAt(i));
        }
        return cells;
    }

    /** Opens the Camera album of the picker and returns its photo cells. */
    public static List<android.view.View> cameraPhotos(FragmentActivity picker) throws Exception {
        RecyclerView albums = photosPage(picker);
        for (int i = 0; i < albums.getChildCount(); i++) {
            TextView title = albums.getChildAt(i).findViewById(R.id.tv_album);
            if (title != null && picker.getString(R.string.g_album_camera).contentEquals(title.getText())) {
                albums.getChildAt(i).findViewById(R.id.album_root).performClick();
                idle();
                return photoCells(photosPage(picker));
            }
        }
        throw new AssertionError("no Camera album");
    }

    /**
     * Opens the picker's screen that {@code from} started, as the app opens it, and taps the photos at {@code indexes}
     * of its Camera album (the device's photos of {@link Media}) in turn, as a customer picks photos; returns the picker.
     */
    public static FragmentActivity pickCameraPhoto(Activity from, int... indexes) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Robolectric.setupContentProvider(Media.class, "media");
        Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentActivity picker = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
        idle();
        cameraPhotos(picker);
        for (int index : indexes) {
            photoCells(photosPage(picker)).get(index).performClick();
            idle();
        }
        return picker;
    }

    /** Taps the row of the picker's source bar with the given title; returns that source's open page, once it shows. */
    static androidx.fragment.app.Fragment openSource(FragmentActivity picker, int titleRes) throws Exception {
        RecyclerView bar = picker.findViewById(R.id.rv_gallery_source);
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView title = bar.getChildAt(i).findViewById(R.id.tv_type);
            if (picker.getString(titleRes).contentEquals(title.getText())) {
                bar.getChildAt(i).performClick();
                idle();
                androidx.fragment.app.Fragment[] page = new androidx.fragment.app.Fragment[1];
                ShopServerSession.await(() -> (page[0] = openPage(picker)) != null);
                return page[0];
            }
        }
        throw new AssertionError("no source " + picker.getString(titleRes));
    }

    /** The last page of the resumed source other than the device's, or null while none is resumed. */
    private static androidx.fragment.app.Fragment openPage(FragmentActivity picker) {
        for (androidx.fragment.app.Fragment source : picker.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (!source.isResumed() || source instanceof com.zalrolix.gallerylib.local.fragment.LocalPhotoFragment) continue;
            List<androidx.fragment.app.Fragment> pages = source.getChildFragmentManager().getFragments();
            return pages.isEmpty() ? null : pages.get(pages.size() - 1);
        }
        return null;
    }

    /** Taps the sign-in button of a source's sign-in page. */
    static void tapSignIn(androidx.fragment.app.Fragment signInPage) throws Exception {
        signInPage.getView().findViewById(R.id.tv_button_signin).performClick();
        idle();
    }

    /** Taps the sign-in button; the service's sign-in screen it starts opens the service's page, returned. */
    static Uri serviceSignInPage(FragmentActivity picker, androidx.fragment.app.Fragment signInPage,
                                 Class<? extends Activity> signInScreen) throws Exception {
        tapSignIn(signInPage);
        Intent auth = shadowOf(picker).getNextStartedActivity();
        while (auth != null && auth.getComponent() == null) auth = shadowOf(picker).getNextStartedActivity();
        assertEquals(signInScreen.getName(), auth.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(signInScreen, auth).setup().get();
        idle();
        return shadowOf(screen).getNextStartedActivity().getData();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void beginOpensPrintsPickerAndPickedPhotoBecomesCartItem() throws Exception {
        Intent picker = beginIntent();
        assertEquals(SelectPhotoPicker.getSelectPhotoClass().getName(), picker.getComponent().getClassName());
        assertEquals(SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO.ordinal(), picker.getIntExtra("mode", -1));

        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(picker.getComponent().getClassName()).asSubclass(Activity.class), picker).setup().get();
        idle();
        // The open source's name shows under its icon inside the source bar: its letters drawn darker than the bar.
        RecyclerView bar = activity.findViewById(R.id.rv_gallery_source);
        TextView name = bar.getChildAt(0).findViewById(R.id.tv_type);
        assertEquals(activity.getString(R.string.g_local_photo_title), name.getText().toString());
        int[] at = new int[2];
        int[] barAt = new int[2];
        name.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(name.getHeight() > 0 && at[1] + name.getHeight() <= barAt[1] + bar.getHeight());
        int letters = letters(name);
        assertTrue("pixels of the name: " + letters, letters > 20);
        List<android.view.View> photos = cameraPhotos(activity);
        assertEquals(2, photos.size());
        // The Camera album's page: its title row lies clear of the source bar, its name and Select all drawn whole.
        RecyclerView page = firstGrid(photosTop(activity).getView());
        page.requestLayout(); // as the window lays it out (cameraPhotos laid it out tall)
        idle();
        android.view.View row = page.getChildAt(0);
        TextView title = row.findViewById(R.id.tv_title);
        assertEquals("Camera photos", title.getText().toString());
        title.getLocationInWindow(at);
        bar.getLocationInWindow(barAt);
        assertTrue(at[1] + " under the bar's " + barAt[1], !bar.isShown() || at[1] >= barAt[1] + bar.getHeight());
        assertTrue(letters(title) > 20 && letters(row.findViewById(R.id.tv_select_all)) > 20);
        photos = photoCells(photosPage(activity));
        int before = Cart.getInstance().getItems().size();
        photos.get(0).performClick(); // b.jpg, the newest
        idle();

        List<Cart.CartItem> items = Cart.getInstance().getItems();
        assertEquals(before + 1, items.size());
        assertEquals("content://media/external/images/media/12", items.get(items.size() - 1).uri);
        // Back from the album (the toolbar's up arrow): the albums show the bar again with the source's name drawn.
        androidx.appcompat.widget.Toolbar toolbar = activity.findViewById(R.id.actionbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) UserTap.tap(toolbar.getChildAt(i));
        }
        idle();
        assertTrue(bar.isShown() && activity.findViewById(R.id.blur_view).isShown());
        name = bar.getChildAt(0).findViewById(R.id.tv_type);
        assertTrue(letters(name) > 20);
    }

    /** The pixels of a view's letters as its window draws them: darker than the pixel at its top left corner. */
    static int letters(android.view.View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        android.view.View window = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new android.graphics.Canvas(screen));
        int behind = screen.getPixel(at[0], at[1]);
        int letters = 0;
        for (int x = at[0]; x < at[0] + view.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + view.getHeight(); y++) {
                int pixel = screen.getPixel(x, y);
                letters += Color.red(behind) - Color.red(pixel) + Color.green(behind) - Color.green(pixel) + Color.blue(behind) - Color.blue(pixel) > 150 ? 1 : 0;
            }
        }
        return letters;
    }

    /** The shown text view with the given text under view, or null. */
    static TextView shownText(android.view.View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = shownText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void nextWithNothingPickedOpensTheCameraAlbum() throws Exception {
        // A year's photos are open over the albums.
        FragmentActivity picker = openPicker();
        RecyclerView page = photosPage(picker);
        laidOut(page.getChildAt(titleRow(page, picker.getString(R.string.g_album_years)) + 1)
                .findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        idle();
        androidx.fragment.app.Fragment year = photosTop(picker);
        androidx.fragment.app.FragmentManager photos = year.getParentFragmentManager();
        // Next in the toolbar with no photo picked: the year's page closes and the default album, Camera, opens.
        UserTap.tap(shownText(picker.getWindow().getDecorView(), picker.getString(R.string.navigate_next)));
        idle();
        List<androidx.fragment.app.Fragment> pages = photos.getFragments();
        assertEquals(2, pages.size());
        assertTrue(!pages.contains(year));
        assertEquals(2, photoCells(photosPage(picker)).size());
        assertEquals(0, Cart.getInstance().getItems().size());
    }

    @Test
    public void photosTabListsDeviceAlbumsAndTheirPhotos() throws Exception {
        FragmentActivity picker = openPicker();
        // The prints picker accepts PNGs; the query asks MediaStore for them.
        assertTrue(java.util.Arrays.asList(Media.selectionArgs.get(0)).contains("image/png"));
        // The albums page offers the Camera album, which holds the two photos on a page that covers the albums.
        assertEquals(2, cameraPhotos(picker).size());
        assertNotNull(photosTop(picker).getView().getBackground());
    }

    /** The position on the open page of the section title with the given text. */
    static int titleRow(RecyclerView page, String title) {
        for (int i = 0; i < page.getChildCount(); i++) {
            TextView text = page.getChildAt(i).findViewById(R.id.tv_title);
            if (text != null && title.contentEquals(text.getText())) return i;
        }
        throw new AssertionError("no title " + title);
    }

    @Test
    public void myAlbumsAndYearsOpenTheirPhotos() throws Exception {
        // Under its title, My albums lists the device's albums (the Camera bucket); one opens its photos.
        FragmentActivity picker = openPicker();
        RecyclerView page = photosPage(picker);
        android.view.View album = page.getChildAt(titleRow(page, picker.getString(R.string.g_album_my_albums)) + 1);
        assertEquals("Camera", ((TextView) album.findViewById(R.id.tv_album)).getText().toString());
        album.findViewById(R.id.album_root).performClick();
        idle();
        assertEquals(2, photoCells(photosPage(picker)).size());

        // Under its title, the years list offers the photos' years; a year opens its photos.
        SelectPhotoPicker.resetIsShown();
        picker = openPicker();
        page = photosPage(picker);
        RecyclerView years = laidOut(page.getChildAt(titleRow(page, picker.getString(R.string.g_album_years)) + 1)
                .findViewById(R.id.recyclerview));
        years.getChildAt(0).performClick();
        idle();
        assertEquals(2, photoCells(photosPage(picker)).size());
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
    public void driveSourceAsksForGoogleSignIn() throws Exception {
        FragmentActivity picker = openPicker();
        // Not signed in to Google: the Drive source shows its sign-in page instead of photos.
        androidx.fragment.app.Fragment signIn = openSource(picker, R.string.g_google_drive_signin_title);
        assertTrue(signIn instanceof com.zalrolix.gallerylib.googledrive.fragment.GoogleDriveSignInPage);
        assertTrue(signIn.getView().findViewById(R.id.tv_button_signin).isShown());
        assertTrue(!app.activity.tracker.GalleryManager.INSTANCE.isSourceLoggedIn(app.gallery6.GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE));
        // Its button starts Google's sign-in screen (the library's hub activity).
        tapSignIn(signIn);
        Intent google = shadowOf(picker).getNextStartedActivity();
        assertEquals(com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class.getName(), google.getComponent().getClassName());
    }

    @Test
    public void instagramTabOpensOAuthAndRedirectReturnsCode() throws Exception {
        FragmentActivity picker = openPicker();
        androidx.fragment.app.Fragment signIn = openSource(picker, R.string.g_instagram_signin_title);
        assertTrue(signIn instanceof com.zalrolix.gallerylib.instagram.fragment.InstagramSignInPage);
        // Its button opens Instagram's sign-in page (through AuthActivity) with the app's id.
        Uri page = serviceSignInPage(picker, signIn, com.zalrolix.gallerylib.instagram.activity.AuthActivity.class);
        assertEquals("api.instagram.com", page.getHost());
        assertEquals(picker.getString(R.string.instagram_app_id), page.getQueryParameter("app_id"));

        // The browser's redirect comes back to AuthActivity, which hands the code to the picker.

        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/auth/instagram?code=abc123"));
        Activity back = Robolectric.buildActivity(com.zalrolix.gallerylib.instagram.activity.AuthActivity.class, redirect).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
        assertEquals("abc123", shadowOf(back).getResultIntent().getStringExtra("code"));
        assertTrue(back.isFinishing());
    }

    /** Opens the Camera album of the half-screen picker and returns its photo grid. */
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
        cameraPhotos(picker).get(0).performClick(); // b.jpg
        idle();

        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(picker.getString(R.string.TXT_FILE_TOO_LARGE_INFO),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(before, Cart.getInstance().getItems().size());
    }

    @Test
    public void tappingAPickedPhotoAgainTakesItOutOfTheCart() throws Exception {
        FragmentActivity picker = openPicker();
        List<android.view.View> photos = cameraPhotos(picker);
        int before = Cart.getInstance().getItems().size();
        photos.get(1).performClick(); // a.jpg
        idle();
        assertEquals(before + 1, Cart.getInstance().getItems().size());

        photoCells(photosPage(picker)).get(1).performClick();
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
        // Not signed in to the shop: the previous-orders source shows its sign-in page, no photos.
        assertTrue(openSource(picker, R.string.g_jallator_signin_title) instanceof com.zalrolix.gallerylib.jallator.fragment.JallatorSignInPage);
    }

    /** The history picker opened as SelectPhotoPicker.showFromHistory starts it: its previous-orders albums, laid out. */
    static RecyclerView orderAlbums(int count) throws Exception {
        SelectPhotoPicker.resetIsShown();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectPhotoPicker.showFromHistory(host, false, "history", null);
        Intent history = shadowOf(host).getNextStartedActivity();
        FragmentActivity picker = (FragmentActivity) Robolectric.buildActivity(
                Class.forName(history.getComponent().getClassName()).asSubclass(Activity.class), history).setup().get();
        idle();
        com.zalrolix.gallerylib.jallator.fragment.JallatorMainPage albums =
                (com.zalrolix.gallerylib.jallator.fragment.JallatorMainPage) openSource(picker, R.string.g_jallator_signin_title);
        ShopServerSession.await(() -> albums.getAdapter2().getData().size() == count);
        idle();
        return laidOut(firstGrid(albums.getView()));
    }

    /** Job 25: signed in, the previous-orders source lists the albums of the shop's earlier orders. */
    @Test
    public void historyPickerListsTheAlbumsOfTwoAndThenThreeEarlierOrders() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.signIn(server);
        ShopServerSession.order(server, 6);
        ShopStore.Order second = ShopServerSession.order(server, 6);
        RecyclerView albums = orderAlbums(2);
        assertEquals(2, albums.getChildCount());
        // Newest first, each album named after its order.
        TextView newest = albums.getChildAt(0).findViewById(R.id.tv_album);
        assertTrue(newest.isShown());
        assertTrue(newest.getText().toString(), newest.getText().toString().startsWith("Order " + second.id()));

        ShopStore.Order third = ShopServerSession.order(server, 6);
        albums = orderAlbums(3);
        assertEquals(3, albums.getChildCount());
        assertTrue(((TextView) albums.getChildAt(0).findViewById(R.id.tv_album)).getText().toString().startsWith("Order " + third.id()));
    }

    @Test
    public void dropboxSignInOpensDropboxPage() throws Exception {
        FragmentActivity picker = openPicker();
        // Not signed in to Dropbox: the source shows its sign-in page instead of photos.
        androidx.fragment.app.Fragment signIn = openSource(picker, R.string.g_dropbox_signin_title);
        assertTrue(signIn instanceof com.zalrolix.gallerylib.dropbox.fragment.DropboxSignInPage);
        assertTrue(signIn.getView().findViewById(R.id.tv_button_signin).isShown());
        assertTrue(!app.activity.tracker.GalleryManager.INSTANCE.isSourceLoggedIn(app.gallery6.GallerySourceType.GALLERY_SOURCE_DROPBOX));
        // Its button starts Dropbox's sign-in, which opens Dropbox's page with the app's key.
        Uri page = serviceSignInPage(picker, signIn, com.dropbox.core.android.AuthActivity.class);
        assertEquals("www.dropbox.com", page.getHost());
        assertEquals(picker.getString(R.string.dropbox_app_key), page.getQueryParameter("k"));
    }

    @Test
    public void previousOrdersSignInOpensShopSignIn() throws Exception {
        FragmentActivity picker = openPicker();
        // Not signed in to the shop: the previous-orders source asks for it, and its button opens the shop's sign-in.
        tapSignIn(openSource(picker, R.string.g_jallator_signin_title));
        assertEquals(com.alnoro.jallator.workflow.pages.account.SigninActivity.class.getName(),
                shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoAlreadyInCartIsShownPickedOnTheNextVisit() throws Exception {
        FragmentActivity first = openPicker();
        cameraPhotos(first).get(0).performClick(); // b.jpg
        idle();
        int inCart = Cart.getInstance().getItems().size();

        // A second visit to the picker (Begin again) shows the photo as already picked.
        SelectPhotoPicker.resetIsShown();
        FragmentActivity second = openPicker();
        android.view.View b = cameraPhotos(second).get(0);
        com.zalrolix.gallerylib.widget.PhotoItemView thumb = b.findViewById(R.id.photo_item_view);
        assertEquals(R.drawable.g_ic_photo_selected, shadowOf(thumb.getImgSelected().getDrawable()).getCreatedFromResId());
        assertEquals(inCart, Cart.getInstance().getItems().size());
    }

    /** The picker unpicks all the new photos at once (selectAllNewPhoto(false)): none of them is left in the cart. */
    @Test
    public void unpickingAllNewPhotosLeavesThemOutOfTheCart() throws Exception {
        FragmentActivity picker = openPicker();
        // The server's offer of up to 10 recent photos.
        com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoABHelper.INSTANCE.updateNewPhotoAB(
                new org.json.JSONObject("{\"230523_print_recent_photos\":{\"freeNum\":10}}"));
        try {
            ((com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity) picker).selectAllNewPhoto(false);
            idle();
            assertEquals(0, Cart.getInstance().getItems().size());
        } finally {
            com.zalrolix.fplib.workflow.selectphoto.newphoto.NewPhotoABHelper.INSTANCE.reset();
        }
    }

    /** The check-mark shown once all the new photos are picked goes away, also when its animation can't be loaded. */
    @Test
    public void checkMarkAfterPickingAllNewPhotosGoesAway() throws Exception {
        FragmentActivity picker = openPicker();
        ((com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoActivity) picker).selectAllNewPhoto(true);
        idle();
        android.app.Dialog checkMark = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(checkMark != null && !shadowOf(checkMark).isCancelable());
        assertTrue(!checkMark.isShowing());
    }
}
