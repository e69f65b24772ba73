/*
 * Binds a holder to a page index already folded into the data; isLooping reports whether the list
 * wraps around.
 */
package com.zalrolix.screens.changelayout

import androidx.recyclerview.widget.RecyclerView

fun interface ViewHolderBinder<H: RecyclerView.ViewHolder>{
    fun bindViewHolder(holder: H, position: Int, isLooping: Boolean)
}
