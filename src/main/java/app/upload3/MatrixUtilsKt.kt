/*
 * Reads a Matrix rotation in whole degrees: setRotate(90) leaves skewX -1 and scaleX 0, so atan2
 * gives -90, negated to 90.
 */
package app.upload3

import android.graphics.Matrix

fun Matrix.getRotationAngle(): Float {
    return -Math.round(Math.atan2(values()[Matrix.MSKEW_X].toDouble(), values()[Matrix.MSCALE_X].toDouble()).toFloat() * (180 / Math.PI)).toFloat()
}

fun Matrix.values(): FloatArray {
    val flatMatrix = FloatArray(9)
    getValues(flatMatrix)
    return flatMatrix
}
