/*
 * On click, replaces the editor text with the stored message, moves the cursor to the end, shows
 * progress, and copies the bold and italic flags to the fragment. It then passes the text and the
 * real-script view to FitChecker along with the fragment's content-check listener.
 */
package editmessage;

import android.content.DialogInterface;

import com.zalrolix.handwriting.renderlibrary.view.RSTextView;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;

import app.garlevel.clicks.UpsellListener;
import app.util4.FitChecker;

/**
 * {@link DialogInterface.OnClickListener} that puts a message into the editor and checks its content.
 */
public final class MessageConfirmClickListener implements DialogInterface.OnClickListener {
    public final EditMessageFragment fragment;
    public final String message;
    public final boolean boldEnabled;
    public final boolean italicEnabled;

    public MessageConfirmClickListener(EditMessageFragment fragment, String message, boolean boldEnabled, boolean italicEnabled) {
        this.fragment = fragment;
        this.message = message;
        this.boldEnabled = boldEnabled;
        this.italicEnabled = italicEnabled;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.editText.setText(message);
        fragment.editText.setSelection(fragment.editText.getText().length());
        // Progress is shown before the content check starts.
        fragment.showProgress();
        RSTextView rsTextView = fragment.captionWatcher.captionView.getRsTextView();
        // The text is read back from the editor after setText, so the check sees what the editor
        // now holds rather than the raw message.
        String text = fragment.editText.getText().toString();
        fragment.boldEnabled = boldEnabled;
        fragment.italicEnabled = italicEnabled;
        // The listener is created once, with mode 5, and reused on later clicks.
        if (fragment.contentCheckListener == null) {
            fragment.contentCheckListener = new UpsellListener(fragment, 5);
        }
        FitChecker.checkContentIfOk(rsTextView, text, fragment.contentCheckListener);
    }
}
