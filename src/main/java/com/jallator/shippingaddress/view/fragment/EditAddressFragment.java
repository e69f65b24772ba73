/*
 * Edits an existing shipping address or adds a new one, using a form presenter and view binding
 * chosen by locale in onCreateView. Every address that reaches the form goes through showAddress,
 * which stores it in address and binds it to the presenter. These addresses come from the last
 * edit, the saved first address on billing, view model live data, refresh events and delete
 * events. The next menu item fills address from the form and runs the base validation chain. The
 * overridden hooks forward invalid-name and postcode results to the presenter, and success saves
 * the address to the view model and fires the router event.
 */
package com.jallator.shippingaddress.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import address.AddressCallbackRegistry;
import address.AddressConfig;

import app.log.AnalyticsEvents;

import address.binding.EditAddressEuBinding;
import address.binding.EditAddressEsBinding;
import address.binding.EditAddressIeBinding;
import address.binding.EditAddressItBinding;
import address.binding.EditAddressUkBinding;
import address.binding.EditAddressUsBinding;

import app.core3.AppState;
import app.core3.LocaleHelper;

import app.display.ScreenUtils;

import app.event.AddressEvent;

import shipping.form.presenter.AddressFragmentController;
import shipping.form.presenter.AddressFormPresenter;
import shipping.form.presenter.CraftyAddressPresenter;
import presenter.EuAddressPresenter;
import presenter.IrelandAddressPresenter;
import shipping.form.presenter.SmartAddressPresenter;
import presenter.SpainAddressPresenter;

import androidx.viewbinding.ViewBinding;

import address.validation.ReferralStore;
import address.validation.ShippingSettings;

import app.util6.ClickUtils;

import app.router.PageRouter;

public class EditAddressFragment extends BaseAddressFragment implements AddressFragmentController.PresenterCallback {
    /**
     * Replaced on every showAddress call and filled in by the presenter on submit; it is created
     * empty only when submit finds it null.
     */
    public ShippingAddress address;
    public ShippingAddress lastEditAddress;
    public boolean isAddingAddress = false;
    public boolean hasLastEdit = false;
    /**
     * False in add mode or after a state restore, which makes the addressLiveData observer skip
     * exactly one emission and then set it back to true.
     */
    public boolean shouldApplyAddress = true; // apply address everytime the fragment active.
    /**
     * Created in onCreateView, and onCreateView sets its callback to this fragment before initView
     * runs.
     */
    public AddressFragmentController<? extends ViewBinding> presenter;

