/*
 * Declares the shipping-address data access operations, each returning an RxJava Single,
 * Completable or Maybe, or an Android LiveData, so callers subscribe to or observe the result
 * instead of receiving it directly.
 */
package app.shipping.dao;

import androidx.lifecycle.LiveData;

import com.jallator.shippingaddress.entity.ShippingAddress;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Maybe;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;

public interface ShippingAddressDao {
    Single<Integer> deleteAddress(ShippingAddress shippingAddress);

    Completable insertAddresses(ArrayList arrayList);

    Completable deleteAddressById(String str);

    Maybe findAddresses(String str, ArrayList shippingModes);

    Maybe<Integer> countAddressesInCountries(String str, ArrayList countries);

    Maybe<ShippingAddress> getAddressById(String str);

    LiveData observeAddresses(String str, ArrayList shippingMode);
}
