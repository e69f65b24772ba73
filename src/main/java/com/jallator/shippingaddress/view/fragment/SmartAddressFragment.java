/*
 * Lets the user choose between the address as entered and a suggested address, both read from
 * AddressStore. The entered address is drawn with each flagged field colored, by computing that
 * field's character range within toAddressString() and matching it against the issues from
 * AddressStore.getNoticeOptionEnums(). showSmartAddress records which card is selected, and
 * updateToggleState shows only that card's Edit and Ship To buttons. The Edit and Ship To buttons,
 * and the Next menu action, put the chosen address into the view model before navigating, so the
 * next page reads it there.
 */
package com.jallator.shippingaddress.view.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import address.binding.SelectAddressBinding;
import app.core3.LocaleHelper;
import model.AddressValidationRule;
import model.TextRange;
import app.router.PageRouter;
import address.validation.AddressStore;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static model.AddressValidationRule.AddressIssue.OPTION_INDEX_ADDRESS1;
import static model.AddressValidationRule.AddressIssue.OPTION_INDEX_ADDRESS2;
import static model.AddressValidationRule.AddressIssue.OPTION_INDEX_CITY;
import static model.AddressValidationRule.AddressIssue.OPTION_INDEX_STATE;
import static model.AddressValidationRule.AddressIssue.OPTION_INDEX_ZIPCODE;

public class SmartAddressFragment extends BaseAddressFragment implements View.OnClickListener {

    public SelectAddressBinding binding;
    /**
     * True selects the suggested address; it starts true, so the suggestion is preselected when
     * the view is built.
     */
    public boolean showSmartAddress = true;

