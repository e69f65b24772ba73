/*
 * Observes an API request and ignores its outcome: success, failure and finish all do nothing.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page

import apiclient.ApiObserver

class DynamicFragmentRequestCallback : ApiObserver<Any?>() {

    override fun onSuccess(response: Any?) {

    }

    override fun onFailure(message: String?) {

    }

    override fun onFinish() {

    }
}
