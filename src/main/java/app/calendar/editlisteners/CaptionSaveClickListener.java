/*
 * Writes the fragment's caption edits back into the page when the dialog's save button is clicked.
 * For each of the page's sorted captions it looks up an edited copy by slot. If one exists, it
 * copies the copy's font, size, color and alignment onto the page caption, and takes the text from
 * the matching edit field's tag. After the loop it saves the page into the book, restores the
 * cover spine from the fragment's copy and serializes the book. It then posts change and close
 * signals through the view model.
 */
package app.calendar.editlisteners;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import app.caption.CaptionTag;

import com.zalrolix.calendar.mode.CALCaption;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.TemplateLayout;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditCaptionFragment;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.EditCaptionHelper;

import org.json.JSONException;

public final class CaptionSaveClickListener implements DialogInterface.OnClickListener {

    public final CALEditCaptionFragment fragment;

    public CaptionSaveClickListener(CALEditCaptionFragment captionFragment) {
        fragment = captionFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        Intent intent = new Intent();
        // Captions and edit fields are paired by position, so fragment.editTexts must follow the
        // order of getSortedCaptions(); index i selects both.
        for (int i = 0; i < fragment.page.getSortedCaptions().size(); i++) {
            CALCaption srcCaption = fragment.page.getSortedCaptions().get(i);
            try {
                String textCaption = srcCaption.getText();
                TemplateLayout template = fragment.page.getTemplate();
                String slot = srcCaption.getSlot();
                String defaultCaption = template.getDefaultCaptionText(fragment.page.layoutMode,
                                                                       slot);
                // A caption whose text matches its template default, ignoring case, marks the
                // intent with noCaption; e.g. a default of "Title" and a text of "TITLE" match.
                if (textCaption.equalsIgnoreCase(defaultCaption)) {
                    intent.putExtra("noCaption", true);
                }
            } catch (NullPointerException exception) {
                // A null text, template or default caption lands here and is treated the same as
                // an unchanged default.
                intent.putExtra("noCaption", true);
            }

            // Edited copies are keyed by slot; a slot with no entry leaves that page caption as it
            // is.
            CALCaption calCaption = fragment.captionMap.get(srcCaption.getSlot());
            if (calCaption != null) {
                try {
                    EditText editText = (EditText) fragment.editTexts.get(i);
                    // The edit field gets the edited text first, but the page caption takes its
                    // text from the field's CaptionTag, not from calCaption.
                    editText.setText(calCaption.getText());
                    CaptionTag captionTag = (CaptionTag) editText.getTag();
                    srcCaption.setText(captionTag.text);
                    // captionData is a JSON object; if this put throws, the error is printed and
                    // the font, size, color and align copies below are skipped for this caption.
                    srcCaption.captionData.put("refercontent",
                                               captionTag.text);
                    srcCaption.setFont(calCaption.getFont());
                    srcCaption.setSize(calCaption.getSize());
                    srcCaption.setColor(calCaption.getColor());
                    srcCaption.setAlign(calCaption.getAlign());
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }

        // Data signals come in a fixed order: captionEdited fires before the book save, and
        // captionsChanged fires after it.
        fragment.page.setCandidateSelection(fragment.pageId);
        fragment.viewModel.captionEdited.setValue(null);
        EditCaptionHelper.saveEditInfoToBook(fragment.page, 0);
        fragment.viewModel.captionsChanged.setValue(null);
        IxriTra book = BookManager.getInstance().currentBook;
        // The spine is restored after the page save, so the book serialized on the next line
        // carries the fragment's spine copy.
        book.coverSpine.copyFrom(fragment.coverSpineCopy);
        BookManager.getInstance().currentBook.toJson();
        fragment.viewModel.spineChanged.setValue(null);
        // The close signal is posted last, after every data change above is in place.
        fragment.viewModel.captionEditClosed.setValue(null);
    }
}
