package chatstate

import livechat.LiveChatManager

/**
 * State of the full-screen chat window, shared by the window and the floating chat button.
 */
object LiveChatState {
    class WindowState {
        @JvmField
        var isOpen = false
    }

    /**
     * The chat's data side: LiveChatManager's data-request callback, reset when the window closes.
     */
    class Session {
        fun reset() {
            LiveChatManager.getDataRequestCallback()?.reset()
        }
    }

    val windowState = WindowState()
    val session = Session()
}
