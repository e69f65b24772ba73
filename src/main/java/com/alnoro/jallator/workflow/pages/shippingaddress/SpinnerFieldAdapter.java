package com.alnoro.jallator.workflow.pages.shippingaddress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.zalrolix.fpuk.R;

import java.util.List;

/**
 * A spinner adapter of the address form whose closed view is an EditText field (the layout's root)
 * with a down arrow. Tapping the field goes to the field listener; choosing a row in the drop-down
 * goes to the selection listener. A row can be flagged: 1 shows it as wrong (red, bold), 2 as
 * corrected by the address check (bold).
 */
public abstract class SpinnerFieldAdapter<T> extends ArrayAdapter<T> {

    public interface OnFieldClickListener {
        void onFieldClick(EditText editText);
    }

    public interface SelectionListener {
        void onItemChosen();
    }

    protected final Spinner spinner;
    private final Drawable arrowDrawable;
    private OnFieldClickListener fieldClickListener;
    private SelectionListener selectionListener;
    private int errorPosition = -1;
    private int flag = 0;

    public SpinnerFieldAdapter(Context context, int resource, List<T> items, Spinner spinner) {
        super(context, resource, items);
        this.spinner = spinner;
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        arrowDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.arrow_down, null);
        if (arrowDrawable != null) {
            arrowDrawable.setBounds(0, 0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
        }
    }

    /** The text that the field and the drop-down show for an item. */
    protected abstract String getLabel(T item);

    public void setOnFieldClickListener(OnFieldClickListener listener) {
        fieldClickListener = listener;
    }

    public void setSelectionListener(SelectionListener listener) {
        selectionListener = listener;
    }

    /** The position whose field is shown as wrong; -1 for none. */
    public void setErrorPosition(int position) {
        errorPosition = position;
        notifyDataSetChanged();
    }

    /** 1: the field is wrong, 2: the address check corrected it, 0: plain. */
    public void setFlag(int flag) {
        this.flag = flag;
        notifyDataSetChanged();
    }

    public void setHighlight(int flag) {
        setFlag(flag);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final EditText field = (EditText) super.getView(position, convertView, parent);
        T item = getItem(position);
        field.setText(item == null ? "" : getLabel(item));
        boolean wrong = flag == 1 || position == errorPosition;
        field.setTextColor(wrong ? Color.RED : Color.BLACK);
        field.setTypeface(Typeface.DEFAULT, wrong || flag == 2 ? Typeface.BOLD : Typeface.NORMAL);
        field.setCompoundDrawables(null, null, arrowDrawable, null);
        field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fieldClickListener != null) {
                    fieldClickListener.onFieldClick(field);
                } else if (spinner != null) {
                    spinner.performClick();
                }
            }
        });
        return field;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = super.getDropDownView(position, convertView, parent);
        T item = getItem(position);
        TextView text = view.findViewById(android.R.id.text1);
        if (text != null && item != null) {
            text.setText(getLabel(item));
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch is not consumed, so the spinner still takes the row.
                if (event.getAction() == MotionEvent.ACTION_UP && selectionListener != null) {
                    selectionListener.onItemChosen();
                }
                return false;
            }
        });
        return view;
    }
}