    @Override
    public final void onCraftyInvalidPostcode() {
        super.onCraftyInvalidPostcode();
        presenter.onInvalidPostcode();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isAddingAddress = getArguments().getBoolean("addAddress");
            if (isAddingAddress) {
                shouldApplyAddress = false;
            }
            // The useLastEdit extra defaults to true; a last edit is only considered in add mode,
            // and hasLastEdit becomes true only when the registry returns one.
            if (isAddingAddress && requireActivity().getIntent().getBooleanExtra("useLastEdit", true)) {
                lastEditAddress = AddressCallbackRegistry.getLastEditAddress();
                if (lastEditAddress != null) {
                    hasLastEdit = true;
                }
            }
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null bundle means the view is being recreated, so the next live-data address is
        // skipped once.
        if (savedInstanceState != null) {
            shouldApplyAddress = false;
        }
        // True only when no stored address exists for the user email and the view model is not in
        // the middle of saving.
        boolean isNoAddress = !ShippingAddressManager.getInstance().addressExists(AddressConfig.getUserEmail()) && !viewModel.isSaving;

        // Checked in order US, UK, IE, ES, then IT/BE/NL, with the EU presenter for any other
        // locale; only the UK presenter receives hasLastEdit.
        if (LocaleHelper.isUS()) {
            presenter = new SmartAddressPresenter(EditAddressUsBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress);
        } else if (LocaleHelper.isUK()) {
            presenter = new CraftyAddressPresenter(EditAddressUkBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress, hasLastEdit);
        } else if (LocaleHelper.isIE()) {
            presenter = new IrelandAddressPresenter(EditAddressIeBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress);
        } else if (LocaleHelper.isES()) {
            presenter = new SpainAddressPresenter(EditAddressEsBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress);
        } else if (LocaleHelper.isIT() || LocaleHelper.isBE() || LocaleHelper.isNL()) {
            presenter = new AddressFormPresenter(EditAddressItBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress);
        } else {
            presenter = new EuAddressPresenter(EditAddressEuBinding.inflate(inflater, container, false), isAddingAddress, isNoAddress);
        }
        presenter.callback = this;
        presenter.initView();
        // In billing mode while not saving, the dismiss title is posted and the saved first
        // address is prefilled. A prison address is prefilled only when no prison-verify callback
        // is registered for the contextTag.
        if (presenter.isBilling && !viewModel.isSaving) {
            String dismissTitle = getString(R.string.title_shipping_fragment);
            viewModel.dismissEvent.setValue(dismissTitle);
            ShippingAddress savedFirstAddress = ReferralStore.getSavedFirstAddress();
            if (savedFirstAddress != null && (!savedFirstAddress.isPrisonAddress ||
                    AddressCallbackRegistry.getPrisonVerifyCallback(viewModel.contextTag) == null)) {
                showAddress(savedFirstAddress);
            }
        }

        viewModel.deleteEvent.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer status) {

                // Only status 1 is handled: the form is replaced by an empty address that keeps
                // the previous country, and any focused field loses focus.
                if (status == 1) {
                    ShippingAddress emptyAddress = ShippingAddress.obtain();
                    if (address != null) {
                        emptyAddress.country = address.country;
                    }
                    showAddress(emptyAddress);
                    if (getActivity() != null) {
                        View currentFocusedView = getActivity().getCurrentFocus();
                        if (currentFocusedView != null) {
                            currentFocusedView.clearFocus();
                        }
                    }
                }
            }
        });
        viewModel.addressLiveData.observe(getViewLifecycleOwner(), new Observer<ShippingAddress>() {
            @Override
            public void onChanged(ShippingAddress address) {
                if (shouldApplyAddress) {
                    showAddress(address);
                } else {
                    shouldApplyAddress = true;
                }
            }
        });
        viewModel.refreshEvent.observe(getViewLifecycleOwner(), new Observer<ShippingAddress>() {
            @Override
            public void onChanged(ShippingAddress address) {
                // US-only rules: when editing, an address whose country differs from the current
                // non-empty country is refused with a message; then a non-US country is checked
                // against cart type and international shipping.
                if (LocaleHelper.isUS()) {
                    if (EditAddressFragment.this.address != null && !TextUtils.isEmpty(EditAddressFragment.this.address.country) &&
                            !EditAddressFragment.this.address.country.equalsIgnoreCase(address.country) && !isAddingAddress) {
                        viewModel.showMessage(null, getString(R.string.TXT_COUNTRY_CAN_NOT_CHANGE));
                        return;
                    }

                    if (!"US".equalsIgnoreCase(address.country)) {
                        // A non-US address is refused for GarleVel carts or when international
                        // shipping is off. Type 8 is sent to the UI instead.
                        if (AppState.getCurrentCartProductType() == AppState.CartProductType.GarleVel ||
                                !ShippingSettings.isInternationalEnable()) {
                            AddressEvent event = new AddressEvent();
                            event.type = 8;
                            viewModel.uiState.setValue(event);
                            return;
                        }
                    }
                }
                // Copies the current id onto the incoming address, so the refreshed data keeps the
                // record being edited.
                if (EditAddressFragment.this.address != null && !TextUtils.isEmpty(EditAddressFragment.this.address.id)) {
                    address.id = EditAddressFragment.this.address.id;
                }
                showAddress(address);
            }
        });

        // This runs after the billing prefill, so in add mode a last-edited address replaces it;
        // the copy is rebuilt from jsonExport with the user email.
        if (hasLastEdit) {
            ShippingAddress address = ShippingAddress.obtain(AddressConfig.getUserEmail(), lastEditAddress.jsonExport());
            showAddress(address);
        }

        presenter.context = presenter.binding.getRoot().getContext();
        return presenter.binding.getRoot();
    }


    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Logs the tap and submits; super still runs for every item, which handles the live chat
        // id.
        if (item.getItemId() == R.id.action_next) {
            AnalyticsEvents.addressScreenNextButtonTapped();
            submitAddress();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Rebinds the current address on each resume; for a stored address (non-empty id) the
        // inmate field is cleared first.
        if (address != null) {
            if (!TextUtils.isEmpty(address.id)) {
                address.inmate = null;
            }
            showAddress(address);
        }
    }

    public final void submitAddress() {
        ScreenUtils.hideSoftKeyboard(getActivity());
        // Runs after the keyboard is hidden, so a rapid second tap still dismisses the keyboard
        // but submits nothing.
        if (ClickUtils.isFastClick()) {
            return;
        }

        if (address == null) {
            address = ShippingAddress.obtain();
        }
        // Copies the form values into address before validation, so the checks and a later
        // onAddressValid see what the user typed.
        presenter.fillAddress(address);
        presenter.context = presenter.binding.getRoot().getContext();
        validateAndSubmit((ViewGroup) presenter.binding.getRoot(), address);

    }

    @Override
    public final void onAddressValid() {
        super.onAddressValid();
        viewModel.setAddress(address);
        workflow.handleEvent(PageRouter.PageEvent.EditPage_SaveAddress);
    }

    /**
     * Posts 1 to saveEvent for observers of the shared view model.
     */
    public final void resetStep() {
        viewModel.saveEvent.setValue(1);
    }

    /**
     * A null address is ignored, so the form and the stored address stay unchanged.
     */
    public final void showAddress(ShippingAddress address) {
        if (address != null) {
            this.address = address;
            presenter.bindAddress(address);
        }
    }

    @Override
    public final void onFirstNameInvalid() {
        super.onFirstNameInvalid();
        presenter.onFirstNameInvalid();
    }

    @Override
    public final void onLastNameInvalid() {
        super.onLastNameInvalid();
        presenter.onLastNameInvalid();
    }
}
