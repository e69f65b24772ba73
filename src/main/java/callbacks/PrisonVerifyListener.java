package callbacks;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.fragment.BaseAddressFragment;

import address.validation.AddressStore;
import app.event.AddressEvent;
import app.router.PageRouter;
import model.AddressValidationResult;

/**
 * Street check of an address that must be a prison address (a caller registered a prison verify
 * callback): a prison address goes on, asking for the inmate details first when they did not pass;
 * any other address gets the warning with new address and start over.
 */
public final class PrisonVerifyListener implements AddressStore.AddressValidationListener {
    public final BaseAddressFragment fragment;

    public PrisonVerifyListener(BaseAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onError(String errMsg) {
        fragment.viewModel.showMessage(null, errMsg);
    }

    @Override
    public final void onValidated(ShippingAddress shippingAddress, AddressValidationResult validationResult) {
        if (!validationResult.isPrison) {
            fragment.viewModel.showIdle();
            AddressEvent event = new AddressEvent();
            event.type = 5;
            fragment.viewModel.uiState.setValue(event);
        } else if (!validationResult.inmatePass) {
            fragment.viewModel.showIdle();
            shippingAddress.isPrisonAddress = true;
            fragment.viewModel.setAddress(shippingAddress);
            fragment.workflow.navigate(PageRouter.Page.SmartStreetVerify_InmateAddress);
        } else {
            shippingAddress.isPrisonAddress = true;
            fragment.onAddressValid();
        }
    }
}
