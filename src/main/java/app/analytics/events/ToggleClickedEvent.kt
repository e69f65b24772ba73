/*
 * Builds the analytics event of type "Toggle.Clicked" from properties and options that callers
 * pass explicitly.
 */
package app.analytics.events

class ToggleClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<ToggleClickedEvent>(
    eventType = "Toggle.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::ToggleClickedEvent,
) {
    /**
     * The labels are "On" and "Off"; no constructor here maps a ToggleState into the properties.
     */
    enum class ToggleState(val label: String) {
        ON("On"),
        OFF("Off"),
    }
}
