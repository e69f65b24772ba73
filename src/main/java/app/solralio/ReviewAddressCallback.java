/*
 * Address-selection callback for the self-service review address screen. On a chosen address it
 * calls AddressManager.finishActivity on the activity, then passes the address to
 * handleAddressChange. A cancel does nothing, and no prison verification callback is supplied.
 */
package app.solralio;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shippingaddress.SelfServiceReviewAddressActivity;

import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;

public final class ReviewAddressCallback implements AddressSelectCallback {
    public final SelfServiceReviewAddressActivity activity;
    public ReviewAddressCallback(SelfServiceReviewAddressActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onAddressGot(ShippingAddress address)
    {
        AddressManager.getInstance();
        AddressManager.finishActivity(this.activity);
        // Runs after finishActivity, with the same activity instance.
        SelfServiceReviewAddressActivity.handleAddressChange(this.activity, address);
    }

    @Override
    public final void onCancelAddressSelect(ShippingAddress address)
    {
    }

    @Override
    public final PrisonVerifyCallback getVerifyCallback()
    {
        // Null means no verification callback is offered.
        return null;
    }
}
