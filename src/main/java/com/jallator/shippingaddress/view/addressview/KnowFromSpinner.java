/*
 * Shows a dropdown of referral options taken from ReferralStore, but only when
 * ReferralStore.showKnowFromUs() is true at construction. The option with code "999" acts as a
 * placeholder: the closed spinner draws it as a hint, the dropdown collapses it, and selecting it
 * makes isValid fail. Picking a real option saves its code to ReferralStore at once. Code "8" also
 * opens ReferralOtherDialog, whose dismiss callback either puts the placeholder back when no text
 * was stored or reports the code through the store. The adapter reads the outer knownFromList, so
 * inserting into that list changes what is shown.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.jallator.shippingaddress.view.ShippingAddressManager;
import com.zalrolix.fpuk.R;

import java.util.List;

import model.ReferralOption;

import org.jetbrains.annotations.NotNull;

import app.core3.AppState;
import address.validation.ReferralStore;
import app.display.ScreenUtils;

/**
 * 听说渠道
 */
public class KnowFromSpinner extends AddressSpinner implements AdapterView.OnItemSelectedListener {

    /**
     * Code of the last chosen option, including the placeholder; updateVisibility can also restore
     * it from ReferralStore, and getData returns it.
     */
    public String selectedReferral;

    public KnowFromAdapter adapter;
    public List<ReferralOption> knownFromList;
    /**
     * Set by refresh and never cleared here; once true, the placeholder hint is drawn red and
     * bold.
     */
    public boolean errorShown = false;

    public KnowFromSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        // When the flag is off, no adapter or listener is attached, so adapter and knownFromList
        // stay null; refresh checks adapter for that.
        if (ReferralStore.showKnowFromUs()) {
            ShippingAddressManager.getInstance();
            knownFromList = ReferralStore.getKnownFromList();

            adapter = new KnowFromAdapter(getContext(), knownFromList);
            setAdapter(adapter);
            setOnItemSelectedListener(this);
        }
    }

    @Override
    public final boolean isValid() {
        ReferralOption option = (ReferralOption) getSelectedItem();
        // A selected placeholder counts as nothing chosen, and so does a null item, as when no
        // adapter was attached.
        return option != null && super.isValid() && !"999".equals(option.code);
    }

    @Override
    public final void refresh() {
        // Marking the error and redrawing makes getView show the placeholder hint in red.
        errorShown = true;

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public final void updateVisibility(boolean show) {
        // The view is shown only when the caller asks and the store flag allows it.
        if (ReferralStore.showKnowFromUs() && show) {
            this.setVisibility(VISIBLE);
        } else {
            this.setVisibility(GONE);
            // Reached only when the caller asked to show but the store flag is off, so getData
            // still returns the stored referral.
            if (show) {
                //不显示时，恢复已保存的数据
                selectedReferral = ReferralStore.getReferral();
            }
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectedReferral = knownFromList.get(position).code;

        // The placeholder is never saved or reported.
        if (!"999".equals(selectedReferral)) {
            //不是占位项，则保存
            ReferralStore.saveReferral(selectedReferral);

            if ("8".equals(selectedReferral)) {
                //other选项，需要弹框让用户输入
                ReferralOtherDialog referralOtherDialog = new ReferralOtherDialog();
                referralOtherDialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(),
                        "ReferralOtherDialog");

                // Assigned after show(); the dialog calls it from its own onDismiss, which comes
                // later.
                referralOtherDialog.dismissListener = new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        String referralOther = ReferralStore.getReferralOther();
                        // Empty means nothing was stored, either now or before; the earlier save
                        // of code "8" stays in the store.
                        if (TextUtils.isEmpty(referralOther)) {
                            //没有输入other选项，则恢复占位项
                            String targetString = AppState.getApplication().getString(R.string.shippingaddress_how_find_us);
                            // The placeholder is inserted at index 0 of the list the adapter draws
                            // from, and setAdapter then resets the spinner to position 0, so the
                            // placeholder is selected again.
                            knownFromList.add(0, new ReferralOption("999", targetString));
                            setAdapter(adapter);
                        } else {
                            ReferralStore.setAmplitudeUserProperty(selectedReferral);
                        }
                    }
                };
            } else {//不是other
                ReferralStore.setAmplitudeUserProperty(selectedReferral);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public String getData() {
        return selectedReferral;
    }

    public final class KnowFromAdapter extends ArrayAdapter<ReferralOption> {

        public KnowFromAdapter(@NonNull Context context, List<ReferralOption> knownFromList) {
            super(context, R.layout.item_state_text, knownFromList);
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        }

        @Override
        public final int getCount() {
            // Counts the outer list, so an item added to knownFromList shows without building a
            // new adapter.
            return knownFromList == null ? 0 : knownFromList.size();
        }

        @Override
        public final @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView v = (TextView) super.getView(position, convertView, parent);

            // Only a placeholder sitting at the top gets empty text with its label as the hint.
            if (position == 0 && "999".equals(knownFromList.get(0).code)) {
                v.setText("");
                v.setHint(knownFromList.get(0).label);
                if (errorShown) {
                    v.setHintTextColor(v.getResources().getColor(R.color.colorRed));
                    v.setHint(Html.fromHtml("<b>" + v.getHint() + "</b>"));
                }
            } else {
                v.setText(knownFromList.get(position).label);
            }

            return v;
        }

        @Override
        public final View getDropDownView(int position, View convertView, @NotNull ViewGroup parent) {
            // A position past the end of the list gets the recycled row back unchanged.
            if (position >= getCount()) {
                return convertView;
            }

            //占位项在下拉列表中隐藏
            if ("999".equals(knownFromList.get(position).code)) {
                View dropdownView = super.getDropDownView(position, convertView, parent);

                ViewGroup.LayoutParams params = dropdownView.getLayoutParams();
                // A 1-pixel height keeps the row in the list, so positions still line up with
                // knownFromList, while leaving it practically invisible.
                params.height = 1;
                dropdownView.setLayoutParams(params);

                return dropdownView;
            }

            TextView view = (TextView) super.getDropDownView(position, convertView, parent);

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Real rows get a fixed 50dp height, which also undoes the 1-pixel height when a
            // recycled placeholder row is reused.
            params.height = ScreenUtils.dipToPixels(AppState.getApplication(), 50f);
            view.setLayoutParams(params);

            view.setText(knownFromList.get(position).label);

            return view;
        }
    }
}
