package app.analytics.events

/**
 * Description: Tap on link inside custom message text block
 */
class CustomMessageTextTapped(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<CustomMessageTextTapped>(
    eventType = "CustomMessage.Text.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::CustomMessageTextTapped,
)
