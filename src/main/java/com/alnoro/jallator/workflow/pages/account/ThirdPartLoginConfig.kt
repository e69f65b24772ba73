/*
 * Keeps one shared, mutable ThirdPartInfo that starts with Facebook first and both buttons shown.
 * applyRemoteConfig overwrites parts of it from a remote JSON result, and readers such as the
 * sign-in view get whatever was last applied.
 */
package com.alnoro.jallator.workflow.pages.account

import org.json.JSONObject

object ThirdPartLoginConfig {
    @JvmField val defaultInfo = ThirdPartInfo(
        arrayListOf("facebook", "google")
    )

    @JvmStatic
    fun applyRemoteConfig(result: JSONObject?) {
        if (result == null) {
            return
        }


        try {

            if (result.has("google_sign_in_switch")) {
                // Only the value 1 shows the button. Example: a switch value of 0, or any other
                // number, hides it.
                defaultInfo.googleShow = result.optInt("google_sign_in_switch") == 1
            }

            if (result.has("facebook_sign_in_switch")) {
                defaultInfo.facebookShow = result.optInt("facebook_sign_in_switch") == 1
            }


            if (result.has("third_part_login_btn_sort")) {
                // getJSONArray throws when the value is not an array. The throw happens before the
                // clear, so the previous order survives and the catch only prints.
                val sort = result.getJSONArray("third_part_login_btn_sort")

                // The list is cleared before filling, so the remote order replaces the old one. An
                // empty remote array leaves the list empty.
                defaultInfo.listSort.clear()

                for (i in 0 until sort.length()) {
                    defaultInfo.listSort.add(sort.optString(i))
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    class ThirdPartInfo(
        var listSort:ArrayList<String>,
    ) {
        var hideAll = false
        var googleShow = true
        var facebookShow = true


        /**
         * Equality compares all three flags and the sort list by content. hashCode uses the same
         * four fields with the usual 31 multiplier, which keeps it consistent with equals.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ThirdPartInfo) return false

            if (hideAll != other.hideAll) return false
            if (googleShow != other.googleShow) return false
            if (facebookShow != other.facebookShow) return false
            if (listSort != other.listSort) return false

            return true
        }

        override fun hashCode(): Int {
            var result = if (hideAll) 1 else 0
            result = 31 * result + (if (googleShow) 1 else 0)
            result = 31 * result + (if (facebookShow) 1 else 0)
            result = 31 * result + listSort.hashCode()
            return result
        }

        override fun toString(): String {
            return "ThirdPartInfo(" +
                    "isHideAll=$hideAll" +
                    ", googleShow=$googleShow" +
                    ", faceBookShow=$facebookShow" +
                    ", listSort=$listSort" +
                    ")"
        }
    }
}
