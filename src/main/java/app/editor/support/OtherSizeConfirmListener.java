/*
 * Applies a chosen size when its confirm dialog button is clicked. It stores the size key on the
 * editor, refreshes the title and image, disables saving, notifies any registered size listener
 * and records an analytics event.
 */
package app.editor.support;

import android.content.DialogInterface;

import com.alnoro.jallator.workflow.pages.edit.EditorActivity;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

import app.analytics.tracking.SizeTypesHelper;
import app.analytics4.AmplitudeEvents;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import listeners.SizeSelectionTarget;

public final class OtherSizeConfirmListener implements DialogInterface.OnClickListener {
	public final EditorActivity editor;
	public final String sizeId;

	public OtherSizeConfirmListener(EditorActivity activity, String keyToSet) {
		this.editor = activity;
		this.sizeId = keyToSet;
	}

	@Override
	public final void onClick(DialogInterface dialog, int arg1) {
		this.editor.sizeKey = this.sizeId;
		// The title is rebuilt from the key just stored, so the assignment above must come first.
		this.editor.titleView.setText(this.editor.buildTitle(this.editor.sizeKey));
		EditorActivity.refreshImage(this.editor);
		this.editor.setSaveEnabled(false);
		if (EditorActivity.itemNewSizeListener != null) {
			String finishForSize = SizeTypesHelper.sharedController().getFinishForSize(this.sizeId);
			// The static listener is cast to SelectSizeActivity, so any registered listener must
			// be of that type.
			SizeSelectionTarget listener = EditorActivity.itemNewSizeListener;
			// wallet sizes are passed with type 4, all others with type 1
			((SelectSizeActivity) listener).onNewSizeSelected(this.editor.sizeKey, UpsellSizeCatalog.isWalletType(this.sizeId) ? 4 : 1, finishForSize);
		}
		AmplitudeEvents.designOtherSizeSelect(this.sizeId);
	}
}
