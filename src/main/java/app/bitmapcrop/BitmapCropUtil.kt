/*
 * Crops dark borders from a Bitmap by testing each of its four sides on its own and cutting off a
 * side only when every check for it passes. For each side, cropBitmap reads a full row or column
 * at a 13% inset. It requires that line's middle pixel to be near black and the whole line to
 * match that pixel. It then measures how far the same color runs inward along the image's center
 * line, using findBlackBarHeight or findBlackBarWidth. A run of at least BLACK_BAR_THRESHOLD is
 * then confirmed by four task objects, invoked in order, which share that side's bitmap, pixel
 * buffers and Ref.IntRef offset. The four results become crop bounds; the input comes back
 * unchanged when no side is cropped or when any side reaches half the image, otherwise the crop is
 * cut with Bitmap.createBitmap and rotated when rotation is nonzero.
 */
package app.bitmapcrop

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import app.colors.hexStringForColor
import app.log.Logger
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * 图片黑边裁剪
 */
object BitmapCropUtil {

    private const val TAG = "BitmapCropUtil"
    // 颜色相似点: 颜色距离欧式空间
    private const val SIMILAR_COLOR_DISTANCE = 30
    // 黑边的最小长度（像素）
    private const val BLACK_BAR_THRESHOLD = 40

    private val lineCheckRange = 3..40

