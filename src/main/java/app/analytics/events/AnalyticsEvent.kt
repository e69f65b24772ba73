package app.analytics.events

/**
 * A generic superclass for analytics events, designed to capture the essential
 * information needed by an analytics system.
 */
abstract class AnalyticsEvent<E : AnalyticsEvent<E>>(
    val eventType: String,
    val eventProperties: Map<String, Any?>?,
    val eventOptions: EventOptions?,
    val eventFactory: (
        eventProperties: Map<String, Any?>?,
        eventOptions: EventOptions?,
    ) -> E,
)
