/*
 * Makes a holder for parent; InfiniteSizeAdapter casts the result to H, so it must be one.
 */
package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun interface ViewHolderCreator<H: RecyclerView.ViewHolder>{
    fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder
}
