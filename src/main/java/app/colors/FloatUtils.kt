/*
 * Reports whether any matrix value's magnitude exceeds skewAngle; a null array gives false.
 */
package app.colors

import kotlin.math.abs

object FloatUtils {

    fun isSkew(matrixValues: FloatArray?, skewAngle: Float = 0F): Boolean {
        if(matrixValues == null) {
            return false
        }
        return matrixValues.any { abs(it) > skewAngle }
    }
}
