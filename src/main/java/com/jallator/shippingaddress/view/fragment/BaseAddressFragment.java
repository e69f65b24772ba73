/*
 * Runs the shared submit checks for the address form screens and reports the outcome through
 * overridable hooks. validateAndSubmit first checks the visible fields locally and then the zip
 * field. It then shows loading and either hands the zip to CraftyZipMapper and CraftyZipObserver
 * (UK with Crafty enabled) or calls checkNameForBadWords. The name check posts the names to the
 * API and, unless a name is flagged, continues to checkPrisonVerify, which ends in onAddressValid
 * or in a PrisonVerifyListener. The hooks and messages go through an activity-scoped
 * AddressViewModel that is set in onCreate, so onCreate must run before any check.
 */
package com.jallator.shippingaddress.view.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.jallator.shippingaddress.view.addressview.AddressValidatable;
import com.jallator.shippingaddress.view.addressview.ZipCodeAutoCompleteTextView;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseFragment;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fpuk.R;

import ui.accessibility.AccessibilityUtils;

import address.AddressCallbackRegistry;
import address.AddressConfig;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import callbacks.CraftyZipMapper;
import callbacks.CraftyZipObserver;
import callbacks.PrisonVerifyListener;

import app.core3.LocaleHelper;

import app.dispatch2.ListenerAdapter;

import app.display.ScreenUtils;

import io.reactivex.rxjava3.core.Observable;

import livechat.LiveChatManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import address.validation.ShippingSettings;

import app.address2.AddressViewModel;

import app.router.PageRouter;

public abstract class BaseAddressFragment extends BaseFragment {
    /**
     * Taken from AddressConfig in onCreate; subclasses use it to move to the next page after a
     * successful check.
     */
    public PageRouter workflow;
    /**
     * Scoped to the host activity, so every fragment of that activity shares the same instance and
     * its loading, message and event state; it is null until onCreate.
     */
    public AddressViewModel viewModel;

    /**
     * Returns "" instead of throwing when the fragment has no activity and no context, so late
     * async callbacks can still build messages.
     */
    public final String getStringOrEmpty(int resId) {
        if (getActivity() != null) {
            return getActivity().getString(resId);
        } else if (getContext() != null) {
            return getString(resId);
        }
        return "";
    }

    /**
     * Default success hook: it only clears the loading state that validateAndSubmit set, and
     * subclasses call it before acting on the address.
     */
    public void onAddressValid() {
        viewModel.showIdle();
    }

    /**
     * Clears loading and shows the postcode error as a title and message pair; both strings fall
     * back to "" once the fragment is detached.
     */
    public void onCraftyInvalidPostcode() {
        viewModel.showIdle();
        viewModel.showMessage(getStringOrEmpty(R.string.TXT_CRAFTY_INVALID_POSTCODE),
                getStringOrEmpty(R.string.TXT_CRAFTY_INVALID_POSTCODE_MESSAGE));
    }

    public void onAddressCleared() {

    }

    public void onFirstNameInvalid() {
        viewModel.showIdle();
    }

    public void onLastNameInvalid() {
        viewModel.showIdle();
    }

