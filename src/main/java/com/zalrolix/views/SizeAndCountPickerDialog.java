/*
 * Dialog fragment that shows either a count picker or a size picker, chosen by the "type"
 * argument, inside an AlertDialog with a custom title and OK and Cancel buttons. All inputs come
 * from the arguments bundle: count bounds, the unit price for the labels, the size list, the
 * preselected count and size, and an optional info URL. Picker moves go to change listeners built
 * with this fragment. OK reports the count and size held in the arguments to the
 * SelectionListener, then dismisses. title must be set before onCreateDialog runs, and listener
 * before OK is pressed.
 */
package com.zalrolix.views;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.core3.LocaleHelper;
import app.colors.ColorUtils;
import com.zalrolix.fpuk.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class SizeAndCountPickerDialog extends DialogFragment {

    public static final int defaultIndex = 0;
    /**
     * Receives the count and size when OK is pressed.
     */
    public interface SelectionListener {
        void onCountAndSizeSelected(int count, String size);
    }
    public SelectionListener listener = null;
    public String title;
    /**
     * Upper bound of the count picker. The lower bound is the "minValue" argument, or 1 when that
     * is absent or negative.
     */
    public int maxCount = 100;

    /**
     * Builds the labels from the "size_list" argument and assumes the arguments were set. Without
     * a list it returns one empty string, so the size picker still has one entry.
     */
    public final String[] getSizeList() {
        @SuppressWarnings("unchecked")
        ArrayList<String> sizeList = (ArrayList<String>) getArguments().get("size_list");
        if (sizeList == null) {
            return new String[]{""};
        } else {
            return sizeList.toArray(new String[0]);
        }
    }

    /**
     * Finds NumberPicker's private mSelectionDivider field by reflection and sets it to a
     * primary-color drawable. If no field has that name, nothing changes. A failed set is printed
     * and ignored.
     */
    public final void hideDividerColor( NumberPicker numberPicker ) {
        Field[] fields = NumberPicker.class.getDeclaredFields();
        for (Field field : fields) {
            if (field.getName().equals( "mSelectionDivider" )) {
                field.setAccessible( true );
                try {
                    ColorDrawable cd = new ColorDrawable( getResources().getColor( R.color.colorPrimary ) );
                    field.set( numberPicker, cd );
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    @Override
    @NonNull
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The buttons, title and content view are configured on the created dialog below, before
        // it is returned and shown.
        AlertDialog dialog = builder.create();

        LayoutInflater inflater = context.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.md_year_month_datepicker, null);
        //month picker
        NumberPicker monthNumberPicker = contentView.findViewById(R.id.month_datepicker);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        monthNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ColorUtils.setDividerColor(monthNumberPicker, getActivity());
        // The count picker is configured only for type "count". Any other type hides it.
        if (getArguments() != null) {
            String type = getArguments().getString("type");
            if ("count".equals(type)) {
                RelativeLayout.LayoutParams y_r_lp = (RelativeLayout.LayoutParams) monthNumberPicker.getLayoutParams();
                y_r_lp.leftMargin = 0;
                // The default of -1 marks the argument as absent, so only zero or above is used as
                // given.
                int minValue = getArguments().getInt("minValue", -1);
                if (minValue > -1) {
                    monthNumberPicker.setMinValue(minValue);
                } else {
                    monthNumberPicker.setMinValue(1);
                }
                monthNumberPicker.setMaxValue(maxCount);
                int min = monthNumberPicker.getMinValue();
                double unitPrice = getArguments().getDouble("price", -1);
                // Number of values from min to maxCount inclusive. For example, min 1 and maxCount
                // 100 give 100 labels, one per value, as setDisplayedValues needs.
                int sum = maxCount - min + 1;
                String[] tvSizeStrings;

                if (unitPrice > 0) {
                    tvSizeStrings = new String[sum];
                    for(int i = 0; i < sum;  i++) {
                        int currentValue = min + i;
                        String lastString = "";
                        // A value of zero gets no price. For example, a unit price of 2.5 and a
                        // value of 3 format 7.5 through LocaleHelper.
                        if(currentValue > 0) {
                            lastString = LocaleHelper.getRegionPrice_EffectiveInteger(unitPrice * currentValue);
                        }
                        // Each label is the number, five spaces, then the price.
                        tvSizeStrings[i] = currentValue + "     " + lastString;
                    }
                } else {
                    tvSizeStrings = new String[0];
                }

                // Without a positive price no labels are set, so the picker shows plain numbers.
                if (tvSizeStrings.length > 0) {
                    monthNumberPicker.setDisplayedValues(tvSizeStrings);
                }
                monthNumberPicker.setLongClickable(false);
                monthNumberPicker.setOnValueChangedListener(new CountPickerChangeListener(this));
                // Defaults to 0 when the argument is absent, and setValue adjusts that into the
                // picker's range.
                int selectedNumber = getArguments().getInt("count");
                monthNumberPicker.setValue(selectedNumber);
                hideDividerColor(monthNumberPicker);
            }
            else {
                monthNumberPicker.setVisibility(View.GONE);
            }
        }

        //size picker
        NumberPicker yearNumberPicker = contentView.findViewById(R.id.year_datepicker);
        yearNumberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        ColorUtils.setDividerColor(yearNumberPicker, getActivity());

        int size_picker_width = 0;
        // Only type "size" shows the size picker, so each type shows at most one of the two
        // pickers.
        String type = getArguments().getString("type");
        if ("size".equals(type)) {
            RelativeLayout.LayoutParams y_r_lp = (RelativeLayout.LayoutParams) yearNumberPicker.getLayoutParams();
            size_picker_width = getResources().getDimensionPixelSize(R.dimen.size_picker_width);
            y_r_lp.width = size_picker_width;
            yearNumberPicker.setLayoutParams(y_r_lp);

            // Values run from 1 to the list length, so value v shows getSizeList()[v - 1].
            yearNumberPicker.setMinValue(1);
            yearNumberPicker.setMaxValue(getSizeList().length);
            yearNumberPicker.setDisplayedValues(getSizeList());
            yearNumberPicker.setLongClickable(false);
            yearNumberPicker.setOnValueChangedListener(new SizePickerChangeListener(this));

            //init user selected
            for (int i = 0; i < getSizeList().length; i++) {
                if (getSizeList()[i].equals(getArguments().getString("size"))) {
                    yearNumberPicker.setValue(i + 1);
                    break;
                }
            }
            hideDividerColor(yearNumberPicker);
        }
        else{
            yearNumberPicker.setVisibility(View.GONE);
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.TXT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Count and size are read from the arguments bundle, not from the pickers.
                int index = getArguments().getInt("count");
                String size = getArguments().getString("size");
                if (listener != null) {
                    listener.onCountAndSizeSelected(index, size);
                }
                dialog.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.TXT_CANCEL), new CancelClickListener());

        // Tints the OK and Cancel text once the dialog is shown.
        dialog.setOnShowListener(new ShowColorListener(dialog, context));

        LayoutInflater mInflater = context.getLayoutInflater();
        View titleView = mInflater.inflate(R.layout.md_selectsize_quantity_cutomtitle, null);
        TextView viewTitle = titleView.findViewById(R.id.view_text_title);
        if (viewTitle != null) {
            viewTitle.setText(title);
        }

        ImageButton infoBtn = titleView.findViewById(R.id.button_info);
        infoBtn.setImageResource(R.drawable.icon_size_guide);
        // Hidden by default. It is shown only when a non-empty "info_btn" argument exists.
        infoBtn.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(getArguments().getString("info_btn"))) {
            infoBtn.setVisibility(View.VISIBLE);
            infoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens an ExitUrlOverlayDialog for the current activity. Its getUrl reads the
                    // "info_btn" argument at the time it is called.
                    ExitUrlOverlayDialog exitUrlOverlayDialog = new ExitUrlOverlayDialog(SizeAndCountPickerDialog.this.getActivity(), false) {
                        @Override
                        public final String getUrl() {
                            return getArguments().getString("info_btn");
                        }
                    };
                    exitUrlOverlayDialog.setCancelable(true);
                    exitUrlOverlayDialog.show();
                }
            });
        }

        dialog.setCustomTitle(titleView);
        dialog.setView(contentView);

        return dialog;
    }

}
