/*
 * Handles address selection for the review address screen exactly as ReviewAddressCallback does.
 * It finishes through AddressManager, then calls handleAddressChange, ignores cancel and supplies
 * no verification callback.
 */
package app.solralio;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.workflow.pages.shippingaddress.SelfServiceReviewAddressActivity;

import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;

public final class ReviewAddressCallbackAlt implements AddressSelectCallback
{
  public final SelfServiceReviewAddressActivity activity;

  public ReviewAddressCallbackAlt(SelfServiceReviewAddressActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onAddressGot(ShippingAddress address)
  {
    AddressManager.getInstance();
    AddressManager.finishActivity(activity);
    SelfServiceReviewAddressActivity.handleAddressChange(activity, address);
  }

  @Override
  public final void onCancelAddressSelect(ShippingAddress address)
  {
  }

  @Override
  public final PrisonVerifyCallback getVerifyCallback()
  {
    return null;
  }
}
