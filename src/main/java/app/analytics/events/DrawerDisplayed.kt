/*
 * Defines the analytics event whose type string is "Drawer.Displayed".
 */
package app.analytics.events

/**
 * Both arguments default to null, so it can be built with no arguments.
 */
class DrawerDisplayed(
    eventProperties: Map<String, Any?>? = null,
    eventOptions: EventOptions? = null,
) :  AnalyticsEvent<DrawerDisplayed>(
    eventType = "Drawer.Displayed",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::DrawerDisplayed,
)
