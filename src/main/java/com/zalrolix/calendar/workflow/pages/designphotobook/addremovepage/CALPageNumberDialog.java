/*
 * Lets the user pick a page count from 1 to the "max" argument in a NumberPicker inside an
 * AlertDialog, starting at the "quantity" argument. Increment and decrement buttons get listeners
 * built with this dialog and the picker; changePickerValueByOne steps the picker through
 * NumberPicker's non-public changeValueByOne method. The picker's selection divider is recolored
 * by writing its non-public field through reflection. An arguments bundle is required, since
 * onCreateDialog reads it without a null check.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.addremovepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.CurrencyFormatter;

import com.zalrolix.fpuk.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import calendar.addpage.listeners.PageNumberDecrementListener;
import calendar.addpage.listeners.PageNumberIncrementListener;
import calendar.addpage.listeners.PageNumberValueListener;

public class CALPageNumberDialog extends DialogFragment {

    /**
     * Upper bound of the picker, read from the "max" argument each time the dialog is created.
     */
    public int maxCount;
    public String[] displayedValues;
    public static final int DEFAULT_POSITION = 0;

    @Override
    public void show(FragmentManager manager, String tag){
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag){
        return super.show(transaction, tag);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        } else {
        }

    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // getInt returns 0 when "max" is absent.
        this.maxCount = bundle.getInt("max");

        String size = bundle.getString("size");
        Activity activity = getActivity();
        AlertDialog.Builder builder =new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView =  inflater.inflate(R.layout.cal_selectsize_quantity, null);
        // Holds exactly maxCount labels, one for each value from 1 to maxCount; for max 3 it
        // becomes {"1", "2", "3"}, with value i stored at index i - 1.
        displayedValues = new String[maxCount];
        for(int i=1;i<=maxCount;i++){
            String d = "" + i;
            displayedValues[i-1] = d;
        }


        final ImageButton buttonInc = dialogView.findViewById(R.id.increment);
        final ImageButton buttonDec = dialogView.findViewById(R.id.decrement);

        final NumberPicker picker = dialogView
                .findViewById(R.id.picker_price);
        picker.setMinValue(1);
        picker.setMaxValue(maxCount);
        picker.setLongClickable(false);
        picker.setDisplayedValues(displayedValues);
        picker.setOnValueChangedListener(new PageNumberValueListener(this));
        picker.setLongClickable(false);
        // Read again from the arguments, with 0 returned if "quantity" is absent.
        int quantity = getArguments().getInt("quantity");
        picker.setValue(quantity);

        buttonInc.setOnClickListener(new PageNumberIncrementListener(this, picker));
        buttonDec.setOnClickListener(new PageNumberDecrementListener(this, picker));

        // recolors the picker's selection divider
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    // Each failure is only printed, so the picker keeps working with its original
                    // divider.
                    pf.set(picker, new ColorDrawable(getResources().getColor(R.color.clr_dlg_title)));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // Only the first matching field needs setting, so the search stops here.
                break;
            }
        }

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, CurrencyFormatter.getString(R.string.cal_TXT_OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    getArguments().getInt("quantity");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, CurrencyFormatter.getString(R.string.cal_TXT_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel, unlike dismiss, also reports the dialog as canceled to its cancel
                // handling.
                dialog.cancel();
            }
        });


        // The same text is set on the custom title view below, which replaces this title once
        // setCustomTitle is called.
        dialog.setTitle(CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDPAGES));
        LayoutInflater customTitleInflater = activity.getLayoutInflater();
        View customTitleView =  customTitleInflater.inflate(R.layout.cal_selectsize_quantity_cutomtitle, null);
        TextView textView = customTitleView.findViewById(R.id.view_text_title);
        if(textView!=null){
            textView.setText(CurrencyFormatter.getString(R.string.cal_TXT_MENU_ADDPAGES));
        }

        ImageButton infoButton = customTitleView.findViewById(R.id.button_info);
        if(infoButton!=null){
            // The info button in the shared title layout has no use here, so it is removed from
            // layout.
            infoButton.setVisibility(View.GONE);
        }

        // custom title view and content view of the dialog
        dialog.setCustomTitle(customTitleView);
        dialog.setView(dialogView);

        return dialog;

    }

    // calls NumberPicker's non-public changeValueByOne
    public static void changePickerValueByOne(CALPageNumberDialog dialog, NumberPicker picker , boolean increment) {
        try {
            // getDeclaredMethod looks only at the picker's runtime class, so a subclass of
            // NumberPicker would not find the method; every failure, including a missing method,
            // is caught and leaves the value unchanged.
            Method method = picker.getClass().getDeclaredMethod("changeValueByOne", boolean.class);
            method.setAccessible(true);
            // increment true steps the value up by one and false steps it down, driven by the
            // picker's own scroll logic.
            method.invoke(picker, increment);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }



}
