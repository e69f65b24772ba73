/*
 * A dialog button listener that runs one of two actions, chosen by type, on an untyped target, a
 * Serializable payload and an extra. Type 0 is the new-address button of AddressWarningDialog. If
 * the warning dialog's context is the ShippingAddressActivity, it first posts 1 to the activity's
 * AddressViewModel deleteEvent, then hands the prison id and address to the registry and closes
 * the dialog. Any other type clears the photo's apply-all flag, notifies the picker listener and
 * dismisses the fragment's photo selection.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.content.DialogInterface;

import androidx.lifecycle.ViewModelProvider;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;

import address.AddressCallbackRegistry;

import app.address2.AddressViewModel;

import java.io.Serializable;

public final class AddressDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final Object target;
    public final Serializable data;
    public final Object extra;

    public AddressDialogClickListener(int type, Serializable data, Object target, Object extra) {
        this.type = type;
        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                AddressWarningDialog warningDialog = (AddressWarningDialog) target;
                String prisonId = (String) data;
                ShippingAddress address = (ShippingAddress) extra;
                Context context = warningDialog.context;
                // Other contexts skip the view-model event but still reach the registry call
                // below.
                if (context instanceof ShippingAddressActivity) {
                    // The provider is scoped to the activity, so this returns the activity's
                    // shared AddressViewModel instance and its observers see the event.
                    AddressViewModel model = new ViewModelProvider((ShippingAddressActivity) context).get(AddressViewModel.class);
                    model.deleteEvent.setValue(1);
                }
                AddressCallbackRegistry.clickNewAddress(prisonId, address);
                dialog.dismiss();
                break;
            default:
                MDBaseUpsellFragment fragment = (MDBaseUpsellFragment) target;
                Photo photo = (Photo) data;
                SelectPhotoPicker.SelectPhotoPickerListener listener = (SelectPhotoPicker.SelectPhotoPickerListener) extra;
                // The flag is cleared before the listener is notified, so the listener sees the
                // reset state.
                photo.isApplyAll = false;
                listener.pickerDismissed(fragment.getActivity());
                fragment.dismissSelectPhoto();
                break;
        }
    }
}
