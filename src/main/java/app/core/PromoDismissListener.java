package app.core;

import android.content.DialogInterface;

/**
 * Listener to notify promooverlay when dialog is dismissed.
 *
 */
public final class PromoDismissListener implements DialogInterface.OnDismissListener {
	
	public final PromoOverlayManager dialog;
	
	public PromoDismissListener(PromoOverlayManager dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		// The showing flag is cleared before the state is posted, so anything reacting to the post
		// sees the overlay as closed.
		this.dialog.isOverlayShowing = false;
		// notify that overlay has dismissed
		this.dialog.postOverlayState(false);
	}
}
