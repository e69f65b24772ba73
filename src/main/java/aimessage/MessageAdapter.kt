/*
 * Feeds a RecyclerView of ChatGPTMessage rows that all share one MessageViewHolder layout. A full
 * bind shows the text at once, shows the delete button unless the item equals placeholderMessage,
 * and wires row and delete clicks to listeners that receive this adapter and the holder. Notifying
 * a row with payloadKey rebinds it so its text is typed out again, with the delete button hidden
 * until ShowDeleteAction runs. Callers change items directly, because the adapter never sends its
 * own change notifications.
 */
package aimessage

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.chatgpt2.ChatGPTMessage
import app.click2.ItemClickListener
import app.display.ScreenUtils
import app.photos2.DispatchingClickListener
import app.tips.TipState
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views.TypeWriterTextView
import java.util.Date

class MessageAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A null entry binds as empty text with delete shown, because null never equals
     * placeholderMessage.
     */
    val items: ArrayList<ChatGPTMessage?> = ArrayList()
    /**
     * It is compared by message text through TextUtils.equals, not by identity, so two null texts
     * also match.
     */
    var selectedMessage: ChatGPTMessage? = null
    var messageActionListener: ((ChatGPTMessage, Int) -> Unit)? = null

    var animListener: TypeWriterTextView.AnimListener? = null

    // Payload that makes a bound row replay its text with the typewriter animation
    val payloadKey: Int = 0x22

    /**
     * This is a sentinel row with empty fields, and any row equal to it by equals has its delete
     * button hidden in the full bind.
     */
    val placeholderMessage = ChatGPTMessage("", "", "", "", Date())
    var animating: Boolean = true

    override fun getItemViewType(position: Int): Int {
        return MessageViewHolder.VIEW_TYPE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MessageViewHolder(parent)
    }

    override fun getItemCount(): Int {
        return items.size;
    }

    /**
     * The row is retyped only when the first payload is payloadKey. Any other non-empty payload
     * leaves the row untouched, and an empty list goes to the default implementation, which runs
     * the full bind below. This path relies on the animListener, padding and text size that an
     * earlier full bind set.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            if (payloads[0] == payloadKey) {
                if (holder is MessageViewHolder) {
                    val msg = items[position]

                    val isSelected =
                        TextUtils.equals(
                            selectedMessage?.message,
                            items[position]?.message
                        )

                    holder.message = msg
                    // Kept hidden until the animation's end callback runs ShowDeleteAction.
                    holder.deleteButton.visibility = View.GONE
                    // the delete button comes back once the text has been typed out
                    holder.typewriterText.showTextWithTypeWriterAnim(
                        msg?.message ?: "",
                        TipState.tipHelper?.messageAnimationInterval ?: 100L,
                        callBack = ShowDeleteAction(
                            holder
                        )
                    )

                    // bg style
                    holder.itemView.apply {
                        background = context.getDrawable(R.drawable.chatgpt_message_bg)
                    }

                    // listener
                    holder.itemView.setOnClickListener(
                        DispatchingClickListener(
                            1,
                            holder,
                            this
                        )
                    )

                    // The listener setup matches the full bind, so the button works once
                    // ShowDeleteAction reveals it.
                    holder.deleteButton.setOnClickListener(
                        ItemClickListener(
                            1,
                            this,
                            holder
                        )
                    )
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val msg = items[position]
        // The cast holds because onCreateViewHolder only ever builds MessageViewHolder.
        holder as MessageViewHolder

        val isSelected = TextUtils.equals(selectedMessage?.message, msg?.message)

        holder.message = msg

        if (msg == placeholderMessage) {
            holder.deleteButton.visibility = View.GONE
        } else {
            holder.deleteButton.visibility = View.VISIBLE
        }

        // The text appears without animation here, since only the payloadKey path runs the
        // typewriter effect.
        holder.typewriterText.setText(msg?.message ?: "")
        // Only the full bind attaches animListener, so a row needs a full bind before a payload
        // replay can report to it.
        holder.typewriterText.animListener = animListener
        holder.typewriterText.getTextView().setPadding(0,0,0,0)
        holder.typewriterText.getTextView().setTextSize(14.55f)

        // bg style
        holder.itemView.apply {
            background = context.getDrawable(R.drawable.chatgpt_message_bg)
        }

        // listener
        holder.itemView.setOnClickListener(
            DispatchingClickListener(
                1,
                holder,
                this
            )
        )

        holder.deleteButton.setOnClickListener(
            ItemClickListener(
                1,
                this,
                holder
            )
        )
    }

    /**
     * Inflating with the parent but without attaching gives the row layoutParams, which init
     * resizes before RecyclerView adds it.
     */
    class MessageViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_aimessage,
            parent,
            false
        )
    ) {
        val typewriterText: TypeWriterTextView =
            itemView.findViewById(R.id.textOptionAppCompatTextView)
        val deleteButton: ImageView = itemView.findViewById(R.id.ivDelete)

        /**
         * It is replaced on every bind with the row's item, which may be null.
         */
        var message: ChatGPTMessage? = null

        init {
            // rows span the screen width minus 60dp
            itemView.layoutParams.width =
                ScreenUtils.getScreenWidth(parent.context) - ScreenUtils.dipToPixels(
                    60.0f
                )
        }


        companion object {
            const val VIEW_TYPE = 0
        }
    }
}
