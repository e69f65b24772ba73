package callbacks;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.fragment.BaseAddressFragment;

import org.json.JSONObject;

import io.reactivex.rxjava3.observers.DisposableObserver;

/**
 * Result of the postcode lookup of a submitted form: a postcode the service does not know
 * (error 101) is refused; otherwise the submission goes on with the name check.
 */
public final class CraftyZipObserver extends DisposableObserver<JSONObject> {
    public final BaseAddressFragment fragment;
    public final ShippingAddress address;

    public CraftyZipObserver(BaseAddressFragment fragment, ShippingAddress address) {
        this.fragment = fragment;
        this.address = address;
    }

    @Override
    public final void onNext(JSONObject response) {
        if (!response.optBoolean("result", false) && response.optInt("error", 0) == 101) {
            fragment.onCraftyInvalidPostcode();
        } else {
            fragment.checkNameForBadWords(address);
        }
    }

    @Override
    public final void onError(Throwable e) {
        fragment.checkNameForBadWords(address);
    }

    @Override
    public final void onComplete() {
    }
}
