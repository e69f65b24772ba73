/*
 * Adapts a list of language options to a spinner whose closed view is an EditText with a down
 * arrow, and whose drop-down rows use the platform's simple spinner item. A trailing option with
 * languageId 999 is a placeholder. The closed view shows its displayName as a hint, and the first
 * drop-down render at its position removes it from the list. ACTION_UP or action code 3 on the
 * closed view is passed to touchListener, which callers set after construction.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import ui.accessibility.AccessibilityUtils;
import app.drawer.LanguageOption;
import app.log.Logger;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import java.util.List;

public final class CountrySpinnerAdapter extends ArrayAdapter<LanguageOption> {
    /**
     * Its bounds are set once, in the constructor, to the intrinsic size. setCompoundDrawables
     * draws a drawable at its current bounds, so without them the arrow would not show.
     */
    public Drawable arrowDrawable;
    /**
     * This reuses the listener interface declared in EditSpinnerAdapter. It stays null until a
     * caller sets it, and the touch handler checks for that.
     */
    public EditSpinnerAdapter.SpinnerTouchListener touchListener;

    public CountrySpinnerAdapter(@NonNull FragmentActivity activity, @NonNull List<LanguageOption> list) {
        super(activity, R.layout.sp_item_edit_text, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowDrawable = ResourcesCompat.getDrawable(PurpleRainApp.getLastInstance().getResources(), R.drawable.arrow_down, null);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Removing the placeholder shrinks the list by one, so the check below returns convertView
        // instead of asking the base class for a row that is gone. Example: with five items and
        // the placeholder at position 4, rendering position 4 removes it, the count drops to 4,
        // and 4 >= 4 returns convertView.
        if ((getItem(position)).languageId == 999) {
            remove(getItem(position));
        }
        if (position >= super.getCount()) {
            return convertView;
        }
        View v = super.getDropDownView(position, convertView, parent);
        // The base class fills text1 with the item's toString(). This replaces that text with
        // displayName.
        TextView tv = v.findViewById(android.R.id.text1);
        if (tv != null) {
            tv.setText((getItem(position)).displayName);
        }
        return v;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on sp_item_edit_text inflating to an EditText. A new touch listener is
        // attached on every call, replacing the one on a recycled view.
        EditText view = (EditText) super.getView(position, convertView, parent);
        view.setLabelFor(R.id.setting_country_spinner);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View v, MotionEvent event) {
                Logger.d("test", "onTouch: " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case 3:
                        if (CountrySpinnerAdapter.this.touchListener != null) {
                            CountrySpinnerAdapter.this.touchListener.onTouchReleased();
                            break;
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the view and its parents still
                // process the touch.
                return false;
            }
        });
        // A trailing item with id 999 is a placeholder shown as hint.
        if (position == super.getCount() - 1 && (getItem(super.getCount() - 1)).languageId == 999) {
            view.setText("");
            view.setHint((getItem(super.getCount() - 1)).displayName);
        } else {
            LanguageOption languageOption = getItem(position);
            view.setText(languageOption.displayName);
            AccessibilityUtils.setCustomViewDescription(view, "", languageOption.displayName);
        }
        // The arrow is set on both branches, so it shows beside the hint and beside a chosen
        // option.
        view.setCompoundDrawables(null, null, arrowDrawable, null);
        return view;
    }
}