    /**
     * 裁剪Bitmap
     *
     * @param bitmap [Bitmap]
     * @param rotation Int
     *
     * @return [Bitmap]
     */
    fun cropBitmap(bitmap: Bitmap, rotation: Int): Bitmap {
        // Start time for the whole scan; logTime reports elapsed milliseconds from it on the
        // early-return paths and after scanning, while the crop itself is timed from spendScan.
        val spendBegin = System.currentTimeMillis()

        // Bitmap 宽高
        val height = bitmap.height
        val width = bitmap.width

        //上下边缘扫描起点，根据图片高度计算
        val maxBorder = height * 0.13F
        val leftRightMaxCrop = (width * 0.37).toInt()

        // X中心
        val centerX = width / 2
        val avgWidth = (centerX - leftRightMaxCrop / 2)..(centerX + leftRightMaxCrop / 2)

        // 上下裁剪
        val pixelsTop = IntArray(width)
        // Filled later with the reference color so isSimilarLine can compare the sampled row,
        // element by element, against one uniform color.
        val cropTopReferenceColor = IntArray(width)
        // The inset row index, boxed in a Ref.IntRef so that one mutable holder is passed to all
        // four top tasks; for a height of 1080 it is round(140.4) = 140.
        val cropTopOffset = Ref.IntRef().apply { element = maxBorder.roundToInt() }

        // 向下裁剪的指定宽的顶底部比较点第一个像素
        bitmap.getPixels(pixelsTop, 0, width, 0, cropTopOffset.element, width, 1)

        // 选择参照颜色的点
        val topReferenceColor = Ref.IntRef().apply { element = pixelsTop[centerX] }

        // checkpoint: 1. 检查色点是否为黑色像素值
        val topCheckPoint1 = isColorSimilar(
            Color.BLACK,
            topReferenceColor.element,
            90
        )

        //选取的色点不是黑色
        val topOffsetRange = if (!topCheckPoint1) {
            // The center pixel of the inset row is 90 or more from black in RGB distance, so the
            // top is left uncropped and the whole branch yields 0.
            Logger.d(
                TAG,
                "top ===> " +
                        "center point color =${topReferenceColor.element.hexStringForColor()}" +
                        "  is not black, return "
            )
            0
        } else {
            // 顶部边缘的高度初始化为0
            var cropTopLength = 0
            // Every slot holds the center color, so the check below asks whether the row, sampled
            // at every second pixel plus its last one, stays within distance 30 of that one pixel;
            // any brighter element in the row breaks it.
            cropTopReferenceColor.fill(topReferenceColor.element)
            // checkpoint: 2. 是否为相似线条例如黑色边框,灰色边框, 白色边框
            val topCheckPoint2 = isSimilarLine(
                pixelsTop,
                cropTopReferenceColor,
                IntRange.EMPTY
            )

            // Only a uniform row goes on to the run measurement; any other row gives a top crop of
            // 0.
            if (topCheckPoint2) {
                // 测量顶部黑边的高度
                cropTopLength = findBlackBarHeight(
                    range = cropTopOffset.element until height,
                    bitmap = bitmap,
                    centerX = centerX,
                    width = width,
                    height = height,
                    referenceColor = topReferenceColor.element
                )
                Logger.d(
                    TAG,
                    "top ===> skipLengthAtStart = ${cropTopOffset.element}" +
                            "  blackHeight = $cropTopLength" +
                            "${" blackBarThreshold = "}$BLACK_BAR_THRESHOLD" +
                            " skipLengthAtStartOffset = ${cropTopOffset.element + cropTopLength}" +
                            "   blackBarThresholdOffset = ${cropTopOffset.element + BLACK_BAR_THRESHOLD}" +
                            "  "
                )
                // findBlackBarHeight counts from the inset row, not from the image edge, so at
                // least 40 more matching rows are needed below the inset on the center column; a
                // column matching all the way down returns 0 and also fails here.
                if (cropTopLength < BLACK_BAR_THRESHOLD) {
                    cropTopLength = 0
                    Logger.d(
                        TAG,
                        "top ===> black bar not high enough, return"
                    )
                } else {

                    cropTopReferenceColor.fill(topReferenceColor.element)
                    // Length of the two buffers handed to the tasks; the run has passed the
                    // threshold, so the size is at least 40 - 3 = 37 and never negative.
                    val size = cropTopLength - 3

                    val pixelsLeft = IntArray(size)
                    val pixelsRight = IntArray(size)

                    // All four top tasks are constructed before any of them is invoked; they are
                    // invoked inside indexOfFirst below, with the sampled row, the reference array
                    // and the offset holder shared among them.
                    val tasks = listOf(
                        TopStripMatchTask(
                            bitmap,
                            pixelsTop,
                            width,
                            cropTopOffset,
                            cropTopReferenceColor
                        ),
                        LeftOffsetMatchTask(
                            width,
                            cropTopLength,
                            bitmap,
                            cropTopOffset,
                            pixelsTop,
                            cropTopReferenceColor
                        ),
                        LeftStripMatchTask(
                            pixelsRight,
                            topReferenceColor,
                            bitmap,
                            pixelsLeft,
                            cropTopOffset,
                            cropTopLength
                        ),
                        BottomStripMatchTask(
                            width,
                            cropTopLength,
                            bitmap,
                            topReferenceColor,
                            cropTopOffset,
                            pixelsRight,
                            pixelsLeft
                        )
                    )
                    // 调用需要裁剪的TASK

                    val failedRectangleIndex =
                        tasks.indexOfFirst {
                            // Each task is called as a function and its result cast to Boolean, so
                            // a non-Boolean result throws ClassCastException; indexOfFirst stops
                            // at the first false, and the tasks after it are never called.
                            !(it() as Boolean)
                        }

                    // Any failed task drops the top crop to 0, and the logged index shows which
                    // task failed.
                    if (failedRectangleIndex != -1) {
                        Logger.d(
                            TAG,
                            "top ===> $failedRectangleIndex rectangle border is not black, return "
                        )
                        // 恢复顶部裁剪边缘为0
                        cropTopLength = 0
                    } else {
                        // Turns the run into the first row to keep: with an inset of 140 and a run
                        // of 49, the crop starts at row 140 + 1 + 49 = 190, capped at height - 1.
                        cropTopLength = (cropTopOffset.element + 1 + cropTopLength).coerceAtMost(
                            height - 1
                        )
                    }
                }
            } else {
                Logger.d(
                    TAG,
                    "top ===> skipLengthAtStart = ${cropTopOffset.element} " +
                            "blackBarThreshold = $BLACK_BAR_THRESHOLD" +
                            " " + "blackBarThresholdOffset = ${cropTopOffset.element + BLACK_BAR_THRESHOLD}" +
                            "  "
                )
                cropTopLength = 0
                Logger.d(
                    TAG,
                    "top ===> horizontal line is not black, return"
                )
            }

            cropTopLength
        }

        //裁剪图片边框
        val pixelsBottom = IntArray(width)
        val cropBottomReferenceColor = IntArray(width)
        // The same 13% inset as the top, counted up from the bottom edge.
        val cropBottomOffset = Ref.IntRef().apply { element = maxBorder.roundToInt() }
        // Reads the row at height - inset; for a height of 1080 and an inset of 140 that is row
        // 940, while the run measurement below starts at row 939.
        bitmap.getPixels(
            /* pixels = */ pixelsBottom,
            /* offset = */ 0,
            /* stride = */ width,
            /* x = */ 0,
            /* y = */ height - cropBottomOffset.element,
            /* width = */ width,
            /* height = */ 1
        )

        // The bottom reference is the center pixel of that row and is tested against black with
        // the same distance of 90 as the top.
        val bottomReferenceColor = Ref.IntRef().apply { element = pixelsBottom[centerX] }

        val cropBottomCheckPoint1 = isColorSimilar(
            Color.BLACK,
            bottomReferenceColor.element,
            90
        )

        val bottomCropLength = if (!cropBottomCheckPoint1) {
            Logger.d(
                TAG,
                "bottom ===> center point color =${bottomReferenceColor.element.hexStringForColor()} " +
                        " is not black, return "
            )
            0
        } else {
            var cropBottomLength = 0
            Logger.d(
                TAG,
                "bottom ===> skipLengthAtStart = ${cropBottomOffset.element} " +
                        "blackBarThreshold = $BLACK_BAR_THRESHOLD" +
                        " skipLengthAtStartOffset = ${height - cropBottomOffset.element}" +
                        "   blackBarThresholdOffset = ${height - (cropBottomOffset.element + BLACK_BAR_THRESHOLD)}" +
                        "  "
            )
            // Same uniformity check as the top, now against the bottom row's center color.
            cropBottomReferenceColor.fill(bottomReferenceColor.element)

            val cropBottomCheckPoint2 = isSimilarLine(
                pixelsBottom,
                cropBottomReferenceColor,
                IntRange.EMPTY
            )

            if (!cropBottomCheckPoint2) {
                cropBottomLength = 0
                Logger.d(
                    TAG,
                    "bottom ===> horizontal line is not black, return"
                )
            } else {
                // A descending range makes findBlackBarHeight walk the center column upward; with
                // height 1080 and inset 140 it starts at 939 and, if row 880 is the first
                // mismatch, returns 939 - 880 - 1 = 58.
                cropBottomLength = findBlackBarHeight(
                    range = (height - 1 - cropBottomOffset.element) downTo 0,
                    bitmap = bitmap,
                    centerX = centerX,
                    width = width,
                    height = height,
                    referenceColor = bottomReferenceColor.element
                )
                // A run shorter than 40 counts as no bar.
                if (cropBottomLength < BLACK_BAR_THRESHOLD) {
                    cropBottomLength = 0
                    Logger.d(
                        TAG,
                        "bottom ===> black bar is not high enough, return"
                    )
                } else {
                    cropBottomReferenceColor.fill(bottomReferenceColor.element)
                    // These buffers are 30 shorter than the run, not 3 shorter; the run is at
                    // least 40 here, so the size is at least 10.
                    val size = (cropBottomLength - 30)
                    val pixelsLeft = IntArray(size)
                    val pixelsRight = IntArray(size)

                    // The four bottom tasks get the same kind of shared state as the top ones: the
                    // bitmap, the sampled row, its reference color and the offset holder.
                    val tasks = listOf(
                        RightEdgeMatchTask(
                            bitmap,
                            pixelsBottom,
                            width,
                            height,
                            cropBottomOffset,
                            cropBottomLength,
                            cropBottomReferenceColor
                        ),
                        BottomEdgeMatchTask(
                            width,
                            height,
                            bitmap,
                            cropBottomOffset,
                            pixelsBottom,
                            cropBottomReferenceColor
                        ),
                        TopEdgeMatchTask(
                            height,
                            cropBottomLength,
                            bitmap,
                            bottomReferenceColor,
                            cropBottomOffset,
                            pixelsRight,
                            pixelsLeft
                        ),
                        LeftEdgeMatchTask(
                            width,
                            height,
                            cropBottomLength,
                            bitmap,
                            bottomReferenceColor,
                            cropBottomOffset,
                            pixelsRight,
                            pixelsLeft
                        )
                    )

                    // Same first-failure search as the top: once one task returns false, the later
                    // ones are skipped.
                    val index=tasks.indexOfFirst {
                        !(it() as Boolean)
                    }

                    if (index != -1){
                        Logger.d(
                            TAG,
                            "bottom ===>  $index rectangle border is not black, return "
                        )
                        cropBottomLength = 0
                    }else{
                        // Rows to remove from the bottom: an inset of 140, plus 1, plus a run of
                        // 58 gives 199, capped at height - 1.
                        cropBottomLength = (cropBottomOffset.element + 1 + cropBottomLength).coerceAtMost(
                            (height - 1)
                        )
                    }
                }
            }
            cropBottomLength
        }

        //crop 底部向上的距离
        val cropBottom = height - 1 - bottomCropLength

        //是否没有黑边
        val blackPoint = (topOffsetRange == 0 &&
                cropBottom == height)

        if (blackPoint) {
            logTime("allBlack--", spendBegin, bitmap)
            return bitmap
        }


        // Column buffer for the left side: getPixels with stride 1 and width 1 stores one pixel
        // per row in consecutive entries, so pixels[y] is the pixel at row y.
        val pixels = IntArray(height)
        // Filled with the left reference color for the uniformity check of the whole column.
        val referenceColorLeft = IntArray(height)

        // 裁剪左边黑边
        val cropLeftOffset = Ref.IntRef().apply { element = (width * 0.13F).roundToInt() }

        // Reads the column at x = round(width * 0.13); for a width of 1920 that is column 250.
        bitmap.getPixels(
            /* pixels = */ pixels,
            /* offset = */ 0,
            /* stride = */ 1,
            /* x = */ cropLeftOffset.element,
            /* y = */ 0,
            /* width = */ 1,
            /* height = */ height
        )

        // The pixel at mid-height of that column becomes the left reference color.
        val leftReferencePixel = Ref.IntRef().apply { element = pixels[height / 2] }

        // 检查左侧参照点是否为黑色
        val cropLeftCheckPoint1 = isColorSimilar(
            Color.BLACK,
            leftReferencePixel.element,
            90
        )
        val leftOffsetRange = if (!cropLeftCheckPoint1) {
            Logger.d(
                TAG,
                "left ===> center point color =${leftReferencePixel.element.hexStringForColor()}" +
                        "  is not black, return "
            )
            0
        } else {
            var cropLeftOffsetRange = 0
            referenceColorLeft.fill(leftReferencePixel.element)
            // The column must match the reference within distance 30 at every second row and at
            // its last row.
            val cropLeftCheckPoint2 =
                isSimilarLine(
                    pixels,
                    referenceColorLeft,
                    IntRange.EMPTY
                )

            if (cropLeftCheckPoint2) {
                // findBlackBarWidth walks the middle row rightward from the inset column; unlike
                // the height search, it returns the full count when every pixel up to the right
                // edge matches.
                cropLeftOffsetRange =
                    findBlackBarWidth(
                        range = cropLeftOffset.element until width,
                        bitmap = bitmap,
                        centerY = height / 2,
                        width = width,
                        height = height,
                        referenceColor = leftReferencePixel.element
                    )
                Logger.d(
                    TAG,
                    "left ===> skipLengthAtStart = ${cropLeftOffset.element}" +
                            "  blackWidth = $cropLeftOffsetRange" +
                            "${" blackBarThreshold = "}$BLACK_BAR_THRESHOLD" +
                            " skipLengthAtStartOffset = ${(cropLeftOffset.element)}" +
                            "   blackBarThresholdOffset = ${cropLeftOffset.element + BLACK_BAR_THRESHOLD}" +
                            "  "
                )
                // A run narrower than 40 leaves the left side uncropped.
                if (cropLeftOffsetRange < BLACK_BAR_THRESHOLD) {
                    Logger.d(TAG, " left ===> black bar not high enough, return")
                    cropLeftOffsetRange = 0
                } else {
                    // Buffers sized run - 3, which is at least 37 after the threshold check.
                    val pixelsLeft = IntArray((cropLeftOffsetRange - 3))
                    val pixelsRight = IntArray(cropLeftOffsetRange - 3)

                    // Only pixelsRight is filled with the reference color; pixelsLeft still holds
                    // zeros when the tasks are built.
                    pixelsRight.fill(leftReferencePixel.element)
                    // The four left tasks share the sampled column, its reference arrays and the
                    // offset holder.
                    val tasks = listOf(
                        BottomLeftMatchTask(
                            bitmap,
                            pixelsLeft,
                            cropLeftOffsetRange,
                            cropLeftOffset,
                            pixelsRight
                        ),
                        CornerMatchTaskA(
                            cropLeftOffsetRange,
                            height,
                            bitmap,
                            cropLeftOffset,
                            pixelsLeft,
                            pixelsRight
                        ),
                        TopLeftMatchTask(
                            referenceColorLeft,
                            leftReferencePixel,
                            bitmap,
                            pixels,
                            cropLeftOffset,
                            height
                        ),
                        TopRightMatchTask(
                            cropLeftOffsetRange,
                            height,
                            bitmap,
                            leftReferencePixel,
                            cropLeftOffset,
                            referenceColorLeft,
                            pixels
                        )
                    )

                    // Index of the first failing task, or -1 when all pass; no task after a
                    // failure is invoked.
                    val index = tasks.indexOfFirst {
                        !(it() as Boolean)
                    }

                    if (index != -1) {
                        Logger.d(
                            TAG,
                            "left ===> $index rectangle border is not black, return "
                        )
                        cropLeftOffsetRange = 0
                    } else {
                        // First column to keep: an inset of 250, plus 1, plus a run of 60 gives
                        // 311, capped at width - 1.
                        cropLeftOffsetRange = (cropLeftOffset.element + 1 + cropLeftOffsetRange).coerceAtMost(width - 1)
                    }
                }

            } else {

                Logger.d(
                    TAG,
                    "left ===> skipLengthAtStart = ${cropLeftOffset.element} " +
                            "blackBarThreshold = $BLACK_BAR_THRESHOLD" +
                            " " + "blackBarThresholdOffset = ${cropLeftOffset.element + BLACK_BAR_THRESHOLD}" +
                            "  "
                )
                cropLeftOffsetRange = 0
                Logger.d(
                    TAG,
                    "top ===> horizontal line is not black, return"
                )
            }


            cropLeftOffsetRange
        }

        // about right

        val rightPixels = IntArray(height)
        // Column-length array, filled with the right reference color for the uniformity check.
        val rightReferenceColor = IntArray(height)

        // 裁剪右边黑边
        val rightOffset = Ref.IntRef().apply { element = (width * 0.13F).roundToInt() }

        // Reads the column at width - inset; for a width of 1920 and an inset of 250 that is
        // column 1670.
        bitmap.getPixels(
            /* pixels = */ rightPixels,
            /* offset = */ 0,
            /* stride = */ 1,
            /* x = */ width - rightOffset.element,
            /* y = */ 0,
            /* width = */ 1,
            /* height = */ height
        )

        // The mid-height pixel of that column is the right reference color and is checked against
        // black with distance 90.
        val referenceColor = Ref.IntRef().apply { element = rightPixels[height / 2] }
        val cropRightCheckPoint1 = isColorSimilar(
            Color.BLACK,
            referenceColor.element,
            90
        )

        val cropRightOffset = if (!cropRightCheckPoint1) {
            Logger.d(
                TAG,
                "right ===>  referenceColor = ${referenceColor.element.hexStringForColor()} is not Black, return"
            )

            0
        } else {
            var cropRightOffset = 0
            rightReferenceColor.fill(referenceColor.element)
            // 中间点黑色像素线条
            val cropRightCheckPoint2 = isSimilarLine(
                rightPixels,
                rightReferenceColor,
                IntRange.EMPTY
            )

            // A column that does not match its reference throughout leaves the right side at 0.
            if (!cropRightCheckPoint2) {
                Logger.d(
                    TAG,
                    "right ===> skipLengthAtStart = ${rightOffset.element} " +
                            "blackBarThreshold = $BLACK_BAR_THRESHOLD" +
                            " " + "blackBarThresholdOffset = ${width - (rightOffset.element + BLACK_BAR_THRESHOLD)}" +
                            "  "
                )
                cropRightOffset = 0
                Logger.d(
                    TAG,
                    "top ===> horizontal line is not black, return"
                )
            } else {
                // The run search starts two columns left of the sampled column, at width - inset -
                // 2 (1668 for width 1920), and walks the middle row leftward; a first mismatch at
                // column x yields start - x - 1.
                cropRightOffset = findBlackBarWidth(
                    range = ((width - 1) - rightOffset.element - 1) downTo 0,
                    bitmap = bitmap,
                    centerY = height / 2,
                    width = width,
                    height = height,
                    referenceColor = referenceColor.element
                )
                Logger.d(
                    TAG,
                    "right ===> skipLengthAtStart = ${rightOffset.element}" +
                            "  blackWidth = $cropRightOffset" +
                            "${" blackBarThreshold = "}$BLACK_BAR_THRESHOLD" +
                            " skipLengthAtStartOffset = ${width - rightOffset.element}" +
                            "   blackBarThresholdOffset = ${width - (rightOffset.element + BLACK_BAR_THRESHOLD)}" +
                            "  "
                )
                // A run narrower than 40 is not cropped.
                if (cropRightOffset < BLACK_BAR_THRESHOLD) {
                    Logger.d(TAG, " right ===> black bar not high enough, return")
                    cropRightOffset = 0
                } else {
                    // Buffer length is run - 3, at least 37 here.
                    val pixelsLeft = IntArray((cropRightOffset - 3))
                    val pixelsRight = IntArray(cropRightOffset - 3)

                    // As on the left, only pixelsRight receives the reference color.
                    pixelsRight.fill(referenceColor.element)

                    // The four right tasks share the sampled column, the reference arrays and the
                    // offset holder.
                    val tasks = listOf(
                        RightOffsetMatchTask(
                            cropRightOffset,
                            width,
                            bitmap,
                            rightOffset,
                            pixelsLeft,
                            pixelsRight
                        ),
                        BottomRightMatchTask(
                            bitmap,
                            pixelsLeft,
                            cropRightOffset,
                            width,
                            rightOffset,
                            height,
                            pixelsRight
                        ),
                        BottomOffsetMatchTask(
                            width,
                            cropRightOffset,
                            height,
                            bitmap,
                            referenceColor,
                            rightOffset,
                            rightReferenceColor,
                            rightPixels
                        ),
                        TopOffsetMatchTask(
                            width,
                            height,
                            bitmap,
                            referenceColor,
                            rightOffset,
                            rightReferenceColor,
                            rightPixels
                        )
                    )
                    // Stops at the first task returning false; tasks after it are not invoked.
                    val index = tasks.indexOfFirst {
                        !(it() as Boolean)
                    }
                    if (index != -1) {
                        Logger.d(
                            TAG,
                            "right ===> $index rectangle border is not black, return "
                        )
                        cropRightOffset = 0
                    } else {
                        // This side adds 2 rather than 1: an inset of 250, plus 2, plus a run of
                        // 60 gives 312 columns to remove from the right, capped at width - 1.
                        cropRightOffset = (rightOffset.element + 2 + cropRightOffset).coerceAtMost(
                            width -1
                        )
                    }
                }

            }
            cropRightOffset
        }

        // crop right
        val cropRight = (width - 1) - cropRightOffset


        // Time stamp taken after the four scans, so the crop below is timed on its own.
        val spendScan = System.currentTimeMillis()
        // Exclusive right bound, equal to width - cropRightOffset; for example 1920 - 312 = 1608.
        val cropRightXY = cropRight + 1
        // Exclusive bottom bound, equal to height - bottomCropLength; for example 1080 - 199 =
        // 881.
        val cropBottomXY = cropBottom + 1
        // 不设置Crop的位置 图片不做裁剪
        if (leftOffsetRange == 0 && topOffsetRange == 0 && cropBottomXY == height && cropRightXY == width) {
            // No side produced a crop, so the input bitmap is returned unchanged.
            logTime("notCrop--", spendBegin, bitmap)
            return bitmap
        }
        Logger.d(
            TAG,
            " final crop leftOffset = $leftOffsetRange  rightOffset = $cropRightOffset" +
                    " bottomOffset = $bottomCropLength topOffset = $topOffsetRange"
        )

        // Guards against cutting away too much: a left or right crop of at least width / 2, or a
        // top or bottom crop of at least height / 2, returns the input unchanged.
        if (leftOffsetRange >= centerX || cropRightOffset >= centerX ||
            topOffsetRange >= height / 2 || bottomCropLength >= height / 2) {
            Logger.e(
                TAG,
                " crop size larger than the half of the image, return"
            )
            return bitmap
        } else {
            logTime("scanBitmap", spendBegin, bitmap)
        }
        // 四个点坐标
        val result = if (rotation != 0) {
            // The rotation, in degrees, is applied to the cropped region while it is copied.
            val matrix = Matrix()
            matrix.postRotate(rotation.toFloat())

            // With a matrix, createBitmap returns the cropped area transformed by it, so for 90 or
            // 270 degrees the result's width and height are swapped; filter = true smooths the
            // sampling for transforms beyond a plain translation.
            Bitmap.createBitmap(
                bitmap,
                /* x = */ leftOffsetRange,
                /* y = */ topOffsetRange,
                /* width = */ cropRightXY - leftOffsetRange, // right-left
                /* height = */ cropBottomXY - topOffsetRange, // bottom-top
                /* m = */ matrix,
                /* filter = */ true
            )
        } else {
            // Without rotation, the result is the plain sub-rectangle at (left, top); in the
            // example it is 1608 - 311 = 1297 wide and 881 - 190 = 691 high.
            Bitmap.createBitmap(
                /* source = */ bitmap,
                /* x = */ leftOffsetRange,
                /* y = */ topOffsetRange,
                /* width = */ cropRightXY - leftOffsetRange, // right-left
                /* height = */ cropBottomXY - topOffsetRange // bottom-top
            )
        }

        // Measured from spendScan, so this time covers only the crop; it is logged with the
        // result's size.
        logTime("cropBitmap", spendScan, result)

        return result

    }

