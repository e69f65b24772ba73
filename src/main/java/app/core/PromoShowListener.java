package app.core;

import android.content.DialogInterface;

/**
 * Listener to notify promooverlay when dialog appears on screen.
 *
 */
public final class PromoShowListener implements DialogInterface.OnShowListener {

	public final PromoOverlayManager dialog;

	public PromoShowListener(PromoOverlayManager dialog) {
		this.dialog = dialog;
	}

	/**
	 * Reports the overlay as shown to the manager whenever the dialog appears.
	 */
	@Override
	public final void onShow(DialogInterface dialogInterface) {
		// notify that overlay is shown
		this.dialog.postOverlayState(true);
		
	}

}
