/*
 * Handles the JSON reply of an address check and passes it to one of two listeners. A reply whose
 * "result" flag is true is reported to analytics with the count of "prison_map_addrs" entries.
 * When that array is non-empty and prisonMode is set, AddressStore handles the reply; otherwise
 * AddressResponseParser does. A false or missing flag yields an empty AddressValidationResult, and
 * a request failure goes to addressCallback.onError.
 */
package app.address2

import address.format.AddressResponseParser
import address.validation.AddressStore
import apiclient.ApiObserver
import com.jallator.shippingaddress.entity.ShippingAddress
import com.viewpagerindicator.AnalyticsHolder
import app.event.PriceEvent
import app.event.ShareEvent
import org.json.JSONObject
import model.AddressValidationResult

class PrisonMapResultHandler(
    val prisonMode: Boolean,
    val shippingAddress: ShippingAddress?,
    val prisonCallback: AddressStore.PrisonMapListener?,
    val addressCallback: AddressStore.AddressValidationListener,
) : ApiObserver<JSONObject>() {
    override fun onSuccess(result: JSONObject?) {
        val jres = result
        // A null result and a missing flag both compare unequal to true, so both take the else
        // branch.
        if (jres?.optBoolean("result") == true) {
            val prisonMapAddresses = jres.optJSONArray("prison_map_addrs")
            if (prisonMapAddresses != null && prisonMapAddresses.length() > 0) {
                AnalyticsHolder.listener?.onEvent(PriceEvent(prisonMapAddresses.length().toDouble()))
                if (prisonMode) {
                    AddressStore.handlePrisonAddressMap(shippingAddress, jres, prisonCallback)
                } else {
                    AddressResponseParser.handleJsonResult(shippingAddress, jres, addressCallback)
                }
                // Returning here keeps the non-empty case from also reaching the shared parser
                // call below.
                return
            } else {
                AnalyticsHolder.listener?.onEvent(PriceEvent(0.0))
                if (prisonMode) {
                    AddressStore.printSplitInfo = null
                }
            }

            AddressResponseParser.handleJsonResult(shippingAddress, jres, addressCallback)
        } else {
            addressCallback.onValidated(shippingAddress, AddressValidationResult())
        }
    }

    override fun onFailure(error: String?) {
        AnalyticsHolder.listener?.onEvent(ShareEvent())
        addressCallback.onError(error)
    }

    override fun onFinish() {}
}
