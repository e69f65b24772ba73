/*
 * Two-argument function that returns the message unchanged and ignores the speed.
 */
package aimessage

import kotlin.jvm.internal.Lambda

object StringSelector : Lambda<String?>(2), Function2<String?, Long?, String?> {

    override fun invoke(message: String?, speed: Long?): String? {
        return message
    }
}
