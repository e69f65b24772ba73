/*
 * Entry point of the fit check. checkIfOk sets the text, pauses the view and hands a FitCheckTask
 * to the view's executor, which reads the render result and may call checkIfOk again with new text
 * or scale.
 */
package app.util4

import com.zalrolix.handwriting.renderlibrary.view.RSTextView

class FitChecker {
    fun interface FitListener {
        fun onResult(fitContent: String?, fit: Boolean)
    }

    companion object {
        @JvmStatic
        fun checkContentIfOk(
            rsTextView: RSTextView, content: String,
            listener: FitListener
        ) {
            // Starts the check with forceFit and skipFallback both false.
            Checker.checkIfOk(rsTextView, content, listener)
        }
    }

    object Checker {
        /**
         * Checks whether the content's render result fits the view; the check runs on the view's executor.
         */
        fun checkIfOk(
            rsTextView: RSTextView,
            content: String,
            listener: FitListener,
            forceFit: Boolean = false,
            skipFallback: Boolean = false
        ) {
            // For empty content, the listener runs at once on the caller's thread, the view is
            // never paused and fit is false.
            if (content.isEmpty()) {
                rsTextView.setText(content)
                listener.onResult(content, false)
                return
            }
            rsTextView.setText(content)
            rsTextView.setPaused(true)
            rsTextView.executor.execute(
                FitCheckTask(
                    rsTextView,
                    content,
                    listener,
                    skipFallback,
                    forceFit
                )
            )
        }
    }
}
