/*
 * Shows a form for correcting a shipping address that validation has flagged. The view model's
 * address LiveData fills the inputs through onChanged, which keeps that object in savedAddress and
 * redraws the error markers from AddressStore's error set. The save button, or the next menu item,
 * writes the inputs back into the same object and passes it to validateAndSubmit, and
 * onAddressValid then moves on to the save page. Picking an autocomplete suggestion in the street
 * or address2 input fills the remaining fields, and a suggestion with several entries starts a
 * background lookup whose result goes to CallbackDispatcher.
 */
package com.jallator.shippingaddress.view.fragment

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.lifecycle.Observer
import address.binding.VerifyAddressBinding
import model.AddressValidationRule.AddressIssue
import address.validation.AddressStore
import app.callbacks.CallbackDispatcher
import app.dispatch2.DelegatingCallback
import app.event.AddressEvent
import app.event.ResizeEvent
import app.router.PageRouter
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import com.jallator.shippingaddress.entity.AutoCompleteAddress
import com.jallator.shippingaddress.entity.ShippingAddress
import com.jallator.shippingaddress.view.addressview.SmartAddress2AutoCompleteTextView
import com.zalrolix.fpuk.R
import com.viewpagerindicator.AnalyticsHolder
import app.display.ScreenUtils

class VerifyAddressFragment : BaseAddressFragment(), Observer<Any?>, View.OnClickListener, AdapterView.OnItemClickListener, SmartAddress2AutoCompleteTextView.ShippingAddressSupplier {
    lateinit var binding: VerifyAddressBinding
    /**
     * This holds the address being edited. onClick writes the inputs into this same instance, so
     * it must be set in onCreateView before any click.
     */
    var savedAddress: ShippingAddress?= null



    /**
     * Gives the address2 autocomplete the current street, state, zip and city. First name, last
     * name and address2 keep their ShippingAddress defaults.
     */
    override fun getShippingAddress(): ShippingAddress {
        val address = ShippingAddress()
        address.address1 =binding.streetInput.data
        address.state = binding.stateSpinner.data
        address.zipCode =binding.zipCodeInput.data
        address.city = binding.cityInput.data
        return address
    }

    override fun onAddressValid() {
        super.onAddressValid()
        workflow.navigate(PageRouter.Page.VerifyPage_SaveAddress)
    }

    override fun onFirstNameInvalid() {
        super.onFirstNameInvalid()
        // The invalid first name is emptied so the user has to type it again, and refresh redraws
        // the input.
        binding.firstNameInput.setText("")
        binding.firstNameInput.refresh()
    }

    override fun onLastNameInvalid() {
        super.onLastNameInvalid()
        binding.lastNameInput.setText("")
        binding.lastNameInput.refresh()
    }

    override fun onChanged(o: Any?) {
        // The cast expects the LiveData to post only ShippingAddress values.
        val address = o as ShippingAddress
        savedAddress = address
        binding.firstNameInput.setText(address.firstName)
        binding.lastNameInput.setText(address.lastName)
        binding.streetInput.setText(address.address1)
        binding.address2Input.setText(address.address2)
        binding.cityInput.setText(address.city)

        binding.stateSpinner.setData(address.state)
        binding.zipCodeInput.setText(address.zipCode)

        // Error markers are rebuilt after every update, so they always follow AddressStore's
        // current error set.
        updateErrorMessages()
    }

