/*
 * Street-address field whose dropdown offers suggestions from
 * ShippingAddressManager.autoCompleteSmartStreet. The suggestion list lives in the outer addresses
 * field: setAdapterData or the filter's publishResults replace it, and the inner adapter counts
 * and draws from it. As the text changes, the filter's background step builds a street query from
 * the supplier's address1 plus the typed text, and passes the supplier's city, state and zip code
 * along with it. setAutoCompleteEnable(true) attaches the adapter, and without a supplier set
 * through setOtherFieldGetListener the filter returns no results.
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
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.Collections;
import java.util.List;

public class SmartAddress2AutoCompleteTextView extends AddressAutoCompleteTextView {

    public AddressDropdownAdapter adapter;
    public List<AutoCompleteAddress> addresses;
    /**
     * Gives the other address fields at filter time; it is read once per query.
     */
    public ShippingAddressSupplier otherFieldGetter;

    public SmartAddress2AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<AutoCompleteAddress> getAutoCompleteList() {
        return addresses;
    }

    public void setAdapterData(List<AutoCompleteAddress> results) {
        addresses = results;

        // Opens the dropdown before the adapter learns of the new list.
        editText.showDropDown();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 启用或禁用地址自动联想
     */
    public void setAutoCompleteEnable(boolean enable) {
        if (!enable) {
            // With no adapter, the field shows no suggestions.
            editText.setAdapter(null);
        } else {
            adapter = new AddressDropdownAdapter(getContext());
            editText.setAdapter(adapter);

            editText.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public final void onFocusChange(View v, boolean hasFocus) {
                    // Setting the same text again runs the text-change path, so
                    // AutoCompleteTextView filters again and refreshes the suggestions; the cursor
                    // then goes back to the end.
                    CharSequence text = editText.getText();
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            });
            // A tap triggers the same refresh as gaining focus.
            editText.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View v) {
                    CharSequence text = editText.getText();
                    editText.setText(text);
                    editText.setSelection(text.length());
                }
            });
        }
    }

    public void setOtherFieldGetListener(ShippingAddressSupplier otherFieldGetListener) {
        this.otherFieldGetter = otherFieldGetListener;
    }

    public interface ShippingAddressSupplier {
        ShippingAddress getShippingAddress();
    }

    public final class AddressDropdownAdapter extends ArrayAdapter {

        public AddressDropdownAdapter(@NonNull Context context) {
            super(context, R.layout.item_address_dropdown);
        }

        @Override
        public final int getCount() {
            // Reads the outer list, so replacing it changes the row count without a new adapter.
            return addresses == null ? 0 : addresses.size();
        }

        @Override
        public final Object getItem(int position) {
            // The street line is the item a row stands for; the base Filter turns a picked item
            // into field text with toString().
            return addresses.get(position).street_line;
        }

        @Override
        public final @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(getContext());
                convertView = mInflater.inflate(R.layout.item_address_dropdown, parent, false);
            }

            // A row past the end of the current list is left as it is.
            if (addresses == null || position >= addresses.size()) {
                return convertView;
            }

            convertView.setTag("SmartAddress2AutoCompleteTextView");

            // The divider is drawn above every row but the first.
            convertView.findViewById(R.id.contact_autocomplete_dropdown_divider)
                    .setVisibility(position == 0 ? GONE : VISIBLE);

            TextView address = convertView.findViewById(R.id.TextView_address_autocomplete_dropdown);
            AutoCompleteAddress autoCompleteAddress = addresses.get(position);

            String secondary = "";
            if (!TextUtils.isEmpty(autoCompleteAddress.secondary)) {
                secondary = " " + autoCompleteAddress.secondary;
            }
            String entries = "";
            // This suffix appears only for counts of 2 or more.
            if (autoCompleteAddress.entries > 1) {
                entries = "(" + autoCompleteAddress.entries + " more entries)";
            }
            String apartmentAndCount = secondary + entries;

            String apartmentAndCountWithSeparator = "";
            if (!TextUtils.isEmpty(apartmentAndCount)) {
                apartmentAndCountWithSeparator = apartmentAndCount + ", ";
            }

            // For example, secondary "Apt 2", entries 3, city X and state Y give " Apt 2(3 more
            // entries), X, Y"; with no secondary and one entry, the result is just "X, Y".
            String apartmentAndCity = apartmentAndCountWithSeparator + autoCompleteAddress.city + ", " + autoCompleteAddress.state;
            address.setText(apartmentAndCity);

            return convertView;
        }

        @Override
        public final @NonNull
        Filter getFilter() {
            return new AddressFilter();
        }

        public final class AddressFilter extends Filter {

            @Override
            public final FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                //执行下拉
                post(new Runnable() {
                    @Override
                    public void run() {
                        editText.showDropDown();
                    }
                });

                final ShippingAddressSupplier getter = otherFieldGetter;
                // Without a supplier, the results keep null values, so publishResults leaves
                // addresses unchanged.
                if (getter == null) {
                    return filterResults;
                }

                ShippingAddress shippingAddress = getter.getShippingAddress();

                String street = shippingAddress.address1;
                if (!TextUtils.isEmpty(constraint)) {
                    // Runs of tabs and line breaks become single spaces; for example, address1 "A"
                    // and typed "B\nC" give "A B C". If nothing was typed, only address1 is sent.
                    street += " " + constraint.toString().replaceAll("[\\t\\n\\r]+", " ");
                }
                List<AutoCompleteAddress> addresses = ShippingAddressManager.getInstance()
                        .autoCompleteSmartStreet(street,
                                shippingAddress.city,
                                shippingAddress.state,
                                shippingAddress.zipCode,
                                null);

                if (addresses != null && addresses.size() > 0) {
                    // Handed to the UI thread, where the adapter's list is replaced on publish.
                    filterResults.values = addresses;
                    filterResults.count = addresses.size();
                } else {
                    // Clearing the list on publish makes getCount return 0.
                    filterResults.values = Collections.emptyList();
                }

                return filterResults;
            }

            @Override
            public final void publishResults(CharSequence constraint, FilterResults results) {
                if (results.values != null) {
                    // A non-empty result replaces the list, while an empty one sets it to null.
                    SmartAddress2AutoCompleteTextView.this.addresses = results.count > 0
                            ? (List<AutoCompleteAddress>) results.values : null;
                }
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set rather than just notifying a
                    // change.
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
