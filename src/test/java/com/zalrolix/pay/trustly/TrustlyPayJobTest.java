package com.zalrolix.pay.trustly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Job 72: pay with Trustly in an embedded web page, and the deep link that returns its cart id. */
@RunWith(RobolectricTestRunner.class)
public class TrustlyPayJobTest {

    @Test
    public void trustlyPageOpensAndDeepLinkReturnsCart() {
        Activity payer = Robolectric.buildActivity(StartActivity.class).setup().get();
        TrustlyPayActivity.show(payer, "https://trustly.example/pay?id=7");
        ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        assertEquals(TrustlyPayActivity.class.getName(), started.intent.getComponent().getClassName());

        TrustlyPayActivity page = Robolectric.buildActivity(TrustlyPayActivity.class, started.intent).setup().get();
        ViewGroup frame = page.findViewById(R.id.webView);
        assertEquals(1, frame.getChildCount());
        assertTrue(frame.getChildAt(0) instanceof WebView);
        assertTrue(!page.isFinishing());

        // The bank's page sends the user back through the app's deep link with the cart id.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse("fpapp://trustly?cartId=CART9&message=done"));
        back.setClass(RuntimeEnvironment.getApplication(), TrustlyPayActivity.class);
        TrustlyPayActivity returned = Robolectric.buildActivity(TrustlyPayActivity.class, back).setup().get();
        assertTrue(returned.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(returned).getResultCode());
        assertEquals("CART9", shadowOf(returned).getResultIntent().getStringExtra("trustly_pay_cart_id"));
        assertEquals("done", shadowOf(returned).getResultIntent().getStringExtra("trustly_pay_msg"));
    }
}
