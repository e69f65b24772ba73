package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.fpuk.R;

import account.RemoteConfig;
import app.garlevel.GarleVelRouter;
import app.upsell2.GarleVelUpsellController;
import app.upsell2.UpsellFlowCallback;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellEntryPoint;
import app.upsell4.UpsellManager;
import app.upsell.SerializableMarker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 55 (order a self-inking address stamp): the stamp offered after payment goes through the
 * router that the payment screen installs and opens the stamp designer.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressStampJobsTest {

    @Test
    public void stampOfferedAfterPaymentOpensStampDesigner() throws Exception {
        JSONObject products = new JSONObject().put("stamp_self_ink", new JSONObject().put("type", "inkingstamp"));
        RemoteConfig.onUpdateSuccess(new JSONObject().put("products", products), false);
        for (int i = 0; i < 200 && !MDProductFactory.getInstance().hasProducts(); i++) {
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();

        FragmentActivity payment = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The payment screen's own listener, as BasePaymentActivity installs it before the upsell.
        GarleVelRouter.setGarleVelStatusListener(new UpsellFlowCallback(GarleVelUpsellController.getInstance(), payment, new SerializableMarker()));
        JSONObject order = new JSONObject().put("post_upsell", new JSONObject().put("products", new JSONArray().put("stamp_self_ink")));
        UpsellManager.getInstance().startPostPurchaseUpsell(payment, null, order);

        Intent designerIntent = shadowOf(payment).getNextStartedActivity();
        assertNotNull(designerIntent);
        assertEquals(MDSelfSelbeDexActivity.class.getName(), designerIntent.getComponent().getClassName());
        assertEquals(UpsellEntryPoint.CHECKOUT, designerIntent.getSerializableExtra("INTENT_PARAM_FROM"));
        assertFalse(designerIntent.getBooleanExtra("INTENT_PARAM_FROM_GARLEVEL", true));

        MDSelfSelbeDexActivity designer = Robolectric.buildActivity(MDSelfSelbeDexActivity.class, designerIntent).setup().get();
        assertSame(designer.findViewById(R.id.holidaycardbar), designer.getmToolbar());
        assertTrue(designer.getSupportActionBar().isShowing());
        assertFalse(designer.isFinishing());
    }
}
