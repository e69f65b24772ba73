/*
 * Binds the Spanish address form, whose region is a province spinner, to a ShippingAddress.
 * initView shows the province spinner and registers the presenter for clicks and country picks.
 * fillForm copies an address into the views, and readAddress writes them back, storing the
 * province in state. The picked country is kept here and in the fragment's view model, and
 * readAddress takes it over the address's own. Save and select-contacts clicks go to
 * EditAddressFragment through callback and are ignored while it is null.
 */
package presenter;

import android.view.View;

import address.AddressConfig;
import address.binding.EditAddressEsBinding;
import model.CountryEntry;
import address.validation.ReferralStore;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.addressview.CountrySpinner;
import com.jallator.shippingaddress.view.fragment.EditAddressFragment;

import shipping.form.presenter.AddressFragmentController;

/**
 * Address form of Spain: two address lines and a province.
 */
public final class SpainAddressPresenter extends AddressFragmentController<EditAddressEsBinding> implements
		View.OnClickListener,
		CountrySpinner.CountrySelectedListener
{
	/**
	 * Last country picked in the spinner. While it is null, readAddress keeps the address's country.
	 */
	public CountryEntry country;
	
	public SpainAddressPresenter(final EditAddressEsBinding binding,
			final boolean hasUserName,
			final boolean isBilling)
	{
		super(binding, hasUserName, isBilling);
	}
	
	@Override
	public void initView()
	{
		// Prefills the names from the stored user when hasUserName is set; otherwise the phone
		// field is hidden.
		if (hasUserName)
		{
			binding.firstNameEdit.setText(AddressConfig.getUserFirstName());
			binding.lastNameEdit.setText(AddressConfig.getUserLastName());
		}
		else
		{
			binding.phoneEdit.setVisibility(View.GONE);
		}
		// The province spinner is made visible here, so it only shows once initView has run.
		binding.stateSpinner.setVisibility(View.VISIBLE);
		binding.knowFromSpinner.updateVisibility(hasUserName);
		binding.countrySpinner.setOnCountrySelectedListener(this);
		binding.saveButton.setOnClickListener(this);
		binding.selectContactsButton.setOnClickListener(this);
	}
	
	@Override
	public void fillForm(final ShippingAddress address)
	{
		binding.firstNameEdit.setText(address.firstName);
		binding.lastNameEdit.setText(address.lastName);
		binding.address1Edit.setText(address.address1);
		binding.address2Edit.setText(address.address2);
		// The province travels in the address's state field, both into the spinner here and back
		// in readAddress.
		binding.stateSpinner.setData(address.state);
		binding.cityEdit.setText(address.city);
		binding.countrySpinner.setData(address.country);
		binding.zipCodeEdit.setText(address.zipCode);
		binding.phoneEdit.setText(address.phone);
		binding.knowFromSpinner.updateVisibility(hasUserName);
	}
	
	@Override
	public void readAddress(final ShippingAddress address)
	{
		address.firstName = binding.firstNameEdit.getData();
		address.lastName = binding.lastNameEdit.getData();
		address.address1 = binding.address1Edit.getData();
		address.address2 = binding.address2Edit.getData();
		address.state = binding.stateSpinner.getData();
		address.city = binding.cityEdit.getData();
		address.zipCode = binding.zipCodeEdit.getData();
		if (country != null)
		{
			// Upper-casing the request code stores, for example, "es" as "ES".
			address.country = country.requestCode.toUpperCase();
		}
		address.phone = binding.phoneEdit.getData();
		if (binding.knowFromSpinner.getData() != null)
		{
			// parseInt needs the referral spinner to give a numeric string and throws
			// NumberFormatException otherwise.
			address.referredFromId = Integer.parseInt(binding.knowFromSpinner.getData());
			// Referral id 8 alone takes the extra text from ReferralStore; other ids keep
			// referredOtherText unchanged.
			if (address.referredFromId == 8)
			{
				address.referredOtherText = ReferralStore.getReferralOther();
			}
		}
	}
	
	@Override
	public void clearFirstName()
	{
		// Emptying the field and its error is what onFirstNameInvalid in the base class triggers
		// for a refused name.
		binding.firstNameEdit.setText("");
		binding.firstNameEdit.clearError();
	}
	
	@Override
	public void clearLastName()
	{
		binding.lastNameEdit.setText("");
		binding.lastNameEdit.clearError();
	}
	
	@Override
	public void onClick(final View view)
	{
		// Buttons are compared by reference, so only the binding's save and select-contacts
		// buttons act.
		if (view == binding.saveButton)
		{
			if (callback != null)
			{
				((EditAddressFragment) callback).submitAddress();
			}
		}
		else if (view == binding.selectContactsButton)
		{
			if (callback != null)
			{
				((EditAddressFragment) callback).resetStep();
			}
		}
	}
	
	/**
	 * Keeps the chosen country here and in the fragment's view model, and sets the zip field's
	 * format to it.
	 */
	@Override
	public void onCountrySelected(final CountryEntry country)
	{
		this.country = country;
		if (callback != null)
		{
			((EditAddressFragment) callback).viewModel.pendingForm = country;
		}
		if (country != null)
		{
			// When the pick is null, country and pendingForm become null but the zip format keeps
			// its last country.
			binding.zipCodeEdit.setCountryCode(country.requestCode);
		}
	}
}
