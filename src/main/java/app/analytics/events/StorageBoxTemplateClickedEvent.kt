package app.analytics.events

/**
 * Template click event; takes parameters and options explicitly, either may be null.
 */
class StorageBoxTemplateClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxTemplateClickedEvent>(
    name = "StorageBox.Template.Clicked",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxTemplateClickedEvent,
)
