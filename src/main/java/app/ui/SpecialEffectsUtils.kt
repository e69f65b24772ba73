/*
 * Holds integer-coded lookups and small helpers, most of them around view visibility states for
 * fragment special effects. States are coded 1 to 4 as REMOVED, VISIBLE, GONE and INVISIBLE:
 * getViewState reads a view into a code through toVisibilityState, applyVisibility writes a code
 * back onto a view, and toFlag, hasFlag and combineEffectFlags treat the codes as bit positions.
 * Other members map codes to names, parse names back to codes, convert priorities for Glide, do
 * small arithmetic, and chain string appends or Stone serializer calls. The object also acts as an
 * Rx transformer that hands every upstream to the async extension.
 */
package app.ui

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.chatgpt3.async
import app.dispatch2.EnumOrdinalCodec
import com.fasterxml.jackson.core.JsonGenerator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import com.bumptech.glide.Priority
import com.dropbox.core.stone.StoneSerializer
import com.dropbox.core.stone.StoneSerializers

object SpecialEffectsUtils : ObservableTransformer<Any, Any> {
    /**
     * isSupportedState is called only for its throw, so a code outside 1 to 4 aborts before its
     * bit is added; codes 1 and 3 alone would give 1 or 4 = 5.
     */
    fun combineEffectFlags(): Int {
        var flags = 0
        for (state in EnumOrdinalCodec.values(4)) {
            isSupportedState(state)
            flags = flags or toFlag(state)
        }
        return flags
    }

