/*
 * Packages device data, one form session, and merchant and session identifiers.
 */
package app.analytics.model

/**
 * All four fields are nullable and default to null.
 */
data class PostPayLoad(
  var device_data : Any? = null,
  var form_data  : FormSession? = null,
  var merchant_id : Int? = null,
  var session_id : String? = null
)
