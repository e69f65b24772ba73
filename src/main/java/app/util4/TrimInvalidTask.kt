/*
 * Runs on the view's thread with the overflow count from FitCheckTask. A nonzero count cuts that
 * many trailing characters, sets the shorter text and reports it as fitting without a new fit
 * check. A zero count reports the full content as fitting.
 */
package app.util4

import kotlin.jvm.internal.Ref
import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView

/** Cuts the overflowing characters off the content, or reports the content as fitting. */
internal class TrimInvalidTask(
    private val rsTextView: RSTextView, private val listener: FitListener,
    private val content: String, private val invalidCount: Ref.IntRef
) : Runnable {
    override fun run() {
        if (invalidCount.element != 0) {
            val subContent: String =
                content.substring(0, content.length - invalidCount.element)

            rsTextView.setText(subContent)
            // On this path ReportFitTask, not this task, unpauses the view.
            rsTextView.getExecutor().execute {
                rsTextView.post(ReportFitTask(rsTextView, listener, subContent))
            }
        } else {
            rsTextView.setPaused(false)
            listener.onResult(content, true)
        }
    }
}
