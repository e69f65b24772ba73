/*
 * Drives the US address form, which switches to Canadian provinces or Mexican states when another
 * country is picked. initView wires the listeners, and fillForm copies a ShippingAddress into the
 * widgets and picks a state spinner from its country. readAddress reads back whichever city and
 * state widgets are visible at that moment. Street suggestions fill in the rest of the form
 * through onItemClick, and getShippingAddress hands the current fields to the second street field,
 * which is registered with this presenter. Widget visibility is the shared state: readAddress
 * depends on what initView, fillForm, onItemSelected and onCountrySelected have shown or hidden.
 */
package shipping.form.presenter;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import address.AddressConfig;
import address.binding.EditAddressUsBinding;
import model.CountryEntry;
import model.StateInfo;
import address.validation.AddressStore;
import address.validation.ReferralStore;
import address.validation.ShippingSettings;
import app.core3.AppState;
import app.dispatch2.DelegatingCallback;
import app.tasks.CallbackAdapter;
import app.display.ScreenUtils;
import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.addressview.CountrySpinner;
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView;
import com.jallator.shippingaddress.view.fragment.EditAddressFragment;
import com.zalrolix.fpuk.R;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 美国地址编辑界面的展示逻辑，加拿大、墨西哥等国际地址也在此处理
 * {@link SmartAddress2AutoCompleteTextView} 的自动补全只用于美国
 */
