/*
 * On success of a Single<Int>, removes the item at the given position from the options list and
 * moves the list title to a neighbouring index. It then refills the input with that item's prompt,
 * or reloads options and clears the input when the list is empty.
 */
package aimessage

import app.chatgpt2.ChatGPTMessage
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.AIMessageFragment
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class DeleteMessageObserver(
    private val fragment: AIMessageFragment,
    private val position: Int
) : SingleObserver<Int> {

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onSuccess(t: Int) {
        fragment.aiMessageTextOptionAdapter.apply {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
        val adapter = fragment.aiMessageTextOptionAdapter
        val itemCount = adapter.itemCount
        // If the removed item was the last one, e.g. position 3 in a list now holding 3 items, the
        // index steps back to 2; otherwise it stays on the index that now holds the next item.
        val selectIndex = if (position == itemCount) position - 1 else position
        fragment.updateListTitle(selectIndex)
        if (itemCount == 0) {
            fragment.loadTextOptions(false)
            fragment.clearInputText()
        } else if (itemCount > 0) {
            val idx = if (position == itemCount) position - 1 else position
            val item = fragment.aiMessageTextOptionAdapter.items.getOrNull(idx) as ChatGPTMessage?
            fragment.inputEditText.setText(item?.prompt)
        }
    }
}
