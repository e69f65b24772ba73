/*
 * Bottom-sheet content that lets the user choose how many pages to add and, in one mode, at which
 * page index, then hands over to the photo picker. onCreate reads the limits, defaults, mode and
 * title from the fragment arguments. The base class then calls getTitle and createContentView
 * while building its shell, so those fields must already be filled. Picker and radio changes go to
 * listener objects that are given this dialog. Pressing next ends in launchPhotoPicker, which
 * resets the selection lists, records the current book's cart item ids and opens the picker with
 * callbacks bound to this dialog.
 */
package com.zalrolix.calendar.workflow.pages.bottomsheet;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import app.calendar2.CartPhotoItem;

import app.config.ViewUtils;

import app.dispatch2.EnumOrdinalCodec;

import calendar.addpages.PageCountChangeListener;
import calendar.addpages.PageCountFormatter;
import calendar.addpages.PickerTargetListener;
import calendar.addpages.PageModeRadioListener;
import calendar.addpages.PhotoPickerCallbacks;

public class CALAddPagesDialog extends CALBaseBottomSheetDialog {

    /**
     * Both pickers are bound in createContentView, and onConfigurationChanged expects them to be
     * bound already when it resizes them.
     */
    public CALQuantityPicker indexPicker, quantityPicker;
    public RadioGroup buttonGroup;
    public RadioButton optionA, optionB, optionC;
    public Guideline guidelineEnd, guidelineStart;
    /**
     * Holds the value taken from EnumOrdinalCodec.values(3) in onCreate; createContentView maps it
     * back through EnumOrdinalCodec.ordinal to choose which option starts checked.
     */
    public int mode;
    public String title;
    public int defaultQuantity;
    public int maxQuantity;
    public int defaultPageIndex;
    public int maxPageIndex;
    /**
     * Shared state for PhotoPickerCallbacks: launchPhotoPicker clears this flag and the three
     * lists below before each picker session, and fills only existingPages itself.
     */
    public boolean selectionPending = false;
    public ArrayList<String> selectedPaths = new ArrayList<>();
    public ArrayList<String> removedPaths = new ArrayList<>();
    public ArrayList<String> existingPages = new ArrayList<>();
    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final View createContentView() {

        // Inflated without a parent, because the base class adds the returned view to its own
        // content container.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cal_layout_add_pages, null, false);

        quantityPicker = view.findViewById(R.id.picker_quantity);
        // The maximum is set before the minimum. setValue below runs only for a positive default,
        // so a zero argument leaves the picker at whatever value the range setters leave it.
        quantityPicker.setMaxValue(maxQuantity);
        quantityPicker.setMinValue(1);

        if (defaultQuantity > 0) {
            quantityPicker.setValue(defaultQuantity);
        }

        quantityPicker.setFormatter(value -> String.valueOf(value));
        quantityPicker.setOnValueChangedListener(new PageCountChangeListener(this));
        indexPicker = view.findViewById(R.id.picker_index);
        indexPicker.setMaxValue(maxPageIndex);
        indexPicker.setMinValue(1);
        // Same pattern as the quantity picker, but the index picker gets PageCountFormatter(0) and
        // PickerTargetListener(this, 0) instead of a plain number formatter.
        if (defaultPageIndex > 0) {
            indexPicker.setValue(defaultPageIndex);
        }
        indexPicker.setFormatter(new PageCountFormatter(0));
        indexPicker.setOnValueChangedListener(new PickerTargetListener(this, 0));

        guidelineStart = view.findViewById(R.id.Guideline_2_vertical);
        guidelineEnd = view.findViewById(R.id.Guideline_3_vertical);

        buttonGroup = view.findViewById(R.id.group_btn);
        optionA = view.findViewById(R.id.bt_a);
        optionB = view.findViewById(R.id.bt_b);
        optionC = view.findViewById(R.id.bt_c);

        // The group is cleared before one option is checked, and the change listener is attached
        // only after the switch, so this initial check does not reach PageModeRadioListener. Only
        // the third case shows the index picker; a value outside 0..2 checks nothing and leaves
        // the index picker's visibility as inflated.
        buttonGroup.clearCheck();
        switch (EnumOrdinalCodec.ordinal(mode)){
            case 0:
                optionA.setChecked(true);
                indexPicker.setVisibility(View.GONE);
                break;
            case 1:
                optionB.setChecked(true);
                indexPicker.setVisibility(View.GONE);
                break;
            case 2:
                optionC.setChecked(true);
                indexPicker.setVisibility(View.VISIBLE);
                break;
        }

        buttonGroup.setOnCheckedChangeListener(new PageModeRadioListener(this));
        return view;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        // Landscape fixes both pickers at 50 by 85 dp and narrows the band between the guidelines
        // to 20%..80% of the width. Portrait lets them wrap content inside a 5%..95% band. The
        // params objects are edited in place and then set back so that a new layout pass is
        // requested.
        ConstraintLayout.LayoutParams quantityParams = (ConstraintLayout.LayoutParams) quantityPicker.getLayoutParams();
        ConstraintLayout.LayoutParams indexParams = (ConstraintLayout.LayoutParams) indexPicker.getLayoutParams();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //in landscape
            quantityParams.width = ViewUtils.dipToPixels(50);
            quantityParams.height = ViewUtils.dipToPixels(85);

            indexParams.width = ViewUtils.dipToPixels(50);
            indexParams.height = ViewUtils.dipToPixels(85);

            guidelineStart.setGuidelinePercent(0.2f);
            guidelineEnd.setGuidelinePercent(0.8f);
        } else {
            //in portrait
            quantityParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            quantityParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            indexParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            indexParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

            guidelineStart.setGuidelinePercent(0.05f);
            guidelineEnd.setGuidelinePercent(0.95f);
        }

        quantityPicker.setLayoutParams(quantityParams);
        indexPicker.setLayoutParams(indexParams);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its Java default (zeros and a null title), and none
        // of the fallback values below are applied.
        if (getArguments() == null) return;

        maxQuantity = getArguments().getInt("key_max_quantity");
        // A missing quantity or page index falls back to 1, the pickers' minimum; the two maxima
        // fall back to 0.
        defaultQuantity = getArguments().getInt("key_quantity", 1);
        maxPageIndex = getArguments().getInt("key_max_page_index");
        defaultPageIndex = getArguments().getInt("key_page_index", 1);
        // A missing mode falls back to index 1 of the three values.
        mode = EnumOrdinalCodec.values(3)[getArguments().getInt("key_mode", 1)];
        title = getArguments().getString("key_title", "");

    }

    @Override
    public final void launchPhotoPicker() {
        // The activity is captured before dismiss() runs at the end of this method.
        FragmentActivity context = getActivity();

        selectionPending = false;
        selectedPaths.clear();
        removedPaths.clear();
        existingPages.clear();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        // existingPages receives the itemId of each non-null cart item of the current book; with
        // no current book it stays empty.
        if (BookManager.getInstance().currentBook != null) {
            for (CartPhotoItem photoItem : BookManager.getInstance().currentBook.collectCartItems()) {
                if (photoItem != null) {
                    existingPages.add(photoItem.itemId);
                }
            }
        }
        // The picker opens in add-pages mode with PhotoPickerCallbacks(this), which works with the
        // state reset above, and then this sheet is dismissed. The base class's next button has
        // already called dismiss() before calling this method.
        SelectPhotoPicker.show(context, SelectPhotoPicker.PickerMode.MODE_SELECTPHOTO_ADDPAGES, true, null, null, true, new PhotoPickerCallbacks(this));
        dismiss();
    }
}
