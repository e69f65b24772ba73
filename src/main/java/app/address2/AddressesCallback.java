/*
 * Handles the response of an address-list request for one email. Each entry of the "addresses"
 * array becomes a ShippingAddress tagged with that email, and the list is written to
 * ShippingAddressDatabase on an io thread. When the write completes, EmptyAddressRunnable calls
 * ShippingAddressManager.resetAndNavigate on the main thread. A missing or empty array, or a JSON
 * error while reading entries, calls resetAndNavigate at once without touching the database. The
 * insert subscription is kept on the manager as searchDisposable and is also added to its
 * disposables.
 */
package app.address2;

import com.jallator.shippingaddress.data.database.ShippingAddressDatabase;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;

import apiclient.ApiObserver;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddressesCallback extends ApiObserver {
    public final ShippingAddressManager view;
    public final String email;

    public AddressesCallback(ShippingAddressManager layout, String email) {
        this.view = layout;
        this.email = email;
    }

    @Override
    public final void onSuccess(Object object) {
        JSONObject json = (JSONObject) object;
        try {
            JSONArray addressArray = json.optJSONArray("addresses");
            // optJSONArray returns null when the key is absent or not an array, and length() <= 0
            // covers an empty array; both cases navigate at once.
            if (addressArray == null || addressArray.length() <= 0) {
                ShippingAddressManager.resetAndNavigate(this.view);
                return;
            }
            ArrayList addressList = new ArrayList();
            for (int i = 0; i < addressArray.length(); i++) {
                // getJSONObject throws JSONException for a non-object entry, which aborts the
                // whole list: nothing is inserted and the catch block navigates instead.
                addressList.add(ShippingAddress.obtain(this.email, addressArray.getJSONObject(i)));
            }
            ShippingAddressManager manager = this.view;
            // Store the addresses on the io scheduler and continue on the main thread.
            io.reactivex.rxjava3.core.Completable insertion = ShippingAddressDatabase.getInstance().getAddressDao().insertAddresses(addressList);
            Scheduler ioScheduler = io.reactivex.rxjava3.schedulers.Schedulers.io();
            Objects.requireNonNull(ioScheduler, "scheduler is null");
            io.reactivex.rxjava3.core.Completable subscribed = insertion.subscribeOn(ioScheduler);
            Scheduler mainScheduler = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
            Objects.requireNonNull(mainScheduler, "scheduler is null");
            io.reactivex.rxjava3.core.Completable observed = subscribed.observeOn(mainScheduler);
            // If the insert fails, resetAndNavigate is never called: with only a completion
            // action, RxJava passes the error to RxJavaPlugins.
            Disposable observer = observed.subscribe(new EmptyAddressRunnable(this));
            manager.searchDisposable = observer;
            manager.disposables.add(manager.searchDisposable);
        } catch (JSONException e) {
            e.printStackTrace();
            ShippingAddressManager.resetAndNavigate(this.view);
        }
    }

    @Override
    public final void onFailure(String str) {
    }

    /**
     * Marks the request as done, so the address screen (ShippingAddressManager.loadTask) no longer
     * waits for it.
     */
    @Override
    public final void onFinish() {
        dispose();
    }
}
