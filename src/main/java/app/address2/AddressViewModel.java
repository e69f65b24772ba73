/*
 * Holds the state of an address screen and the one-shot signals it sends to the UI. The current
 * ShippingAddress lives in a LiveData backed by the SavedStateHandle key "address", so reading and
 * writing go through that handle. Loading and message states reach the UI through uiState as
 * AddressEvent objects with a numeric type. Errors and the other outcomes each have their own
 * SingleLiveEvent stream, delivered once per setValue. broadcastUpdate tells in-process receivers
 * that an address changed.
 */
package app.address2;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import com.jallator.shippingaddress.entity.ShippingAddress;

import app.event.AddressEvent;
import model.CountryEntry;

public final class AddressViewModel extends androidx.lifecycle.AndroidViewModel {
    public final MutableLiveData<ShippingAddress> addressLiveData;
    /**
     * Sent as the "contextTag" extra with each update broadcast; starts as an empty string until a
     * caller assigns it.
     */
    public String contextTag;
    public final SingleLiveEvent<Integer> deleteEvent;
    public final SingleLiveEvent<String> dismissEvent;
    public final SingleLiveEvent<Integer> errorEvent;
    public boolean isDeleting;
    public boolean isSaving;
    public CountryEntry pendingForm;
    public boolean pendingRefresh;
    public SavedStateHandle savedState;
    public final SingleLiveEvent<Integer> saveEvent;
    public final SingleLiveEvent<Integer> successEvent;
    public final SingleLiveEvent<ShippingAddress> refreshEvent;
    public final SingleLiveEvent<AddressEvent> uiState;

    public AddressViewModel(@NonNull Application application, SavedStateHandle savedStateHandle) {
        super(application);
        this.contextTag = "";
        this.pendingRefresh = false;
        this.pendingForm = null;
        this.isSaving = false;
        this.isDeleting = false;
        this.savedState = savedStateHandle;
        // getLiveData returns the handle's LiveData for "address", starting with any value already
        // stored under that key, and setAddress writes to this same key.
        this.addressLiveData = savedStateHandle.getLiveData("address");
        this.dismissEvent = new SingleLiveEvent<>();
        this.saveEvent = new SingleLiveEvent<>();
        this.deleteEvent = new SingleLiveEvent<>();
        this.errorEvent = new SingleLiveEvent<>();
        this.successEvent = new SingleLiveEvent<>();
        this.refreshEvent = new SingleLiveEvent<>();
        this.uiState = new SingleLiveEvent<>();
    }

    public final ShippingAddress getAddress() {
        return this.addressLiveData.getValue();
    }

    public final void setAddress(ShippingAddress shippingAddress) {
        // LiveData.setValue must run on the main thread, and so must every show* method below,
        // because each of them also calls setValue.
        this.addressLiveData.setValue(shippingAddress);
        // Also writes the handle entry under the same key that backs addressLiveData.
        this.savedState.set("address", shippingAddress);
    }

    public final void broadcastUpdate(String str) {
        // Only receivers registered with LocalBroadcastManager for the action "update_address" get
        // this, and only inside this process; the id passed in travels as the "addressId" extra.
        Intent intent = new Intent("update_address");
        intent.putExtra("contextTag", this.contextTag);
        intent.putExtra("addressId", str);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
    }

    public final void showLoading() {
        AddressEvent addressEvent = new AddressEvent();
        // Type 0 with active=true switches loading on; showIdle sends the same type with
        // active=false to switch it off.
        addressEvent.type = 0;
        addressEvent.active = true;
        this.uiState.setValue(addressEvent);
    }

    public final void showMessage(String str, String str2) {
        AddressEvent addressEvent = new AddressEvent();
        // Type 2 carries a title and a message and does not touch the active flag.
        addressEvent.type = 2;
        addressEvent.title = str;
        addressEvent.message = str2;
        this.uiState.setValue(addressEvent);
    }

    public final void showErrorCode(Integer num) {
        this.errorEvent.setValue(num);
    }

    public final void showIdle() {
        AddressEvent addressEvent = new AddressEvent();
        addressEvent.type = 0;
        addressEvent.active = false;
        this.uiState.setValue(addressEvent);
    }
}
