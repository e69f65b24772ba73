/*
 * Drives the address edit form used for Italy, the Netherlands and Belgium. initView prepares the
 * fields and listeners, fillForm copies a ShippingAddress into the widgets, and readAddress copies
 * the widget values back into a ShippingAddress. The country picked in the spinner is kept in the
 * country field, where readAddress reads it; it is also pushed to the fragment's view model and
 * used to set up the zip code input. The save and contacts buttons hand off to the callback, which
 * must be an EditAddressFragment whenever it is set.
 */
package shipping.form.presenter;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import address.AddressConfig;
import address.binding.EditAddressItBinding;
import model.CountryEntry;
import address.validation.ReferralStore;
import app.core3.LocaleHelper;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.addressview.CountrySpinner;
import com.jallator.shippingaddress.view.fragment.EditAddressFragment;

/**
 * 意大利、荷兰、比利时的地址编辑界面
 */
public final class AddressFormPresenter extends AddressFragmentController<EditAddressItBinding> implements
		View.OnClickListener,
		CountrySpinner.CountrySelectedListener
{
	/**
	 * Last country reported by the spinner. It is null until onCountrySelected runs, and while it
	 * is null readAddress leaves address.country unchanged.
	 */
	public CountryEntry country;
	
	public AddressFormPresenter(final EditAddressItBinding binding,
								final boolean hasUserName,
								final boolean isBilling)
	{
		super(binding, hasUserName, isBilling);
	}
	
	@Override
	public void initView()
	{
		if (hasUserName)
		{
			binding.firstNameEdit.setText(AddressConfig.getUserFirstName());
			binding.lastNameEdit.setText(AddressConfig.getUserLastName());
		}
		else
		{
			// Without a user name the phone field is hidden, but fillForm still writes phone text
			// into it and readAddress still reads it.
			binding.phoneEdit.setVisibility(View.GONE);
		}
		// address1 starts hidden. fillForm shows it only for addresses that have address1 but
		// neither via nor a civic number.
		binding.address1Edit.setVisibility(View.GONE);
		//先画界面，再设置回调
		if (LocaleHelper.isNL() || LocaleHelper.isBE())
		{
			// The listener is attached after 200 ms, so selection events fired before then never
			// reach onCountrySelected. For Italy no listener is attached here at all, so country
			// stays null.
			binding.countrySpinner.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					binding.countrySpinner.setOnCountrySelectedListener(AddressFormPresenter.this);
				}
			}, 200);
		}
		if (LocaleHelper.isIT())
		{//意大利的邮寄地址要填充州级
			binding.stateSpinner.setVisibility(View.VISIBLE);
		}
		binding.knowFromSpinner.updateVisibility(hasUserName);
		binding.saveButton.setOnClickListener(this);
		binding.selectContactsButton.setOnClickListener(this);
	}
	
	@Override
	public void fillForm(final ShippingAddress address)
	{
		//只有address1时显示address1，否则显示via和门牌号
		if (!TextUtils.isEmpty(address.address1) && TextUtils.isEmpty(address.via) && TextUtils.isEmpty(address.numeroCivico))
		{
			// Example: address1 "Via Roma 1" with empty via and numeroCivico takes this branch. A
			// non-empty via or civic number, or an empty address1, takes the else branch.
			binding.address1Edit.setVisibility(View.VISIBLE);
			binding.viaEdit.setVisibility(View.GONE);
			binding.civicNumberEdit.setVisibility(View.GONE);
			
		}
		else
		{
			binding.address1Edit.setVisibility(View.GONE);
			binding.viaEdit.setVisibility(View.VISIBLE);
			binding.civicNumberEdit.setVisibility(View.VISIBLE);
		}
		binding.firstNameEdit.setText(address.firstName);
		binding.lastNameEdit.setText(address.lastName);
		
		binding.address1Edit.setText(address.address1);
		binding.viaEdit.setText(address.via);
		binding.civicNumberEdit.setText(address.numeroCivico);
		
		binding.address2Edit.setText(address.address2);
		binding.cityEdit.setText(address.city);
		binding.countrySpinner.setData(address.country);
		if (LocaleHelper.isIT())
		{//意大利的邮寄地址要填充州级
			binding.stateSpinner.setData(address.state);
		}
		binding.zipCodeEdit.setText(address.zipCode);
		binding.phoneEdit.setText(address.phone);
		binding.knowFromSpinner.updateVisibility(hasUserName);
	}
	
	@Override
	public void readAddress(final ShippingAddress address)
	{
		address.firstName = binding.firstNameEdit.getData();
		address.lastName = binding.lastNameEdit.getData();
		// All three street fields are read whether or not they are visible, so a hidden field
		// still contributes whatever text it holds.
		address.address1 = binding.address1Edit.getData();
		address.via = binding.viaEdit.getData();
		address.numeroCivico = binding.civicNumberEdit.getData();
		
		address.address2 = binding.address2Edit.getData();
		address.city = binding.cityEdit.getData();
		address.zipCode = binding.zipCodeEdit.getData();
		if (LocaleHelper.isIT())
		{
			address.state = binding.stateSpinner.getData();
		}
		if (country != null)
		{
			// The request code is upper-cased, so "be" is stored as "BE".
			address.country = country.requestCode.toUpperCase();
		}
		address.phone = binding.phoneEdit.getData();
		if (binding.knowFromSpinner.getData() != null)
		{
			// parseInt throws NumberFormatException if the spinner returns non-numeric text. The
			// extra referral text is copied only when the id equals 8.
			address.referredFromId = Integer.parseInt(binding.knowFromSpinner.getData());
			if (address.referredFromId == 8)
			{
				address.referredOtherText = ReferralStore.getReferralOther();
			}
		}
	}
	
	@Override
	public void onClick(final View view)
	{
		// Views are matched by identity. callback is cast to EditAddressFragment, so a callback of
		// any other type throws ClassCastException.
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
	
	@Override
	public void onCountrySelected(final CountryEntry country)
	{
		this.country = country;
		// The selection is stored in the fragment's view model as pendingForm before the null
		// check, so a null country is passed on as well.
		if (callback != null)
		{
			((EditAddressFragment) callback).viewModel.pendingForm = country;
		}
		if (country != null)
		{
			binding.zipCodeEdit.setCountryCode(country.requestCode);
			// Belgium gets a numeric-only keyboard, and every other code gets upper-case input.
			if ("be".equals(country.requestCode))
			{//比利时邮政编号为纯数字
				binding.zipCodeEdit.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else
			{
				binding.zipCodeEdit.setUppercaseInput();
			}
			// The zip code is emptied on every non-null selection, which discards any value
			// entered for the previous country.
			binding.zipCodeEdit.setText("");
		}
	}
}
