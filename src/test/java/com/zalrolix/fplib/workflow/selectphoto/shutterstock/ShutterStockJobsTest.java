package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 26: the stock-image picker opened through SelectPhotoPicker.showShutterStock. */
@RunWith(RobolectricTestRunner.class)
public class ShutterStockJobsTest {

    @Test
    public void showShutterStockOpensStockPicker() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SelectPhotoPicker.showShutterStock(host, SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, null, false, false, true, null);
        Intent stock = shadowOf(host).getNextStartedActivity();
        assertNotNull(stock);
        assertEquals(ShutterStockSelectPhotoActivity.class.getName(), stock.getComponent().getClassName());
        assertTrue(stock.getBooleanExtra("singlemode", false));

        ShutterStockSelectPhotoActivity activity = Robolectric.buildActivity(ShutterStockSelectPhotoActivity.class, stock).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShutterStockSelectPhotoFragment) page = f;
        }
        assertNotNull(page);
        // The stock search box and its category/result grids are on screen.
        assertTrue(activity.findViewById(com.zalrolix.fpuk.R.id.search_category_edit).isShown());
        assertNotNull(activity.findViewById(com.zalrolix.fpuk.R.id.search_category_list));
    }
}
