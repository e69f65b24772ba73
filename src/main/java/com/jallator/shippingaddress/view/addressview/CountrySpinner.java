/*
 * A spinner over the country list from CountryRegistry that shows each entry's name and returns
 * the selected entry's requestCode. Choosing a country hands its CountryEntry to an optional
 * CountrySelectedListener, and setData selects by code. With exactly one country the spinner is
 * greyed, disabled and never gets a selection listener, so no callbacks fire.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import model.CountryEntry;
import address.validation.CountryRegistry;

public class CountrySpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {

    public List<CountryEntry> countries;

    public CountrySelectedListener countrySelectedListener;

    /**
     * Custom spinner text view layout
     */
    public final class CountryAdapter extends ArrayAdapter<CountryEntry> {

        public CountryAdapter(@NonNull Context context, List countries) {
            super(context, R.layout.item_state_text, countries);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        /**
         * Counts the outer countries list rather than the adapter's own copy, and gives 0 when the
         * registry returned null.
         */
        @Override
        public final int getCount() {
            return countries == null ? 0 : countries.size();
        }

        /**
         * A position past the end returns the given recycled view unchanged; otherwise the row
         * shows the country name instead of the entry's toString.
         */
        @Override
        public final View getDropDownView(int position, @Nullable View view, @NotNull ViewGroup parent) {
            if (position >= getCount()) {
                return view;
            }
            TextView row = (TextView) super.getDropDownView(position, view, parent);
            row.setText(countries.get(position).name);
            return row;
        }

        @Override
        public @NonNull
        View getView(int position, View view, @NonNull ViewGroup parent) {
            TextView state = (TextView) super.getView(position, view, parent);
            state.setText(countries.get(position).name);
            return state;
        }
    }

    public CountrySpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Called only so the manager singleton exists; the returned instance is not kept.
        ShippingAddressManager.getInstance();
        countries = CountryRegistry.getCountryEntryList();

        CountryAdapter adapter = new CountryAdapter(context, countries);
        setAdapter(adapter);

        if (countries != null && countries.size() == 1) {
            setBackgroundColor(getResources().getColor(R.color.edit_background_text_color));
            setEnabled(false);
        } else {
            setOnItemSelectedListener(this);
        }
    }

    @Override
    public final void refresh() {
    }

    /**
     * While performClick runs, AddressSpinner reports position 0, so a call then gives the first
     * country's code.
     */
    @Override
    public String getData() {
        return countries.get(getSelectedItemPosition()).requestCode;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (countrySelectedListener != null) {
            countrySelectedListener.onCountrySelected(countries.get(position));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Matches case-insensitively and stops at the first hit, so fr selects the entry with code FR;
     * an unknown code leaves the selection as it was. AddressSpinner's setSelection re-sends
     * onItemSelected even when that entry is already chosen.
     */
    public void setData(String country) {
        for (int i = 0; i < countries.size(); i++) {
            if (countries.get(i).requestCode.equalsIgnoreCase(country)) {
                setSelection(i);
                break;
            }
        }
    }

    public void setOnCountrySelectedListener(CountrySelectedListener listener) {
        this.countrySelectedListener = listener;
    }

    public interface CountrySelectedListener {
        void onCountrySelected(CountryEntry entry);
    }
}
