package com.alnoro.jallator.workflow.pages.addressbook;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYBaseFragment;
import com.jallator.shippingaddress.entity.ShippingAddress;

import java.util.ArrayList;

/**
 * The address form that EditAddressActivity hosts (EditAddressFragment, or the B variant): the
 * activity fills it from a contact, submits it and takes the entered address from it.
 */
public abstract class BaseEditAddressFragment extends FBYBaseFragment {

    /** Sends the form; the host's next button calls this. */
    public abstract void onSubmit();

    public abstract void hideKeyboard();

    /** Fills the form from a picked contact; a form without contact filling ignores it. */
    public void fillAddressFromContact(String firstName, String lastName, ArrayList<String> addressLines, String city,
                                       String county, String state, String zip, String phone) {
    }

    /** Takes the entered address as the cart's shipping address. */
    public void saveAddress(ShippingAddress address) {
        Cart.getInstance().setShippingAddress(address);
    }

    /** The screen is being left. */
    public void onLeave() {
        hideKeyboard();
    }
}
