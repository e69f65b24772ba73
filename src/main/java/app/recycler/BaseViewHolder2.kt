/*
 * Plain open ViewHolder that serves as the upper bound for these adapters' holder types.
 */
package app.recycler

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView) {

}
