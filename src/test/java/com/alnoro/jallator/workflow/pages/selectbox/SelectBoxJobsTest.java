package com.alnoro.jallator.workflow.pages.selectbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.UserTap;
import com.zalrolix.fpuk.R;

import banner.upsell.BannerUpsell;
import banner.upsell.BannerUpsellItem;
import banner.upsell.UpsellClickListener;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 65 (choose a gift box or storage box for prints): the cart's box upsell row opens
 * SelectBoxUpsellActivity with the cart summary's box banner, which shows both boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectBoxJobsTest {

    static BannerUpsellItem box(String title, String button) throws Exception {
        return BannerUpsellItem.BannerUpsellItemParser.parse(new JSONObject().put("title", title)
                .put("button_text", button).put("link_list", new JSONArray().put("https://shop.example/box.png")));
    }

    @Test
    public void cartBoxRowOpensBothBoxes() throws Exception {
        CartSummary.UpSellingCell row = new CartSummary.UpSellingCell("gift_box");
        row.title = "Add a box";
        row.bannerUpsell = new BannerUpsell(box("Gift box", "Add gift box"), box("Storage box", "Customise box"));

        FragmentActivity cart = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ActivityResultLauncher<Intent> launcher = cart.getActivityResultRegistry()
                .register("select_box", new ActivityResultContracts.StartActivityForResult(), result -> { });
        new UpsellClickListener(0, new LinearLayout(cart), launcher, row).onClick(null);

        Intent boxesIntent = shadowOf(cart).getNextStartedActivity();
        assertNotNull(boxesIntent);
        assertEquals(SelectBoxUpsellActivity.class.getName(), boxesIntent.getComponent().getClassName());
        SelectBoxUpsellActivity boxes = Robolectric.buildActivity(SelectBoxUpsellActivity.class, boxesIntent).setup().get();
        ShadowLooper.idleMainLooper();

        LinearLayout boxList = boxes.findViewById(R.id.ll_box);
        assertEquals(3, boxList.getChildCount());
        assertEquals(boxes.getString(R.string.TXT_SELECT_BOX),
                ((TextView) boxes.findViewById(R.id.home_subtitle)).getText().toString());
        assertFalse(boxes.isFinishing());
        // the gift box card's button adds the box and goes back to the cart
        UserTap.tap(boxList.getChildAt(0).findViewById(R.id.bt_add_order));
        assertTrue(boxes.isFinishing());
    }
}
