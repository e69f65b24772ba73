/*
 * Font download callback that, on completion, switches an RSTextView to the downloaded font and
 * renders it again. Failure, progress and completion are forwarded to an optional wrapped
 * listener.
 */
package editmessage2;

import android.text.TextUtils;

import com.zalrolix.handwriting.renderlibrary.api.DownloadCallback;
import com.zalrolix.handwriting.renderlibrary.api.FontInfo;
import com.zalrolix.handwriting.renderlibrary.view.RSTextView;

public final class EditMessageCallback implements DownloadCallback {

    public final FontInfo mSlot;
    public final RSTextView textView;
    public final DownloadCallback listener;

    public EditMessageCallback(RSTextView textView, FontInfo slot, DownloadCallback listener) {
        this.textView = textView;
        this.mSlot = slot;
        this.listener = listener;
    }

    @Override
    public void onFailure() {
        if (listener != null) {
            listener.onFailure();
        }
    }

    @Override
    public void onProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    @Override
    public void onComplete() {
        final FontInfo lastFontInfo = textView.inputParam.font;
        // Rendering is skipped when the view already uses a font with the same name, so a repeated
        // completion does not render again; TextUtils.equals treats two null names as equal.
        if (lastFontInfo == null || !TextUtils.equals(lastFontInfo.name, mSlot.name)) {
            textView.inputParam.font = mSlot;
            textView.renderAsync();
        }
        // The wrapped listener is told after the view has been updated.
        if (listener != null) {
            listener.onComplete();
        }
    }
}
