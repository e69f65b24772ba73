package shipping.form.presenter;

import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;

/**
 * Postcode lookup listener that leads back to the form controller, whose callback and binding the
 * lookup uses when the postcode is refused or not found.
 */
public final class PostcodeListenerAdapter implements ZipCodeAutoCompleteTextView.InvalidPostcodeListener
{
	public final AddressFragmentController controller;
	
	public PostcodeListenerAdapter(final AddressFragmentController controller)
	{
		this.controller = controller;
	}
}
