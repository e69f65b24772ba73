package callbacks;

import com.alnoro.jallator.workflow.pages.upsell.ink_stamp.finallize.FPSelfInkShoppingCartFragment;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import java.util.HashMap;

import account.AccountManager;
import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;

/**
 * Address picks for the self-inking stamp cart: the chosen address becomes the stamp cart's
 * shipping address (as SelfSelbeDexEditAddressActivity stores a new one), the address screen
 * closes and the cart shows it. Cancelling keeps the old address; no prison check is made.
 */
public final class AddressCallback implements AddressSelectCallback {
    public final FPSelfInkShoppingCartFragment fragment;

    public AddressCallback(FPSelfInkShoppingCartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public PrisonVerifyCallback getVerifyCallback() {
        return null;
    }

    @Override
    public void onAddressGot(ShippingAddress address) {
        HashMap<String, String> addressFields = new HashMap<>();
        address.writeToPostData(addressFields);
        MDSelfSelbeDexCart.getInstance().addressFields = addressFields;
        AccountManager.getAddressBook().setSelectedAddressId(address.id);
        AddressManager.getInstance().finishActivity(fragment.getActivity());
        fragment.refreshContent();
    }

    @Override
    public void onCancelAddressSelect(ShippingAddress address) {
    }
}
