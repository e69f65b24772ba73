/*
 * Per-row click handler for OptionsAdapter that marks its row as selected and rebinds the list.
 * With a selection listener set, clicking the already selected row does nothing and any other row
 * reports its option first. Without a listener the row is still marked selected, even if it
 * already was.
 */
package com.zalrolix.views;

import android.view.View;

import app.optin.DeluxeItem;

public final class OptionClickListener implements View.OnClickListener {

    public final OptionsAdapter.OptionViewHolder holder;

    public final int position;

    public final DeluxeItem option;

    @Override
    public final void onClick(View view) {
        OptionsAdapter.OnOptionSelectedListener selectedListener;
        if ((selectedListener = this.holder.getOptionsAdapter().listener) != null) {
            if (this.position == this.holder.getOptionsAdapter().selectedPosition) {
                return;
            }

            selectedListener.onOptionSelected(this.option);
        }

        OptionsAdapter adapter = this.holder.getOptionsAdapter();
        adapter.selectedPosition = this.position;
        // A full rebind lets the previously selected row lose its selected border and the new one
        // gain it.
        adapter.notifyDataSetChanged();
    }

    public OptionClickListener(OptionsAdapter.OptionViewHolder holder, int position, DeluxeItem option) {
        this.holder = holder;
        this.position = position;
        this.option = option;
    }

}
