package com.alnoro.jallator.workflow.pages.upsell.ink_stamp.addressbook;

import android.app.Activity;

import com.alnoro.jallator.workflow.pages.addressbook.EditAddressActivity;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Address entry for the self-inking stamp, opened from the address book in stamp mode. The saved
 * address becomes the stamp cart's shipping address, and the screen returns to its caller instead
 * of going on to the prints cart.
 */
public class SelfSelbeDexEditAddressActivity extends EditAddressActivity {

    @Override
    protected void onAddressSubmitted(ShippingAddress m_newAddress, JSONObject response) {
        super.onAddressSubmitted(m_newAddress, response);
        if (response != null && response.optBoolean("result")) {
            HashMap<String, String> addressFields = new HashMap<>();
            m_newAddress.writeToPostData(addressFields);
            MDSelfSelbeDexCart.getInstance().addressFields = addressFields;
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
