package app.address2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import apiclient.ApiObserver;

import callbacks.AddressResponseCallback;

import fq.u_2;

import java.util.ArrayList;
import java.util.Objects;

import nq.k_2;
import nq.p_2;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reconciles the local copy of an updated address, then forwards the response to the wrapped
 * callback, which also receives every failure and finish.
 */
public final class UpdateAddressCallback extends ApiObserver {
    public final ShippingAddressManager view;
    public final ShippingAddress address;
    public final ApiObserver callback;

    public UpdateAddressCallback(ShippingAddressManager manager, ShippingAddress shippingAddress, AddressResponseCallback addressResponseCallback) {
        this.view = manager;
        this.address = shippingAddress;
        this.callback = addressResponseCallback;
    }

    @Override
    public final void onFailure(String str) {
        this.callback.onFailure(str);
    }

    @Override
    public final void onFinish() {
        this.callback.onFinish();
    }

    @Override
    public final void onSuccess(Object obj) {
        JSONObject json = (JSONObject) obj;
        if (json.has("updatedID")) {
            // The same id means the address was updated in place, so nothing is stored locally and
            // the response goes straight on.
            if (json.optString("updatedID").equals(this.address.id)) {
                this.callback.onSuccess(json);
                return;
            }
            // The server replaced the address: drop the stored copy under the old id.
            fq.b_2 deletion = ShippingAddressDatabase.getInstance().getAddressDao().deleteById(this.address.id);
            u_2 deleteScheduler = dr.a_2.io();
            Objects.requireNonNull(deleteScheduler, "scheduler is null");
            fq.b_2 deleteSubscribed = cr.a_2.onAssembly(new oq.d_2(deletion, deleteScheduler));
            u_2 deleteMainScheduler = eq.b_2.mainThread();
            Objects.requireNonNull(deleteMainScheduler, "scheduler is null");
            fq.b_2 deleteObserved = cr.a_2.onAssembly(new oq.c_2(deleteSubscribed, deleteMainScheduler));
            // Nothing waits for this deletion, and the id switches to the new one straight away.
            deleteObserved.b(new p_2());
            // From here on the address carries the id the server returned, but the email stays
            // unchanged.
            this.address.id = json.optString("updatedID");
        }
        JSONArray addressArray = json.optJSONArray("addresses");
        // Without addresses the response is forwarded at once, even after an id change.
        if (addressArray == null || addressArray.length() <= 0) {
            this.callback.onSuccess(json);
            return;
        }
        ArrayList addressList = new ArrayList();
        for (int i = 0; i < addressArray.length(); i++) {
            JSONObject addressJson = addressArray.optJSONObject(i);
            ShippingAddress obtained = ShippingAddress.obtain(this.address.email, addressJson);
            // Every returned address is stored as visible, whatever the server sent.
            obtained.hidden = "N";
            addressList.add(obtained);
        }
        ShippingAddressManager manager = this.view;
        fq.b_2 insertion = ShippingAddressDatabase.getInstance().getAddressDao().insertAll(addressList);
        u_2 ioScheduler = dr.a_2.io();
        Objects.requireNonNull(ioScheduler, "scheduler is null");
        fq.b_2 subscribed = cr.a_2.onAssembly(new oq.d_2(insertion, ioScheduler));
        u_2 mainScheduler = eq.b_2.mainThread();
        Objects.requireNonNull(mainScheduler, "scheduler is null");
        fq.b_2 observed = cr.a_2.onAssembly(new oq.c_2(subscribed, mainScheduler));
        k_2 observer = new k_2(new SuccessDispatchRunnable(this, json));
        observed.b(observer);
        // In this path success reaches the callback only after the insert finishes and control is
        // back on the main thread. Disposing the manager's disposables drops it.
        manager.disposables.a(observer);
    }
}
