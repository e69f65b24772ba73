package com.zalrolix.screens.garlevel.upsell.product.giftscorner

import apiclient.ApiObserver
import app.log.Logger
import org.json.JSONObject

/**
 * Receives the product's PCU templates ("pcmd") and keeps them in the page's cache for
 * Personalize.
 */
class ServiceResultSubscriber(val fragment: CustomizeProductFragment, val kind: Int) : ApiObserver<JSONObject>() {

    override fun onSuccess(json: JSONObject) {
        fragment.cache[TEMPLATES_KEY] = json
        fragment.hasLoaded = true
    }

    override fun onFailure(message: String?) {
        Logger.i("PCProduct", "templates failed: $message")
    }

    override fun onFinish() {}

    companion object {
        const val TEMPLATES_KEY = "pcu_templates"
    }
}
