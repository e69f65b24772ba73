/*
 * A dialog button listener that runs one of three unrelated actions, chosen by an int type code,
 * and carries two untyped payloads that each branch casts to its own types. Type 0 passes a prison
 * id string and a ShippingAddress to the registry's start-over handler and then closes the dialog.
 * Type 1 shows a progress dialog and enqueues an account-data deletion request. Any other type
 * writes a message into an EditMessageFragment's text field.
 */
package com.jallator.shippingaddress.view.addressview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

import address.AddressCallbackRegistry;

import apiclient.ApiClient;

import app.account.DeleteAccountCallback;
import app.account.ResultCallback2;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AddressDialogActionListener implements DialogInterface.OnClickListener {

    /**
     * Selects the branch in onClick; any value other than 0 or 1 falls to the default branch.
     */
    public final int type;
    /**
     * The runtime type depends on type: a String for 0, an Activity for 1, and a String message
     * otherwise.
     */
    public final Object target;
    /**
     * The runtime type depends on type: a ShippingAddress for 0, a ResultCallback2 for 1, and an
     * EditMessageFragment otherwise.
     */
    public final Object data;

    public AddressDialogActionListener(int type, Object target, Object data) {
        this.type = type;
        this.target = target;
        this.data = data;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                AddressCallbackRegistry.clickStartOver((String) target, (ShippingAddress) data);
                dialog.dismiss();
                break;
            case 1:
                Activity activity = (Activity) target;
                ResultCallback2 listener = (ResultCallback2) data;
                ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.TXT_PAYPAL_SUBMITTING));
                // The progress dialog cannot be cancelled by the user, so it stays up until the
                // callback closes it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The progress dialog is passed to the callback, and nothing in this method
                // dismisses it.
                DeleteAccountCallback callback = new DeleteAccountCallback(progressDialog, listener, activity);
                Map<String, Object> params = new LinkedHashMap<>();
                params.put("queryStatus", 1);
                ApiClient.getService(FPApiStores.class).deletingAccountExtraData(params).enqueue(callback);
                // The confirmation dialog is closed at once, while the request is still running.
                dialog.dismiss();
                break;
            default:
                EditMessageFragment fragment = (EditMessageFragment) data;
                String message = (String) target;
                fragment.editText.setText(fragment.captionWatcher.stripTrailingNewline(message));
                // Moves the caret to the end of the text that was just set.
                fragment.editText.setSelection(fragment.editText.getText().length());
                break;
        }
    }

    /**
     * The arguments come in reverse order to the fields: the fragment is stored as data and the
     * message as target, which is what the default branch casts expect.
     */
    public AddressDialogActionListener(EditMessageFragment fragment, String message) {
        this.type = 2;
        this.data = fragment;
        this.target = message;
    }
}
