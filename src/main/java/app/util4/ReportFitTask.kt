package app.util4

import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView

/** Unpauses the view and reports the given content as fitting. */
internal class ReportFitTask(
    private val rsTextView: RSTextView, private val listener: FitListener,
    private val fitContent: String
) : Runnable {
    /**
     * Runs after the trimmed text was set, with the content trimmed in TrimInvalidTask.
     */
    override fun run() {
        rsTextView.setPaused(false)
        listener.onResult(fitContent, true)
    }
}
