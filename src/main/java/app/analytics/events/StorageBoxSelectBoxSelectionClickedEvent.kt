/*
 * Builds the analytics event of type "StorageBox.SelectBoxSelection.Clicked" from properties and
 * options that callers pass explicitly.
 */
package app.analytics.events

class StorageBoxSelectBoxSelectionClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxSelectBoxSelectionClickedEvent>(
    eventType = "StorageBox.SelectBoxSelection.Clicked",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::StorageBoxSelectBoxSelectionClickedEvent,
) {
    /**
     * The labels are "Standard" and "Premium"; the only constructor takes a raw map, so nothing
     * here inserts a label.
     */
    enum class SelectBoxSelectionPlan(val label: String) {
        STANDARD("Standard"),
        PREMIUM("Premium"),
    }
}
