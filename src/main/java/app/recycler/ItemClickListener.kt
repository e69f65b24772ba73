/*
 * Abstract click callback that receives the view, position and item. The adapters pass
 * throttleMillis as the debounce interval.
 */
package app.recycler

import android.view.View

abstract class ItemClickListener<DATA>(throttle: Int = 0) {

    val throttleMillis: Int = 500
    abstract fun onClick(view: View, position: Int, data: DATA)

}
