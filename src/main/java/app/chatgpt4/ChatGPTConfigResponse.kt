/*
 * Configuration for the chat message feature, mapped by Gson. Each property is bound to a
 * snake_case JSON key by @SerializedName and is filled by reflection. Public properties therefore
 * have private setters, and several fields have no accessor outside the class at all. Required
 * text fields are lateinit, numbers default to 0 and optional fields default to null. equals,
 * hashCode and toString are written by hand over the same 26 properties in the same order. A
 * property added to the class must be added to all three, or equal objects may stop hashing alike.
 */
package app.chatgpt4

import com.google.gson.annotations.SerializedName
import com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.chatgpt.network.model.DefaultResponse

/**
 * Only the properties declared in this class feed equals, hashCode and toString.
 */
class ChatGPTConfigResponse: DefaultResponse() {
    /**
     * Reading any lateinit property before it is set throws UninitializedPropertyAccessException.
     * If the JSON lacks this key, the property stays unset, and hashCode, equals and toString then
     * throw too, because they read every lateinit field.
     */
    @SerializedName("btn_get_another_message")
    lateinit var btnGetAnotherMessage: String
        private set

    @SerializedName("btn_get_the_message")
    lateinit var btnGetTheMessage: String
        private set

    /**
     * Private with no getter; nothing outside this class reads it, so it only shows up in equals,
     * hashCode and toString.
     */
    @SerializedName("feature_button_text")
    private lateinit var featureButtonText: String

    /**
     * The class has a no-arg constructor, so Gson keeps this initializer and the value stays 0
     * when the key is absent.
     */
    @SerializedName("max_results_count")
    var maxResultsCount: Int = 0
        private set

    /**
     * Compared with List equality, so element order matters, and each element is matched by
     * PromptExampleMap.equals.
     */
    @SerializedName("prompt_example_map")
    lateinit var promptExampleMap: List<PromptExampleMap>
        private set

    @SerializedName("prompt_input_title")
    lateinit var promptInputTitle: String
        private set

    @SerializedName("prompt_input_title_second")
    lateinit var promptInputTitleSecond: String
        private set

    @SerializedName("prompt_text_max_length")
    private var promptTextMaxLength: Int = 0

    @SerializedName("sentiment_description")
    private lateinit var sentimentDescription: String

    @SerializedName("sentiment_title")
    private lateinit var sentimentTitle: String

    /**
     * In hashCode a Long contributes value xor (value ushr 32) as an Int; for 1500 that is simply
     * 1500.
     */
    @SerializedName("message_animation_interval")
    var messageAnimationInterval: Long = 0
        private set

    /**
     * A nested object with its own equals and hashCode, which this class delegates to; like the
     * other lateinit fields, it throws if the key is missing.
     */
    @SerializedName("loading_info")
    private lateinit var loadingInfo: LoadingInfo

    @SerializedName("chatgpt_tab_name")
    private lateinit var chatgptTabName: String

    /**
     * Optional fields from here on stay null when absent, hash as 0 and compare with ==, which
     * accepts null on either side.
     */
    @SerializedName("chatgpt_tab_cta_name")
    private var chatgptTabCtaName: String? = null

    @SerializedName("input_description")
    var inputDescription: String? = null
        private set

    /**
     * The HTML form is kept alongside the plain text; nothing here converts one into the other.
     */
    @SerializedName("input_description_html")
    var inputDescriptionHtml: String? = null
        private set

    @SerializedName("input_description_second")
    private var inputDescriptionSecond: String? = null

    @SerializedName("input_description_second_html")
    var inputDescriptionSecondHtml: String? = null
        private set

    @SerializedName("cta_btn_name")
    var ctaBtnName: String? = null
        private set

    @SerializedName("how_it_works")
    var howItWorks: String? = null
        private set

    @SerializedName("introduce_image_url")
    private var introduceImageUrl: String? = null

    @SerializedName("banner_image_url")
    var bannerImageUrl: String? = null
        private set

    @SerializedName("cta_name_description")
    var ctaNameDescription: String? = null
        private set

    @SerializedName("btn_magicmessage_url")
    var btnMagicMessageUrl: String? = null
        private set

    @SerializedName("empty_prompt_alert_message")
    var emptyPromptAlertMessage: String? = null
        private set

    @SerializedName("chatgpt_network_error")
    var chatgptNetworkError: String? = null
        private set

