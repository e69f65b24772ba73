package com.zalrolix.screens.garlevel.upsell.product.pcu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.pca.PartnerAppAdJobsTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Jobs 56 (offer a photo book based on the customer's photos) and 63 (tiles offer): the shop
 * offers the app after a print order, the payment opens the PCU screen of the offered app (the
 * photo book's shows the ordered photos in its picture), whose button opens the app's store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoOfferJobsTest {

    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = CheckoutServer.startSignedIn();
    }

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /** The shop offers the app's product (sku of the type; null: the store's own) after a print order; the order is placed. */
    private <T extends Activity> T afterOrder(Class<T> screen, String sku, String type, JSONObject offer) throws Exception {
        CheckoutServer.offerAfterOrder(server, offer.put("products", new JSONArray().put(sku)), type == null ? null : new JSONObject().put("type", type));
        return PartnerAppAdJobsTest.open(screen, CheckoutServer.placeFreeOrder(server));
    }

    /**
     * The photo book offered after an order shows the two ordered photos through its picture's window on a 20:9 phone (the
     * tall phones' design): the picture just outside the places, the photos just inside.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h800dp")
    public void photoBookOfferShowsOrderedPhotosThroughBookPicture() throws Exception {
        InstantBookJobTest.orderedPhotos();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("ixritra_pcu")), null);
        IxriTraPCUActivity offer = PartnerAppAdJobsTest.open(IxriTraPCUActivity.class, CheckoutServer.checkOutFree());

        ShopServerSession.await(() -> offer.fullScreenImage.getDrawable() instanceof BitmapDrawable
                && offer.photoViews[0].getDrawable() != null && offer.photoViews[1].getDrawable() != null
                && !offer.getWindow().getDecorView().isLayoutRequested());
        assertEquals(2, offer.photoCount);
        Bitmap drawn = SchoolPhotosJobsTest.window(offer);
        int picture = ((BitmapDrawable) offer.fullScreenImage.getDrawable()).getBitmap().getPixel(0, 0);
        int[] at = new int[2];
        for (View photo : offer.photoViews) {
            photo.getLocationInWindow(at);
            int x = at[0] + photo.getWidth() / 2, bottom = at[1] + photo.getHeight();
            assertTrue(showsRed(drawn, photo) && red(drawn.getPixel(x, at[1] + 3)) && red(drawn.getPixel(x, bottom - 4)));
            assertTrue(picture == drawn.getPixel(x, at[1] - 3) && picture == drawn.getPixel(x, bottom + 2));
        }
        offer.photoViews[0].getLocationInWindow(at);
        assertTrue(picture == drawn.getPixel(at[0] - 3, at[1] + 40) && red(drawn.getPixel(at[0] + 3, at[1] + 40)));
        assertTrue(offer.findViewById(R.id.button_personalize).isShown());
    }

    /**
     * The animated tiles offered after an order show the ordered photos through the pictures over
     * them: the hand holding the first tile, then the tiles in their frames and the other hand.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedTilesShowOrderedPhotos() throws Exception {
        InstantBookJobTest.orderedPhotos();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("phototiles_gif_pcu"))
                .put("banner", server.url() + "/art/phototiles_banner.png"), null);
        PhotoTileGifPCUActivity offer = PartnerAppAdJobsTest.open(PhotoTileGifPCUActivity.class, CheckoutServer.checkOutFree());
        View screen = offer.getWindow().getDecorView();

        // the first frame, drawn with its photo
        ShopServerSession.await(() -> offer.frameTicks % 11 == 1 && offer.handPhotoFirst.getDrawable() != null
                && !screen.isLayoutRequested(), 40000);
        assertTrue(offer.handImageFirst.isShown() && showsRed(SchoolPhotosJobsTest.window(offer), offer.handPhotoFirst));
        // the fourth: two tiles and the third in the other hand
        ShopServerSession.await(() -> offer.frameTicks % 11 == 4 && offer.handPhotoSecond.getDrawable() != null
                && !screen.isLayoutRequested(), 20000);
        Bitmap drawn = SchoolPhotosJobsTest.window(offer);
        assertTrue(offer.handImageSecond.isShown() && showsRed(drawn, offer.handPhotoSecond));
        for (int i = 0; i < 2; i++) {
            assertTrue(offer.frameImages[i].isShown() && showsRed(drawn, offer.photoViews[i]));
        }
    }

    /**
     * The free tile offered after an order of four photos shows them on its tiles, through its picture's windows lying on
     * them on a 16:9 phone (the picture just above and left of each tile, the photo just inside); the shop hears it was seen.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void freeTileShowsOrderedPhotosThroughItsPicture() throws Exception {
        InstantBookJobTest.orderedPhotos("one.jpg", "two.jpg", "three.jpg", "four.jpg");
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("phototile_8x8")), null);
        TilesPCUActivity offer = PartnerAppAdJobsTest.open(TilesPCUActivity.class, CheckoutServer.checkOutFree());

        ShopServerSession.await(() -> offer.fullScreenImage.getDrawable() instanceof BitmapDrawable
                && offer.tileViews[3].getDrawable() != null && !offer.getWindow().getDecorView().isLayoutRequested());
        Bitmap drawn = SchoolPhotosJobsTest.window(offer);
        int picture = ((BitmapDrawable) offer.fullScreenImage.getDrawable()).getBitmap().getPixel(0, 0);
        int[] at = new int[2];
        for (View tile : offer.tileViews) {
            assertTrue(!offer.isFinishing() && showsRed(drawn, tile));
            tile.getLocationInWindow(at);
            int x = at[0] + tile.getWidth() / 2, y = at[1] + tile.getHeight() / 2;
            assertEquals(picture, drawn.getPixel(x, at[1] - 3));
            assertEquals(picture, drawn.getPixel(at[0] - 3, y));
            assertTrue(red(drawn.getPixel(x, at[1] + 4)) && red(drawn.getPixel(at[0] + 4, y)));
        }
        ShopServerSession.awaitStore(server, () -> server.store.events.stream().anyMatch(e ->
                "SEEN".equals(e.optString("choice_type")) && "pt".equals(e.optString("pca_type"))));
    }

    /** A tiles offer that lays out its own one tile leaves the next tiles offer, which lays out none, its four tiles. */
    @Test
    public void tilesOfferAfterOneWithItsOwnTileHasFourTiles() throws Exception {
        JSONObject corners = new JSONObject().put("tlx", 100).put("tly", 400).put("trx", 400).put("try", 400)
                .put("brx", 400).put("bry", 700).put("blx", 100).put("bly", 700);
        JSONObject layout = new JSONObject().put("photos", new JSONArray().put(new JSONObject().put("positions", corners)));
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("phototile_one_pcu")),
                new JSONObject().put("type", "PhotoTile").put("photo_positions", new JSONObject().put("normal", layout)));
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("phototile_pcu")),
                new JSONObject().put("type", "PhotoTile").put("title", "Tiles"));
        assertEquals(1, PartnerAppAdJobsTest.open(TilesPCUActivity.class, CheckoutServer.placeFreeOrder(server)).tileCount);
        // the order's next offer, opened from My Deals
        GarleVelListActivity deals = Robolectric.buildActivity(GarleVelListActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.garleVelItemName);
            if (name != null && "Tiles".contentEquals(name.getText())) {
                UserTap.tap(list.getChildAt(i));
            }
        }
        TilesPCUActivity next = PartnerAppAdJobsTest.open(TilesPCUActivity.class, shadowOf(deals).getNextStartedActivity());
        assertEquals(4, next.tileCount);
    }

    /** The animated photo book offered after an order shows an ordered photo through its first frame's picture on a 16:9 phone. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void animatedPhotoBookShowsOrderedPhotoThroughItsFrame() throws Exception {
        InstantBookJobTest.orderedPhotos();
        CheckoutServer.offerAfterOrder(server, new JSONObject().put("products", new JSONArray().put("ixritra_gif_pcu")), null);
        IxriTraGifPCUActivity offer = PartnerAppAdJobsTest.open(IxriTraGifPCUActivity.class, CheckoutServer.checkOutFree());

        ShopServerSession.await(() -> offer.backgroundLoaded[0] && offer.photoViews[0][0].getDrawable() != null
                && offer.photoViews[0][0].isShown() && !offer.getWindow().getDecorView().isLayoutRequested());
        assertTrue(showsRed(SchoolPhotosJobsTest.window(offer), offer.photoViews[0][0]));
    }

    /** Whether the middle of the photo's view is drawn in the ordered photos' red. */
    public static boolean showsRed(Bitmap drawn, View photo) {
        int[] at = new int[2];
        photo.getLocationInWindow(at);
        return red(drawn.getPixel(at[0] + photo.getWidth() / 2, at[1] + photo.getHeight() / 2));
    }

    /** Whether a pixel is the ordered photos' red. */
    private static boolean red(int pixel) {
        return Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60;
    }

    @Test
    public void photoBookOfferOpensBookAppStoreWithTrackingSuffix() throws Exception {
        IxriTraPCUActivity offer = afterOrder(IxriTraPCUActivity.class, "ixritra_pcu", null, new JSONObject()
                .put("cta_button_name", "Get the book app").put("cta_button_url", "https://books.example/app")
                .put("pca_url_suffix", "src=pcu"));

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertTrue(getApp.isShown());
        assertEquals("Get the book app", getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://books.example/app?src=pcu", store.getDataString());

        // The same offer as My Deals opens it: declining closes it.
        IxriTraPCUActivity fromDeals = Robolectric.buildActivity(IxriTraPCUActivity.class,
                new Intent(offer, IxriTraPCUActivity.class).putExtra("INTENT_PARAM_FROM_GARLEVEL", true)).setup().get();
        UserTap.tap(fromDeals.findViewById(R.id.txt_nothanks));
        assertTrue(fromDeals.isFinishing());
    }

    @Test
    public void storeLinkSuffixJoinsWithAmpersandAndButtonFallsBackToDefaultName() throws Exception {
        IxriTraPCUActivity offer = afterOrder(IxriTraPCUActivity.class, "ixritra_pcu", null, new JSONObject()
                .put("cta_button_url", "https://books.example/app?ref=1").put("pca_url_suffix", "src=pcu"));

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertEquals(offer.getString(R.string.TXT_BTN_GET_NEW_APP), getApp.getText().toString());
        UserTap.tap(getApp);
        assertEquals("https://books.example/app?ref=1&src=pcu", shadowOf(offer).getNextStartedActivity().getDataString());
    }

    @Test
    public void tilesOfferOpensTilesAppStore() throws Exception {
        TilesPCUActivity offer = afterOrder(TilesPCUActivity.class, "phototile_pcu", "PhotoTile",
                new JSONObject().put("cta_button_url", "https://tiles.example/app"));

        Button getApp = offer.findViewById(R.id.button_personalize);
        assertEquals(offer.getString(R.string.TXT_BTN_GET_NEW_APP), getApp.getText().toString());
        UserTap.tap(getApp);

        Intent store = shadowOf(offer).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://tiles.example/app", store.getDataString());
    }
}
