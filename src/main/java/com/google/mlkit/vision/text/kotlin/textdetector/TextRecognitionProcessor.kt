/*
 * Runs ML Kit on-device text recognition on each image and scans the recognized blocks for a
 * credit card number and an MM/YY expiry date, reporting them through a CardScanCallback.
 * detectInImage hands the image to the recognizer. onSuccess maps each block's box onto the
 * overlay, keeps only blocks inside the card scan rectangle, and fills a CardInfo built for that
 * frame. A match counter carried across frames lets the callback fire after repeated number
 * matches even when the info is incomplete. stop closes the recognizer along with the base
 * processor.
 */
package com.google.mlkit.vision.text.kotlin.textdetector

import android.content.Context
import android.graphics.Rect
import android.util.Log

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.CardInfo
import com.google.mlkit.vision.text.CardScanCallback
import com.google.mlkit.vision.text.CardUtils
import com.google.mlkit.vision.text.GraphicOverlay
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface
import com.google.mlkit.vision.text.kotlin.VisionProcessorBase

/**
 * Recognizes text in images and extracts credit card details from it.
 */
class TextRecognitionProcessor : VisionProcessorBase<Text> {

    /**
     * Counts card-number matches across frames and is reset when the callback fires; once it
     * passes 5, the callback fires even without a full CardInfo.
     */
    private var successTimes = 0

    private val textRecognizer: TextRecognizer

    private val callback: CardScanCallback

    /**
     * Initializes the text recognize detector and sets up the callback for the text result transformer.
     *
     * @param textRecognizerOptions The options for text recognition.
     * @param callback              The callback for the text detector to send back the successfully scanned card information.
     */
    constructor(
        context: Context,
        textRecognizerOptions: TextRecognizerOptionsInterface,
        callback: CardScanCallback
    ) : super(context) {
        // One recognizer client is built from the given options and reused for every frame until
        // stop closes it.
        textRecognizer = TextRecognition.getClient(textRecognizerOptions)
        this.callback = callback
    }

    override fun stop() {
        super.stop()
        textRecognizer.close()
    }

    override fun detectInImage(image: InputImage): Task<Text> {
        return textRecognizer.process(image)
    }

    override fun onSuccess(
        text: Text,
        graphicOverlay: GraphicOverlay
    ) {
        Log.d(TAG, "On-device Text detection successful")
        // A fresh CardInfo is built for each frame, so the number and the expiry must be read from
        // the same frame for it to become complete; only successTimes carries over between frames.
        val cardInfo = CardInfo("", "", "")
        // Check whether the detected text is CreditCardNumber or not
        val width = graphicOverlay.width
        val height = graphicOverlay.height
        // scanRect is derived from the overlay's size, which is why each block box is translated
        // into overlay coordinates before the containment test.
        val scanRect = CardUtils.getScanRect(width,height)
        for (block in text.textBlocks) {
            // A block without a bounding box ends onSuccess at once, so later blocks are not read
            // and the completion check below is skipped for this frame.
            val boundRect: Rect = block.boundingBox ?: return
            val textRect: Rect = ToolGraphic(graphicOverlay).getTranslateRec(boundRect)
            var textBlock = block.text
            Log.d(TAG, "TextBlock text length is: " + textBlock.length)

            //finetune
            textBlock = textBlock.replace("b", "6")

            if (!textBlock.isEmpty()) {
                // contains requires the whole translated box to lie inside scanRect, so a block
                // only partly inside is skipped.
                if (!scanRect.contains(textRect)) {
                    Log.i(TAG, "scanRect: " + scanRect + " not contains   textRect: " + textRect)
                    continue
                }

                //CardNumber
                if (CardUtils.isCreditCardNumber(textBlock)) {
                    // The count goes up once per matching block, so two number blocks in one frame
                    // add 2.
                    successTimes++
                    val cardNumber = CardUtils.removeSpaces(textBlock)
                    // A later matching block in the same frame overwrites the number, and only the
                    // last four digits are ever logged.
                    cardInfo.setCardNumber(cardNumber)
                    Log.i(TAG, "CreditCard is: ****" + cardNumber.takeLast(4))
                } else {

                    //CardExpiryDate
                    val text1 = CardUtils.replaceNewlineWithSpace(textBlock)
                    Log.d(TAG, "after replaceNewlineWithSpace length : " + text1.length)
                    // Splitting on spaces lets a block such as "VALID THRU 12/25" be checked token
                    // by token, so "12/25" can be found on its own.
                    val values = text1.split(" ")
                    if (values.isNotEmpty()) {
                        for (value in values) {
                            setCardExpiryDate(value, cardInfo)
                        }
                    } else {
                        setCardExpiryDate(textBlock, cardInfo)
                    }
                }
            }
        }

        //Complete
        if (cardInfo.isValid || successTimes > 5) {
            // The callback fires when CardInfo is valid or when more than five matches have piled
            // up, for example on the sixth. The counter is zeroed first so the next card starts
            // counting from 0.
            successTimes = 0
            callback.onCardScanSuccess(cardInfo)
        }
    }

    override fun onFailure(e: Exception) {
        Log.w(TAG, "Text detection failed.$e")
    }

    /**
     * Sets the card expiry month and year from a MM/YY string.
     */
    private fun setCardExpiryDate(expire: String, cardInfo: CardInfo) {
        if (CardUtils.validateCardExpiryDate(expire)) {
            val splitValue = expire.split("/")
            if (splitValue.size > 1) {
                cardInfo.setExpiryMonth(splitValue[0])
                // If "12/25" passes validation, the month becomes "12" and the year "2025".
                cardInfo.setExpiryYear("20" + splitValue[1])
            }
            Log.i(TAG, "CardExpiryDate detected")
        }
    }

    companion object {

        private const val TAG = "TextRecProcessor"

        /**
         * Logs the text results for testing purposes.
         *
         * @param results The results to log.
         */
        private fun logExtrasForTesting(results: Text?) {
            if (results != null) {
                Log.v("LogTagForTest", "Detected text has : " + results.textBlocks.size + " blocks")
                for (i in results.textBlocks.indices) {
                    val lines = results.textBlocks[i].lines
                    Log.v("LogTagForTest", String.format("Detected text block %d has %d lines", i, lines.size))
                    for (j in lines.indices) {
                        val elements = lines[j].elements
                        Log.v("LogTagForTest", String.format("Detected text line %d has %d elements", j, elements.size))
                        for (k in elements.indices) {
                            val element = elements[k]
                            Log.v("LogTagForTest", String.format("Detected text element %d has %d characters", k, element.text.length))
                            // The bounding box and corner points are asserted non-null, so an
                            // element lacking either throws NullPointerException while logging.
                            Log.v("LogTagForTest", String.format("Detected text element %d has a bounding box: %s", k, element.boundingBox!!.flattenToString()))
                            Log.v("LogTagForTest", String.format("Expected corner point size is 4, get %d", element.cornerPoints!!.size))
                            for (point in element.cornerPoints!!) {
                                Log.v("LogTagForTest", String.format("Corner point for element %d is located at: x - %d, y = %d",
                                        k, point.x, point.y))
                            }
                        }
                    }
                }
            }
        }
    }

}
