/*
 * Reacts to address validation for a ShippingAddressFlow. A result needing no correction opens the
 * manage-address screen with the flow's selection callback, while a needed correction or an error
 * shows the upload progress instead.
 */
package account;

import android.app.Activity;

import com.jallator.shippingaddress.entity.ShippingAddress;

import address.AddressManager;
import model.AddressValidationResult;
import address.validation.AddressStore;
import app.core.CartUploader;

public final class AddressUploadCallback implements AddressStore.AddressValidationListener {
    public final Activity activity;
    public final ShippingAddressFlow owner;

    public AddressUploadCallback(ShippingAddressFlow shippingAddressFlow, Activity activity) {
        this.owner = shippingAddressFlow;
        this.activity = activity;
    }

    @Override // address.validation.AddressStore.AddressValidationListener
    public final void onError(String str) {
        CartUploader.showUploadProgress(this.activity, true);
    }

    @Override // address.validation.AddressStore.AddressValidationListener
    public final void onValidated(ShippingAddress shippingAddress, AddressValidationResult addressValidationResult) {
        // needsCorrection alone decides the branch, and neither branch uses the validated
        // shippingAddress.
        if (!addressValidationResult.needsCorrection) {
            ShippingAddressFlow shippingAddressFlow = this.owner;
            Activity activity = this.activity;
            // getClass() here only forces a NullPointerException if owner is null before it is
            // used.
            shippingAddressFlow.getClass();
            AddressManager.getInstance().openManageAddress(activity, null, false, false, shippingAddressFlow.createSelectionCallback(activity, false));
            return;
        }
        CartUploader.showUploadProgress(this.activity, true);
    }
}