    @Override
    public final void release() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // getActivity() must be non-null here because the provider is keyed on the activity rather
        // than on this fragment.
        viewModel = new ViewModelProvider(getActivity()).get(AddressViewModel.class);
        workflow = AddressConfig.getWorkflow();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_right_text, menu);
        // Index 0 is the first item of menu_right_text, since the live chat item is only added
        // afterwards; its title is wrapped to build the accessibility description.
        final MenuItem menuItem = menu.getItem(0);
        menuItem.setContentDescription(AccessibilityUtils.addButtonForContentDescription(menuItem.getTitle().toString()));
        LiveChatManager.addLiveChatToOptionMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // live chat help item
        if (item.getItemId() == 10001) {
            LiveChatManager.showHelpBottomSheet((BaseActivity) requireActivity());
        }

        // Always delegates to super, even after handling the live chat item, so subclasses get the
        // same return value either way.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Final, so the keyboard is hidden on every stop and no subclass can skip it.
        ScreenUtils.hideSoftKeyboard(getActivity());
    }

    /**
     * Scans only visible children, checks each AddressValidatable and recurses into other
     * ViewGroups. It does not stop at the first failure, so every invalid field is refreshed. It
     * returns true when any field fails and false for an empty container. Example: valid A, hidden
     * invalid B, and a visible group holding invalid C gives B skipped, C refreshed and true. A
     * view that is both validatable and a ViewGroup is checked itself, not its children.
     */
    public static boolean hasInvalidFields(ViewGroup mAddressContainer) {
        boolean isValid = true;

        for (int i = 0; i < mAddressContainer.getChildCount(); i++) {
            View child = mAddressContainer.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                if (child instanceof AddressValidatable) {
                    if (!((AddressValidatable) child).isValid()) {
                        ((AddressValidatable) child).refresh();
                        isValid = false;
                    }
                } else if (child instanceof ViewGroup) {
                    if (hasInvalidFields((ViewGroup) child)) {
                        isValid = false;
                    }
                }
            }
        }

        return !isValid;
    }


    /**
     * Both early returns show a message before showLoading, so they leave no loading state to
     * clear; only the later path shows loading.
     */
    public final void validateAndSubmit(ViewGroup layout, ShippingAddress viewAddress) {

        if (hasInvalidFields(layout)) {
            viewModel.showMessage(getStringOrEmpty(R.string.TXT_INCOMPLETE_ADDRESS), getStringOrEmpty(R.string.TXT_ADDRESS_INVALID));
            return;
        }

        // The lookup may find nothing in layouts without that id, so the blocked-zip check is
        // skipped in that case.
        ZipCodeAutoCompleteTextView zipCodeEdt = layout.findViewById(R.id.autoEdt_zipCode);
        if (zipCodeEdt != null && zipCodeEdt.isBlockedZip()) {
            zipCodeEdt.refresh();
            viewModel.showMessage(getStringOrEmpty(R.string.DLG_TITLE_COUNTRY_ONLY), getStringOrEmpty(R.string.DLG_TEXT_COUNTRY_ONLY));
            return;
        }
        viewModel.showLoading();
        if (LocaleHelper.isUK() && ShippingSettings.isCraftyClickEnable()) {
            // The zip is mapped on the io scheduler and the result is delivered on the main
            // thread, so the observer can touch the fragment and the view model.
            Observable.just(viewAddress.zipCode)
                    .map(new CraftyZipMapper(viewAddress))
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new CraftyZipObserver(this, viewAddress));
        } else {
            checkNameForBadWords(viewAddress);
        }

    }

    /**
     * Only US, UK and IE locales call the API; any other locale goes straight to onAddressValid.
     * In the observer, a result of true with a non-empty first_name or last_name array fires the
     * matching hook(s) and shows the invalid-name message, which ends the chain. Every other case,
     * including a null body, a false result, a missing badwords object or onFailure, moves on to
     * checkPrisonVerify, so a failed check never blocks submission.
     */
    public final void checkNameForBadWords(final ShippingAddress address) {
        if (LocaleHelper.isUS() || LocaleHelper.isUK() || LocaleHelper.isIE()) {
            ShippingAddressManager manager = ShippingAddressManager.getInstance();
            ApiObserver<JSONObject> observer = new ApiObserver<JSONObject>() {
                        @Override
                        public final void onSuccess(JSONObject value) {
                            if (value != null && value.optBoolean("result", false)) {
                                JSONObject badwords = value.optJSONObject("badwords");
                                if (badwords != null) {
                                    boolean firstNameNormal = true;
                                    boolean lastNameNormal = true;
                                    JSONArray firstName = badwords.optJSONArray("first_name");
                                    JSONArray lastName = badwords.optJSONArray("last_name");

                                    // The two arrays are checked separately, so both invalid-name
                                    // hooks can fire for one response.
                                    if (firstName != null && firstName.length() > 0) {
                                        onFirstNameInvalid();
                                        firstNameNormal = false;
                                    }
                                    if (lastName != null && lastName.length() > 0) {
                                        onLastNameInvalid();
                                        lastNameNormal = false;
                                    }
                                    if (lastNameNormal && firstNameNormal) {
                                        checkPrisonVerify(BaseAddressFragment.this, address);
                                    } else {
                                        viewModel.showMessage(getStringOrEmpty(R.string.TXT_INVALID_NAME), getStringOrEmpty(R.string.TXT_ADDRESS_INVALID));
                                    }
                                } else {
                                    checkPrisonVerify(BaseAddressFragment.this, address);
                                }
                            } else {
                                checkPrisonVerify(BaseAddressFragment.this, address);
                            }
                        }

                        @Override
                        public final void onFailure(String msg) {
                            checkPrisonVerify(BaseAddressFragment.this, address);
                        }

                        @Override
                        public final void onFinish() {
                        }
                    };
            // The request body has the keys first_name and last_name taken from the address; a
            // JSONException is only printed, and the request is sent anyway.
            JSONObject names = new JSONObject();
            try {
                names.put("first_name", address.firstName);
                names.put("last_name", address.lastName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ApiClient.request(ApiClient.getService(FPApiStores.class).checkBadWords(names, 1), observer);
            // Kept in the manager's disposables after the request is issued.
            manager.disposables.add(observer);
        } else {
            onAddressValid();
        }
    }

    /**
     * Static, with the fragment passed in, so observers outside the fragment can reuse it.
     * Verification runs only when the locale is US, the address country equals "US" ignoring case,
     * and the registry requires it for the view model's contextTag. Example: US locale with
     * country "ca" goes straight to onAddressValid.
     */
    public static void checkPrisonVerify(final BaseAddressFragment fragment, final ShippingAddress address) {
        if (LocaleHelper.isUS() && "US".equalsIgnoreCase(address.country) &&
                AddressCallbackRegistry.isNeedPrisonVerify(fragment.viewModel.contextTag)) {
            ShippingAddressManager.getInstance().
                    validateAddress(address, new PrisonVerifyListener(fragment), new ListenerAdapter(7), false);
        } else {
            fragment.onAddressValid();
        }
    }

}
