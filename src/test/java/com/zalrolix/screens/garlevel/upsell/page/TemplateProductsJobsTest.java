package com.zalrolix.screens.garlevel.upsell.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.drawer.DrawerJobsTest;
import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.common.MDInnerActions;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUExitFragment;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment;
import com.zalrolix.views.quadavik.PCUPhotoView;

import java.io.FileNotFoundException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import app.events.GalleryPageStateCleaner;
import app.garlevel.GarleVelHelper;
import shopserver.ShopServer;

/**
 * Jobs 53 (design a template product) and 63 (the tiles offer), from My Deals: the journal opens
 * on its design, shows the photo picked and the title typed, and goes on to the deals cart; the
 * tiles offer opens the tiles designer, which shows the photo picked, and then its exit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateProductsJobsTest {

    private ShopServer server;

    @Before
    public void pickerOpensOnItsAlbums() {
        // static: a picker closed after a pick reopens on that album (its saved page state)
        GalleryPageStateCleaner.clear();
    }

    @After
    public void tearDown() {
        // the designs a test added stay in the app's deals otherwise
        GarleVelHelper.clearAllData();
        CheckoutServer.finish(server);
    }

    /**
     * My Deals' row of the deal tapped, with the shop's settings (its designer screens) as a session start loads them;
     * returns the screen it opens.
     */
    public static Intent openDeal(String title) {
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
        ShopServerSession.loadShopProducts();
        RecyclerView list = deals.findViewById(R.id.recycleview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.garleVelItemName);
            if (name != null && title.contentEquals(name.getText())) {
                UserTap.tap(list.getChildAt(i));
            }
        }
        ShopServerSession.await(() -> shadowOf(deals).peekNextStartedActivity() != null);
        return shadowOf(deals).getNextStartedActivity();
    }

    /** The device's photos, each of which can no longer be opened (taken off the device). */
    public static class GoneMedia extends PhotoSourceJobsTest.Media {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException(uri.toString());
        }
    }

    /** The journal's front cover in its designer's pager, once it is built. */
    private static JournalView cover(JournalFragment journal) {
        View page = journal.viewPager.findViewWithTag("select_size_image_container0");
        ShopServerSession.await(() -> page != null && ((ViewGroup) page.findViewById(R.id.photo_view_layout)).getChildCount() > 0);
        JournalView cover = (JournalView) ((ViewGroup) page.findViewById(R.id.photo_view_layout)).getChildAt(0);
        ShopServerSession.await(() -> cover.m_photoView != null && cover.m_photoView.hasOnClickListeners());
        return cover;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalShowsItsPhotoAndTitleAndGoesToTheDealsCart() throws Exception {
        PostPurchaseUpsellJobsTest.initWorkManager();
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        CheckoutServer.useSavedAddress();
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class, openDeal("Journal"));
        JournalFragment journal = (JournalFragment) designer.designFragment;
        assertEquals("journal1", journal.templateId);

        // the cover's photo slot asks for a photo, picked on the picker's screen; it shows in the slot, under the
        // cover's picture (the photos are black)
        CalendarTestSupport.touch(cover(journal).m_photoView);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> cover(journal).m_photoView.getDrawable() != null);
        // the title tapped opens its editor; the title typed there shows on the cover
        UserTap.tap(cover(journal).m_captionWraperView);
        JournalTextEditFragment editor = (JournalTextEditFragment) designer.editTextFragment;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        editor.captionEditText.setText("Oslo trip");
        UserTap.tap(editor.getView().findViewById(R.id.button_done));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(journal.isVisible());
        JournalView cover = cover(journal);
        ShopServerSession.await(() -> cover.m_photoView.getDrawable() != null && "Oslo trip".equals(cover.m_captionView.getText()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(cover.m_captionView.isShown());
        Bitmap drawn = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(drawn));
        View slot = cover.m_photoView;
        int black = SchoolPhotosJobsTest.count(drawn, slot.getLeft(), slot.getTop(), slot.getWidth(), slot.getHeight(), Color.BLACK, 60);
        assertTrue(black + " of the slot's pixels are the photo's", black > slot.getWidth() * slot.getHeight() * 9 / 10);

        // Add goes on to the address screen; the saved address picked, the photo goes up and the deals cart lists the journal
        UserTap.tap(journal.purchaseButton);
        assertEquals("Journal, 1, £16.99", DrawerJobsTest.cartRow(DrawerJobsTest.shipToDealsCart(server, designer)));
    }

    /**
     * The journal's title editor: the keyboard's Next key (an editor action without a key event) leaves the
     * editor open, and Done then shows the title typed on the cover.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalTitleEditorTakesTheKeyboardsNextKey() throws Exception {
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class, openDeal("Journal"));
        JournalFragment journal = (JournalFragment) designer.designFragment;
        CalendarTestSupport.touch(cover(journal).m_photoView);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> cover(journal).m_photoView.getDrawable() != null);
        UserTap.tap(cover(journal).m_captionWraperView);
        JournalTextEditFragment editor = (JournalTextEditFragment) designer.editTextFragment;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        editor.captionEditText.setText("Oslo trip");
        editor.captionEditText.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(editor.isVisible());
        UserTap.tap(editor.getView().findViewById(R.id.button_done));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JournalView cover = cover(journal);
        ShopServerSession.await(() -> "Oslo trip".equals(cover.m_captionView.getText()));
    }

    /** The journal's title typed after the title line's sample text ("Your title") shows on the cover without the sample. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalTitleTypedAfterTheSampleShowsWithoutIt() throws Exception {
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class, openDeal("Journal"));
        JournalFragment journal = (JournalFragment) designer.designFragment;
        CalendarTestSupport.touch(cover(journal).m_photoView);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> cover(journal).m_photoView.getDrawable() != null);
        UserTap.tap(cover(journal).m_captionWraperView);
        JournalTextEditFragment editor = (JournalTextEditFragment) designer.editTextFragment;
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        editor.captionEditText.setText("Your titleOslo");
        UserTap.tap(editor.getView().findViewById(R.id.button_done));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JournalView cover = cover(journal);
        ShopServerSession.await(() -> "Oslo".equals(cover.m_captionView.getText().toString()));
    }

    /**
     * The journal's photo taken off the device after it was picked, and the app's cache cleared (as the phone's
     * settings clear it): the title editor's cover, which cannot load the photo, shows no loading sign over it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalEditorWhosePhotoIsGoneStopsLoading() throws Exception {
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class, openDeal("Journal"));
        JournalFragment journal = (JournalFragment) designer.designFragment;
        CalendarTestSupport.touch(cover(journal).m_photoView);
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        ShopServerSession.await(() -> cover(journal).m_photoView.getDrawable() != null);
        Robolectric.setupContentProvider(GoneMedia.class, "media");
        Thread clearCache = new Thread(() -> Glide.get(RuntimeEnvironment.getApplication()).clearDiskCache());
        clearCache.start();
        clearCache.join();
        UserTap.tap(cover(journal).m_captionWraperView);
        JournalTextEditFragment editor = (JournalTextEditFragment) designer.editTextFragment;
        ShopServerSession.await(() -> editor.frontView != null && editor.frontView.m_loadingView != null
                && editor.frontView.m_loadingView.getVisibility() == View.GONE);
    }

    /** Back from the journal's designer shows its designs list with the journal's design, though the deal has no banner. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void journalDesignListShowsItsDesignsWithoutABanner() throws Exception {
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class, openDeal("Journal"));
        designer.onBackPressed();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        JournalViewPagerFragment list = (JournalViewPagerFragment) designer.viewPagerFragment;
        assertTrue(list.isVisible());
        ShopServerSession.await(() -> list.pager.getAdapter() != null && list.pager.getChildCount() > 0);
    }

    /**
     * My Deals' tiles offer: its "Design my tiles" opens the tiles designer; the photo picked for the tile shows in its
     * place, and Continue goes on to the exit screen, whose button hands the tile's design to the tiles app (the shop's
     * partner cart) and opens the store page.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tilesOfferOpensTheTilesDesignerAndThenItsExitScreen() throws Exception {
        server = ShopServerSession.start();
        CheckoutServer.signIn(server);
        TilesPCUActivity offer = ProductDesignerJobsTest.open(TilesPCUActivity.class, openDeal("Photo tiles"));
        Button design = offer.findViewById(R.id.button_personalize);
        assertEquals("Design my tiles", design.getText().toString());
        UserTap.tap(design);
        MDUpsellTemplateActivity designer = ProductDesignerJobsTest.open(MDUpsellTemplateActivity.class,
                ShopServerSession.started(offer, MDUpsellTemplateActivity.class));
        TilesPCUPreviewFragment tiles = (TilesPCUPreviewFragment) designer.designFragment;
        RecyclerView pages = tiles.viewBinding.recyclerView;
        ShopServerSession.await(() -> pages.getChildCount() > 0 && tiles.quadaVik != null);
        UserTap.tap(pages.getChildAt(0).findViewById(R.id.item_image_overlay));
        assertTrue(PhotoSourceJobsTest.pickCameraPhoto(designer, 0).isFinishing());
        PCUPhotoView slot = tiles.quadaVik.photoViews.get("photo");
        ShopServerSession.await(() -> slot.touchView.getDrawable() != null && slot.isShown());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        slot.getLocationInWindow(at);
        int black = SchoolPhotosJobsTest.count(SchoolPhotosJobsTest.window(designer), at[0], at[1], slot.getWidth(), slot.getHeight(),
                Color.BLACK, 60);
        assertTrue(black + " of the tile's pixels are the photo's", black > slot.getWidth() * slot.getHeight() * 9 / 10);

        UserTap.tap(tiles.viewBinding.purchaseButton);
        TilesPCUExitFragment exit = (TilesPCUExitFragment) designer.giftBlanketFragment;
        assertTrue(exit.isVisible());
        assertEquals("Get my free tile", exit.viewBinding.purchaseButton.getText().toString());
        UserTap.tap(exit.viewBinding.purchaseButton);
        ShopServerSession.awaitStore(server, () -> !server.store.partnerCarts.isEmpty());
        synchronized (server.store) {
            JSONObject sent = server.store.partnerCarts.get(0);
            assertEquals("pt", sent.getString("to_site_id"));
            assertEquals("tile1", sent.getJSONObject("cart").getJSONArray("items").getJSONObject(0).getJSONObject("sizes")
                    .getJSONObject("phototile_8x8").getString("template_name"));
        }
        ShopServerSession.await(designer::isFinishing);
        ShopServerSession.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("feed", store.getStringExtra(MDInnerActions.EXTRA_INNER_ACTION));
    }
}
