/*
 * Drives the stock-image picker end to end under Robolectric against a local shop server started
 * through ShopServerSession. Each test calls SelectPhotoPicker.showShutterStock on a bare host
 * activity, captures the intent it starts, builds ShutterStockSelectPhotoActivity from that intent
 * and finds the ShutterStockSelectPhotoFragment among its fragments. Results are read from the
 * fragment's mixRecycleAdapters.mPhotoList. That list is polled with ShopServerSession.await
 * because it fills asynchronously from the server. The server field is shared between a test and
 * tearDown, which stops it after every test.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/** Job 26: the stock-image picker opened through SelectPhotoPicker.showShutterStock. */
@RunWith(RobolectricTestRunner.class)
public class ShutterStockJobsTest {

    /**
     * Held in a field so that tearDown stops the same server instance the test started.
     */
    private ShopServer server;

    @After
    public void tearDown() {
        // Runs after every test, including a failing one, so a server from one test does not stay
        // up into the next.
        ShopServerSession.stop(server);
    }

    @Test
    public void showShutterStockOpensStockPickerOnTheShopsImages() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Only the single-choice mode is relied on here; it must reach the started intent as the
        // singlemode extra that is checked below.
        SelectPhotoPicker.showShutterStock(host, SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, null, false, false, true, null);
        // getNextStartedActivity removes and returns the first intent the host recorded. It is
        // null if nothing was started, which the next assertion catches.
        Intent stock = shadowOf(host).getNextStartedActivity();
        assertNotNull(stock);
        assertEquals(ShutterStockSelectPhotoActivity.class.getName(), stock.getComponent().getClassName());
        assertTrue(stock.getBooleanExtra("singlemode", false));

        // The activity is built from the exact intent showShutterStock produced, so its extras
        // reach it as they would in the app.
        ShutterStockSelectPhotoActivity activity = Robolectric.buildActivity(ShutterStockSelectPhotoActivity.class, stock).setup().get();
        // Runs the work posted to the main thread, such as fragment transactions, so the picker
        // fragment is attached before the fragment manager is searched.
        ShadowLooper.idleMainLooper();
        Fragment page = null;
        // Other fragments in the manager are skipped; if several picker fragments were present,
        // the last one would be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShutterStockSelectPhotoFragment) page = f;
        }
        assertNotNull(page);
        // The stock search box and its category/result grids are on screen.
        assertTrue(activity.findViewById(com.zalrolix.fpuk.R.id.search_category_edit).isShown());
        assertNotNull(activity.findViewById(com.zalrolix.fpuk.R.id.search_category_list));

        // The shop's stock images, then those of a search.
        ShutterStockSelectPhotoFragment picker = (ShutterStockSelectPhotoFragment) page;
        // The opening load is expected to bring 7 stock images. The wait also ensures that load is
        // over before the search below replaces the list.
        ShopServerSession.await(() -> picker.mixRecycleAdapters.mPhotoList.size() == 7);
        EditText search = activity.findViewById(com.zalrolix.fpuk.R.id.search_category_edit);
        search.setText("beach");
        // Simulates the keyboard's search key for the text just set, which starts the stock query.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one stock image is expected to match "beach", and its name is checked next.
        ShopServerSession.await(() -> picker.mixRecycleAdapters.mPhotoList.size() == 1);
        assertEquals("Waves on a sandy beach", picker.mixRecycleAdapters.mPhotoList.get(0).name);

        // The pictures' cells show in the grid, clear of the category list.
        RecyclerView grid = activity.findViewById(com.zalrolix.fpuk.R.id.recycleview);
        View categories = activity.findViewById(com.zalrolix.fpuk.R.id.search_category_list);
        // Child views exist only after the RecyclerView has been laid out, so this wait guards
        // getChildAt(0) below.
        ShopServerSession.await(() -> grid.getChildCount() > 0);
        // Passes when the category list is hidden, or when it ends at or above the grid's top,
        // meaning the two do not overlap.
        assertTrue(!categories.isShown() || categories.getBottom() <= grid.getTop());
        View thumb = grid.getChildAt(0).findViewById(com.zalrolix.fpuk.R.id.photoThumb);
        // A non-zero width and height show the thumbnail was actually measured and laid out, not
        // just inflated.
        assertTrue(thumb.isShown() && thumb.getWidth() > 0 && thumb.getHeight() > 0);
    }

    @Test
    public void stockPickerLoadsTheLastPartialPage() throws Exception {
        server = ShopServerSession.start();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectPhotoPicker.showShutterStock(host, SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, null, false, false, true, null);
        Intent stock = shadowOf(host).getNextStartedActivity();
        ShutterStockSelectPhotoActivity activity = Robolectric.buildActivity(ShutterStockSelectPhotoActivity.class, stock).setup().get();
        ShadowLooper.idleMainLooper();
        ShutterStockSelectPhotoFragment picker = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShutterStockSelectPhotoFragment) picker = (ShutterStockSelectPhotoFragment) f;
        }
        assertNotNull(picker);
        ShutterStockRecycleViewAdapter photos = picker.mixRecycleAdapters;
        // Waits for the opening load so its results cannot arrive after the lake search and mix
        // into that list.
        ShopServerSession.await(() -> photos.mPhotoList.size() > 0);
        // 34 lake pictures: a full page of 30, then a last page of 4.
        synchronized (server.store) {
            // Adds 33 pictures with ids 4001 to 4033; the 34 expected below count on one lake
            // picture already being in the store.
            for (int i = 0; i < 33; i++) {
                server.store.stockImages.add(new String[]{String.valueOf(4001 + i), "Nature", "Rowing boat on a calm lake " + i, "c2"});
            }
        }

        // A search for "lake" shows its first page.
        EditText search = activity.findViewById(com.zalrolix.fpuk.R.id.search_category_edit);
        search.setText("lake");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for exactly one full page of 30 whose names all contain "lake", so nothing from
        // the opening load is left in the list.
        ShopServerSession.await(() -> photos.mPhotoList.size() == 30 && photos.mPhotoList.stream().allMatch(p -> p.name != null && p.name.contains("lake")));

        // Load more at the end of the grid brings the last 4 pictures.
        RecyclerView grid = activity.findViewById(com.zalrolix.fpuk.R.id.recycleview);
        // With the loaded pictures at positions 0 to 29, position 30 is the cell after them, which
        // holds the load-more view.
        grid.scrollToPosition(30);
        // scrollToPosition only requests a scroll; the holder exists once layout has run, so it is
        // polled.
        ShopServerSession.await(() -> grid.findViewHolderForAdapterPosition(30) != null);
        View loadMore = grid.findViewHolderForAdapterPosition(30).itemView.findViewById(com.zalrolix.fpuk.R.id.load_more);
        assertTrue(loadMore.isShown());
        loadMore.performClick();
        // 30 + 4 = 34: the second page is added after the first page rather than replacing it.
        ShopServerSession.await(() -> photos.mPhotoList.size() == 34);
        // The appended page must also come from the lake search.
        assertTrue(photos.mPhotoList.stream().allMatch(p -> p.name != null && p.name.contains("lake")));
    }
}
