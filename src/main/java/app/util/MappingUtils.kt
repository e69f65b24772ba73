/*
 * Top-level helpers that Java sees as MappingUtils. Two parsers map names to integer codes by
 * looping over EnumOrdinalCodec.values and comparing against the name tables below. The rest are
 * small string, arithmetic and list helpers.
 */
@file:JvmName("MappingUtils")

package app.util

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.dropbox.core.stone.StoneSerializer
import com.dropbox.core.stone.StoneSerializers
import com.googlecode.flickrjandroid.Parameter

import app.dispatch2.EnumOrdinalCodec

import java.io.File
import java.io.IOException


fun eventTypeValues(): IntArray = EnumOrdinalCodec.values(21)

/**
 * A null string or no case-insensitive match returns 0. For example "CENTER" equals gravityName(2)
 * and returns 2 if that code is among the values.
 */
fun parseGravity(gravityString: String?): Int {
    if (gravityString != null) {
        for (gravity in EnumOrdinalCodec.values(3)) {
            if (gravityString.equals(gravityName(gravity), ignoreCase = true)) {
                return gravity
            }
        }
    }
    return 0
}
/**
 * A null string or no match returns 0. For example "reorder" matches eventName(8) when 8 is among
 * eventTypeValues().
 */
fun parseEventType(eventTypeString: String?): Int {
    if (eventTypeString != null) {
        for (eventType in eventTypeValues()) {
            if (eventTypeString.equals(eventName(eventType), ignoreCase = true)) {
                return eventType
            }
        }
    }
    return 0
}
/**
 * Solves a*b + d*x = c for x. For example a=1, b=2, c=10, d=4 gives (10-2)/4 = 2, and d=0 gives
 * infinity or NaN.
 */
fun solveForX(a: Float, b: Float, c: Float, d: Float): Float = (c - a * b) / d

/**
 * Int arithmetic wraps on overflow. For example (3+4)*5 = 35.
 */
fun combineHash(hash: Int, multiplier: Int, initial: Int): Int =
    (hash + multiplier) * initial

/**
 * requireActivity throws IllegalStateException when the fragment is not attached to an activity.
 */
fun getViewModelFactory(fragment: Fragment, tag: String): ViewModelProvider.Factory =
    fragment.requireActivity().defaultViewModelProviderFactory

/**
 * capacity only sizes the buffer, and a negative value throws. Null arguments are appended as
 * "null", so (16,"a",null,"b","c") gives "anullbc".
 */
fun concatStrings(capacity: Int, first: String?, second: String?, third: String?, fourth: String?): String {
    val builder = StringBuilder(capacity)
    builder.append(first).append(second).append(third).append(fourth)
    return builder.toString()
}
/**
 * Null parts become "null", and the file contributes its toString path.
 */
fun concatWithFile(prefix: String?, file: File?, suffix: String?): String =
    prefix + file + suffix
/**
 * Mutates the caller's builder and returns its whole contents, not only the added text.
 */
fun appendChar(builder: StringBuilder, text: String?, char: Char): String {
    builder.append(text)
    builder.append(char)
    return builder.toString()
}
/**
 * Appends first, then a new Parameter built from key and value, in that order.
 */
fun addParameters(list: ArrayList<Parameter>, first: Parameter, key: String?, value: String?) {
    list.add(first)
    list.add(Parameter(key, value))
}
/**
 * Codes outside 1..3 throw NullPointerException.
 */
fun gravityName(value: Int): String =
    when (value) {
        1 -> "top"
        2 -> "center"
        3 -> "bottom"
        else -> null!!
    }
fun eventName(value: Int): String =
    when (value) {
        1 -> "New FPCart"
        2 -> "Order Purchased"
        3 -> "Session Key expired"
        4 -> "Duplicated Order"
        5 -> "Upsell Split Order"
        6 -> "Upsell Holiday Gifting"
        7 -> "Deeplink Jump From Order Summary"
        8 -> "Reorder"
        9 -> "Copyorder"
        10 -> "FP Start Over"
        11 -> "FP Logout"
        12 -> "FP Upsell Clear Unfinished Order"
        13 -> "FP Mug Purchased"
        14 -> "FP My Deals Purchased"
        15 -> "FP My Deals NoThanks"
        16 -> "FP Enable Face Detection"
        17 -> "FP SelfService Force to Home"
        18 -> "FP SelfService Done"
        19 -> "FP SelfService Reprint"
        20 -> "FP InviteEarn Back to Home"
        21 -> "FP Logout by Locale Changed"
        else -> null!!
    }
/**
 * Any code other than 1 or 2 throws NullPointerException.
 */
fun deviceTypeName(value: Int): String =
    when (value) {
        1 -> "ANDROID_PHONE"
        2 -> "ANDROID_TABLET"
        else -> null!!
    }
/**
 * Unknown codes return the four-letter text "null", not a null reference.
 */
fun reasonName(value: Int): String =
    when (value) {
        1 -> "REASON_NEW_CART"
        2 -> "REASON_PURCHASED"
        3 -> "REASON_SESSIONEXPIRED"
        4 -> "REASON_DUPLICATED"
        5 -> "REASON_UPSELL_SPLITORDER"
        6 -> "REASON_UPSELL_HOLIDAYGIFTING"
        7 -> "REASON_DEEPLINK_JUMPFROM_ORDERSUMMARY"
        8 -> "REASON_REORDER"
        9 -> "REASON_COPYORDER"
        10 -> "REASON_FP_STARTOVER"
        11 -> "REASON_FP_LOGOUT"
        12 -> "REASON_FP_UPSELL_CLEAR_UNFINISHED_ORDER"
        13 -> "REASON_FP_MUG_PURCHASED"
        14 -> "REASON_FP_MYDEAL_PURCHASED"
        15 -> "REASON_FP_MYDEAL_NOTHANKS"
        16 -> "REASON_FP_ENABLE_FACEDETECTION"
        17 -> "REASON_FP_SELFSERVICE_FORCE_TO_HOME"
        18 -> "REASON_FP_SELFSERVICE_DONE"
        19 -> "REASON_FP_SELFSERVICE_REPRINT"
        20 -> "REASON_FP_INVITEEARN_BACK_TO_HOME"
        21 -> "REASON_FP_LOGOUT_LOCALE"
        else -> "null"
    }
/**
 * As in reasonName, unknown codes return the text "null".
 */
fun stageName(value: Int): String =
    when (value) {
        1 -> "INITIALIZE"
        2 -> "RESOURCE_CACHE"
        3 -> "DATA_CACHE"
        4 -> "SOURCE"
        5 -> "ENCODE"
        6 -> "FINISHED"
        else -> "null"
    }
