package com.alnoro.jallator.workflow.pages.reviewphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;
import shopserver.ShopStore;

/** Job 92: review the photos of an order. */
@RunWith(RobolectricTestRunner.class)
public class ReviewPhotoJobTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopServerSession.start();
        ShopServerSession.signIn(server);
    }

    @After
    public void tearDown() {
        ShopServerSession.stop(server);
    }

    @Test
    public void reviewPhotosOfOrder() throws Exception {
        ShopStore.Order order = ShopServerSession.order(server, 6);
        // As MyOrderDetailActivity.openReviewPhoto starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewPhotoActivity.class);
        intent.putExtra("album_id", "A" + order.number);
        intent.putExtra("order_id", order.id());
        // Not attached to a window: the grid's cells hold indeterminate progress bars, whose frames
        // never let Robolectric's paused looper go idle.
        ReviewPhotoActivity review = Robolectric.buildActivity(ReviewPhotoActivity.class, intent).create().start().resume().get();
        assertTrue(review.loadingPhotos);

        ShopServerSession.await(() -> !review.loadingPhotos);
        assertEquals(1, review.photos.size());
        assertEquals(server.url() + "/files/" + order.guids.get(0), review.photos.get(0).path);
        assertEquals(1, review.onlinePhotoAdapter.getCount());
        assertFalse(review.reviewFragment.progressBar.getVisibility() == View.VISIBLE);
    }
}
