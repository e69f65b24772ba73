/*
 * Handles the Done button of the caption-edit dialog by running up to two warning checks before
 * committing. If a cover title still has its default text, a change-title alert is shown. If the
 * empty-spine check is true, a spine alert is shown. Either alert returns early and leaves the
 * dialog open. Only when neither applies does it pass the fragment's page, captions and edit
 * fields to the save helper and cancel the dialog.
 */
package app.calendar.editlisteners;

import android.content.DialogInterface;

import app.caption.CaptionTagData;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditCaptionFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper;

public final class CaptionDoneClickListener implements DialogInterface.OnClickListener {

    /**
     * Fragment whose captions, edit fields, page and warning callbacks are read on every click.
     */
    public final CALEditCaptionFragment fragment;

    public CaptionDoneClickListener(CALEditCaptionFragment captionFragment) {
        fragment = captionFragment;
    }

    @Override
    public void onClick(final DialogInterface dialog, int id) {
        final CaptionTagData tagData = EditCaptionHelper.isNeedCoverTitleUneditWarning(
                fragment.captions, fragment.editTexts, fragment.page);
        // The alert gets the title warning callback, so any commit after the user answers is left
        // to that callback and not to this method.
        if (tagData.valid) {
            EditCaptionHelper.alertToChangeDefaultTitle(fragment.getContext(),
                                                        tagData.text, fragment,
                                                        fragment.titleWarningCallback);
            return;
        }

        if (EditCaptionHelper.isNeedSpineEmptyWarning(null)) {
            EditCaptionHelper.alertEmptySpine(fragment.getContext(), fragment.spineWarningCallback);
            return;
        }

        EditCaptionHelper.onClickDone(fragment.page, fragment.captions, fragment.editTexts,
                                      fragment.getContext(), 0, 0, fragment.textEdited, fragment,
                                      true, null);
        // Reached only when no alert was shown, because each alert branch returns above while its
        // dialog is up.
        dialog.cancel();
    }
}