    /**
     * 按步长 2、颜色距离 30 比较两组像素
     *
     * @param pixelsTop IntArray
     * @param pixelsBottom IntArray
     * @param range IntRange
     *
     * @return Boolean
     */
    private fun isSimilarLine(
        pixelsTop: IntArray,
        pixelsBottom: IntArray,
        range: IntRange,
    ) = contentSimilarWithStep(
        pixelsTop,
        pixelsBottom,
        range,
        2,
        SIMILAR_COLOR_DISTANCE
    )


    /**
     * 按步长比较两组像素的颜色是否相似，索引落在 range 内时视为相似
     *
     * @param pixelsTop IntArray
     * @param pixelsBottom IntArray
     * @param range IntRange
     * @param step Int
     * @param threshold Int
     *
     * @return Boolean
     */
    fun contentSimilarWithStep(
        pixelsTop: IntArray,
        pixelsBottom: IntArray,
        range: IntRange,
        step: Int,
        threshold: Int,
    ): Boolean {
        // The same array reference needs no comparison.
        if (pixelsTop === pixelsBottom) return true
        // Arrays of different lengths are never similar.
        if (pixelsBottom.size != pixelsTop.size) return false
        // The last elements are compared first because the stepped loop can skip the final index;
        // empty arrays both fall back to 0, whose distance is 0, so they count as similar for any
        // positive threshold.
        val thisPixel = pixelsTop.lastOrNull() ?: 0
        val otherPixel = pixelsBottom.lastOrNull() ?: 0
        if (!isColorSimilar(thisPixel, otherPixel, threshold)) return false
        // Visits indices 0, step, 2 * step and so on; with step 2 and 1920 pixels that is 0 to
        // 1918, and index 1919 was checked above.
        for (i in pixelsTop.indices step step) {
            // Reaching an index inside range ends the scan with success, so range marks where
            // checking stops; the IntRange.EMPTY that isSimilarLine passes in this object never
            // matches.
            if (i in range) {
                return true
            }
            // The first pair whose distance is not below the threshold fails the line and is
            // logged with both colors.
            if (!isColorSimilar(pixelsTop[i], pixelsBottom[i], threshold)) {
                Logger.d(
                    TAG,
                    "contentSimilarWithStep => different color index = $i  this=${pixelsTop[i].hexStringForColor()}" +
                            "  other=${pixelsBottom[i].hexStringForColor()}"
                )
                return false
            }
        }
        return true
    }

