package com.jallator.shippingaddress.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jallator.shippingaddress.entity.ShippingAddress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import address.AddressManager;
import app.core3.LocaleHelper;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Job 138: the account's addresses, as the server lists them, are kept in the Room store and read
 * back for checkout's preferred address.
 */
@RunWith(RobolectricTestRunner.class)
public class ShippingAddressStoreJobsTest {

    private static final String EMAIL = "ann@mail.example";

    private static ShippingAddress address(String id, String country, String flags) throws Exception {
        JSONObject json = new JSONObject("{" + flags + "}")
                .put("id", id).put("country", country).put("city", "City " + id);
        return ShippingAddress.obtain(EMAIL, json);
    }

    @Test
    public void storedAddressesAreReadBackPerCountryAndDeleted() throws Exception {
        ShippingAddressDatabase.instance = null;
        String country = LocaleHelper.getCountry();
        ArrayList<ShippingAddress> list = new ArrayList<>();
        list.add(address("a1", country, "\"last_used\":1"));
        list.add(address("a2", country, "\"is_default\":\"1\""));
        list.add(address("abroad", "ZZ", "\"is_default\":\"1\""));
        addressDao().insertAddresses(list).subscribeOn(Schedulers.io()).blockingAwait();

        // The default address of the shop's country wins; the one abroad is not offered.
        ShippingAddress preferred = AddressManager.findPreferredAddress(EMAIL);
        assertEquals("a2", preferred.id);
        assertEquals("City a2", preferred.city);
        assertEquals(EMAIL, preferred.email);
        assertNull(AddressManager.findPreferredAddress("bob@mail.example"));

        // Deleted, it stays stored but hidden, and gives way to the last used one.
        addressDao().deleteAddressById("a2").subscribeOn(Schedulers.io()).blockingAwait();
        assertEquals("a1", AddressManager.findPreferredAddress(EMAIL).id);
        assertEquals("Y", addressDao().getAddressById("a2").subscribeOn(Schedulers.io()).blockingGet().hidden);
        ShippingAddressDatabase.instance = null;
    }

    private static app.shipping.dao.ShippingAddressDao addressDao() {
        return ShippingAddressDatabase.getInstance().getAddressDao();
    }
}
