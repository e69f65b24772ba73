package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import address.validation.StateRepository;
import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.List;

import model.StateInfo;

import org.jetbrains.annotations.NotNull;

/**
 * Spinner over the repository state list, with a placeholder at position 0 whose code and name are
 * the localized "State" string. The selected code is held in state.
 */
public class StateSpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {


    public StateAdapter adapter;

    public List<StateInfo> stateList;

    public String placeholder;
    public String state;
    public boolean errorShown = false;

    public StateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        placeholder = context.getString(R.string.shippingaddress_state);

        ShippingAddressManager.getInstance();
        stateList = StateRepository.getStateList();
        // Insert the placeholder only when the list does not already start with it.
        if (stateList != null && stateList.size() > 0 && !placeholder.equals(stateList.get(0).code)) {
            stateList.add(0, new StateInfo(placeholder, placeholder, null));
        }

        adapter = new StateAdapter(getContext(), stateList);
        setAdapter(adapter);
        setOnItemSelectedListener(this);

    }

    @Override
    public final boolean isValid() {
        StateInfo state = (StateInfo) getSelectedItem();
        if (state == null) {
            return false;
        }

        // A placeholder selection means the field is empty, so it is invalid.
        return super.isValid() && !placeholder.equals(state.code);        // placeholder 'State' means empty
    }

    @Override
    public final void refresh() {
        // errorShown stays true from here on; nothing in this class resets it.
        errorShown = true;
        adapter.notifyDataSetChanged();
    }

    public List<StateInfo> getStateList() {
        return stateList;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selecting the placeholder stores its text as state, so getData returns that text rather
        // than null.
        setState(stateList.get(position).code);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {}

    // Set state, or default placeholder if state is null.
    public void setData(String state) {
        // Data is null ==> put the placeholder back and reset the adapter
        if (state == null) {
            if (stateList != null && stateList.size() > 0 && !placeholder.equals(stateList.get(0).code)) {
                stateList.add(0, new StateInfo(placeholder, placeholder, null));
            }
            // The placeholder may be missing from stateList. Adding it back and
            // replacing the adapter restores the hint at position 0.
            adapter = new StateAdapter(getContext(), stateList);
            setAdapter(adapter);
            return;
        }

        // otherwise, search it in the array at set it.
        for (int i = 0; i < stateList.size(); i ++) {
            // The match is on code or name, ignoring case. state takes the list code of the
            // matching entry.
            if (stateList.get(i).code.equalsIgnoreCase(state.toUpperCase()) ||
                    stateList.get(i).name.equalsIgnoreCase(state.toUpperCase())) {
                setState(stateList.get(i).code);
                setSelection(i);
                break;
            }
        }
    }

    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getData() {
        return this.state;
    }

    public final class StateAdapter extends ArrayAdapter<StateInfo> {

        public StateAdapter(@NonNull Context context, List data) {
            super(context, R.layout.item_state_text, data);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public final int getCount() {
            return stateList == null ? 0 : stateList.size();
        }

        // placeholder item in the drop-down list has no sense ==> Remove it.
        @Override
        public final View getDropDownView(int position, View convertView, @NotNull ViewGroup parent) {

            // The adapter shares stateList, so the placeholder stays in the list and its
            // dropdown row is collapsed instead; positions keep referring to the same entries.
            if (position == 0 && placeholder.equals(stateList.get(0).code)) {
                return collapsedRow(getContext());
            }

            // Positions beyond the count return the given view as is.
            if (position >= getCount())
                return convertView;

            View v = super.getDropDownView(position, reusableRow(convertView), parent);
            TextView tv = v.findViewById(android.R.id.text1);
            if (tv != null) {
                StateInfo state = stateList.get(position);
                // Dropdown rows show "name - code".
                tv.setText(state.name + " - " + state.code);
            }
            return v;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {

            TextView view = (TextView) super.getView(position, convertView, parent);

            // With text set to "", the placeholder name appears only as the hint.
            if (position == 0 && placeholder.equals(stateList.get(0).code)) {
                // When the first one is state/placeholder: just show it as hint.
                view.setText("");
                view.setHint(stateList.get(0).name);

                // Only show it in red if there is error. (Similar with EditText)
                if (errorShown) {
                    view.setHintTextColor(view.getResources().getColor(R.color.colorRed));
                    view.setHint(Html.fromHtml("<b>" + view.getHint() + "</b>"));
                }

            } else {
                view.setText(stateList.get(position).name);

                // A disabled spinner uses the EditText color selector, so it looks like the
                // disabled text fields.
                if (!StateSpinner.this.isEnabled()) {
                    view.setTextColor(getResources().getColorStateList(R.color.selector_edittext_color));
                }

            }

            return view;
        }
    }

}
