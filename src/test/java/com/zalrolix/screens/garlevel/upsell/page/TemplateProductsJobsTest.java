package com.zalrolix.screens.garlevel.upsell.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alnoro.jallator.UserTap;
import com.alnoro.jallator.workflow.pages.account.ShopServerSession;
import com.alnoro.jallator.workflow.pages.shoppingcart.CheckoutServer;
import com.alnoro.jallator.workflow.pages.uploading.FBYUploadingProgressActivity;
import com.alnoro.jallator.workflow.pages.upsell.PostPurchaseUpsellJobsTest;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.calendar.CalendarTestSupport;
import com.zalrolix.fplib.workflow.selectphoto.PhotoSourceJobsTest;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.list.GarleVelListActivity;
import com.zalrolix.screens.garlevel.list.MyDealsJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.drarino.SchoolPhotosJobsTest;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import shopserver.ShopServer;

/**
 * Jobs 53 (design a template product) and 63 (the tiles offer), from My Deals: the journal opens
 * on its design, shows the photo picked and the title typed, and goes on to the deals cart.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateProductsJobsTest {

    private ShopServer server;

    @After
    public void tearDown() {
        CheckoutServer.finish(server);
    }

    /** My Deals' row of the deal tapped; returns the screen it opens. */
    static Intent openDeal(String title) {
        GarleVelListActivity deals = MyDealsJobsTest.openDeals();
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
        ShippingAddressActivity addressScreen = ShopServerSession.open(ShippingAddressActivity.class,
                ShopServerSession.started(designer, ShippingAddressActivity.class));
        RecyclerView list = addressScreen.findViewById(R.id.recycleView);
        ShopServerSession.await(() -> list.getChildCount() > 0);
        UserTap.tap(list.getChildAt(0));
        UserTap.tap(list.getChildAt(0).findViewById(R.id.btn_ship));
        FBYUploadingProgressActivity progress = ShopServerSession.open(FBYUploadingProgressActivity.class,
                ShopServerSession.started(addressScreen, FBYUploadingProgressActivity.class));
        ShopServerSession.await(progress::isFinishing, 20000);
        UpsellShoppingCartActivity cart = ShopServerSession.openQuotedCart(server,
                ShopServerSession.started(progress, UpsellShoppingCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.cart_items_datail);
        assertEquals(1, rows.getChildCount());
        assertEquals("Journal", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonSizeTitle)).getText().toString());
        assertEquals("£16.99", ((TextView) rows.getChildAt(0).findViewById(R.id.lblCommonAmount)).getText().toString());
    }
}
