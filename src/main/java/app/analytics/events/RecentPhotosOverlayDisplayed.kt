package app.analytics.events

/**
 * Description: Display when when user has a recent photo taken, in the 'Recent Photos overlay' pill on the Gallery Picker Page
 */
class RecentPhotosOverlayDisplayed(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<RecentPhotosOverlayDisplayed>(
    eventType = "RecentPhotosOverlay.Displayed",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::RecentPhotosOverlayDisplayed,
)
