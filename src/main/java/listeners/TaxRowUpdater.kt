/*
 * Shows or hides an additional tax row: a null group does nothing, a null or empty key hides it,
 * and otherwise the key with a colon and the price formatted by LocaleHelper fill the group's two
 * TextViews.
 */
package listeners

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalrolix.fpuk.R
import app.analytics.tracking.LocaleHelper

object TaxRowUpdater {

    @JvmStatic
    fun updateAddTax(addTaxGroup: ViewGroup?, addTaxKey: String?, addTaxValue: Float) {
        if (addTaxGroup == null) {
            return
        }

        if (addTaxKey == null || addTaxKey.isEmpty()) {
            addTaxGroup.visibility = View.GONE
        } else   // visible
        {
            addTaxGroup.visibility = View.VISIBLE
            // Both child views are required; either one missing throws a plain Exception after the
            // group has already been made visible.
            val keyView = addTaxGroup.findViewById<View>(R.id.add_tax_key) as TextView?
            val valueView = addTaxGroup.findViewById<View>(R.id.add_tax_value) as TextView?
            if (keyView == null) {
                throw Exception("please insure addTaxGroup has a child which is TextView with id add_tax_key ")
            }
            if (valueView == null) {
                throw Exception("please insure addTaxGroup has a child which is TextView with id add_tax_value ")
            }
            keyView.text = "$addTaxKey:"
            valueView.text = LocaleHelper.getRegionPrice(addTaxValue)
        }
    }
}
