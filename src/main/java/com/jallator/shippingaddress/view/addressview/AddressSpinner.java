package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

public abstract class AddressSpinner extends AppCompatSpinner implements AddressValidatable {

    public AddressSpinner(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Checks if the value of this field is valid
     *
     * @return {@code true} if the field is valid, {@code false} otherwise
     */
    @Override
    public boolean isValid() {
        // Only visible spinners count as valid; the selected item itself is not checked.
        return getVisibility() == View.VISIBLE;
    }

    public abstract Object getData();

    /**
     * A dropdown row of no height, for a placeholder that stays in the list but is not offered.
     */
    static View collapsedRow(Context context) {
        TextView hidden = new TextView(context);
        hidden.setHeight(0);
        hidden.setVisibility(View.GONE);
        return hidden;
    }

    /**
     * The recycled row to bind, or null when it is a collapsed placeholder row.
     */
    static View reusableRow(View convertView) {
        return convertView != null && convertView.getVisibility() == View.GONE ? null : convertView;
    }

    public boolean selectionEnabled = true;

    @Override
    public int getSelectedItemPosition() {
        // Reports position 0 while performClick runs, so any code reading the selection during the
        // click sees the first item.
        if (!selectionEnabled) {
            return 0;
        }
        return super.getSelectedItemPosition();
    }

    @Override
    public final boolean performClick() {
        selectionEnabled = false;
        boolean value = super.performClick();
        selectionEnabled = true;
        return value;
    }

    @Override
    public final void setSelection(int position, boolean animate) {
        // The platform does not fire the listener when the already selected position is chosen
        // again, so it is called here by hand and the same item can be re-applied.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }

    @Override
    public void setSelection(int position) {
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);
        if (sameSelected && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
