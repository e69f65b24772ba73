/*
 * Drives a TypeWriterTextView from a stream of text chunks. On subscribe it stores the disposable
 * on the view and reports the animation as running. Each chunk is set into the field, restyled
 * through withExactSpan when animate is set and the sequence is Spanned, and the view scrolls
 * down. On completion touch is unblocked, the listener hears the animation ended and onDone runs.
 */
package aimessage

import android.text.Spanned
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.TypeWriterTextView
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

class TypeWriterObserver(
    private val view: TypeWriterTextView,
    private val animate: Boolean,
    private val sequence: CharSequence,
    private val onDone: (() -> Unit)?
) : Observer<String> {

    override fun onComplete() {
        view.touchBlocked = false
        view.animListener?.onAnimationFinished(false)
        onDone?.invoke()
    }

    override fun onError(e: Throwable) {
    }

    override fun onNext(t: String) {
        var currentText = t
        // When the field already holds text, the new chunk (a word with its trailing space) is
        // appended to it.
        if (view.acet.text?.isEmpty() != true) {
            currentText = "${view.acet.text}$currentText"
        }
        if (!animate) {
            view.acet.setText(currentText)
        } else {
            val span = sequence as? Spanned
            val newText = if (span != null) withExactSpan(span, currentText) else currentText
            view.acet.setText(newText)
        }
        view.scrollToBottom(130)
    }

    override fun onSubscribe(d: Disposable) {
        view.animSubscription = d
        view.animListener?.onAnimationFinished(true)
    }
}
