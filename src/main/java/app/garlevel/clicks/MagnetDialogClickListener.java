/*
 * Dialog button handler for a MagnetFragment: it closes the dialog and then opens the photo picker
 * for the magnet slot at the stored position, using the fragment's current activity.
 */
package app.garlevel.clicks;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;

public final class MagnetDialogClickListener implements DialogInterface.OnClickListener {
    public final MagnetFragment fragment;
    /**
     * The position is passed unchanged to openPhotoPicker.
     */
    public final int position;

    public MagnetDialogClickListener(MagnetFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MagnetFragment frag = fragment;

        dialog.dismiss();
        frag.openPhotoPicker(frag.getActivity(), position);
    }
}
