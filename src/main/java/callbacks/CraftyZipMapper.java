package callbacks;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import org.json.JSONObject;

import io.reactivex.rxjava3.functions.Function;

/**
 * Looks the postcode of the address up with the postcode service (off the main thread). An empty
 * answer stands for no answer.
 */
public final class CraftyZipMapper implements Function<String, JSONObject> {
    public final ShippingAddress address;

    public CraftyZipMapper(ShippingAddress address) {
        this.address = address;
    }

    @Override
    public final JSONObject apply(String postcode) {
        JSONObject response = ShippingAddressManager.fetchCraftyClicks(postcode);
        return response != null ? response : new JSONObject();
    }
}
