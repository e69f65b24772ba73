package app.analytics.events

class StorageBoxSelectBoxSelectionClickedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<StorageBoxSelectBoxSelectionClickedEvent>(
    name = "StorageBox.SelectBoxSelection.Clicked",
    params = parameters,
    eventOptions = options,
    factory = ::StorageBoxSelectBoxSelectionClickedEvent,
) {
    /**
     * Selectable plans; label holds the display text, independent of the entry name.
     */
    enum class SelectBoxSelectionPlan(val label: String) {
        STANDARD("Standard"),
        PREMIUM("Premium"),
    }
}
