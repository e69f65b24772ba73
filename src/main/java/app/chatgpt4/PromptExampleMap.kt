/*
 * A Gson-mapped entry pairing a category id and optional example strings with a prompt; only
 * prompt is readable from outside. equals, hashCode and toString cover all three fields. Two nulls
 * compare equal, and a null hashes as 0.
 */
package app.chatgpt4

import com.google.gson.annotations.SerializedName

class PromptExampleMap {
    @SerializedName("category_id")
    private var categoryId: Int = 0

    @SerializedName("examples")
    private var examples: List<String>? = null

    @SerializedName("prompt")
    var prompt: String? = null
        private set

    /**
     * Example: categoryId 2 with null examples and a null prompt gives (2*31+0)*31+0 = 1922.
     */
    override fun hashCode(): Int {
        var result = categoryId.hashCode()
        result = 31 * result + (examples?.hashCode() ?: 0)
        result = 31 * result + (prompt?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return buildString {
            append("PromptExampleMap(")
            append("categoryId=").append(categoryId).append(", ")
            append("examples=").append(examples).append(", ")
            append("prompt=").append(prompt)
            append(')')
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PromptExampleMap) return false

        val that = other
        if (this.categoryId != that.categoryId) return false
        if (this.examples != that.examples) return false
        return this.prompt == that.prompt
    }
}
