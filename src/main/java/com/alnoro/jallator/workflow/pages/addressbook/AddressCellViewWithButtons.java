package com.alnoro.jallator.workflow.pages.addressbook;

import android.content.Context;
import android.view.LayoutInflater;

import com.alnoro.wrenda.commonlibrary.view.address.AddressCellView;
import com.zalrolix.fpuk.R;

/**
 * An address book row: the address cell with its "ship to", delete and edit buttons below.
 */
public class AddressCellViewWithButtons extends AddressCellView {

    public AddressCellViewWithButtons(Context context) {
        super(context);
    }

    @Override
    protected void inflateView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.address_cell_view_with_buttons, this);
    }
}
