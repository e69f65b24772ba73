/*
 * Drives a UK-style address form whose zip field offers address lookups that fill in the street
 * and town fields. initView decides whether the street, city and referral fields start hidden, and
 * fillForm and readAddress copy data between a ShippingAddress and the widgets. onItemClick fills
 * the fields from the lookup row picked in the zip field's dropdown. The initial layout depends on
 * craftyMode, isBilling and a shipping setting, and the buttons forward to the EditAddressFragment
 * held as callback.
 */
package shipping.form.presenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import address.AddressConfig;
import address.binding.EditAddressUkBinding;
import address.validation.ReferralStore;
import address.validation.ShippingSettings;
import com.jallator.shippingaddress.entity.Crafty;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.fragment.EditAddressFragment;
import app.display.ScreenUtils;

public final class CraftyAddressPresenter extends AddressFragmentController<EditAddressUkBinding> implements
		View.OnClickListener,
		AdapterView.OnItemClickListener
{
	/**
	 * When true, initView always shows the manual street fields, even in cases where they would
	 * otherwise start hidden.
	 */
	public boolean craftyMode;
	
	public CraftyAddressPresenter(final EditAddressUkBinding binding,
								  final boolean hasUserName,
								  final boolean isBilling,
								  final boolean craftyMode)
	{
		super(binding, hasUserName, isBilling);
		this.craftyMode = craftyMode;
	}
	
	@Override
	public void initView()
	{
		if (hasUserName)
		{
			binding.firstName.setText(AddressConfig.getUserFirstName());
			binding.lastName.setText(AddressConfig.getUserLastName());
		}
		// Fields start hidden only for a billing form with craftyMode off and the lookup setting
		// enabled. For example, isBilling true, craftyMode false and the setting on hides them
		// until onItemClick reveals them. Any other combination shows them at once.
		if (!isBilling || craftyMode || !ShippingSettings.isCraftyClickEnable())
		{
			binding.address1.setVisibility(View.VISIBLE);
			binding.address2.setVisibility(View.VISIBLE);
			binding.address3.setVisibility(View.VISIBLE);
			binding.city.setVisibility(View.VISIBLE);
			binding.knowFromSpinner.updateVisibility(hasUserName);
		}
		else
		{
			binding.address1.setVisibility(View.GONE);
			binding.address2.setVisibility(View.GONE);
			binding.address3.setVisibility(View.GONE);
			binding.city.setVisibility(View.GONE);
			binding.knowFromSpinner.setVisibility(View.GONE);
		}
		binding.btnSave.setOnClickListener(this);
		binding.btnSelectFromContacts.setOnClickListener(this);
		binding.autoEdtZipCode.setOnItemClickListener(this);
		// The zip field is given an adapter that wraps this presenter as its invalid-postcode
		// listener.
		binding.autoEdtZipCode.setInvalidPostcodeListener(new PostcodeListenerAdapter(this));
	}
	
	@Override
	public void fillForm(final ShippingAddress address)
	{
		// Filling in an existing address always reveals the street fields, whatever initView hid.
		binding.address1.setVisibility(View.VISIBLE);
		binding.address2.setVisibility(View.VISIBLE);
		binding.address3.setVisibility(View.VISIBLE);
		binding.city.setVisibility(View.VISIBLE);
		
		binding.address1.setText(address.address1);
		binding.address2.setText(address.address2);
		binding.address3.setText(address.address3);
		binding.city.setText(address.city);
		// Phone is shown only when a user name is present. Its text is never filled here, yet
		// readAddress still reads it.
		binding.phone.setVisibility(hasUserName ? View.VISIBLE : View.GONE);
		binding.firstName.setText(address.firstName);
		binding.lastName.setText(address.lastName);
		binding.autoEdtZipCode.setText(address.zipCode);
		binding.knowFromSpinner.updateVisibility(hasUserName);
	}
	
	@Override
	public void readAddress(final ShippingAddress address)
	{
		address.firstName = binding.firstName.getData();
		address.lastName = binding.lastName.getData();
		address.address1 = binding.address1.getData();
		address.address2 = binding.address2.getData();
		address.address3 = binding.address3.getData();
		address.city = binding.city.getData();
		// county is always reset to null, because no widget on this form supplies it.
		address.county = null;
		address.zipCode = binding.autoEdtZipCode.getData();
		address.phone = binding.phone.getData();
		if (binding.knowFromSpinner.getData() != null)
		{
			// parseInt throws on non-numeric spinner data. The extra referral text is copied only
			// when the id equals 8.
			address.referredFromId = Integer.parseInt(binding.knowFromSpinner.getData());
			if (address.referredFromId == 8)
			{
				address.referredOtherText = ReferralStore.getReferralOther();
			}
		}
	}
	
	@Override
	public void clearFirstName()
	{
		// Each clear method empties one field and removes its error mark.
		binding.firstName.setText("");
		binding.firstName.clearError();
	}
	
	@Override
	public void clearLastName()
	{
		binding.lastName.setText("");
		binding.lastName.clearError();
	}
	
	@Override
	public void clearZipCode()
	{
		binding.autoEdtZipCode.setText("");
		binding.autoEdtZipCode.clearError();
	}
	
	@Override
	public void onClick(final View view)
	{
		if (view == binding.btnSave)
		{
			if (callback != null)
			{
				((EditAddressFragment) callback).submitAddress();
			}
		}
		else if (view == binding.btnSelectFromContacts)
		{
			if (callback != null)
			{
				((EditAddressFragment) callback).resetStep();
			}
		}
	}
	
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Picking a lookup row reveals any fields initView hid. The referral spinner is
		// reconsidered only if it is still gone.
		ScreenUtils.hideSoftKeyboard(view.getContext(), binding.autoEdtZipCode);
		binding.address1.setVisibility(View.VISIBLE);
		binding.address2.setVisibility(View.VISIBLE);
		binding.address3.setVisibility(View.VISIBLE);
		binding.city.setVisibility(View.VISIBLE);
		binding.phone.setVisibility(hasUserName ? View.VISIBLE : View.GONE);
		if (binding.knowFromSpinner.getVisibility() == View.GONE)
		{
			binding.knowFromSpinner.updateVisibility(hasUserName);
		}
		// position indexes delivery_points of the lookup held by the zip field, so the dropdown
		// rows must follow that list's order.
		Crafty craftyData = binding.autoEdtZipCode.getCraftyData();
		
		if (TextUtils.isEmpty(craftyData.delivery_points.get(position).organisation_name))
		{
			binding.address1.setText(craftyData.delivery_points.get(position).line_1);
			binding.address2.setText(craftyData.delivery_points.get(position).line_2);
			binding.address3.setText(craftyData.delivery_points.get(position).line_3);
		}
		else
		{
			binding.address1.setText(craftyData.delivery_points.get(position).organisation_name);
			binding.address2.setText(craftyData.delivery_points.get(position).line_1);
			binding.address3.setText(craftyData.delivery_points.get(position).line_2);
		}
		// Town comes from the lookup result as a whole, not from the chosen row.
		binding.city.setText(craftyData.town);
	}
}
