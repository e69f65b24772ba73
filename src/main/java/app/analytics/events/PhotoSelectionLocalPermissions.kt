package app.analytics.events

/**
 * Description: Displayed when the user has opened the photos selection screen
 */
class PhotoSelectionLocalPermissions(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<PhotoSelectionLocalPermissions>(
    eventType = "PhotoSelection.Local.Permissions",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::PhotoSelectionLocalPermissions,
)
{

    // --- Property Types ---

    enum class PhotoPermissionLevel(
    val label: String
) {
    /**
     * Each label is the readable text for its level, separate from the constant name used in code.
     */
    ALL_PHOTOS("All Photos"),
    NO_PHOTOS("No Photos"),
    SELECTED_PHOTOS("Selected Photos");
}
}
