/*
 * Handles a tap on one size option so that at most one option is selected. It updates the flags,
 * refreshes the adapter and reports the new choice.
 */
package bralaro

import android.view.View

class SizeItemClickListener(
    val adapter: SizeOptionAdapter,
    val pos: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val item = adapter.items!!.get(pos)
        // Tapping the option that is already selected does nothing, and the listener is not
        // called.
        if (!item.selected) {
            adapter.items!!.find {
                it.selected
            }.apply {
                // The find result may be null when nothing is selected yet, hence the safe call.
                this?.selected = false
            }
            item.selected = true
            adapter.notifyDataSetChanged()
            adapter.itemClickListener?.onItemSelected(pos, item)
        }
    }
}
