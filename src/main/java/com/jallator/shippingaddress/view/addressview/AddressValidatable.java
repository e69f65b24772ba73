/*
 * Contract for address input views that can refresh themselves and report whether they are valid.
 */
package com.jallator.shippingaddress.view.addressview;

public interface AddressValidatable {
    public void refresh();

    public boolean isValid();
}
