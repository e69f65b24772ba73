/*
 * Fills the address form's state spinner with StateInfo entries; SpinnerFieldAdapter gets the list
 * and spinner unchanged and shows each entry's name field as its label.
 */
package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Context;
import android.widget.Spinner;

import java.util.List;

import model.StateInfo;

/** The address form's state spinner: shows each state's name. */
public class StateSpinnerAdapter extends SpinnerFieldAdapter<StateInfo> {

    public StateSpinnerAdapter(Context context, int resource, List<StateInfo> states, Spinner spinner) {
        super(context, resource, states, spinner);
    }

    @Override
    protected String getLabel(StateInfo item) {
        return item.name;
    }
}