    /**
     * 两种颜色的欧式距离是否小于阈值
     *
     * @param color1 Int
     * @param color2 Int
     * @param threshold Int
     *
     * @return Boolean
     */
    private fun isColorSimilar(color1: Int, color2: Int, threshold: Int) = run {
        // Alpha is ignored; only the red, green and blue channels enter the distance.
        val fDiffR: Double = Color.red(color1).toDouble() - Color.red(color2)
        val fDiffG: Double = Color.green(color1).toDouble() - Color.green(color2)
        val fDiffB: Double = Color.blue(color1).toDouble() - Color.blue(color2)
        // The comparison is strict: with threshold 90, gray (50,50,50) is about 86.6 from black
        // and passes, while (52,52,52), at about 90.07, does not; the largest possible distance is
        // about 441.7.
        sqrt(fDiffR * fDiffR + fDiffG * fDiffG + fDiffB * fDiffB) < threshold
    }


    /**
     * 上下黑边的高度
     *
     * @param range IntProgression
     * @param bitmap Bitmap
     * @param centerX Int
     * @param width Int
     * @param height Int
     * @param referenceColor Int
     *
     * @return Int
     */
    private fun findBlackBarHeight(
        range: IntProgression,
        bitmap: Bitmap,
        centerX: Int,
        width: Int,
        height: Int,
        referenceColor: Int,
    ): Int {
        // Holds the last index visited, which becomes the position of the first mismatch.
        var index = 0
        // One entry per row; with stride 1 and width 1, pixels[y] is row y of the chosen column,
        // and centerX is capped at width - 1 so that column lies inside the bitmap.
        val pixels = IntArray(1 * height)
        val bitmapHeight = height
        bitmap.getPixels(
            /* pixels = */ pixels,
            /* offset = */ 0,
            /* stride = */ 1,
            /* x = */ centerX.coerceAtMost(width - 1),
            /* y = */ 0,
            /* width = */ 1,
            /* height = */ bitmapHeight
        )

        for (topIndex in range) {
            index = topIndex
            // This loop runs once with i = 0, so each step compares pixels[topIndex] alone.
            for (i in 0 until 1) {
                val isSimilar = isColorSimilar(
                    pixels[topIndex * 1 + i],
                    referenceColor,
                    SIMILAR_COLOR_DISTANCE
                )
                if (!isSimilar) {
                    // Ascending ranges return index - 1 - first and descending ones first - index
                    // - 1: starting at 140 with the first mismatch at 190 gives 49, and a mismatch
                    // at the very first index gives 1 in either direction.
                    return if (range.first < range.last) {
                        index--
                        abs(index - range.first)
                    } else {
                        abs(index + 1 - range.first)
                    }
                }
            }
            // Matching all the way to range.last ends the loop and the method returns 0, so a
            // column that never changes color reports no bar.
            if (index == range.last) {
                // 黑色longSide不足
                break
            }
        }
        // An empty range also reaches this line and gives 0.
        return 0
    }

