/*
 * Handles advertisement button and banner clicks, dispatched per source by
 * AddressCallbackRegistry.
 */
package address;

import android.app.Activity;

import com.jallator.shippingaddress.entity.ShippingAddress;

public interface AdvertisementCallback {

    void onButtonClick(Activity activity, ShippingAddress address);

    void onBannerClick();

}
