package app.facedata.base

import android.graphics.PointF

/**
 * compareValues ranks null lowest, so null points sort first.
 */
class YCoordinateComparator : Comparator<PointF?> {

    //sort candidates by their y coordinate in an ascending manner
    override fun compare(p1: PointF?, p2: PointF?): Int =
        compareValues(p1?.y, p2?.y)

}
