/*
 * A spinner of city names, filled by setCityList, that stores the picked name in selectedCity on
 * each selection and returns it from getData.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.zalrolix.fpuk.R;

import java.util.List;

public class CitySpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Custom spinner text view layout
     */
    public final class CityAdapter extends ArrayAdapter<String> {
        public CityAdapter(@NonNull Context context, @NonNull List<String> list) {
            super(context, R.layout.item_state_text, list);
        }
    }

    public String selectedCity;

    public CityAdapter cityAdapter;

    public CitySpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setOnItemSelectedListener(this);
    }

    /**
     * Cities have no error style, so refresh leaves the spinner as it is.
     */
    @Override
    public final void refresh() {
    }

    @Override
    public String getData() {
        return selectedCity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedCity = cityAdapter.getItem(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The list must hold at least one name: the first becomes selectedCity at once, so getData has
     * a value before any selection callback arrives.
     */
    public void setCityList(List<String> cityList) {
        selectedCity = cityList.get(0);
        cityAdapter = new CityAdapter(getContext(), cityList);
        setAdapter(cityAdapter);
    }
}
