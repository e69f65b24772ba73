package app.util4

import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView
import ref.DataSize

/**
 * Unpauses the view and reports the content minus invalidCount characters, with the fit flag as
 * passed.
 */
internal class ReportTrimmedTask(
    private val rsTextView: RSTextView,
    private val listener: FitListener,
    private val content: String,
    private val invalidCount: DataSize,
    private val fit: Boolean
) : Runnable {
    override fun run() {
        rsTextView.setPaused(false)
        val fitContent = content.substring(0, content.length - invalidCount.count)

        // fit is true only for text shortened after an empty render.
        listener.onResult(fitContent, fit)
    }
}
