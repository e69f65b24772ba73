/*
 * Builds the analytics event of type "StorageBox.Template.Clicked"; callers must pass properties
 * and options explicitly, and either may be null.
 */
package app.analytics.events

class StorageBoxTemplateClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxTemplateClickedEvent>(
    eventType = "StorageBox.Template.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxTemplateClickedEvent,
)
