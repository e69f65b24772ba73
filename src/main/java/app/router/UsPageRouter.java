/*
 * Replaces the base save step so that, while the street check is on, an edited address is
 * validated before it is stored. The validation reply picks what comes next: the inmate page, the
 * correction page, the facility list, or a direct saveAddress from PageRouter. Each branch works
 * through the shared addressModel, so it must be set before handleEvent is called.
 */
package app.router;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import address.validation.AddressStore;
import model.AddressValidationResult;

/**
 * US address pages: a saved form is first checked by the street verification service, which may
 * offer a corrected address, list the facilities at a correctional facility's address (prison
 * mode, whose pick sets the cart's print rule) or ask for the inmate details.
 */
public class UsPageRouter extends PageRouter {

    @Override
    public int getNavGraphId() {
        return R.xml.shipping_address_navigation_us;
    }

    @Override
    public void handleEvent(PageEvent event) {
        // Other events, and edit saves while the check is off, fall back to
        // PageRouter.handleEvent, which saves the form's address without verification.
        if (event != PageEvent.EditPage_SaveAddress || !AddressStore.isIsSmartStreetEnable()) {
            super.handleEvent(event);
            return;
        }
        addressModel.showLoading();
        ShippingAddressManager.getInstance().validateAddress(addressModel.getAddress(),
                new AddressStore.AddressValidationListener() {
                    @Override
                    public void onError(String errMsg) {
                        addressModel.showMessage(null, errMsg);
                    }

                    @Override
                    public void onValidated(ShippingAddress shippingAddress, AddressValidationResult validationResult) {
                        addressModel.showIdle();
                        // The address the service returns replaces the form's before any branch is
                        // taken, so each following page reads it from the view model.
                        addressModel.setAddress(shippingAddress);
                        // A correctional address without passing inmate details comes first: the
                        // inmate page opens even when needsCorrection is also set.
                        if (validationResult.isPrison && !validationResult.inmatePass) {
                            navigate(Page.SmartStreetVerify_InmateAddress);
                        } else if (validationResult.needsCorrection) {
                            addressModel.showErrorCode(R.id.nav_smart_address);
                        } else {
                            saveAddress(shippingAddress);
                        }
                    }
                },
                new AddressStore.PrisonMapListener() {
                    @Override
                    public void onPrisonMapLoaded(ArrayList prisonMapAddresses) {
                        addressModel.showIdle();
                        addressModel.showErrorCode(R.id.nav_select_map_address);
                    }
                }, true);
    }
}
