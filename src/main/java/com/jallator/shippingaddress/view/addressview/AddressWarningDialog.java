/*
 * Builds and shows a warning alert that the user cannot cancel, for an address that is
 * international or at a correctional facility. showDialog chooses a dialog type from the
 * international flag and the callback registered for the prison id. It always wires a type-0
 * AddressDialogClickListener to the new-address button, and wires a start-over listener only when
 * a callback is registered. buildDialog stores the created dialog in a field, which
 * DialogButtonColorListener reads when the dialog is shown, and each build overwrites that field.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.zalrolix.fpuk.R;

import address.AddressCallbackRegistry;
import address.PrisonVerifyCallback;
import address.VerifiableCallback;

import org.jetbrains.annotations.NotNull;

public final class AddressWarningDialog {
    /**
     * The type codes pick both the title and the message in buildDialog; only INTERNATIONAL has
     * its own title.
     */
    public static final int PRISON_DIALOG_TYPE_INTERNATIONAL = 1;
    public static final int PRISON_DIALOG_TYPE_CORRECTIONAL_FACILITY = 2;
    public static final int PRISON_DIALOG_TYPE_IXRITRA = 3;
    public static final int PRISON_DIALOG_TYPE_PHOTOTILE = 4;

    public final Context context;
    /**
     * Resolved once in the constructor and applied to both buttons each time a dialog is shown.
     */
    public final int primaryColor;
    /**
     * Holds the most recently built dialog; it is null until buildDialog runs.
     */
    public AlertDialog dialog;

    public AddressWarningDialog(@NotNull Context context) {
        this.context = context;
        // Resources.getColor(int, Theme) needs API level 23 or higher; passing a null theme
        // resolves the plain color resource.
        primaryColor = this.context.getResources().getColor(R.color.colorPrimary, null);
    }

    public final AlertDialog showDialog(boolean isInternational, String prisonId, ShippingAddress shippingAddress) {
        // The lookup can return null when no callback is registered for this prison id.
        PrisonVerifyCallback callback = AddressCallbackRegistry.getPrisonVerifyCallback(prisonId);
        // International always wins. Otherwise a VerifiableCallback that is not verifiable gives
        // PHOTOTILE, and everything else, including a null callback, gives CORRECTIONAL_FACILITY.
        // IXRITRA is never chosen here.
        int type = isInternational ? PRISON_DIALOG_TYPE_INTERNATIONAL
                : callback instanceof VerifiableCallback && !((VerifiableCallback) callback).isVerified()
                ? PRISON_DIALOG_TYPE_PHOTOTILE : PRISON_DIALOG_TYPE_CORRECTIONAL_FACILITY;
        // Without a registered callback there is no start-over action, so only the new-address
        // button appears.
        if (callback == null) {
            return buildDialog(type, new AddressDialogClickListener(0, prisonId, this, shippingAddress), null);
        }
        // Both listeners receive the same prison id and address, so either button acts on the same
        // entry.
        return buildDialog(type, new AddressDialogClickListener(0, prisonId, this, shippingAddress),
                new AddressDialogActionListener(0, prisonId, shippingAddress));
    }

    public final AlertDialog buildDialog(int type, DialogInterface.OnClickListener newAddrBtnListener,
                                   DialogInterface.OnClickListener startOverBtnListener) {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(context, R.style.MyDialogTheme);

        // Every type except INTERNATIONAL, including IXRITRA and PHOTOTILE, shares the
        // correctional-facility title.
        switch (type) {
            case PRISON_DIALOG_TYPE_INTERNATIONAL:
                builder.setTitle(context.getString(R.string.txt_title_international));
                break;
            default:
                builder.setTitle(context.getString(R.string.txt_title_correctional_facility));
                break;
        }

        switch (type) {
            case PRISON_DIALOG_TYPE_INTERNATIONAL:
                builder.setMessage(context.getString(R.string.txt_message_international));
                break;
            case PRISON_DIALOG_TYPE_CORRECTIONAL_FACILITY:
                builder.setMessage(context.getString(R.string.txt_message_correctional_facility));
                break;
            case PRISON_DIALOG_TYPE_IXRITRA:
                builder.setMessage(context.getString(R.string.txt_message_correctional_facility_ixritra));
                break;
            case PRISON_DIALOG_TYPE_PHOTOTILE:
                builder.setMessage(context.getString(R.string.txt_message_correctional_facility_phototile));
                break;
            default:
                // Reached only by type codes outside 1 to 4, and it shows the title string as the
                // message.
                builder.setMessage(context.getString(R.string.txt_title_correctional_facility));
                break;
        }

        // New address button
        switch (type) {
            // Always show
            default:
                // Both listeners from showDialog call dismiss, so the buttons are the only way to
                // close this dialog.
                builder.setNegativeButton(context.getString(R.string.txt_btn_name_new_address), newAddrBtnListener);
                break;
        }

        // Start over button
        if (startOverBtnListener != null) {
            switch (type) {
                default:
                    // The start-over button is added only when a start-over listener is given.
                    builder.setPositiveButton(context.getString(R.string.txt_btn_name_start_over), startOverBtnListener);
                    break;
            }
        }

        dialog = builder.create();
        // Back-press and outside-touch dismissal are both turned off, which leaves the buttons as
        // the only exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is assigned to the field first, because the show listener reads it from there
        // when it runs.
        dialog.setOnShowListener(new DialogButtonColorListener(this));
        dialog.show();
        return dialog;
    }
}
