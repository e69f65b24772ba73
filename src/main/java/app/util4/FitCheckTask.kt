/*
 * Decides, off the UI thread, how a rendered text must change to fit the view's max height. When
 * the text overflows, the scale first steps down through the registered sizes. With no smaller
 * size left, trailing characters are trimmed and the text is checked again. When the text fills
 * too little of the height, the scale steps up. Each outcome posts back to the view, either as
 * another FitChecker check or as a report task that unpauses the view and calls the listener.
 */
package app.util4

import kotlin.jvm.internal.Ref
import android.graphics.RectF
import android.text.TextUtils
import app.font2.FontConfig
import app.util4.FitChecker.FitListener
import com.zalrolix.handwriting.renderlibrary.view.RSTextView
import com.zalrolix.views.quadavik.PCUTextView
import kotlin.math.ceil

/**
 * Runs after the text has been set: picks a smaller or larger font size, or trims the content,
 * so that it fits the view's max height, then reports the result via the listener.
 */
internal class FitCheckTask(
    val rsTextView: RSTextView, val content: String,
    val listener: FitListener, val skipFallback: Boolean, val forceFit: Boolean
) : Runnable {
    override fun run() {
        val renderResult = rsTextView.renderResult
        if (renderResult == null) {
            // With no render result, the listener gets the untouched content with fit false,
            // called on the view's thread.
            rsTextView.post { listener.onResult(content, false) }
            return
        }
        // Shared with the posted report tasks, which subtract its value from the content length;
        // only the overflow trimming branch sets it, so everywhere else it is 0.
        val invalidCount = Ref.IntRef()
        val pauseAvaiable: Int = rsTextView.getMaxHeight()
        val bottom = ceil(renderResult.rect!!.bottom.toDouble()).toInt()
        val size: Int?

        if (bottom <= 0 || bottom > pauseAvaiable) {
            val currentSize = rsTextView.getRSInputParam().font?.name
            val oldFontSize = rsTextView.getRSInputParam().scale.toDouble()
            // Null when no sizes are registered for this font key, which leaves size null below.
            val safeSizes = FontSizeRegistry.fontSizes.get(currentSize)

            // Largest known size below the current one
            val newFontSize: Int? = safeSizes?.let { sizes ->
                sizes.filter { it < oldFontSize }.maxOrNull()
            }

            // With sizes [24, 32, 40], scale 32 gives 24; at scale 24 nothing is smaller and size
            // stays null.
            if (newFontSize != null) {
                size = newFontSize
            } else {
                size = null
            }

            if (size != null) {
                // Reduce font size
                rsTextView.getRSInputParam().scale = size.toDouble()
                rsTextView.post {
                    // skipFallback = true stops the re-check from growing the font again once the
                    // smaller size fits.
                    FitChecker.Checker.checkIfOk(rsTextView, content, listener, skipFallback = true)
                }
            } else {
                // Only an exactly zero bottom with over 10 characters cuts blindly; a negative
                // bottom or shorter text goes to point-based trimming.
                if (bottom == 0 && content.length > 10) {
                    // Nothing rendered: drop some trailing characters and check again
                    val result = if (content.length > 700) {
                        // Longer text drops more per round: 750 characters become 710, 510 become
                        // 506 and 20 become 18.
                        content.substring(0, content.length - 40)
                    } else if (content.length > 530) {
                        content.substring(0, content.length - 20)
                    } else if (content.length > 500) {
                        content.substring(0, content.length - 4)
                    } else {
                        content.substring(0, content.length - 2)
                    }
                    // forceFit = true makes a later fitting result get reported with fit true.
                    FitChecker.Checker.checkIfOk(rsTextView, result, listener, forceFit = true)
                } else {
                    // Trim from bottom-up to find content that fits
                    var index = 0
                    // Points are walked from the last one backwards, and the resulting count is
                    // later applied as a number of characters.
                    for (point in (renderResult.points as List<RectF>).asReversed()) {
                        index++
                        if (point.bottom > pauseAvaiable) {
                            // Overwritten on each hit, so it ends at the position, counted from
                            // the end, of the earliest overflowing point; bottoms [10, 20, 50, 30,
                            // 40] against a max of 25 give 3.
                            invalidCount.element = index
                        }
                    }
                    // Posted to the view because the task calls setText.
                    rsTextView.post(TrimInvalidTask(rsTextView, listener, content, invalidCount))
                }
            }
        } else if (bottom == 0 || pauseAvaiable <= bottom * 1.33f || skipFallback) {
            // Content fits within reasonable bounds
            rsTextView.post(ReportTrimmedTask(rsTextView, listener, content, invalidCount, forceFit))
        } else {
            // Content fits but there's a lot of empty space - try to find larger font size
            val currentSize = rsTextView.getRSInputParam().font?.name
            val oldFontSize = rsTextView.getRSInputParam().scale.toDouble()
            val safeSizes = FontSizeRegistry.fontSizes.get(currentSize)

            // Reached only when bottom × 1.33 stays under the max height. Bottom 200 against 400
            // gives 266 and lands here, while bottom 320 gives 425.6 and is reported as is. Picks
            // the smallest registered size above the current scale.
            size = safeSizes?.let { sizes ->
                sizes.filter { it > oldFontSize }.minOrNull()
            } ?: let {
                // This block also runs when sizes exist but none is larger; the gravity of the
                // parent's matching FontConfig then serves as the candidate scale.
                var found: Int? = null
                val parent = rsTextView.getParent()
                if (parent is PCUTextView) {
                    val pcuParent = parent as PCUTextView
                    val textArr: ArrayList<FontConfig>? = pcuParent.fonts
                    if (textArr != null) {
                        // Only the first config with the current font id counts
                        for (item in textArr) {
                            if (TextUtils.equals(item.fontId, currentSize)) {
                                val fontSize = item.gravity
                                if (fontSize > oldFontSize) {
                                    found = fontSize
                                }
                                break
                            }
                        }
                    }
                }
                found
            }

            if (size != null) {
                rsTextView.getRSInputParam().scale = size.toDouble()
                rsTextView.post {
                    // Default flags let the re-check grow the font again, stepping up until the
                    // fill ratio is met or no larger size remains.
                    FitChecker.Checker.checkIfOk(rsTextView, content, listener)
                }
            } else {
                // invalidCount is still 0 here, so the full content is reported with fit false.
                rsTextView.post(
                    PauseAndReportTask(
                        rsTextView,
                        listener,
                        content,
                        invalidCount
                    )
                )
            }
        }
    }
}
