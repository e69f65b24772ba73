package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Context;

import java.util.List;

/** The address form's city spinner, for states whose cities are listed. */
public class CityAdapter extends SpinnerFieldAdapter<String> {

    public CityAdapter(Context context, int resource, List<String> cities) {
        super(context, resource, cities, null);
    }

    @Override
    protected String getLabel(String item) {
        return item;
    }
}
