/*
 * Handles the keyboard's submit action in a JournalTextEditFragment. Depending on the result of
 * checking the caption, it marks the caption as locally edited, saves it and leaves the screen.
 */
package app.journal.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalrolix.screens.garlevel.upsell.product.journal.page.JournalTextEditFragment;

import org.json.JSONException;

public final class TextEditSubmitListener implements TextView.OnEditorActionListener
{
    public final JournalTextEditFragment journalTextEditFragment;
    
    public TextEditSubmitListener(final JournalTextEditFragment journalTextEditFragment_)
    {
        journalTextEditFragment = journalTextEditFragment_;
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event)
    {
        // 6 is EditorInfo.IME_ACTION_DONE and 66 is KeyEvent.KEYCODE_ENTER. Any other action that
        // comes without an Enter key event is ignored.
        if ((actionId != 6) && ((event == null) || (event.getKeyCode() != 66)))
        {
            return false;
        }
        
        boolean isValid = JournalTextEditFragment.validateCaption(journalTextEditFragment);
        // Saving and going back happen only when validateCaption returns false.
        if (!isValid)
        {
            try
            {
                journalTextEditFragment.currentJournal.getCaption().json.put("is_local_edited", true);
                journalTextEditFragment.editPending = true;
            }
            catch(JSONException e)
            {
                e.printStackTrace();
            }
            JournalTextEditFragment.saveCaption(journalTextEditFragment);
            journalTextEditFragment.getActivity().onBackPressed();
        }
        
        // Returns false in every case, so the event is never reported as consumed.
        return false;
    }
}
