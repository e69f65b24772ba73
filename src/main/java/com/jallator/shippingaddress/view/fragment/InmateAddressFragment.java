/*
 * Runs a two-step screen for shipping to a correctional facility. Step 1 shows the held address
 * read-only with an editable inmate number. Step 2 shows a checklist of facility rules, and
 * Continue stays disabled until every box is ticked. The address is read from the shared view
 * model when the view is created, then refreshed through the LiveData observer onChanged. Save
 * hands the form to the base class validation, and onAddressValid either switches to the rules
 * step or stores the inmate number and navigates on. With no address held, the screen acts only as
 * a rules confirmation that finishes the activity.
 */
package com.jallator.shippingaddress.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.jallator.shippingaddress.entity.CorrectionalFacility;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import app.log.AnalyticsEvents;
import address.AddressCallbackRegistry;
import app.colors.ColorUtils;
import address.binding.InmateAddressBinding;
import app.display.ScreenUtils;
import app.identify.PornIdentifyManager;
import model.AddressItem;
import app.router.PageRouter;
import address.validation.AddressStore;
import address.validation.CorrectionalFacilityStore;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InmateAddressFragment extends BaseAddressFragment implements View.OnClickListener, Observer {
    public InmateAddressBinding binding;
    public static final int INITIAL_STEP = 0;
    /**
     * 1 shows the address content and 2 shows the rule list; setStep changes no views for any
     * other value, including INITIAL_STEP.
     */
    public int step = INITIAL_STEP;
    /**
     * Chosen once, when the fragment is constructed, from PornIdentifyManager.isIdentify(); it may
     * be null, which onAddressValid and onViewCreated check before use.
     */
    public final CorrectionalFacility correctionalFacility =
            PornIdentifyManager.isIdentify() ? CorrectionalFacilityStore.getCorrectionalFacilityBData() : CorrectionalFacilityStore.getCorrectionalFacilityData();
    /**
     * Read from the "showPrisonRule" argument in onCreate; when true, Continue navigates without
     * copying the inmate number, and back from step 2 leaves the screen.
     */
    public boolean showPrisonRule = false;
    public ShippingAddress address;

    /**
     * One checkbox row per check point name, with ticks kept in checkedStates keyed by the row
     * position as a string (the fourth row uses key "3"); every key starts false, so duplicate
     * names still get separate rows.
     */
    public final class CorrectionFacilityAdapter extends RecyclerView.Adapter implements CompoundButton.OnCheckedChangeListener {
        public HashMap<String, Boolean> checkedStates = new HashMap<>();
        public List<String> facilityNames;


        public CorrectionFacilityAdapter(List<String> facilityNames) {
            this.facilityNames = facilityNames;
            for (int i = 0; i < facilityNames.size(); i++) {
                checkedStates.put(String.valueOf(i), false);
            }
        }

        @Override
        public final int getItemCount() {
            return facilityNames == null ? 0 : facilityNames.size();
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CheckItemViewHolder checkItemViewHolder = (CheckItemViewHolder) holder;
            checkItemViewHolder.checkBox.setText(facilityNames.get(position));
            // The listener is cleared before setChecked so that restoring a recycled row's state
            // does not fire onCheckedChanged and overwrite the stored state with a stale tag.
            checkItemViewHolder.checkBox.setOnCheckedChangeListener(null);
            checkItemViewHolder.checkBox.setChecked(Boolean.TRUE.equals(checkedStates.get(String.valueOf(position))));
            // The tag carries the position key that onCheckedChanged uses to update checkedStates.
            checkItemViewHolder.checkBox.setTag(String.valueOf(position));
            checkItemViewHolder.checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            String tag = (String) compoundButton.getTag();
            if (!TextUtils.isEmpty(tag)) {
                checkedStates.put(tag, b);
                Iterator<Boolean> iterator = checkedStates.values().iterator();
                boolean flag = true;
                while (iterator.hasNext()) {
                    boolean value = iterator.next();
                    if (value == false) {
                        flag = false;
                        break;
                    }
                }
                //if all tick, enable continue
                binding.btnContinue.setEnabled(flag);
            }
        }

        public final class CheckItemViewHolder extends RecyclerView.ViewHolder {
            public AppCompatCheckBox checkBox;

            public CheckItemViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.checkItem);
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_correction_facility, parent, false);
            return new CheckItemViewHolder(view);
        }
    }

    @Override
    public final void onAddressValid() {
        super.onAddressValid();
        //go to inmate step 2
        if (correctionalFacility != null && correctionalFacility.switch_setting == 1 && !PornIdentifyManager.isIdentify() && !CorrectionalFacilityStore.isPrisonRuleShowed()) {
            setStep(2);
        } else {
            address.inmate = binding.inmateNumber.getData();
            viewModel.setAddress(address);
            workflow.navigate(PageRouter.Page.InmatePage_Next);
        }
    }

    @Override
    public final void onFirstNameInvalid() {
        // After the base handling, the rejected name is cleared and the custom field redrawn.
        super.onFirstNameInvalid();
        binding.firstName.setText("");
        binding.firstName.refresh();
    }

    @Override
    public final void onLastNameInvalid() {
        super.onLastNameInvalid();
        binding.lastName.setText("");
        binding.lastName.refresh();
    }

    @Override
    public final void onChanged(Object o) {
        this.address = (ShippingAddress) o;
        binding.firstName.setText(address.firstName);
        binding.lastName.setText(address.lastName);
        binding.inmateNumber.setText(address.inmate);
        binding.address1.setText(address.address1);
        binding.address2.setText(address.address2);
        binding.city.setText(address.city);
        binding.spinnerState.setData(address.state);
        binding.autoEdtZipCode.setText(address.zipCode);
        binding.addressAll.setText(address.toAddressString());
    }

    @Override
    public final void onClick(View v) {
        if (v == binding.btnSave) {
            // Validation runs on the base class against the held address; the valid and invalid
            // outcomes are handled by the overrides above.
            validateAndSubmit(binding.rootView, address);
        } else if (v == binding.btnContinue) {
            if (PornIdentifyManager.isIdentify()) {
                AnalyticsEvents.addressScreenPrisonAddressShipToTapped();
            }
            // With an address, the user moves to the next page and the rules are recorded as
            // shown, so onAddressValid skips step 2 later. Without one, agreement is recorded and
            // reported only when a listener is registered, and the activity finishes either way.
            if (address != null) {
                if (showPrisonRule) {
                    workflow.navigate(PageRouter.Page.InmatePage_Next);
                } else {
                    address.inmate = binding.inmateNumber.getData();
                    viewModel.setAddress(address);
                    workflow.navigate(PageRouter.Page.InmatePage_Next);
                }
                CorrectionalFacilityStore.setPrisonRuleShowed(true);
            } else {
                if (AddressCallbackRegistry.getPrisonRuleAgreedListener() != null) {
                    PornIdentifyManager.setPrisonRuleAgreed(true);
                    AddressCallbackRegistry.getPrisonRuleAgreedListener().onConfirm();
                }
                requireActivity().finish();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        if (getArguments() != null) {
            this.showPrisonRule = getArguments().getBoolean("showPrisonRule");
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Observation starts before binding is inflated; LiveData delivers values only once the
        // owner is at least started, which is after onCreateView returns, so onChanged finds
        // binding set.
        this.address = viewModel.getAddress();
        viewModel.addressLiveData.observe(getViewLifecycleOwner(), this);

        binding = InmateAddressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With prison map addresses the combined address text is used; otherwise the separate
        // fields are shown instead. In both branches the name fields are disabled, and no branch
        // disables the inmate number.
        if (AddressStore.prisonMapAddresses.size() > 0) {
            binding.firstName.setEnabled(false);
            binding.lastName.setEnabled(false);
            binding.addressAll.setEnabled(false);
        } else {
            binding.firstName.setVisibility(View.VISIBLE);
            binding.lastName.setVisibility(View.VISIBLE);
            binding.address1.setVisibility(View.VISIBLE);
            binding.address2.setVisibility(View.VISIBLE);
            binding.city.setVisibility(View.VISIBLE);
            binding.spinnerState.setVisibility(View.VISIBLE);
            binding.autoEdtZipCode.setVisibility(View.VISIBLE);
            binding.addressAll.setVisibility(View.GONE);
            binding.firstName.setEnabled(false);
            binding.lastName.setEnabled(false);
            binding.address1.setEnabled(false);
            binding.address2.setEnabled(false);
            binding.city.setEnabled(false);
            binding.spinnerState.setEnabled(false);
            binding.autoEdtZipCode.setEnabled(false);
        }
        binding.inmateNumber.editText.setTypeface(null, Typeface.BOLD);
        binding.inmateNumber.textStyle = Typeface.BOLD;
        binding.inmateNumber.refresh();
        // Continue starts disabled and is enabled only by the checklist in
        // CorrectionFacilityAdapter.
        binding.btnContinue.setEnabled(false);
        binding.btnContinue.setOnClickListener(this);
        binding.btnSave.setOnClickListener(this);
        // The callback lives with the view. From step 2 with an address and no showPrisonRule, it
        // returns to step 1 and installs a fresh adapter, so earlier ticks are discarded.
        // Otherwise it disables itself before calling onBackPressed, so the dispatcher does not
        // route the press back here.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public final void handleOnBackPressed() {
                if (step == 2 && address != null && !showPrisonRule) {
                    setStep(1);
                    binding.recycleView.setAdapter(new CorrectionFacilityAdapter(correctionalFacility.check_points));
                    binding.btnContinue.setEnabled(false);
                } else {
                    setEnabled(false);
                    requireActivity().onBackPressed();
                }
            }
        });
        binding.inmateNumber.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // AlphanumericInputFilter runs first and removes characters, then AllCaps upper-cases what
        // remains.
        binding.inmateNumber.setFilters(new InputFilter[]{new AlphanumericInputFilter(),
                new InputFilter.AllCaps()});

        if (correctionalFacility != null) {
            CorrectionalFacility.Banner banner = correctionalFacility.banner;
            //init views
            if (banner != null && !TextUtils.isEmpty(banner.content)) {
                // Banner colors come from hex strings in the facility data, parsed by ColorUtils;
                // the banner stays hidden when its content is empty.
                binding.bannerText.setBackgroundColor(ColorUtils.colorWithHexString(correctionalFacility.banner.background_color));
                binding.bannerText.setTextColor(ColorUtils.colorWithHexString(correctionalFacility.banner.color));
                binding.bannerText.setText(correctionalFacility.banner.content);
                binding.bannerText.setVisibility(View.VISIBLE);
            }
            String title = correctionalFacility.title;
            if (title != null) {
                binding.bannerSmallText.setText(title);
            }
            CorrectionFacilityAdapter adapter = new CorrectionFacilityAdapter(correctionalFacility.check_points);
            binding.recycleView.setAdapter(adapter);
            // The entry step depends on this check: an address with no showPrisonRule starts at
            // step 1, and anything else goes straight to the rules at step 2.
            if (address != null && !showPrisonRule) {
                setStep(1);
                if (PornIdentifyManager.isIdentify()) {
                    AnalyticsEvents.addressScreenPrisonAddressDisplayed();
                    AnalyticsEvents.addressScreenPrisonAddressGuaranteeOverlayDisplayed();
                    Dialog dialog = new Dialog(requireContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_prison_po);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // The dialog cannot be cancelled, so it closes only through its continue
                    // button or the destroy observer below, which keeps the window from outliving
                    // the view.
                    dialog.setCancelable(false);
                    final TextView titleView = dialog.findViewById(R.id.tv_poTitle);
                    String prisonName = getString(R.string.prison_po_prison_name_default);
                    // The title uses the default prison name unless AddressStore.printSplitInfo is
                    // set, in which case its facility name is upper-cased.
                    AddressItem addressItem = AddressStore.printSplitInfo;
                    if (addressItem != null) {
                        prisonName = addressItem.facilityName.toUpperCase();
                    }
                    titleView.setText(String.format(getString(R.string.prison_po_title), prisonName));
                    dialog.findViewById(R.id.btn_continue).setOnClickListener(e -> dialog.dismiss());
                    getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                        if (event == Lifecycle.Event.ON_DESTROY) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The size is set after show() to 90% of the screen; a 1080 by 2400 pixel
                    // display gives a 972 by 2160 window.
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                    int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.90);
                    dialog.getWindow().setLayout(width, height);
                }
            } else {
                setStep(2);
            }
        }
    }

    /**
     * Stores the step, swaps contentLayout and ruleLayout, and posts the matching title string
     * through viewModel.dismissEvent; entering step 2 also logs the rules display and hides the
     * soft keyboard.
     */
    public final void setStep(int step) {
        this.step = step;
        if (step == 1) {
            binding.contentLayout.setVisibility(View.VISIBLE);
            binding.ruleLayout.setVisibility(View.GONE);
            viewModel.dismissEvent.setValue(getString(R.string.title_update_fragment));
        } else if (step == 2) {
            AnalyticsEvents.prisonRestrictionsRulesDisplayed();
            ScreenUtils.hideSoftKeyboard(requireActivity());
            binding.contentLayout.setVisibility(View.GONE);
            binding.ruleLayout.setVisibility(View.VISIBLE);
            viewModel.dismissEvent.setValue(getString(R.string.title_inmate_fragment));
        }
    }

    public static final class AlphanumericInputFilter implements InputFilter {
        public AlphanumericInputFilter() {
        }

        @Override
        public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String input = source.toString();
            String regExp = "[^A-Za-z0-9-#]";
            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(input);
            if (matcher.find()) {
                return matcher.replaceAll("");
            } else { // otherwise, return null
                return null;
            }
        }
    }
}
