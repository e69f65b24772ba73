/*
 * Quantity state: a plurals resource id, the current quantity (default 1), a fixed maximum of 100
 * and optional plural strings.
 */
package bralaro

import com.zalrolix.fpuk.R

data class QtyInfo(
    var plurals: Int = R.plurals.none,
    var qty: Int = 1,
    val max: Int = 100,
    var plural: PluralStrings? = null
)
