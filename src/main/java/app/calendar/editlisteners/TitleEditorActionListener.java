/*
 * Handles the keyboard's Done action on a title edit field. In cover mode it only dismisses the
 * caption editor. Otherwise, if a cover title still has its default text, it shows the
 * change-title alert with the submit action as callback. If not, the result follows the submit
 * action's enabled state. Any other action id returns false, so the field handles it as usual.
 */
package app.calendar.editlisteners;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.caption.CaptionTagData;
import app.ui.callbacks.CalendarEditListener;
import app.ui.callbacks.StateListener;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper;

import java.util.List;

public final class TitleEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * When true, Done only dismisses the editor and skips the default-title check.
     */
    public final boolean coverMode;

    public final CalendarEditListener captionEditor;

    public final List<CALCaption> captionList;

    public final List<EditText> textList;

    public final CALPage page;

    public final BaseActivity activity;

    /**
     * Passed to the alert as its callback; its isEnabled() sets the result when no alert is
     * needed.
     */
    public final StateListener submitAction;

    public TitleEditorActionListener(boolean coverMode, CalendarEditListener captionEditor,
                                     List<CALCaption> captionList, List<EditText> textList,
                                     CALPage page, BaseActivity activity,
                                     StateListener submitAction) {
        this.coverMode = coverMode;
        this.captionEditor = captionEditor;
        this.captionList = captionList;
        this.textList = textList;
        this.page = page;
        this.activity = activity;
        this.submitAction = submitAction;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The result tells the TextView whether the action was handled, and it stays true while
        // the alert is shown.
        boolean value = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            value = true;
            if (coverMode) {
                captionEditor.onDismiss();
            } else {
                final CaptionTagData tagData = EditCaptionHelper.isNeedCoverTitleUneditWarning(
                        captionList, textList, page);
                if (tagData.valid) {
                    EditCaptionHelper.alertToChangeDefaultTitle(activity, tagData.text,
                                                                captionEditor, submitAction);
                } else {
                    // With no alert, a disabled submit action gives false and leaves the action to
                    // the field's default handling.
                    value = submitAction.isEnabled();
                }
            }
        }
        return value;
    }
}
