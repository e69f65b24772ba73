/*
 * Gson-mapped loading settings: an interval and a list of text lines, both private and seen only
 * through equals, hashCode and toString.
 */
package app.chatgpt4

import com.google.gson.annotations.SerializedName

class LoadingInfo {

    @SerializedName("animation_interval")
    private var animationInterval: Long = 0

    /**
     * Lateinit, so if the key is absent, equals, hashCode and toString throw
     * UninitializedPropertyAccessException.
     */
    @SerializedName("content")
    private lateinit var content: List<String>

    override fun toString(): String {
        return "LoadingInfo(" +
                "animationInterval=$animationInterval, " +
                "content=$content)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadingInfo) return false
        val that = other
        if (this.animationInterval != that.animationInterval) return false
        return this.content == that.content
    }

    override fun hashCode(): Int {
        var result = animationInterval.hashCode()
        result = 31 * result + content.hashCode()
        return result
    }
}