    /**
     * Each environment code from 1 to 9 selects one endpoint string; any other code throws
     * NullPointerException.
     */
    fun getDeviceMetadataUrl(environment: Int): String {
        return when (environment) {
            1 -> "https://c.paypal.com/r/v1/device/mg-audit"
            2 -> "https://c.paypal.com/r/v1/device/client-metadata"
            3 -> "https://b.stats.paypal.com/counter.cgi"
            4 -> "https://c.paypal.com/r/v1/device/mg"
            5 -> "https://www.paypalobjects.com/rdaAssets/magnes/magnes_android_rac.json"
            6 -> "https://www.paypalobjects.com/rdaAssets/magnes/magnes_android_rec.json"
            7 -> "https://c.sandbox.paypal.com/r/v1/device/client-metadata"
            8 -> "https://c.sandbox.paypal.com/r/v1/device/mg-audit"
            9 -> "https://c.sandbox.paypal.com/r/v1/device/mg-audit"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun getLocationName(location: Int): String {
        return when (location) {
            1 -> "BRANCH"
            2 -> "FACEBOOK"
            3 -> "OTHERS"
            4 -> "PUSH"
            5 -> "APPSFLYER"
            else -> throw NullPointerException()
        }
    }

    fun getSourceName(source: Int): String {
        return when (source) {
            1 -> "local"
            2 -> "web"
            else -> throw NullPointerException()
        }
    }

    fun getTextTypeName(type: Int): String {
        return when (type) {
            1 -> "txt_3ubfsse"
            2 -> "photo_3nvhu"
            3 -> "line_38nfn"
            else -> throw NullPointerException()
        }
    }

    /**
     * A view that is VISIBLE but has alpha 0 reports 4, the INVISIBLE code; otherwise the platform
     * visibility value is translated.
     */
    fun getViewState(view: View): Int {
        return if (view.alpha == 0.0f && view.visibility == View.VISIBLE)
            4
        else
            toVisibilityState(view.visibility)
    }

    /**
     * The names match the codes produced by getViewState and consumed by applyVisibility; unknown
     * codes give the text null.
     */
    fun getVisibilityName(viewState: Int): String {
        return when (viewState) {
            1 -> "REMOVED"
            2 -> "VISIBLE"
            3 -> "GONE"
            4 -> "INVISIBLE"
            else -> "null"
        }
    }

    fun _values(): IntArray {
        return EnumOrdinalCodec.values(9)
    }

    /**
     * Infix shl binds looser than minus, so this tests bit state − 1: state 3 tests mask 4. Code 0
     * is rejected with NullPointerException.
     */
    fun hasFlag(state: Int, flags: Int): Boolean {
        if (state == 0) {
            throw NullPointerException()
        }
        return ((1 shl state - 1) and flags) != 0
    }

    fun isSupportedState(state: Int): Boolean {
        return when (state) {
            1, 2, 3, 4 -> true
            else -> throw NullPointerException()
        }
    }

    /**
     * Exact, case-sensitive match against getSourceName; null or an unmatched string returns 0,
     * which no name uses.
     */
    @JvmStatic
    fun parseSourceType(source: String?): Int {
        if (source == null) return 0
        for (i in EnumOrdinalCodec.values(2)) {
            if (source == getSourceName(i)) {
                return i
            }
        }
        return 0
    }

    /**
     * Unlike parseSourceType, the match ignores case; null or no match returns 0.
     */
    @JvmStatic
    fun parseTextType(str: String?): Int {
        if (str != null) {
            for (i in EnumOrdinalCodec.values(3)) {
                if (str.equals(getTextTypeName(i), true)) {
                    return i
                }
            }
        }
        return 0
    }

    /**
     * Turns code n into bit n − 1: code 1 gives 1, code 4 gives 8.
     */
    fun toFlag(state: Int): Int {
        if (state == 0) {
            throw NullPointerException()
        }
        return 1 shl state - 1
    }

    /**
     * Codes 1, 2 and 4 map to IMMEDIATE, HIGH and LOW; code 3 and any unknown code fall back to
     * NORMAL instead of throwing.
     */
    @JvmStatic
    fun toGlidePriority(priority: Int): Priority {
        var p = Priority.NORMAL
        when (priority) {
            1 -> p = Priority.IMMEDIATE
            2 -> p = Priority.HIGH
            3 -> {}
            4 -> p = Priority.LOW
            else -> {}
        }
        return p
    }

    /**
     * Translates View.VISIBLE (0), INVISIBLE (4) and GONE (8) into the local codes 2, 4 and 3; any
     * other value throws.
     */
    fun toVisibilityState(visibility: Int): Int {
        return when (visibility) {
            0 -> 2
            4 -> 4
            8 -> 3
            else -> throw IllegalArgumentException("Unknown visibility " + visibility)
        }
    }

    /**
     * Code 1 detaches the view from its parent and does nothing if there is no parent; codes 2 to
     * 4 set VISIBLE, GONE and INVISIBLE; 0 throws, and codes above 4 match no branch and leave the
     * view unchanged.
     */
    fun applyVisibility(visibility: Int, view: View) {
        if (visibility == 0) {
            throw NullPointerException()
        }
        when (visibility - 1) {
            0 -> {
                val parent = view.parent as ViewGroup?
                parent?.let {
                    // Level 2 is Log.VERBOSE, so the message is built only when verbose logging is
                    // enabled for the fragment manager.
                    if (FragmentManager.isLoggingEnabled(2)) {
                        Log.v(FragmentManager.TAG, "SpecialEffectsController: Removing view $view from container $it")
                    }
                    it.removeView(view)
                }
            }
            1 -> {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v(FragmentManager.TAG, "SpecialEffectsController: Setting view $view to VISIBLE")
                }
                view.visibility = View.VISIBLE
            }
            2 -> {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v(FragmentManager.TAG, "SpecialEffectsController: Setting view $view to GONE")
                }
                view.visibility = View.GONE
            }
            3 -> {
                if (FragmentManager.isLoggingEnabled(2)) {
                    Log.v(FragmentManager.TAG, "SpecialEffectsController: Setting view $view to INVISIBLE")
                }
                view.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Integer division truncates before the offset is added: (3, 10, 4, 1) gives 30 / 4 = 7, plus
     * 1 = 8; a zero divisor throws ArithmeticException.
     */
    fun scaleWithOffset(i: Int, i1: Int, i2: Int, i3: Int): Int {
        return (i1 * i) / i2 + i3
    }

    /**
     * With area 1, whole 4, factor 1 and base 100: (1 − 0.25) × 100 = 75; a zero whole yields an
     * infinite or NaN result instead of throwing.
     */
    @JvmStatic
    fun scaleWithRatio(areaValue: Float, wholeValue: Float, factor: Float, base: Float): Float {
        return (factor - areaValue / wholeValue) * base
    }

    /**
     * Min 10, max 4, offset 2 and base 1 give (10 − 4) / 2 + 1 = 4; float division by zero does
     * not throw.
     */
    @JvmStatic
    fun mapRange(minValue: Float, maxValue: Float, offset: Float, base: Float): Float {
        return ((minValue - maxValue) / offset) + base
    }

    /**
     * Follows the pattern of MiscUtils.serializeBoolean: write the value, write the next field
     * name, then return the serializer for that field's value.
     */
    fun serializeString(serializer: StoneSerializer<String>, value: String, jsonWriter: JsonGenerator, fieldName: String): StoneSerializer<String> {
        serializer.serialize(value, jsonWriter)
        jsonWriter.writeFieldName(fieldName)
        return StoneSerializers.string()
    }

    /**
     * The returned serializer handles lists of nullable unsigned 64-bit numbers.
     */
    fun serializeList(serializer: StoneSerializer<List<*>>, value: List<*>, jsonWriter: JsonGenerator, fieldName: String): StoneSerializer<List<Long>> {
        serializer.serialize(value, jsonWriter)
        jsonWriter.writeFieldName(fieldName)
        return StoneSerializers.list(StoneSerializers.nullable(StoneSerializers.uInt64()))
    }

    @JvmStatic
    fun concatLong(prefix: String, value: Long): String {
        return prefix + value
    }

    @JvmStatic
    fun concatStrings(prefix: String, value: String): String {
        return prefix + value
    }

    /**
     * The append helpers mutate the caller's builder and return its whole content, not only the
     * part just appended.
     */
    fun appendIntChar(builder: StringBuilder, value: Int, suffix: Char): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendLongString(builder: StringBuilder, value: Long, suffix: String): String {
        builder.append(value)
        builder.append(suffix)
        return builder.toString()
    }

    fun appendTwoStrings(builder: StringBuilder, first: String, second: String): String {
        builder.append(first)
        builder.append(second)
        return builder.toString()
    }

    @JvmStatic
    fun appendThreeStrings(builder: StringBuilder, first: String, second: String, third: String): String {
        builder.append(first)
        builder.append(second)
        builder.append(third)
        return builder.toString()
    }

    /**
     * Each upstream is passed unchanged to the async extension imported from app.chatgpt3.
     */
    override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
        return upstream.async()
    }
}
