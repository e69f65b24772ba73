package callbacks;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

import apiclient.ApiObserver;
import app.router.PageRouter;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Answer of the server to a saved address: on success the saved address goes to the address
 * screen's view model and the selection ends with it; a refusal shows the server's message.
 */
public final class AddressResponseCallback extends ApiObserver<JSONObject> {
    public final PageRouter router;
    public final ShippingAddress address;

    public AddressResponseCallback(PageRouter router, ShippingAddress address) {
        this.router = router;
        this.address = address;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        if (!json.optBoolean("result", false)) {
            router.addressModel.showMessage(json.optString("title"), json.optString("message"));
            return;
        }
        router.addressModel.showIdle();
        // the local copy, which the address book and the order screens read, gets the saved lines
        ShippingAddressDatabase.getInstance().getAddressDao().insertAddresses(new ArrayList<>(Collections.singletonList(address)))
                .subscribeOn(Schedulers.io()).blockingAwait();
        router.addressModel.setAddress(address);
        router.finishSelection(false);
    }

    @Override
    public final void onFailure(String message) {
        router.addressModel.showMessage(null, message);
    }

    @Override
    public final void onFinish() {
    }
}
