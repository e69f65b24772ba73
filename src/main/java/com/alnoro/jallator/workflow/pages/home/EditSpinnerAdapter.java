/*
 * Adapts a list of countries to a spinner whose closed view is an EditText with a down arrow, and
 * whose drop-down rows use the platform's simple spinner item. It also declares
 * SpinnerTouchListener, which CountrySpinnerAdapter reuses. A trailing country whose code equals
 * 999 is a placeholder. The closed view shows its name as a hint, and the first drop-down render
 * at its position removes it. ACTION_UP or action code 3 on the closed view is passed to
 * touchListener when one is set.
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

import app.drawer.Country;
import app.log.Logger;
import app.strings.MessageStrings;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

import java.util.List;

public final class EditSpinnerAdapter extends ArrayAdapter<Country> {
    /**
     * Called when a touch on a closed spinner ends with ACTION_UP or action code 3. A single
     * instance can be set on both adapters.
     */
    public interface SpinnerTouchListener {
        void onTouchReleased();
    }

    public Drawable arrowDrawable;
    public SpinnerTouchListener touchListener;

    public EditSpinnerAdapter(@NonNull FragmentActivity activity, @NonNull List<Country> list) {
        super(activity, R.layout.sp_item_edit_text, list);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowDrawable = ResourcesCompat.getDrawable(PurpleRainApp.getLastInstance().getResources(), R.drawable.arrow_down, null);
        arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
    }

    /**
     * This only delegates, so the position must be below getCount() or the backing list's get
     * throws.
     */
    @Override
    public final Country getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public final int getCount() {
        return super.getCount();
    }

    @Override
    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The code is compared numerically with 999. Removing the placeholder shrinks the count,
        // so the check below returns convertView for the position that held it.
        if (Integer.valueOf(getItem(position).code).intValue() == 999) {
            remove(getItem(position));
        }
        if (position >= super.getCount()) {
            return convertView;
        }
        View v = super.getDropDownView(position, convertView, parent);
        // This replaces the base class's toString() text with the country's name.
        TextView tv = v.findViewById(android.R.id.text1);
        if (tv != null) {
            tv.setText(getItem(position).name);
        }
        return v;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on sp_item_edit_text inflating to an EditText. The touch listener is
        // replaced on every call.
        EditText view = (EditText) super.getView(position, convertView, parent);
        // Every position gets the same select-country prompt as its description. The language
        // adapter instead describes the selected option.
        view.setContentDescription(MessageStrings.getInstance().getMessage(MessageStrings.keyPleaseSelectCountry));
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public final boolean onTouch(View v, MotionEvent event) {
                Logger.d("test", "onTouch: " + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case 3:
                        if (EditSpinnerAdapter.this.touchListener != null) {
                            EditSpinnerAdapter.this.touchListener.onTouchReleased();
                            break;
                        }
                        break;
                }
                // Returning false lets the touch keep propagating, so the listener only observes
                // the release.
                return false;
            }
        });
        // A trailing item with code 999 is a placeholder shown as hint.
        if (position == super.getCount() - 1 && Integer.valueOf(getItem(super.getCount() - 1).code).intValue() == 999) {
            view.setText("");
            view.setHint(getItem(super.getCount() - 1).name);
        } else {
            // The position is not checked for the placeholder here, because the placeholder can
            // only be the last item.
            view.setText(getItem(position).name);
        }
        // The arrow drawable is shared by every view this adapter returns.
        view.setCompoundDrawables(null, null, arrowDrawable, null);
        return view;
    }
}
