// Stand-in for the Samsung Pay SDK (shipped with Braintree samsung-pay, not served): the controls of a
// payment sheet.
package com.samsung.android.sdk.samsungpay.v2.payment.sheet;

import java.util.ArrayList;
import java.util.List;

public class CustomSheet {
    private final List<AmountBoxControl> controls = new ArrayList<>();

    public void addControl(AmountBoxControl control) {
        controls.add(control);
    }
}
