package app.shipping.dao;

import c3.u_2;

import com.jallator.shippingaddress.entity.ShippingAddress;

import fq.b_2;
import fq.h_2;
import fq.v_2;

import java.util.ArrayList;

/**
 * Access methods for the `shippingaddress` table. The list parameters are raw, so the compiler
 * does not check element types.
 */
public interface ShippingAddressDao {
    v_2<Integer> insertAddress(ShippingAddress shippingAddress);

    b_2 insertAddresses(ArrayList arrayList);

    b_2 deleteAddressById(String str);

    h_2 findAddresses(String str, ArrayList shippingModes);

    h_2 searchAddresses(String fullSearchString, ArrayList searchList);

    h_2<ShippingAddress> getAddressById(String str);

    u_2 observeAddresses(String str, ArrayList shippingMode);
}
