/*
 * Holder whose whole item view is a single ImageView.
 */
package banner.upsell

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(itemView: ImageView) : RecyclerView.ViewHolder(itemView)
