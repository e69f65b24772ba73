/*
 * Forwards each edit of a TextWithTipsView to its change callback at once. It also re-posts its
 * delayRunnable so that the runnable fires delayMillis after the last edit.
 */
package app.ui.widgets

import android.text.Editable
import android.text.TextWatcher
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextWithTipsView

class TextWithTipsWatcher(val textWithTipsView: TextWithTipsView): TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        textWithTipsView.contentChangeListener?.invoke(s.toString(), textWithTipsView)
        // With no handler, for example before the view is attached, both calls are skipped and the
        // delayed runnable is not scheduled.
        textWithTipsView.handler?.removeCallbacks(textWithTipsView.delayRunnable)
        textWithTipsView.handler?.postDelayed(textWithTipsView.delayRunnable, textWithTipsView.delayMillis)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

  }

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

  }
}
