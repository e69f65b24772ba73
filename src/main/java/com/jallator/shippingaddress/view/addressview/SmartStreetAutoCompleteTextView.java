/*
 * Shows street-address suggestions under an address field as the user types. setAutoCompleteEnable
 * installs an AddressDropdownAdapter on the inner editText. Typing then runs AddressFilter, which
 * asks ShippingAddressManager for matches away from the UI thread and stores them in the shared
 * addresses list in publishResults. The adapter's count, items and rows all read that one list,
 * and setAdapterData can also replace it from outside.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jallator.shippingaddress.entity.AutoCompleteAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;
import com.zalrolix.fpuk.R;

import java.util.List;

/**
 * Address field that suggests street addresses while typing.
 */
public class SmartStreetAutoCompleteTextView extends AddressAutoCompleteTextView {

    public List<AutoCompleteAddress> addresses; //Local list of autocomplete suggestions
    public AddressDropdownAdapter dropdownAdapter; //Adapter to convert list items to views

    /**
     * Returns the live list rather than a copy, so it changes whenever a filter pass publishes new
     * results.
     */
    public List<AutoCompleteAddress> getAutoCompleteList() { return addresses; }

    public SmartStreetAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
    }

    //Updates local list and refreshes dropdown to reflect changes
    public void setAdapterData(List<AutoCompleteAddress> data){
        // The list is stored as given; a null list makes the adapter report zero rows.
        addresses = data;
        // The dropdown is opened before the adapter is told of the change. dropdownAdapter stays
        // null until autocomplete has been enabled, which is why it is checked.
        editText.showDropDown();
        if (dropdownAdapter != null) dropdownAdapter.notifyDataSetChanged();
    }

    //Sets adapter to show address suggestions; removes adapter when autocomplete is off
    public void setAutoCompleteEnable(boolean enable){
        if (!enable){
            // Removing the adapter stops suggestions; listeners set by an earlier enable are left
            // in place.
            editText.setAdapter(null);
        } else {
            // Filtering starts from the first typed character.
            editText.setThreshold(1);
            dropdownAdapter = new AddressDropdownAdapter(getContext());
            editText.setAdapter(dropdownAdapter);
            // Writing the same text back, here on focus change and below on click, reruns the
            // text-change path so suggestions are filtered again for what is already typed.
            // setSelection then moves the cursor to the end, because setText leaves it at the
            // start.
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                CharSequence latestText = editText.getText();
                editText.setText(latestText);
                editText.setSelection(latestText.length());
            });
            editText.setOnClickListener(v -> {
                CharSequence latestText = editText.getText();
                editText.setText(latestText);
                editText.setSelection(latestText.length());
            });
        }
    }


    public final class AddressDropdownAdapter extends ArrayAdapter {

        public AddressDropdownAdapter(@NonNull Context context) { super(context, R.layout.item_address_dropdown); }

        @NonNull
        @Override
        public final Filter getFilter() { return new AddressFilter(); }
        /**
         * The dropdown writes this value into the field when a row is picked, so only street_line
         * is inserted, not the full row text.
         */
        @Override
        public final Object getItem(int position) { return addresses.get(position).street_line; }
        @Override
        public final int getCount() {
            return addresses == null ? 0 : addresses.size();
        }

        //This is called each time a dropdown item is refreshed - Handles null views and initializes containers
        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_address_dropdown, parent, false);
            }
            // A row is filled only while its index is in range of the current list.
            if (addresses != null && position < addresses.size()){
                convertView.setTag("SmartStreetAutoCompleteTextView");
                // The divider is hidden on the first row so dividers only separate rows.
                convertView.findViewById(R.id.contact_autocomplete_dropdown_divider).setVisibility((position == 0) ? View.GONE : View.VISIBLE);

                TextView addressTV = convertView.findViewById(R.id.TextView_address_autocomplete_dropdown);
                AutoCompleteAddress address = addresses.get(position);
                // Example: street_line "1 Main St", secondary "Apt 2", entries 3, city
                // "Springfield", state "IL", zipcode "62701" gives "1 Main St Apt 2(3 more
                // entries), Springfield, IL, 62701". An empty secondary, or entries of 1 or less,
                // adds nothing.
                addressTV.setText(address.street_line + (TextUtils.isEmpty(address.secondary) ? "" : (" " + address.secondary)) + (address.entries > 1 ? "(" + address.entries + " more entries)" : "") + ", " + address.city + ", " + address.state + ", " + address.zipcode);
            }
            return convertView;
        }

        public final class AddressFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence input) {
                FilterResults resultsFiltered = new FilterResults(); //FilterResults returned to keep or remove views
                if (!TextUtils.isEmpty(input) && input.toString().trim().length() > 0){ //Ensure non-empty string is passed
                    String addressInato = input.toString().replaceAll("[\\t\\n\\r]+"," "); // Remove newlines, tabs, etc
                    // performFiltering runs on the Filter's worker thread, so this lookup does not
                    // block the UI. Only the cleaned text is passed; the four other arguments are
                    // null.
                    List<AutoCompleteAddress> autoCompleteList = ShippingAddressManager.getInstance().autoCompleteSmartStreet(addressInato, null, null, null, null);
                    // A null or empty answer leaves values null and count 0.
                    if (autoCompleteList != null && autoCompleteList.size() > 0) {
                        resultsFiltered.values = autoCompleteList;
                        resultsFiltered.count = autoCompleteList.size();
                    }
                }
                return resultsFiltered;
            }
            @Override
            @SuppressWarnings("unchecked")
            public final void publishResults(CharSequence input, FilterResults filteredResults) {
                // Blank input skips the update, so the previous suggestions stay in addresses.
                // Non-blank input with no matches sets addresses to null, which getCount reads as
                // zero rows.
                if (!TextUtils.isEmpty(input) && input.toString().trim().length() > 0) {
                    addresses = (List<AutoCompleteAddress>) filteredResults.values;
                }
                // A positive count redraws the rows; a zero count invalidates the data set so the
                // dropdown can drop it.
                if (filteredResults.count > 0) notifyDataSetChanged();
                else notifyDataSetInvalidated();
            }
        }
    }
}
