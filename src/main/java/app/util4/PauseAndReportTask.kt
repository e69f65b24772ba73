/*
 * Runs on the view's thread when no larger size exists. It unpauses the view and reports the
 * content minus invalidCount trailing characters with fit false; FitCheckTask posts it with a zero
 * count.
 */
package app.util4

import kotlin.jvm.internal.Ref
import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView

/** Unpauses the view and reports the content as not fitting. */
internal class PauseAndReportTask(
    private val rsTextView: RSTextView, private val listener: FitListener,
    private val content: String, private val invalidCount: Ref.IntRef
) : Runnable {
    override fun run() {
        rsTextView.setPaused(false)
        val fitContent = content.substring(0, content.length - invalidCount.element)

        listener.onResult(fitContent, false)
    }
}
