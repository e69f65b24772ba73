/*
 * Collects small stateless helpers: lookup tables that turn small integer codes into names, flags,
 * version strings and pid numbers, plus thin wrappers for string building, logging, Stone
 * serialization and view-model extras. fromPid is the one helper that chains others, scanning the
 * codes from pidValues and inverting toPid. The file-level suppression lets the code reference
 * declarations the compiler would otherwise hide, such as the coroutine pre-handler built in
 * createExceptionHandlers.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras
import app.dispatch2.EnumOrdinalCodec
import com.fasterxml.jackson.core.JsonGenerator
import app.upsell4.ProductType
import app.upsell4.UpsellManager
import com.dropbox.core.stone.StoneSerializer
import com.dropbox.core.stone.StoneSerializers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.android.AndroidExceptionPreHandler
import java.util.ServiceConfigurationError

object MiscUtils {
    fun _values(): IntArray {
        return EnumOrdinalCodec.values(18)
    }

    fun pidValues(): IntArray {
        return EnumOrdinalCodec.values(17)
    }

    /**
     * The Int is the builder's initial capacity, not text; a null string is appended as the four
     * characters null.
     */
    fun buildString(i: Int, i1: String?, i2: String?, i3: String?): String {
        return StringBuilder(i).append(i1).append(i2).append(i3).toString()
    }

    @JvmStatic
    fun concatWithInt(prefix: String, id: Int, suffix: String): String {
        return prefix + id + suffix
    }

    /**
     * Yields a one-handler iterator; any failure while building the handler is rethrown as
     * ServiceConfigurationError, the error type service-loader lookups report.
     */
    fun createExceptionHandlers(): Iterator<CoroutineExceptionHandler> {
        return try {
            listOf<CoroutineExceptionHandler>(AndroidExceptionPreHandler()).iterator()
        } catch (th: Throwable) {
            throw ServiceConfigurationError(th.message, th)
        }
    }

    /**
     * Inverts toPid by linear search over pidValues: fromPid(272) returns 2 because toPid(2) is
     * 272. A pid that no code maps to throws IllegalArgumentException.
     */
    fun fromPid(pid: Int): Int {
        for (i in pidValues()) {
            if (toPid(i) == pid) {
                return i
            }
        }
        throw IllegalArgumentException("invalid pid value")
    }

    fun getLastProductType(): ProductType? {
        // The instance returned here is discarded; the product type comes from the static load
        // below.
        UpsellManager.getInstance()
        return UpsellManager.loadLastProductType()
    }

    /**
     * Unmatched codes return the four-letter text null, not a null reference.
     */
    fun getStateName(i: Int): String {
        return when (i) {
            1 -> "UNKNOWN"
            2 -> "NONE"
            3 -> "READY"
            4 -> "FIRED"
            else -> "null"
        }
    }

    /**
     * Long.hashCode folds the high and low 32 bits with xor, so l = 5, b = 2, c = 31 gives (5 + 2)
     * * 31 = 217; large products wrap around silently.
     */
    fun hashLongWith(l: Long, b: Int, c: Int): Int {
        return (l.hashCode() + b) * c
    }

    /**
     * Only codes 4 and 5 count as enabled; 1 to 3 do not, and any other code throws
     * NullPointerException.
     */
    @JvmStatic
    fun isEnabledFlag(i: Int): Boolean {
        return when (i) {
            1 -> false
            2 -> false
            3 -> false
            4 -> true
            5 -> true
            else -> throw NullPointerException()
        }
    }

    fun logDebug(message: String, value: Int, tag: String) {
        Log.d(tag, message + value)
    }

    /**
     * Writes value with the given serializer, then writes key as the next field name, and hands
     * back the Boolean serializer for the value under that name.
     */
    fun serializeBoolean(value: Boolean, serializer: StoneSerializer<Boolean>, jsonWriter: JsonGenerator, key: String): StoneSerializer<Boolean> {
        serializer.serialize(value, jsonWriter)
        jsonWriter.writeFieldName(key)
        return StoneSerializers.boolean_()
    }

    /**
     * Codes 1 and 2 pass through unchanged; every other value is rejected.
     */
    fun toTrimPathType(i: Int): Int {
        return when (i) {
            2 -> 2
            1 -> 1
            else -> throw IllegalArgumentException("Unknown trim path type " + i)
        }
    }

    /**
     * requireActivity throws IllegalStateException when the fragment is not attached to an
     * activity.
     */
    fun getViewModelExtras(fragment: Fragment, key: String): CreationExtras {
        return fragment.requireActivity().defaultViewModelCreationExtras
    }

    /**
     * Covers codes 1 through 17, which fromPid relies on; any other code throws
     * NullPointerException, so fromPid fails that way too if pidValues yields one.
     */
    fun toPid(i: Int): Int {
        return when (i) {
            1 -> 16
            2 -> 272
            3 -> 273
            4 -> 274
            5 -> 275
            6 -> 276
            7 -> 277
            8 -> 278
            9 -> 288
            10 -> 1025
            11 -> 1026
            12 -> 1027
            13 -> 1028
            14 -> 1029
            15 -> 1030
            16 -> 1031
            17 -> 1040
            else -> throw NullPointerException()
        }
    }

    /**
     * Codes 10 to 13 give 1.0, 14 to 16 give 2.0, the rest of 1 to 18 give null, and anything else
     * throws NullPointerException.
     */
    fun getVersionString(i: Int): String? {
        return when (i) {
            1 -> null
            2 -> null
            3 -> null
            4 -> null
            5 -> null
            6 -> null
            7 -> null
            8 -> null
            9 -> null
            10 -> "1.0"
            11 -> "1.0"
            12 -> "1.0"
            13 -> "1.0"
            14 -> "2.0"
            15 -> "2.0"
            16 -> "2.0"
            17 -> null
            18 -> null
            else -> throw NullPointerException()
        }
    }
}
