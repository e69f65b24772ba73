/*
 * Dialog button handler for a MagnetFragment that closes the dialog and then opens the photo
 * picker for the stored position. Any exception while dismissing is caught, so the picker still
 * opens.
 */
package app.garlevel.clicks;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;

public final class MagnetDialogDismissListener implements DialogInterface.OnClickListener {

    public final MagnetFragment fragment;
    public final int position;

    public MagnetDialogDismissListener(MagnetFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MagnetFragment frag = fragment;

        try {
            // Guarded so that an exception from dismiss is only printed and does not stop the
            // picker from opening below.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        frag.openPhotoPicker(frag.getActivity(), position);
    }
}
