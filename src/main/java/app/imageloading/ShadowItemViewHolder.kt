/*
 * RecyclerView holder over a RelativeLayout item that keeps the background ImageView,
 * ISeeMeShadowImageView and foreground ImageView it is given, so binding code can reach them
 * directly.
 */
package app.imageloading

import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ISeeMeShadowImageView

class ShadowItemViewHolder(
        itemView: RelativeLayout,
        val backgroundView: ImageView,
        val iSeeMeImage: ISeeMeShadowImageView,
        val foregroundView: ImageView
) : RecyclerView.ViewHolder(itemView)
