/*
 * Ends a pending JavaScript alert when its dialog button is tapped. Calling confirm() on the held
 * JsResult lets the page's script go on.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * 
 * {@link DialogInterface.OnClickListener} for JS alert events.
 *
 */
public final class JsAlertOkListener implements DialogInterface.OnClickListener {

    public final JsResult result;

    public JsAlertOkListener(JsResult result) {
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
