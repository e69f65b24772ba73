/*
 * Confirms a WebView JavaScript alert's JsResult when its dialog button is pressed, unblocking the
 * page script waiting on alert.
 */
package com.alnoro.wrenda.commonlibrary.dialog;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsAlertOkListener implements DialogInterface.OnClickListener {

    public final JsResult result;

    public JsAlertOkListener(JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