    /**
     * left-right 黑边
     *
     * @param range IntProgression
     * @param bitmap Bitmap
     * @param centerY Int
     * @param width Int
     * @param height Int
     * @param referenceColor Int
     *
     * @return Int
     */
    private fun findBlackBarWidth(
        range: IntProgression,
        bitmap: Bitmap,
        centerY: Int,
        width: Int,
        height: Int,
        referenceColor: Int,
    ): Int {
        var index = 0
        // Count rises once per matching pixel, so it equals the number of indices walked before a
        // mismatch.
        var count = 0
        // Reads the single row at centerY, capped at height - 1, so pixels[x] is the pixel at
        // column x.
        val pixels = IntArray(width * 1)
        bitmap.getPixels(
            /* pixels = */ pixels,
            /* offset = */ 0,
            /* stride = */ width,
            /* x = */ 0,
            /* y = */ centerY.coerceAtMost(height - 1),
            /* width = */ width,
            /* height = */ 1
        )

        for (topIndex in range) {
            index = topIndex
            for (i in 0 until 1) {
                val isSimilar = isColorSimilar(
                    pixels[i * width + topIndex],
                    referenceColor,
                    SIMILAR_COLOR_DISTANCE
                )
                if (!isSimilar) {
                    // Same arithmetic as findBlackBarHeight: an ascending start of 250 with a
                    // mismatch at 311 gives 60, and a descending start of 1668 with a mismatch at
                    // 1607 gives 60.
                    return if (range.first < range.last) {
                        index--
                        abs(index - range.first)
                    } else {
                        abs(index + 1 - range.first)
                    }
                }
                count++
            }
            if (index == range.last) {
                // Unlike findBlackBarHeight, a run that reaches range.last returns the number of
                // matching pixels, so a row that matches to the edge still yields a width.
                return count
            }
        }
        // An empty range leaves count at 0.
        return count
    }

    /**
     * @param tag String
     * @param begin Long
     * @param bitmap Bitmap?
     */
    fun logTime(
        tag: String,
        begin: Long,
        bitmap: Bitmap? = null
    ) {
        // Elapsed wall-clock milliseconds since begin, measured with System.currentTimeMillis.
        val spendTime = System.currentTimeMillis() - begin

        // For a null bitmap, both width and height are printed as null.
        Logger.d(
            TAG,
            "$tag: spendTime: $spendTime ms" + " ---imageSize: " +
                    "width-${bitmap?.width}  height-${bitmap?.height}"
        )
    }
}
