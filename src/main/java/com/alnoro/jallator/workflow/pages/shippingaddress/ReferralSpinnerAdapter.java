package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import model.ReferralOption;

/**
 * The "how did you hear about us" spinner. The prompt row (code "999") is shown as the field's hint
 * rather than as a choice.
 */
public class ReferralSpinnerAdapter extends SpinnerFieldAdapter<ReferralOption> {

    public ReferralSpinnerAdapter(Context context, int resource, List<ReferralOption> options, Spinner spinner) {
        super(context, resource, options, spinner);
    }

    @Override
    protected String getLabel(ReferralOption item) {
        return item.label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditText field = (EditText) super.getView(position, convertView, parent);
        ReferralOption item = getItem(position);
        if (item != null && "999".equals(item.code)) {
            field.setText("");
            field.setHint(item.label);
        }
        return field;
    }
}
