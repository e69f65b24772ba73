package app.analytics.events

/**
 * Description: Fires Home Screen Hidden.
 */
class HomeScreenHidden(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<HomeScreenHidden>(
    eventType = "HomeScreen.Hidden",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::HomeScreenHidden,
)
