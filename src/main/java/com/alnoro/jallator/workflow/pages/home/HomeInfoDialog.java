/*
 * Chooses the text of the OK-only info dialog from the type given at construction;
 * InfoDialogBase.onCreate asks getMessage for it.
 */
package com.alnoro.jallator.workflow.pages.home;

import android.app.Activity;

import com.alnoro.jallator.tools.InfoDialogBase;
import com.zalrolix.fpuk.R;

/**
 * The info dialog behind the cart's info icon. Type 1 explains the subtotal.
 */
public class HomeInfoDialog extends InfoDialogBase {

    public static final int TYPE_SUBTOTAL = 1;

    private final int infoType;

    public HomeInfoDialog(Activity activity, int infoType) {
        super(activity);
        this.infoType = infoType;
    }

    @Override
    protected String getMessage() {
        if (infoType == TYPE_SUBTOTAL) {
            return getContext().getString(R.string.TXT_SUB_TOTAL_INFO);
        }
        // Any other type gives an empty message.
        return "";
    }
}
