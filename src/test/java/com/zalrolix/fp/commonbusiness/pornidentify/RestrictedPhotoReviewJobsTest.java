/*
 * Drives the restricted-photo review screen under Robolectric through a handler that only records.
 * Photos go in either as size-restricted or as photos for the server to check. The manager runs
 * the checks and starts PornIdentifyActivity, and the tests read its rows, tap ticks and Save, and
 * inspect what the handler was told. The handler's callbacks fill fields the tests share: the
 * reports, the restart count and the checked ids, the last of which are added from the check
 * tasks' threads. Before each test, setup prepares the cart and opens home.
 */
package com.zalrolix.fp.commonbusiness.pornidentify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import app.identify.PornIdentifyHandler;
import app.identify.PornIdentifyManager;
import app.identify.PornIdentifyPhoto;
import shopserver.ShopServer;
import shopserver.ShopStore;

/**
 * Job 35: before an order ships to a correctional facility, the photos whose print size may not
 * ship there, and those the server's content check (photo.identify) flags, are listed for review,
 * ticked for removal; the user keeps or removes them and continues.
 */
@RunWith(RobolectricTestRunner.class)
public class RestrictedPhotoReviewJobsTest {

    private StartActivity home;
    /** What the review screen reported back: the photos ticked, whether some stay, the size tick. */
    private final ArrayList<Object[]> reported = new ArrayList<>();
    /**
     * Incremented by onStart; the back test expects it to reach 1.
     */
    private int restarted;
    /** The photos whose content check the server answered, from the check tasks' threads. */
    private final List<String> checked = new CopyOnWriteArrayList<>();

    /**
     * The handler records instead of acting, and its title is empty.
     */
    private final PornIdentifyHandler handler = new PornIdentifyHandler() {
        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public void onStart() {
            restarted++;
        }

        @Override
        public void onPhotoResult(PornIdentifyPhoto photo, JSONObject output) {
            checked.add(photo.guiId);
        }

        @Override
        public void showPhotos(BaseActivity activity, @NonNull ArrayList photos, boolean hasRemovals, boolean sizeChecked) {
            // Each report is an array of the photos ticked for removal, the hasRemovals flag and
            // the size tick, which the tests read as indexes 0, 1 and 2; the photo list is copied
            // into a new list before it is stored.
            reported.add(new Object[]{new ArrayList<Object>(photos), hasRemovals, sizeChecked});
        }
    };

    @Before
    public void setUp() {
        // Called on the app before home is built, so home starts with that cart state.
        PurpleRainApp.getLastInstance().handleCartAction(1);
        home = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Discards any activity home started during setup, so later getNextStartedActivity calls
        // see only the review screen.
        shadowOf(home).getNextStartedActivity();
    }

