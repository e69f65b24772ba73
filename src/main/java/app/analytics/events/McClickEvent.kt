package app.analytics.events

/**
 * A tap on a McProduct entry of the drawer.
 */
class McClickEvent(
    parameters: Map<String, Any?>? = null,
    options: EventOptions? = null,
) : AnalyticsEvent<McClickEvent>(
    eventType = "McProduct.Drawer.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::McClickEvent,
)