    @Override
    public final void onClick(View v) {
        // Tapping a card only changes the selection; the buttons below it act on the stored
        // address that card shows.
        if (v == binding.originalLayout) {
            showSmartAddress = false;
            updateToggleState();
        } else if (v == binding.suggestLayout) {
            showSmartAddress = true;
            updateToggleState();
        } else if (v == binding.originalEditButton) {
            viewModel.setAddress(AddressStore.getOriginAddress());
            workflow.navigate(PageRouter.Page.SmartStreetPage_Edit);
        } else if (v == binding.originalShipToAddressButton) {
            viewModel.setAddress(AddressStore.getOriginAddress());
            workflow.navigate(PageRouter.Page.SmartStreetPage_Save);
        } else if (v == binding.editButton) {
            viewModel.setAddress(AddressStore.getSmartAddress());
            workflow.navigate(PageRouter.Page.SmartStreetPage_Edit);
        } else if (v == binding.shipToAddressButton) {
            viewModel.setAddress(AddressStore.getSmartAddress());
            workflow.navigate(PageRouter.Page.SmartStreetPage_Save);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = SelectAddressBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Next sends whichever address is selected to the save page; the result of the base method
        // is still returned.
        if (item.getItemId() == R.id.action_next) {
            if (!showSmartAddress) {
                viewModel.setAddress(AddressStore.getOriginAddress());
            } else {
                viewModel.setAddress(AddressStore.getSmartAddress());
            }
            workflow.navigate(PageRouter.Page.SmartStreetPage_Save);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShippingAddress originalAddress = AddressStore.getOriginAddress();
        binding.originalUserNameText.setText(originalAddress.firstName + " " + originalAddress.lastName);
        String originalAddressString = originalAddress.toAddressString();
        SpannableString spannableString = new SpannableString(originalAddressString);
        Map<AddressValidationRule.AddressIssue, TextRange> rangeMap = new HashMap<>();

        // Ranges assume toAddressString() lays out address1, an optional address2 line, then
        // "city, [county, ]state zip". Only the branch used when the locale check finds none of
        // the French, Belgian or Italian locales fills rangeMap; the others leave it empty, so
        // nothing is highlighted.
        if (!TextUtils.isEmpty(originalAddress.county)) {
            if (LocaleHelper.isFR() || LocaleHelper.isBE()) {
                if (TextUtils.isEmpty(originalAddress.state)) {

                }
            } else if (LocaleHelper.isIT()) {

            } else {
                // Each offset is the length of the text before a field. With address1 "1 Main St",
                // no address2, city "Rome", state "GA" and zip "30161", the ranges are 0–9 for
                // address1, 10–14 for city, 16–18 for state and 19–24 for zip.
                int offset = originalAddress.address1.length();
                rangeMap.put(OPTION_INDEX_ADDRESS1, new TextRange(0, offset));
                if (!(TextUtils.isEmpty(originalAddress.address2))) {
                    offset = (originalAddress.address1 + "\n").length();
                    int endOffset = (originalAddress.address1 + "\n" + originalAddress.address2).length();
                    rangeMap.put(OPTION_INDEX_ADDRESS2, new TextRange(offset, endOffset));
                }
                String originAddressLine = originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n";
                offset = originAddressLine.length();
                int endOffset = originAddressLine.length() + originalAddress.city.length();
                rangeMap.put(OPTION_INDEX_CITY, new TextRange(offset, endOffset));
                // With a county, its text plus ", " sits between city and state, so the state and
                // zip offsets are pushed right by that length.
                originAddressLine = originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n"
                        + originalAddress.city + ", "
                        + originalAddress.county + ", ";
                offset = originAddressLine.length();
                endOffset = originAddressLine.length() + originalAddress.state.length();
                rangeMap.put(OPTION_INDEX_STATE, new TextRange(offset, endOffset));
                originAddressLine = originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n"
                        + originalAddress.city + ", "
                        + originalAddress.county + ", "
                        + originalAddress.state + " ";
                offset = originAddressLine.length();
                endOffset = originAddressLine.length() + originalAddress.zipCode.length();
                rangeMap.put(OPTION_INDEX_ZIPCODE, new TextRange(offset, endOffset));
            }
        } else {
            if (LocaleHelper.isFR() || LocaleHelper.isBE()) {
                if (TextUtils.isEmpty(originalAddress.state)) {

                }
            } else if (LocaleHelper.isIT()) {

            } else {
                int offset = originalAddress.address1.length();
                rangeMap.put(OPTION_INDEX_ADDRESS1, new TextRange(0, offset));
                if (!(TextUtils.isEmpty(originalAddress.address2))) {
                    offset = (originalAddress.address1 + "\n").length();
                    int endOffset = (originalAddress.address1 + "\n" + originalAddress.address2).length();
                    rangeMap.put(OPTION_INDEX_ADDRESS2, new TextRange(offset, endOffset));
                }
                String originAddressLine = originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n";
                offset = originAddressLine.length();
                int endOffset = originAddressLine.length() + originalAddress.city.length();
                rangeMap.put(OPTION_INDEX_CITY, new TextRange(offset, endOffset));
                // Without a county, state follows straight after "city, ".
                originAddressLine = (originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n" + originalAddress.city + ", ");
                offset = originAddressLine.length();
                endOffset = originAddressLine.length() + originalAddress.state.length();
                rangeMap.put(OPTION_INDEX_STATE, new TextRange(offset, endOffset));
                originAddressLine = originalAddress.address1 + (TextUtils.isEmpty(originalAddress.address2) ? "" : "\n" + originalAddress.address2) + "\n"
                        + originalAddress.city + ", "
                        + originalAddress.state + " ";
                offset = originAddressLine.length();
                endOffset = originAddressLine.length() + originalAddress.zipCode.length();
                rangeMap.put(OPTION_INDEX_ZIPCODE, new TextRange(offset, endOffset));
            }
        }
        // Issues that have no computed range are skipped. EXCLUSIVE_INCLUSIVE lets the color
        // extend over any text inserted at the end of a range.
        HashSet<AddressValidationRule.AddressIssue> invalidAddress = AddressStore.getNoticeOptionEnums();
        if (invalidAddress != null) {
            int color = getResources().getColor(R.color.update_address_missing_color);
            for(AddressValidationRule.AddressIssue issue : invalidAddress){
                TextRange textRange = rangeMap.get(issue);
                if (textRange != null) {
                    spannableString.setSpan(new ForegroundColorSpan(color), textRange.start, textRange.end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        binding.originalAddressLinesText.setText(spannableString);

        // The suggestion is shown plain, with no highlighting.
        ShippingAddress smartAddress = AddressStore.getSmartAddress();
        binding.userNameText.setText(smartAddress.firstName + " " + smartAddress.lastName);
        binding.addressLinesText.setText(smartAddress.toAddressString());

        binding.originalLayout.setOnClickListener(this);
        binding.suggestLayout.setOnClickListener(this);
        binding.originalEditButton.setOnClickListener(this);
        binding.originalShipToAddressButton.setOnClickListener(this);
        binding.editButton.setOnClickListener(this);
        binding.shipToAddressButton.setOnClickListener(this);
        // Called last so the buttons match the initial selection once every listener is attached.
        updateToggleState();
    }

    /**
     * Marks the selected card's check image and makes only its Edit and Ship To buttons visible;
     * the other card's buttons are removed from the layout with GONE.
     */
    public final void updateToggleState() {
        if (!showSmartAddress) {
            binding.originalCheckImage.setSelected(true);
            binding.suggestCheckImage.setSelected(false);
            binding.originalEditButton.setVisibility(View.VISIBLE);
            binding.originalShipToAddressButton.setVisibility(View.VISIBLE);
            binding.editButton.setVisibility(View.GONE);
            binding.shipToAddressButton.setVisibility(View.GONE);
        } else {
            binding.originalCheckImage.setSelected(false);
            binding.suggestCheckImage.setSelected(true);
            binding.originalEditButton.setVisibility(View.GONE);
            binding.originalShipToAddressButton.setVisibility(View.GONE);
            binding.editButton.setVisibility(View.VISIBLE);
            binding.shipToAddressButton.setVisibility(View.VISIBLE);
        }
    }
}