    /**
     * Ten steps of 50 ms advance the main looper 500 ms in total, so delayed posts such as list
     * layout get to run.
     */
    private static void idle() {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private PornIdentifyActivity openReview(ArrayList<PornIdentifyPhoto> sizeRestricted) {
        // Leaves nothing for the server to check, so only the size-restricted photos are passed.
        return openReview(new ArrayList<>(), sizeRestricted);
    }

    private PornIdentifyActivity openReview(ArrayList<PornIdentifyPhoto> toCheck, ArrayList<PornIdentifyPhoto> sizeRestricted) {
        // Starts the checks and the review activity from home, with the recording handler.
        PornIdentifyManager.showPronIdentifyResult(home, sizeRestricted, toCheck, handler);
        // The checks settle before the screen opens: its task list reports only what changes while it watches.
        ShopServerSession.await(() -> checked.size() >= toCheck.size());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PornIdentifyActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch the recorded intent, so the review screen is built from it
        // here.
        PornIdentifyActivity review = Robolectric.buildActivity(PornIdentifyActivity.class, intent).setup().get();
        idle();
        return review;
    }

    /** The list row at position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // RecyclerView binds only visible rows, so the list is scrolled and laid out first; the
        // view holder would be null otherwise.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void restrictedSizeIsListedAndTickedForRemoval() {
        Photo photo = new Photo();
        photo.id = "big";
        photo.from = Source.Local;
        photo.path = "/sdcard/DCIM/big.jpg";
        photo.width = 600;
        photo.height = 400;
        // Adds the photo to the cart through the home picker's listener, as a pick would.
        HomeBaseFragment.pickerListener.photoSelected(null, photo, null, null, false);
        // the cart's photo, listed as one at a size the facility refuses
        ArrayList<PornIdentifyPhoto> restricted = Cart.getSelectableItems();
        assertEquals(1, restricted.size());

        PornIdentifyActivity review = openReview(restricted);
        assertTrue(((TextView) review.findViewById(R.id.text_learn_more)).getText().toString()
                .endsWith(review.getString(R.string.learn_more)));
        RecyclerView list = review.findViewById(R.id.listView_porn);
        // One head row plus one row for the restricted photo.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(review.getString(R.string.item_size_head),
                ((TextView) row(list, 0).findViewById(R.id.textView)).getText().toString());
        View sizeRow = row(list, 1);
        assertEquals(review.getString(R.string.item_size_hint), ((TextView) sizeRow.findViewById(R.id.tv_hint)).getText().toString());
        CheckBox tick = sizeRow.findViewById(R.id.checkBox);
        // The restricted size comes ticked for removal; the user may keep it instead.
        assertTrue(tick.isChecked());
        UserTap.tap(review.findViewById(R.id.btn_save));
        // Save while the row is ticked reports an empty photo list and a size tick of true, and
        // the screen stays open.
        assertEquals(1, reported.size());
        assertTrue(((ArrayList<?>) reported.get(0)[0]).isEmpty());
        assertEquals(Boolean.TRUE, reported.get(0)[2]);
        assertFalse(review.isFinishing());

        // Unticking and saving again adds a second report whose size tick is false.
        UserTap.tap(tick);
        UserTap.tap(review.findViewById(R.id.btn_save));
        assertEquals(Boolean.FALSE, reported.get(1)[2]);
    }

    @Test
    public void nothingRestrictedClosesAtOnceAndBackRestartsCheck() {
        PornIdentifyActivity review = openReview(new ArrayList<>());
        // With nothing to list, the screen finishes as soon as it opens, after reporting false for
        // both flags.
        assertTrue(review.isFinishing());
        assertEquals(1, reported.size());
        assertEquals(Boolean.FALSE, reported.get(0)[1]);
        assertEquals(Boolean.FALSE, reported.get(0)[2]);

        // Opened again with the cart's selectable items so the screen stays up; back then calls
        // the handler's onStart once.
        PornIdentifyActivity again = openReview(Cart.getSelectableItems());
        again.onBackPressed();
        assertEquals(1, restarted);
    }

    /** A cart photo uploaded to the server; restricted is the server's content verdict on it. */
    private static PornIdentifyPhoto uploaded(ShopServer server, String guid, boolean restricted) {
        // Registers an upload under the guid in the server's store; its restricted flag is the
        // answer the server's content check gives for that photo, and empty data is enough.
        ShopStore.Upload upload = new ShopStore.Upload();
        upload.guid = guid;
        upload.fileName = guid + ".jpg";
        upload.data = new byte[0];
        upload.restricted = restricted;
        server.store.uploads.put(guid, upload);
        PornIdentifyPhoto photo = new PornIdentifyPhoto();
        photo.cartId = "cart1";
        photo.itemId = "item-" + guid;
        photo.guiId = guid;
        photo.filePath = "/sdcard/DCIM/" + guid + ".jpg";
        photo.totalQuantity = 2;
        return photo;
    }

    @Test
    public void photoFlaggedByServerIsListedAndRemovedOnConfirm() throws Exception {
        ShopServer server = ShopServerSession.start();
        try {
            PornIdentifyPhoto flagged = uploaded(server, "flagged", true);
            ArrayList<PornIdentifyPhoto> toCheck = new ArrayList<>();
            toCheck.add(uploaded(server, "clean", false));
            toCheck.add(flagged);
            PornIdentifyActivity review = openReview(toCheck, new ArrayList<>());
            // The checks finished inside openReview, so the loading dialog is already closed when
            // the screen opens.
            assertFalse(review.loadingDialog.isShowing());

            // Only the photo the server's check flags is listed, under its head, ticked for removal.
            RecyclerView list = review.findViewById(R.id.listView_porn);
            // Head plus one row: the clean photo is not listed.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals(review.getString(R.string.item_porn_head),
                    ((TextView) row(list, 0).findViewById(R.id.textView)).getText().toString());
            View photoRow = row(list, 1);
            assertEquals(review.getString(R.string.item_porn_hint), ((TextView) photoRow.findViewById(R.id.tv_hint)).getText().toString());
            assertTrue(((CheckBox) photoRow.findViewById(R.id.checkBox)).isChecked());

            UserTap.tap(review.findViewById(R.id.btn_save));
            assertEquals(1, reported.size());
            // The removal list holds only the flagged photo, and index 1 of the report is false.
            ArrayList<?> removed = (ArrayList<?>) reported.get(0)[0];
            assertEquals(1, removed.size());
            assertEquals("flagged", ((PornIdentifyPhoto) removed.get(0)).guiId);
            assertEquals(Boolean.FALSE, reported.get(0)[1]);
        } finally {
            // The server is local to this test, so it is stopped here instead of in a teardown.
            ShopServerSession.stop(server);
        }
    }
}
