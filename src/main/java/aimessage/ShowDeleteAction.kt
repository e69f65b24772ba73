/*
 * This typewriter end callback makes the row's delete button visible again after a payload replay.
 */
package aimessage

import android.view.View
import kotlin.jvm.internal.Lambda

class ShowDeleteAction(
    private val holder: MessageAdapter.MessageViewHolder
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        holder.deleteButton.visibility = View.VISIBLE
    }
}
