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
 * Spinner over the default MX state list. Position 0 holds a placeholder whose code and name are
 * both the localized "State" string. The chosen code is kept in state.
 */
public class StateMXSpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {


    public StateMXAdapter adapter;

    public List<StateInfo> stateList;

    public String placeholder;
    public String state;
    public boolean errorShown = false;

    public StateMXSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        placeholder = context.getString(R.string.shippingaddress_state);

        ShippingAddressManager.getInstance();
        stateList = StateRepository.getDefaultStateMXList();
        // Checking the first entry keeps the placeholder from being inserted twice.
        if (stateList != null && stateList.size() > 0 && !placeholder.equals(stateList.get(0).code)) {
            stateList.add(0, new StateInfo(placeholder, placeholder, null));
        }

        adapter = new StateMXAdapter(getContext(), stateList);
        setAdapter(adapter);
        setOnItemSelectedListener(this);

    }

    @Override
    public final boolean isValid() {
        StateInfo state = (StateInfo) getSelectedItem();
        if (state == null) {
            return false;
        }

        // A selected placeholder counts as no state chosen.
        return super.isValid() && !placeholder.equals(state.code);        // placeholder 'State' means empty
    }

    @Override
    public final void refresh() {
        // Once set, errorShown is never cleared in this class, so the red hint stays after later
        // refreshes.
        errorShown = true;
        adapter.notifyDataSetChanged();
    }

    public List<StateInfo> getStateList() {
        return stateList;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picking the placeholder stores the placeholder text, so getData then returns that text,
        // not null.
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
            // The placeholder may be missing from stateList. Re-inserting it and building a new
            // adapter puts it back at position 0.
            adapter = new StateMXAdapter(getContext(), stateList);
            setAdapter(adapter);
            return;
        }

        // otherwise, search it in the array at set it.
        if (stateList != null) {
            for (int i = 0; i < stateList.size(); i ++) {
                // Both code and name are compared, ignoring case. The value passed in is stored as
                // given, so a name match stores the name until onItemSelected replaces it with the
                // code.
                if (stateList.get(i).code.equalsIgnoreCase(state.toUpperCase()) ||
                        stateList.get(i).name.equalsIgnoreCase(state.toUpperCase())) {
                    setState(state);
                    setSelection(i);
                    break;
                }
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

    public final class StateMXAdapter extends ArrayAdapter<StateInfo> {

        public StateMXAdapter(@NonNull Context context, List data) {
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

            // ArrayAdapter works on the same list object, so the placeholder stays in stateList
            // and its dropdown row is collapsed instead; positions keep referring to the same
            // entries.
            if (position == 0 && placeholder.equals(stateList.get(0).code)) {
                return collapsedRow(getContext());
            }

            // A position past the end gets the passed view back unchanged.
            if (position >= getCount())
                return convertView;

            View v = super.getDropDownView(position, reusableRow(convertView), parent);
            TextView tv = v.findViewById(android.R.id.text1);
            if (tv != null) {
                StateInfo state = stateList.get(position);
                // Dropdown rows read "name - code".
                tv.setText(state.name + " - " + state.code);
            }
            return v;
        }

        @NonNull
        @Override
        public final View getView(int position, View convertView, @NonNull ViewGroup parent) {

            TextView view = (TextView) super.getView(position, convertView, parent);

            // The placeholder is shown as a hint with empty text, so it looks like an empty field.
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

                // When the spinner is disabled, the text takes the EditText selector color,
                // matching the other fields.
                if (!StateMXSpinner.this.isEnabled()) {
                    view.setTextColor(getResources().getColorStateList(R.color.selector_edittext_color));
                }

            }

            return view;
        }
    }

}