    /**
     * Combines the field hashes as a polynomial in 31. For example, with a running result of 7 and
     * a next field hash of 3, the result becomes 7*31+3 = 220. Int overflow wraps silently.
     */
    override fun hashCode(): Int {
        var result = btnGetAnotherMessage.hashCode()
        result = result * 31 + btnGetTheMessage.hashCode()
        result = result * 31 + featureButtonText.hashCode()
        result = result * 31 + maxResultsCount.hashCode()
        result = result * 31 + promptExampleMap.hashCode()
        result = result * 31 + promptInputTitle.hashCode()
        result = result * 31 + promptInputTitleSecond.hashCode()
        result = result * 31 + promptTextMaxLength.hashCode()
        result = result * 31 + sentimentDescription.hashCode()
        result = result * 31 + sentimentTitle.hashCode()
        result = result * 31 + messageAnimationInterval.hashCode()
        result = result * 31 + loadingInfo.hashCode()
        result = result * 31 + chatgptTabName.hashCode()
        // A null adds 0, so null and a value whose hash is 0 collide here; equals still tells them
        // apart.
        result = result * 31 + (chatgptTabCtaName?.hashCode() ?: 0)
        result = result * 31 + (inputDescription?.hashCode() ?: 0)
        result = result * 31 + (inputDescriptionHtml?.hashCode() ?: 0)
        result = result * 31 + (inputDescriptionSecond?.hashCode() ?: 0)
        result = result * 31 + (inputDescriptionSecondHtml?.hashCode() ?: 0)
        result = result * 31 + (ctaBtnName?.hashCode() ?: 0)
        result = result * 31 + (howItWorks?.hashCode() ?: 0)
        result = result * 31 + (introduceImageUrl?.hashCode() ?: 0)
        result = result * 31 + (bannerImageUrl?.hashCode() ?: 0)
        result = result * 31 + (ctaNameDescription?.hashCode() ?: 0)
        result = result * 31 + (btnMagicMessageUrl?.hashCode() ?: 0)
        result = result * 31 + (emptyPromptAlertMessage?.hashCode() ?: 0)
        result = result * 31 + (chatgptNetworkError?.hashCode() ?: 0)
        return result
    }

    /**
     * Prints every property, private ones included. The last label is spelled chatGPTNetworkError,
     * although the property is chatgptNetworkError.
     */
    override fun toString(): String {
        return buildString {
            append("ChatGPTConfigResponse(")
            append("btnGetAnotherMessage=").append(btnGetAnotherMessage).append(", ")
            append("btnGetTheMessage=").append(btnGetTheMessage).append(", ")
            append("featureButtonText=").append(featureButtonText).append(", ")
            append("maxResultsCount=").append(maxResultsCount).append(", ")
            append("promptExampleMap=").append(promptExampleMap).append(", ")
            append("promptInputTitle=").append(promptInputTitle).append(", ")
            append("promptInputTitleSecond=").append(promptInputTitleSecond).append(", ")
            append("promptTextMaxLength=").append(promptTextMaxLength).append(", ")
            append("sentimentDescription=").append(sentimentDescription).append(", ")
            append("sentimentTitle=").append(sentimentTitle).append(", ")
            append("messageAnimationInterval=").append(messageAnimationInterval).append(", ")
            append("loadingInfo=").append(loadingInfo).append(", ")
            append("chatgptTabName=").append(chatgptTabName).append(", ")
            append("chatgptTabCtaName=").append(chatgptTabCtaName).append(", ")
            append("inputDescription=").append(inputDescription).append(", ")
            append("inputDescriptionHtml=").append(inputDescriptionHtml).append(", ")
            append("inputDescriptionSecond=").append(inputDescriptionSecond).append(", ")
            append("inputDescriptionSecondHtml=").append(inputDescriptionSecondHtml).append(", ")
            append("ctaBtnName=").append(ctaBtnName).append(", ")
            append("howItWorks=").append(howItWorks).append(", ")
            append("introduceImageUrl=").append(introduceImageUrl).append(", ")
            append("bannerImageUrl=").append(bannerImageUrl).append(", ")
            append("ctaNameDescription=").append(ctaNameDescription).append(", ")
            append("btnMagicMessageUrl=").append(btnMagicMessageUrl).append(", ")
            append("emptyPromptAlertMessage=").append(emptyPromptAlertMessage).append(", ")
            append("chatGPTNetworkError=").append(chatgptNetworkError)
            append(')')
        }
    }

    /**
     * The class is final, so the is-check accepts only this exact type. Fields are compared one by
     * one, and the method returns false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChatGPTConfigResponse) return false

        val that = other
        if (this.btnGetAnotherMessage != that.btnGetAnotherMessage) return false
        if (this.btnGetTheMessage != that.btnGetTheMessage) return false
        if (this.featureButtonText != that.featureButtonText) return false
        if (this.maxResultsCount != that.maxResultsCount) return false
        if (this.promptExampleMap != that.promptExampleMap) return false
        if (this.promptInputTitle != that.promptInputTitle) return false
        if (this.promptInputTitleSecond != that.promptInputTitleSecond) return false
        if (this.promptTextMaxLength != that.promptTextMaxLength) return false
        if (this.sentimentDescription != that.sentimentDescription) return false
        if (this.sentimentTitle != that.sentimentTitle) return false
        if (this.messageAnimationInterval != that.messageAnimationInterval) return false
        if (this.loadingInfo != that.loadingInfo) return false
        if (this.chatgptTabName != that.chatgptTabName) return false
        if (this.chatgptTabCtaName != that.chatgptTabCtaName) return false
        if (this.inputDescription != that.inputDescription) return false
        if (this.inputDescriptionHtml != that.inputDescriptionHtml) return false
        if (this.inputDescriptionSecond != that.inputDescriptionSecond) return false
        if (this.inputDescriptionSecondHtml != that.inputDescriptionSecondHtml) return false
        if (this.ctaBtnName != that.ctaBtnName) return false
        if (this.howItWorks != that.howItWorks) return false
        if (this.introduceImageUrl != that.introduceImageUrl) return false
        if (this.bannerImageUrl != that.bannerImageUrl) return false
        if (this.ctaNameDescription != that.ctaNameDescription) return false
        if (this.btnMagicMessageUrl != that.btnMagicMessageUrl) return false
        if (this.emptyPromptAlertMessage != that.emptyPromptAlertMessage) return false
        // The last field's comparison is the result itself.
        return this.chatgptNetworkError == that.chatgptNetworkError
    }
}
