/*
 * Starts a local shop server, signs in, creates an order there and opens ReviewPhotoActivity with
 * the album and order ids in the extras. It then checks that the loaded photo list, the adapter
 * and the laid-out grid all show the order's one photo. Signing in during setup means the photo
 * request is made as that account, and teardown stops the server.
 */
package com.alnoro.jallator.workflow.pages.reviewphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.zalrolix.fpuk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        // The created order holds a single uploaded photo, whose guid is read back below.
        ShopStore.Order order = ShopServerSession.order(server, 6);
        // As MyOrderDetailActivity.openReviewPhoto starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewPhotoActivity.class);
        // The album id is the order number prefixed with "A".
        intent.putExtra("album_id", "A" + order.number);
        intent.putExtra("order_id", order.id());
        ReviewPhotoActivity review = Robolectric.buildActivity(ReviewPhotoActivity.class, intent).setup().get();
        // Polls until the activity clears loadingPhotos, because the photos come from the server
        // asynchronously.
        ShopServerSession.await(() -> !review.loadingPhotos);
        assertEquals(1, review.photos.size());
        // A photo's path is the server's URL, then "/files/", then the photo's guid.
        assertEquals(server.url() + "/files/" + order.guids.get(0), review.photos.get(0).path);
        assertEquals(1, review.onlinePhotoAdapter.getCount());
        // The progress bar must be hidden once loading has ended.
        assertFalse(review.reviewFragment.progressBar.getVisibility() == View.VISIBLE);
        // the grid lays out once and shows the photo's cell
        ShadowLooper.idleMainLooper();
        // getChildAt(0) is null until the grid has laid out, which is why the looper is drained
        // first and the null check comes before the size checks.
        View cell = review.reviewFragment.gridView.getChildAt(0);
        assertTrue(cell != null && cell.isShown() && cell.getWidth() > 0 && cell.getHeight() > 0);
        assertTrue(cell.findViewById(R.id.photoThumb).getHeight() > 0);
    }
}