    override fun onClick(view: View?) {
        // The fields are changed on the savedAddress object in place rather than on a new address.
        var address= savedAddress!!
        address.firstName = binding.firstNameInput.data
        address.lastName = binding.lastNameInput.data
        address.address1 = binding.streetInput.data
        address.address2 = binding.address2Input.data
        address.state = binding.stateSpinner.data
        address.city = binding.cityInput.data
        address.zipCode = binding.zipCodeInput.data

        validateAndSubmit(binding.rootView, address)
        // The analytics event is sent after validateAndSubmit is called and carries only the two
        // street lines.
        val event = AddressEvent(address.address1,address.address2)
        AnalyticsHolder.listener?.onEvent(event)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        savedAddress = viewModel.getAddress()
        // LiveData delivers values only once the view lifecycle has started. By then binding is
        // inflated, even though the observer is registered first.
        viewModel.addressLiveData.observe(viewLifecycleOwner, this)
        binding = VerifyAddressBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {

        var addresses: List<AutoCompleteAddress>? = null
        // The tag of the clicked view tells which input's suggestion list the position belongs to.
        // Any other tag leaves addresses null, and the click is ignored.
        if ("SmartStreetAutoCompleteTextView" == view.tag) {
            addresses = binding.streetInput.autoCompleteList
        } else if ("SmartAddress2AutoCompleteTextView" == view.tag) {
            addresses = binding.address2Input.autoCompleteList
        }
        if (addresses != null) {
            val acAddr = addresses[position]
            // The street text itself is not set here; only address2, city, state and zip are
            // filled from the suggestion.
            binding.address2Input.setText(acAddr.secondary)
            binding.cityInput.setText(acAddr.city)
            binding.stateSpinner.setData(acAddr.state)
            binding.zipCodeInput.setText(acAddr.zipcode)
            ScreenUtils.hideSoftKeyboard(requireContext(), binding.root)
            // When a suggestion covers more than one entry, the DelegatingCallback mapping runs on
            // an io thread and its result reaches CallbackDispatcher on the main thread.
            if (acAddr.entries > 1) {
                Observable.just(acAddr).map(
                        DelegatingCallback(acAddr, 7)
                ).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                CallbackDispatcher(2, this, view)
                        )
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_next) {
            // The next menu item reuses the save button's click path, so both do the same
            // validation.
            binding.saveButton.performClick()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.streetInput.setOnItemClickListener(this)

        // The street and address2 inputs share the same autocomplete switch from AddressStore.
        binding.streetInput.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete())
        binding.address2Input.setOnItemClickListener(this)
        binding.address2Input.setAutoCompleteEnable(AddressStore.isIsStreetAutoComplete())
        // Address2 suggestions use the other fields supplied by getShippingAddress.
        binding.address2Input.setOtherFieldGetListener(this)
        binding.saveButton.setOnClickListener(this)
        highlightMissingFields()
        AnalyticsHolder.listener?.onEvent(ResizeEvent(
            )
        )
    }

    override fun onAddressCleared() {
        updateErrorMessages()
    }

    /**
     * Colors the first occurrence of the highlight string in the notice text and leaves the text
     * unchanged if it is missing. For example, a notice "Fix ZIP" with highlight "ZIP" gives
     * redIndex 4 and an end of 7.
     */
    fun highlightMissingFields() {
        val missingString = binding.noticeText.text.toString()
        val sb: SpannableString = SpannableString(missingString)
        val needRedString: String = getString(R.string.VERIFY_ADDRESS_NEED_RED_STRING)
        val redIndex = missingString.indexOf(needRedString)
        if (redIndex != -1) {
            // The span end is exclusive, so it is the start index plus the length.
            val redEndIndex: Int = redIndex + needRedString.length
            val color: Int =
                    resources.getColor(R.color.update_address_missing_color)
            sb.setSpan(
                    ForegroundColorSpan(color), redIndex, redEndIndex,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
            )
            binding.noticeText.text = sb
        }
    }


    /**
     * Clears the errors on the street, address2, city and zip inputs (the state spinner is not
     * cleared), then refreshes each field named in the error set. Any city, state or zip issue
     * selects the correction notice with highlighting. An empty set, or one with only address1 or
     * address2 issues, shows the address2 check notice.
     */
    fun updateErrorMessages() {
        val ERROR_INDEX_ZIPCODE: AddressIssue =
                AddressIssue.OPTION_INDEX_ZIPCODE
        val ERROR_INDEX_STATE: AddressIssue =
                AddressIssue.OPTION_INDEX_STATE
        val ERROR_INDEX_CITY: AddressIssue =
                AddressIssue.OPTION_INDEX_CITY
        binding.streetInput.clearError()
        binding.address2Input.clearError()
        binding.cityInput.clearError()
        binding.zipCodeInput.clearError()

        val errorOptionSet: Set<AddressIssue> =
                AddressStore.getErrorOptionEnums()
        if (errorOptionSet.contains(ERROR_INDEX_CITY) ||
                errorOptionSet.contains(ERROR_INDEX_STATE) ||
                errorOptionSet.contains(ERROR_INDEX_ZIPCODE)
        ) {
            binding.noticeText.text = getString(R.string.VERIFY_ADDRESS_CORRECT_ERROR_MESSAGE)
            // Highlighting has to run after the text is set, because it searches the current
            // notice text.
            highlightMissingFields()
        } else {
            binding.noticeText.text = getString(R.string.VERIFY_ADDRESS_CHECK_ADDRESS2)
        }
        // Issues other than the five handled here leave every field as it is.
        for (errorOption in errorOptionSet) {
            if (errorOption == AddressIssue.OPTION_INDEX_ADDRESS1) {
                binding.streetInput.refresh()
            } else if (errorOption == AddressIssue.OPTION_INDEX_ADDRESS2) {
                // The address2 input gets its hint before refresh redraws it.
                binding.address2Input.setHint(getString(R.string.TXT_HINT_ADDRESS2))
                binding.address2Input.refresh()
            } else if (errorOption == ERROR_INDEX_CITY) {
                binding.cityInput.refresh()
            } else if (errorOption == ERROR_INDEX_STATE) {
                binding.stateSpinner.refresh()
            } else if (errorOption == ERROR_INDEX_ZIPCODE) {
                binding.zipCodeInput.refresh()
            }
        }
    }

    companion object {
        const val DEFAULT_INDEX =
            0
    }
}
