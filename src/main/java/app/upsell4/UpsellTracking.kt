/*
 * Turns an upsell workflow into source, workflow and entrance strings. The deeplink-driven modes
 * read the top-level deeplinkJson and deeplinkEntrance state shared with buildTrackingParams.
 * getUpsellSource wraps putUpsellSource into a fresh map, and it also derives the product type id
 * reported for a product group.
 */
@file:JvmName("UpsellTracking")

package app.upsell4

import app.upsell4.MDProductFactory.ProductGroup
import org.json.JSONObject

fun UpsellWorkflow.getUpsellSource(): HashMap<String, String> {
    val map = HashMap<String, String>()
    putUpsellSource(map)
    return map
}

// Branches follow the declaration order of UpsellWorkflow
fun UpsellWorkflow.putUpsellSource(map: HashMap<String, String>) {
    var upsource = ""
    var workflow = ""
    var entrance = ""
    // Ordinal 5 and any ordinal above 10 hit the else branch, so all three values keep their
    // initial values.
    when (ordinal) {
        0 -> {
            upsource = "md"
            workflow = "drawer"
        }
        1 -> {
            upsource = "pcu"
            workflow = "drawer"
        }
        2 -> {
            // A missing key falls back to the second argument, so mode 2 with an empty
            // deeplinkJson reports md and drawer.
            upsource = deeplinkJson.optString("upsell_source", "md")
            workflow = deeplinkJson.optString("upsell_workflow", "drawer")
            entrance = deeplinkEntrance
        }
        3, 4 -> {
            upsource = deeplinkJson.optString("upsell_source", "pcu")
            workflow = deeplinkJson.optString("upsell_workflow", "deeplink")
            entrance = deeplinkEntrance
        }
        6 -> {
            upsource = "md"
            workflow = "ac"
        }
        7 -> {
            upsource = "pcu"
            workflow = "ac"
        }
        8, 9 -> {
            upsource = "md"
            workflow = "bc"
        }
        10 -> {
            upsource = "pcu"
            workflow = "bc"
        }
        else -> {}
    }

    // All three keys are written in every case, replacing any existing entries in the passed map.
    map.put("upsell_source", upsource)
    map.put("upsell_workflow", workflow)
    map.put("upsell_entrance", entrance)
}

/**
 * Mutable state shared by this file and buildTrackingParams; it must be set before those run for
 * the deeplink modes to report its values.
 */
var deeplinkJson = JSONObject()
var deeplinkEntrance = ""
/**
 * A non-zero typeId on the first product wins. With no first product and a holiday card type, the
 * result is 1. Otherwise it is productTypeId.
 */
val ProductGroup.upsellProductTypeId: Int
    get() {
        var t = productTypeId
        val p = firstProduct
        // A first product with typeId 0 leaves the group's value, so a group with productTypeId 7
        // and first product 0 gives 7.
        if (p != null && p.productTypeId != 0) t = p.productTypeId
        // The identity check compares against the HOLIDAY_CARD constant and applies only when
        // there is no first product.
        if (p == null && productType === ProductType.HOLIDAY_CARD) t = 1
        return t
    }
