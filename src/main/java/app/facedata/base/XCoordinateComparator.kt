package app.facedata.base

import android.graphics.PointF

/**
 * compareValues ranks null lowest, so null points sort first.
 */
class XCoordinateComparator : Comparator<PointF?> {

    //sort candidates by their x coordinate in an ascending manner
    override fun compare(p1: PointF?, p2: PointF?): Int =
        compareValues(p1?.x, p2?.x)

}
