package app.router;

import com.jallator.shippingaddress.AddressApiStore;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import apiclient.ApiClient;
import app.address2.AddressViewModel;
import app.address2.UpdateAddressCallback;
import app.event.AddressEvent;
import callbacks.AddressResponseCallback;

/**
 * Moves the address screen (ShippingAddressActivity) from page to page. The pages ask for the next
 * step through navigate, handleEvent and perform; the router answers through the activity's view
 * model: errorEvent opens a page by its id, successEvent pops back, and uiState type 4 ends the
 * selection with the view model's address.
 */
public abstract class PageRouter {

    public enum Page {
        SmartStreetPage_Edit,
        SmartStreetPage_Save,
        SmartStreetVerify_InmateAddress,
        SmartStreetVerify_WarningPage,
        VerifyPage_SaveAddress,
        InmatePage_Next
    }

    public enum Destination {
        ManagerPage_NewAddress,
        ManagerPage_EditAddress,
        ManagerPage_ShipToAddress,
        ManagerPage_GoToAD,
        ReviewPage_ShipToAddress,
        ReviewPage_ChangeAddress
    }

    public enum Action {
        StartPage_ClickBackVerifyPrisonAddress
    }

    public enum PageEvent {
        EditPage_SaveAddress
    }

    /**
     * The view model of the address screen on top; the activity sets it on each resume.
     */
    public AddressViewModel addressModel;

    /**
     * The navigation graph (res/xml) that holds this router's pages.
     */
    public abstract int getNavGraphId();

    /**
     * The edit page has a valid address in the view model.
     */
    public void handleEvent(PageEvent event) {
        if (event == PageEvent.EditPage_SaveAddress) {
            saveAddress(addressModel.getAddress());
        }
    }

    public void navigate(Destination destination) {
        switch (destination) {
            case ManagerPage_NewAddress:
                addressModel.showErrorCode(R.id.nav_add_address);
                break;
            case ManagerPage_EditAddress:
                addressModel.showErrorCode(R.id.nav_edit_address);
                break;
            case ManagerPage_GoToAD:
                addressModel.showErrorCode(R.id.nav_review_address);
                break;
            case ReviewPage_ChangeAddress:
                addressModel.showErrorCode(R.id.nav_manage_address);
                break;
            case ManagerPage_ShipToAddress:
            case ReviewPage_ShipToAddress:
                finishSelection(false);
                break;
        }
    }

    public void navigate(Page page) {
        switch (page) {
            case SmartStreetPage_Edit:
                // Back to the form, which shows the address now in the view model.
                addressModel.successEvent.setValue(null);
                break;
            case SmartStreetVerify_InmateAddress:
                addressModel.showErrorCode(R.id.nav_inmate_address);
                break;
            case SmartStreetVerify_WarningPage:
                addressModel.showErrorCode(R.id.nav_prison_rule);
                break;
            case SmartStreetPage_Save:
            case VerifyPage_SaveAddress:
            case InmatePage_Next:
                saveAddress(addressModel.getAddress());
                break;
        }
    }

    public void perform(Action action) {
        if (action == Action.StartPage_ClickBackVerifyPrisonAddress) {
            // Leaving while the prison check is pending shows the warning with new address and
            // start over.
            AddressEvent event = new AddressEvent();
            event.type = 5;
            addressModel.uiState.setValue(event);
        }
    }

    /**
     * Ends the address selection: active cancels it, inactive hands the view model's address on.
     */
    public final void finishSelection(boolean active) {
        AddressEvent event = new AddressEvent();
        event.type = 4;
        event.active = active;
        addressModel.uiState.setValue(event);
    }

    /**
     * Sends the address to the server, stores the reply locally and then ends the selection with it.
     */
    public final void saveAddress(ShippingAddress address) {
        addressModel.showLoading();
        ShippingAddressManager manager = ShippingAddressManager.getInstance();
        UpdateAddressCallback callback = new UpdateAddressCallback(manager, address, new AddressResponseCallback(this, address));
        ApiClient.request(ApiClient.getService(AddressApiStore.class).updateAddress(address.id, address.firstName,
                address.lastName, address.inmate, address.address1, address.address2, address.address3, address.via,
                address.city, address.county, address.state, address.country, address.zipCode, address.phone,
                address.numeroCivico, address.referredFromId, address.referredOtherText,
                address.finish_correctional_facility), callback);
        manager.disposables.add(callback);
    }
}
