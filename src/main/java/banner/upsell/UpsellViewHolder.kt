/*
 * Holds a RecyclerView row with a RelativeLayout root and keeps its image view for binding.
 */
package banner.upsell

import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView

class UpsellViewHolder(itemView: RelativeLayout, content: ImageView) : RecyclerView.ViewHolder(itemView) {
    val contentImage: ImageView = content
}
