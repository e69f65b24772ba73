package channels

import app.core2.LinkedNode

/**
 * A queue node that can resume a receiver, hand over the sent value, or cancel its send.
 */
internal abstract class ChannelCancelable : LinkedNode() {
        abstract fun resumeReceive()
        abstract fun getSentValue(): Any?
        abstract fun cancelSend()
    }
