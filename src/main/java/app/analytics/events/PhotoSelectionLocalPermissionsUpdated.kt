package app.analytics.events

/**
 * Description: Displayed when the user has updates the permissions for photo library access
 */
class PhotoSelectionLocalPermissionsUpdated(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<PhotoSelectionLocalPermissionsUpdated>(
    eventType = "PhotoSelection.Local.Permissions.Updated",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::PhotoSelectionLocalPermissionsUpdated,
)
{

    // --- Property Types ---

    enum class PhotoPermissionUpdateLevel(
    val label: String
) {
    /**
     * These labels match PhotoPermissionLevel's labels; the two enums are separate types, so
     * changing one does not change the other.
     */
    ALL_PHOTOS("All Photos"),
    NO_PHOTOS("No Photos"),
    SELECTED_PHOTOS("Selected Photos");
}
}