public final class SmartAddressPresenter extends AddressFragmentController<EditAddressUsBinding> implements
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener,
		SmartAddress2AutoCompleteTextView.ShippingAddressSupplier,
		CountrySpinner.CountrySelectedListener
{
	/**
	 * Country from the last spinner event. While it is null, readAddress keeps the address's own
	 * country.
	 */
	public CountryEntry country;
	
	public SmartAddressPresenter(final EditAddressUsBinding binding,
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
			binding.firstName.setText(AddressConfig.getUserFirstName());
			binding.lastName.setText(AddressConfig.getUserLastName());
		}
		else
		{
			binding.phone.setVisibility(View.GONE);
		}
		binding.knowFromSpinner.updateVisibility(hasUserName);
		binding.address1.setOnItemClickListener(this);
		// Suggestions on both street fields follow the stored autocomplete flag. onCountrySelected
		// turns them off for any non-US country and restores the flag for US.
		binding.address1.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete());
		binding.address2.setOnItemClickListener(this);
		binding.address2.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete());
		// address2 calls back into getShippingAddress to get the other field values.
		binding.address2.setOtherFieldGetListener(this);
		binding.stateSpinner.setOnItemSelectedListener(this);
		binding.stateMxSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
			{
				// position indexes the Mexican state list, so that list must follow the spinner's
				// row order.
				StateInfo mexicoStateInfo = binding.stateMxSpinner.getStateList().get(position);
				binding.stateMxSpinner.setState(mexicoStateInfo.code);
				//墨西哥城只有一个城市，直接填入并锁定
				if ("CDMX".equalsIgnoreCase(mexicoStateInfo.code))
				{
					// City is enabled before setText and disabled afterwards, which leaves the
					// single city filled in and locked. Any other state leaves city editable.
					// cities.get(0) requires the CDMX entry to list at least one city.
					binding.city.setEnabled(true);
					binding.city.setText(mexicoStateInfo.cities.get(0));
					binding.city.setEnabled(false);
				}
				else
				{
					binding.city.setEnabled(true);
				}
			}
			
			@Override
			public void onNothingSelected(final AdapterView<?> parent)
			{
			
			}
		});
		binding.btnSave.setOnClickListener(this);
		binding.btnSelectFromContacts.setOnClickListener(this);
		// The country spinner is shown only for a billing form with international shipping enabled
		// and a prints cart. The listener is attached in every case.
		if (isBilling && ShippingSettings.isInternationalEnable() && AppState.getCurrentCartProductType() == AppState.CartProductType.Prints)
		{
			binding.countrySpinner.setVisibility(View.VISIBLE);
			
		}
		binding.countrySpinner.setOnCountrySelectedListener(this);
	}
	
	@Override
	public void fillForm(final ShippingAddress address)
	{
		binding.firstName.setText(address.firstName);
		binding.lastName.setText(address.lastName);
		binding.address1.setText(address.address1);
		binding.address2.setText(address.address2);
		// City may still be locked from a CDMX selection, so it is enabled before being refilled.
		binding.city.setEnabled(true);
		binding.city.setText(address.city);
		binding.phone.setText(address.phone);
		// All three state spinners receive the same state; visibility decides which one
		// readAddress later uses.
		binding.countrySpinner.setData(address.country);
		binding.stateSpinner.setData(address.state);
		binding.stateMxSpinner.setData(address.state);
		binding.provincesSpinner.setData(address.state);
		binding.knowFromSpinner.updateVisibility(hasUserName);
		// Example: country "us" shows the US states, "ca" shows provinces, and any other value,
		// including null, shows the Mexican states.
		if ("US".equalsIgnoreCase(address.country))
		{
			binding.stateSpinner.setVisibility(View.VISIBLE);
			binding.stateMxSpinner.setVisibility(View.GONE);
			binding.provincesSpinner.setVisibility(View.GONE);
		}
		else
		{
			binding.stateSpinner.setVisibility(View.GONE);
			if ("CA".equalsIgnoreCase(address.country))
			{
				binding.provincesSpinner.setVisibility(View.VISIBLE);
				binding.stateMxSpinner.setVisibility(View.GONE);
			}
			else
			{
				binding.provincesSpinner.setVisibility(View.GONE);
				binding.stateMxSpinner.setVisibility(View.VISIBLE);
			}
		}
		// The zip text is written 200 ms later through the zip field's own queue, after the other
		// updates in this call have run.
		binding.autoEdtZipCode.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				binding.autoEdtZipCode.setText(address.zipCode);
			}
		}, 200);
	}
	
	@Override
	public void readAddress(final ShippingAddress address)
	{
		address.firstName = binding.firstName.getData();
		address.lastName = binding.lastName.getData();
		// The comparison must run before address1 is overwritten: if the typed street differs from
		// the stored one, including when the stored value is null, inmate is cleared.
		if (!binding.address1.getData().equals(address.address1))
		{
			address.inmate = null;
		}
		address.address1 = binding.address1.getData();
		address.address2 = binding.address2.getData();
		address.zipCode = binding.autoEdtZipCode.getData();
		address.phone = binding.phone.getData();
		
		// City comes from whichever of the text field and the city spinner is visible. If neither
		// is visible, address.city keeps its old value.
		if (binding.city.getVisibility() == View.VISIBLE)
		{
			address.city = binding.city.getData();
		}
		else if (binding.citySpinner.getVisibility() == View.VISIBLE)
		{
			address.city = binding.citySpinner.getData();
		}
		// Mexican states are checked first, then US, then Canadian. fillForm and onCountrySelected
		// each leave exactly one of these visible.
		if (binding.stateMxSpinner.getVisibility() == View.VISIBLE)
		{
			address.state = binding.stateMxSpinner.getData();
		}
		else if (binding.stateSpinner.getVisibility() == View.VISIBLE)
		{
			address.state = binding.stateSpinner.getData();
		}
		else if (binding.provincesSpinner.getVisibility() == View.VISIBLE)
		{
			address.state = binding.provincesSpinner.getData();
		}
		if (country != null)
		{
			address.country = country.requestCode.toUpperCase();
		}
		if (binding.knowFromSpinner.getData() != null)
		{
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
		List<AutoCompleteAddress> autoCompleteList = null;
		// The clicked view's tag shows which street field produced the suggestion. An unknown tag
		// leaves the list null, and nothing is filled in.
		if ("SmartStreetAutoCompleteTextView".equals(view.getTag()))
		{
			autoCompleteList = binding.address1.getAutoCompleteList();
		}
		else if ("SmartAddress2AutoCompleteTextView".equals(view.getTag()))
		{
			autoCompleteList = binding.address2.getAutoCompleteList();
		}
		if (autoCompleteList != null)
		{
			AutoCompleteAddress address = autoCompleteList.get(position);
			// A suggestion fills address2, city, US state and zip code, but this method does not
			// write address1.
			binding.address2.setText(address.secondary);
			binding.city.setText(address.city);
			binding.stateSpinner.setData(address.state);
			binding.autoEdtZipCode.setText(address.zipcode);
			ScreenUtils.hideSoftKeyboard(context, binding.rootView);
			//同一地址有多个条目时，后台查询后再在主线程回调
			if (address.entries > 1)
			{
				// On the io scheduler the address passes through DelegatingCallback, and the
				// result reaches CallbackAdapter on the main thread along with this presenter and
				// the clicked view.
				Observable.just(address)
						.map(new DelegatingCallback(address, 4))
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new CallbackAdapter(2, this, view));
			}
		}
	}
	
	@Override
	public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
	{
		// Only the US state spinner uses this listener. A state with a non-empty city list swaps
		// the city text field for the city spinner; otherwise the text field comes back. For
		// example, a state with cities [A, B] shows the spinner, and readAddress then reads the
		// city from it.
		List<StateInfo> usStateList = binding.stateSpinner.getStateList();
		StateInfo usStateInfo = usStateList.get(position);
		binding.stateSpinner.setState(usStateInfo.code);
		ArrayList<String> cityList = usStateList.get(position).cities;
		if (cityList != null && cityList.size() > 0)
		{
			binding.citySpinner.setCityList(cityList);
			binding.citySpinner.setVisibility(View.VISIBLE);
			binding.city.setVisibility(View.GONE);
		}
		else
		{
			binding.citySpinner.setVisibility(View.GONE);
			binding.city.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onNothingSelected(final AdapterView<?> parent)
	{
	
	}
	
	@Override
	public void onCountrySelected(final CountryEntry country)
	{
		this.country = country;
		// pendingForm receives the country even when it is null.
		if (callback != null)
		{
			((EditAddressFragment) callback).viewModel.pendingForm = country;
		}
		if (country != null)
		{
			binding.autoEdtZipCode.setCountryCode(country.requestCode);
		}
		Resources resources = binding.address1.getResources();
		// Every selection resets city to a visible, editable text field and hides the city
		// spinner, undoing any CDMX lock or US city list.
		binding.city.setEnabled(true);
		binding.city.setVisibility(View.VISIBLE);
		binding.citySpinner.setVisibility(View.GONE);
		// Null or US selects the US layout. Any other code hides the US states and turns off
		// street suggestions; CA shows provinces and every other code shows the Mexican states.
		// The _mx zip hint is used for every non-US country, CA included.
		if (this.country != null && !"US".equalsIgnoreCase(this.country.requestCode))
		{//国际版本进行特殊处理
			binding.stateSpinner.setVisibility(View.GONE);
			binding.autoEdtZipCode.setHint(resources.getString(R.string.TXT_ZIP_CODE_mx));
			if ("CA".equalsIgnoreCase(this.country.requestCode))
			{
				binding.provincesSpinner.setVisibility(View.VISIBLE);
				binding.stateMxSpinner.setVisibility(View.GONE);
				binding.address2.setHint(resources.getString(R.string.shippingaddress_address_2));
				binding.city.setHint(resources.getString(R.string.shippingaddress_city));
			}
			else
			{
				binding.provincesSpinner.setVisibility(View.GONE);
				binding.stateMxSpinner.setVisibility(View.VISIBLE);
				binding.address2.setHint(resources.getString(R.string.shippingaddress_address_2_mx));
				binding.city.setHint(resources.getString(R.string.shippingaddress_city_mx));
			}
			binding.address1.setAutoCompleteEnable(false);
			binding.address2.setAutoCompleteEnable(false);
		}
		else
		{
			binding.stateMxSpinner.setVisibility(View.GONE);
			binding.provincesSpinner.setVisibility(View.GONE);
			binding.stateSpinner.setVisibility(View.VISIBLE);
			binding.address1.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete());
			binding.address2.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete());
			binding.address2.setHint(resources.getString(R.string.shippingaddress_address_2));
			binding.city.setHint(resources.getString(R.string.shippingaddress_city));
			binding.autoEdtZipCode.setHint(resources.getString(R.string.TXT_ZIP_CODE));
		}
	}
	
	@Override
	public ShippingAddress getShippingAddress()
	{
		// Builds a fresh object from address1, the US state, the zip code and the visible city,
		// and leaves every other field at its default. The US state is read even while that
		// spinner is hidden.
		ShippingAddress request = new ShippingAddress();
		request.address1 = binding.address1.getData();
		request.state = binding.stateSpinner.getData();
		request.zipCode = binding.autoEdtZipCode.getData();
		if (binding.city.getVisibility() == View.VISIBLE)
		{
			request.city = binding.city.getData();
		}
		else if (binding.citySpinner.getVisibility() == View.VISIBLE)
		{
			request.city = binding.citySpinner.getData();
		}
		return request;
	}
}
