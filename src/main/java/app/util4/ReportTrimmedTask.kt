/*
 * Unpauses the view and reports the content minus invalidCount trailing characters. The fit flag
 * is passed on as given; FitCheckTask supplies its own forceFit value.
 */
package app.util4

import kotlin.jvm.internal.Ref
import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView

internal class ReportTrimmedTask(
    private val rsTextView: RSTextView,
    private val listener: FitListener,
    private val content: String,
    private val invalidCount: Ref.IntRef,
    private val fit: Boolean
) : Runnable {
    override fun run() {
        rsTextView.setPaused(false)
        val fitContent = content.substring(0, content.length - invalidCount.element)

        listener.onResult(fitContent, fit)
    }
}
