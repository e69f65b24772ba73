/*
 * Dropdown of states or provinces loaded from StateRepository, with an extra placeholder entry at
 * index 0 whose name equals the localized default-state string. The placeholder is drawn as a hint
 * when the spinner is closed and collapsed in the dropdown, and selecting it makes isValid fail;
 * refresh colours its hint red. Selecting a row stores that entry's name in state, which getData
 * returns. setData selects a row by name or code, and setData(null) brings the placeholder back.
 * The adapter reads the outer provinces list, the same list the repository returned, which is
 * modified in place.
 */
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

import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.List;

import model.StateInfo;

import org.jetbrains.annotations.NotNull;

import address.validation.StateRepository;

/**
 * 省州下拉选择框
 */
public class ProvincesSpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {

    public boolean errorShown = false;
    public String defaultState;
    public List<StateInfo> provinces;
    public ProvincesAdapter adapter;
    public String state;

    public ProvincesSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Placeholder text; it is also the marker compared against entry names to spot the
        // placeholder.
        defaultState = context.getString(R.string.shippingaddress_state_CA);
        ShippingAddressManager.getInstance();
        provinces = StateRepository.getOutsideProvincesList();
        //向第一的位置塞一个default的元素
        if (provinces != null && provinces.size() > 0 && !defaultState.equals(provinces.get(0).name)) {
            provinces.add(0, new StateInfo(defaultState, defaultState, null));
        }
        adapter = new ProvincesAdapter(getContext(), provinces);
        setAdapter(adapter);
        setOnItemSelectedListener(this);
    }

    @Override
    public final boolean isValid() {
        StateInfo stateInfo = (StateInfo) getSelectedItem();
        // Picking the placeholder still stores its name in state, so this check is what rejects
        // it.
        return stateInfo != null && super.isValid() && !defaultState.equals(stateInfo.name);
    }

    @Override
    public final void refresh() {
        errorShown = true;
        adapter.notifyDataSetChanged();
    }

    public List<StateInfo> getStateList() {
        return provinces;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stores the entry's name, not its code, even when setData matched by code.
        StateInfo stateInfo = provinces.get(position);
        setState(stateInfo.name);
    }

    /**
     * 设置文本转换成省州选项中的条目并选中
     */
    public void setData(String data) {
        if (data == null) {
            //恢复默认项
            if (provinces != null && provinces.size() > 0 && !defaultState.equals(provinces.get(0).name)) {
                provinces.add(0, new StateInfo(defaultState, defaultState, null));
            }
            // The new adapter uses the same list, and setAdapter moves the selection to position
            // 0, the placeholder.
            adapter = new ProvincesAdapter(getContext(), provinces);
            setAdapter(adapter);
            return;
        }

        //根据名称或code判断spinner中哪个位置选中
        if (provinces != null) {
            for (int i = 0; i < provinces.size(); i++) {
                // Matches either field case-insensitively, and the first hit wins; data that
                // matches nothing leaves state and the selection unchanged.
                if (provinces.get(i).name.equalsIgnoreCase(data.toUpperCase())
                        || provinces.get(i).code.equalsIgnoreCase(data.toUpperCase())) {
                    // Keeps data as given; if the selection actually moves, onItemSelected later
                    // replaces it with the entry's name.
                    setState(data);
                    setSelection(i);
                    return;
                }
            }
        }
    }

    /**
     * 选中的省州
     */
    public void setState(String state) {
        this.state = state;
    }

    @Override
    public String getData() {
        return state;
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    public final class ProvincesAdapter extends ArrayAdapter<StateInfo> {

        public ProvincesAdapter(@NonNull Context context, List<StateInfo> list) {
            super(context, R.layout.item_state_text, list);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public final int getCount() {
            return provinces == null ? 0 : provinces.size();
        }

        @Override
        public final @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);

            // The placeholder shows its code as a hint rather than as text, so the closed spinner
            // looks empty.
            if (position == 0 && defaultState.equals(provinces.get(0).name)) {
                v.setText("");
                v.setHint(provinces.get(0).code);
                if (errorShown) {
                    v.setHintTextColor(v.getResources().getColor(R.color.colorRed));
                    v.setHint(Html.fromHtml("<b>" + v.getHint() + "</b>"));
                }
            } else {
                v.setText(provinces.get(position).code);
                // A disabled spinner draws its text with the edit-text colour selector.
                if (!ProvincesSpinner.this.isEnabled()) {
                    v.setTextColor(getResources().getColorStateList(R.color.selector_edittext_color));
                }
            }

            return v;
        }

        @Override
        public final View getDropDownView(int position, View convertView, @NotNull ViewGroup parent) {
            // The placeholder stays in the backing list, so positions keep referring to the same
            // entries; its dropdown row is collapsed instead, so it is never offered.
            if (position == 0 && defaultState.equals(provinces.get(0).name)) {
                return collapsedRow(getContext());
            }

            View view = super.getDropDownView(position, reusableRow(convertView), parent);
            TextView tv = view.findViewById(android.R.id.text1);
            if (tv != null) {
                StateInfo stateInfo = provinces.get(position);
                String code = stateInfo.code;
                String name = stateInfo.name;
                // For example, an entry with code "AB" and name "Alpha" reads "AB - Alpha".
                tv.setText(code + " - " + name);
            }

            return view;
        }
    }
}
