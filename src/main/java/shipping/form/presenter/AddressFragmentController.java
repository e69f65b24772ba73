package shipping.form.presenter;

import android.content.Context;

import androidx.viewbinding.ViewBinding;

import com.jallator.shippingaddress.entity.ShippingAddress;

/**
 * Base of the locale address forms: holds the form binding and moves an address into and out of
 * its views. EditAddressFragment picks the subclass by locale and calls it back through callback.
 */
public abstract class AddressFragmentController<T extends ViewBinding>
{
	public final T binding;
	public final boolean hasUserName;
	public final boolean isBilling;
	public PresenterCallback callback;
	public Context context;
	
	public AddressFragmentController(final T binding, final boolean hasUserName, final boolean isBilling)
	{
		this.binding = binding;
		this.hasUserName = hasUserName;
		this.isBilling = isBilling;
	}
	
	public abstract void initView();
	
	public abstract void fillForm(ShippingAddress address);
	
	public abstract void readAddress(ShippingAddress address);
	
	public void clearFirstName()
	{
	}
	
	public void clearLastName()
	{
	}
	
	public void clearZipCode()
	{
	}
	
	/**
	 * Shows the address in the form.
	 */
	public final void bindAddress(final ShippingAddress address)
	{
		fillForm(address);
	}
	
	/**
	 * Copies the form values into the address.
	 */
	public final void fillAddress(final ShippingAddress address)
	{
		readAddress(address);
	}
	
	public final void onInvalidPostcode()
	{
		clearZipCode();
	}
	
	public final void onFirstNameInvalid()
	{
		clearFirstName();
	}
	
	public final void onLastNameInvalid()
	{
		clearLastName();
	}
	
	/**
	 * The screen that hosts the form (EditAddressFragment).
	 */
	public interface PresenterCallback
	{
	}
}
