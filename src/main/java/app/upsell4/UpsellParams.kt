/*
 * Builds the string map of upsell tracking values from the current upsell mode and upsell, and
 * Java callers see this function on a class named UpsellParams.
 */
@file:JvmName("UpsellParams")

package app.upsell4

fun buildTrackingParams(): HashMap<String, String> {
    val params = HashMap<String, String>()
    params.put("event", "upsell_workflow")
    params.put("event_type", "")
    // With no mode set, the upsell_source, upsell_workflow and upsell_entrance keys are left out
    // entirely.
    UpsellManager.getInstance().upsellMode?.putUpsellSource(params)
    // With no current upsell, these two values become "[null]" and "null".
    params.put("upsell_type", "[" + UpsellManager.getInstance().currentUpsell?.upsellProductTypeId + "]")
    params.put("product_type_id", UpsellManager.getInstance().currentUpsell?.upsellProductTypeId.toString())
    val workflow = UpsellManager.getInstance().upsellMode
    // Ordinals 2 to 4 are the modes whose source values putUpsellSource reads from deeplinkJson,
    // so only those report its deeplink.
    if (workflow == null || workflow.ordinal !in 2..4)
        params.put("deeplink", "")
    else {
        val str = deeplinkJson.optString("deeplink")
        params.put("deeplink", str)
    }

    return params
}
