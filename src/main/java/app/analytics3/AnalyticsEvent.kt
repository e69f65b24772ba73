/*
 * Immutable event record: a type plus optional event and user property maps.
 */
package app.analytics3

data class AnalyticsEvent(
  val eventType: String?,
  val eventProperties: Map<String, Any?>?,
  val userProperties: Map<String, Any?>?,
)
