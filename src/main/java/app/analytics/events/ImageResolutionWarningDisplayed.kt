package app.analytics.events

/**
 * Description: Image resolution warning was displayed.
 */
class ImageResolutionWarningDisplayed(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<ImageResolutionWarningDisplayed>(
    eventType = "ImageResolution.Warning.Displayed",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::ImageResolutionWarningDisplayed,
)
