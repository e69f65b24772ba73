package app.analytics.events

/**
 * Description: Clicked on the 'Recent Photos overlay' pill on the Gallery Picker Page
 */
class RecentPhotosOverlayClicked(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<RecentPhotosOverlayClicked>(
    eventType = "RecentPhotosOverlay.Clicked",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::RecentPhotosOverlayClicked,
)
