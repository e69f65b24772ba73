/*
 * Wraps an AddressResponseCallback for an address update request: failure and finish pass straight
 * through, and successes are processed first. When the response's "updatedID" differs from the
 * address's id, the stored row under the old id is deleted and the in-memory address takes the new
 * id. Entries in "addresses" are then stored with hidden set to "N". The wrapped onSuccess runs
 * only after that insert completes, through SuccessDispatchRunnable, and runs immediately when the
 * array is missing or empty.
 */
package app.address2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import apiclient.ApiObserver;

import callbacks.AddressResponseCallback;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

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
            // A matching id returns right away, so an "addresses" array in that same response is
            // not stored.
            if (json.optString("updatedID").equals(this.address.id)) {
                this.callback.onSuccess(json);
                return;
            }
            // The server replaced the address: drop the stored copy under the old id.
            io.reactivex.rxjava3.core.Completable deletion = ShippingAddressDatabase.getInstance().getAddressDao().deleteAddressById(this.address.id);
            Scheduler deleteScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
            Objects.requireNonNull(deleteScheduler, "scheduler is null");
            io.reactivex.rxjava3.core.Completable deleteSubscribed = deletion.subscribeOn(deleteScheduler);
            Scheduler deleteMainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
            Objects.requireNonNull(deleteMainScheduler, "scheduler is null");
            io.reactivex.rxjava3.core.Completable deleteObserved = deleteSubscribed.observeOn(deleteMainScheduler);
            // Nothing waits on this deletion and its Disposable is not kept; the insert below is
            // started on its own.
            deleteObserved.subscribe();
            // deleteAddressById already received the old id string, so reassigning the id here
            // does not change which row the deletion targets.
            this.address.id = json.optString("updatedID");
        }
        JSONArray addressArray = json.optJSONArray("addresses");
        if (addressArray == null || addressArray.length() <= 0) {
            this.callback.onSuccess(json);
            return;
        }
        ArrayList addressList = new ArrayList();
        for (int i = 0; i < addressArray.length(); i++) {
            JSONObject addressJson = addressArray.optJSONObject(i);
            // Each entry is tied to this.address.email, not to any email found in the response.
            ShippingAddress obtained = ShippingAddress.obtain(this.address.email, addressJson);
            obtained.hidden = "N";
            addressList.add(obtained);
        }
        ShippingAddressManager manager = this.view;
        io.reactivex.rxjava3.core.Completable insertion = ShippingAddressDatabase.getInstance().getAddressDao().insertAddresses(addressList);
        Scheduler ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
        Objects.requireNonNull(ioScheduler, "scheduler is null");
        io.reactivex.rxjava3.core.Completable subscribed = insertion.subscribeOn(ioScheduler);
        Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
        Objects.requireNonNull(mainScheduler, "scheduler is null");
        io.reactivex.rxjava3.core.Completable observed = subscribed.observeOn(mainScheduler);
        // The wrapped onSuccess fires only when the insert completes; if the insert errors, it is
        // not called, and RxJava passes the error to RxJavaPlugins.
        Disposable observer = observed.subscribe(new SuccessDispatchRunnable(this, json));
        // Kept in the manager's disposables, unlike the deletion above.
        manager.disposables.add(observer);
    }
}
