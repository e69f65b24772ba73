/*
 * Backs the address form's country spinner; SpinnerFieldAdapter draws the field and its drop-down
 * rows, and this class only supplies the label for each entry.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Context;
import android.widget.Spinner;

import java.util.List;

import model.CountryEntry;

/** The address form's country spinner: shows each country's name. */
public class CountrySpinnerAdapter extends SpinnerFieldAdapter<CountryEntry> {

    public CountrySpinnerAdapter(Context context, int resource, List<CountryEntry> countries, Spinner spinner) {
        // Passing the spinner lets a tap on the field open the drop-down when no field click
        // listener has been set.
        super(context, resource, countries, spinner);
    }

    @Override
    protected String getLabel(CountryEntry item) {
        return item.name;
    }
}
