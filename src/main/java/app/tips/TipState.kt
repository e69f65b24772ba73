package app.tips

import app.chatgpt4.ChatGPTConfigResponse

class TipState {
    /**
     * Process-wide state shared by every caller; nothing here is synchronized.
     */
    companion object {
        @JvmField var tipHelper: ChatGPTConfigResponse? = null
        var currentCategory: String? = null
        var tipVisible = false
        var tipDismissed = false
        @JvmField var tipsEnabled = true
        var tipsAutoShow = true
        val showedTipCategorySet = HashSet<String>()
        /** The wand animation plays with the first AI message only; AIMessageFragment clears it. */
        var showWandAnimation = true
    }
}
