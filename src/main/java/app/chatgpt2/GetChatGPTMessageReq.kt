/*
 * Carries the inputs for one message request, including optional product, card, font and template
 * choices and a length limit.
 */
package app.chatgpt2

data class GetChatGPTMessageReq(
    val prompt: String,
    val subProductId: String?,
    val subProductOptionId: String?,
    val categoryId: String,
    val cardType: String?,
    val fontName: String?,
    val index: Int,
    val templateName: String?,
    val maxLength: Int
) {
    /**
     * Shorter form that passes an empty subProductId and index 0 and forwards everything else
     * unchanged.
     */
    constructor(
        prompt: String,
        subProductOptionId: String?,
        categoryId: String,
        cardType: String?,
        fontName: String?,
        templateName: String?,
        maxLength: Int
    ) : this(prompt, "", subProductOptionId, categoryId, cardType, fontName, 0, templateName, maxLength)
}
