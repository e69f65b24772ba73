/*
 * Dialog click handler that saves a card from the editor activity. It posts work to the activity's
 * handler. That work looks up the cart item for the template if none is set yet, copies the photo,
 * edit info and face data onto it, and then finishes the activity.
 */
package app.sylenia.listeners2;

import android.content.DialogInterface;

import com.zalrolix.screens.garlevel.upsell.sylenia.editor.MDHoliayCardEditorActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;

public final class CardSaveClickListener
	implements DialogInterface.OnClickListener {
	public final MDHoliayCardEditorActivity activity;

	public CardSaveClickListener(MDHoliayCardEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Without a handler nothing is posted, so the activity neither saves nor finishes.
		if(this.activity.handler != null) {
			this.activity.handler.post(new Runnable() {
				@Override
				public final void run() {
					if(activity.cardItem == null) {
						activity.cardItem = MDSyleNiaCart.getInstance()
							.getItemByTemplateID(activity.templateId);
					}

					// Copy the edited photo, edit info and face data onto the cart item
					if(activity.cardItem != null) {
						if(activity.photoItem != null) {
							activity.cardItem.setPhotoItem(activity.photoItem);
						}

						if(activity.editInfo != null) {
							activity.cardItem.setEditInfo(activity.editInfo);
						}

						// The face count and face list are copied whenever a face result exists,
						// but the eye centre is copied only when a face point is present.
						if(activity.faceResult != null) {
							activity.cardItem.setTotalFace(activity.faceResult.face);
							if(activity.faceResult.facePoint != null) {
								activity.cardItem.setEyeCenterX(activity.faceResult.facePoint.x);
								activity.cardItem.setEyeCenterY(activity.faceResult.facePoint.y);
							}

							activity.cardItem.setFaces(activity.faceResult.faces);
						}
					}

					// The activity finishes even when no cart item was found and nothing was
					// copied.
					activity.finish();
				}
			});
		}
	}
}
