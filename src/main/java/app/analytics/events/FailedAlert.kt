package app.analytics.events

/**
 * Description: Emitter when ever we display a failed alert to a user.
 */
class FailedAlert(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<FailedAlert>(
    eventType = "Failed.Alert",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::FailedAlert,
)
