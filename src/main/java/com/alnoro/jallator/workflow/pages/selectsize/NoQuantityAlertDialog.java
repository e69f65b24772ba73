/*
 * An alert shown when no prints are selected. It offers to go to the review page or to continue to
 * checkout on the owning SelectSizeActivity. The caller must set selectSizeActivity. It is a plain
 * field, so a dialog the system rebuilds has it null, and both buttons then do nothing.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zalrolix.fpuk.R;

/**
 * No quantity alert dialog.
 */
public class NoQuantityAlertDialog extends DialogFragment {
    public SelectSizeActivity selectSizeActivity;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.DLG_TITLE_NO_PRINTS_SELECTED);
        builder.setMessage(R.string.DLG_TEXT_NO_PRINTS_SELECTED).setNegativeButton(R.string.TXT_LOWRESOLUTION_WARNDLG_REVIEW, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(selectSizeActivity == null){
                    return;
                }
                // A negative index means there is no review page, so the pager stays where it is.
                int index = SelectSizeActivity.getReviewPageIndex();
                if(index>=0){
                    selectSizeActivity.viewPager.setCurrentItem(index);
                }
            }
        }).setPositiveButton(R.string.common_checkout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if(selectSizeActivity == null){
                    return;
                }
                // Checkout goes ahead even though no prints were selected.
                selectSizeActivity.proceedToCheckout();
            }
        });

        return builder.create();
    }
}
