/*
 * Defines the analytics event whose type string is "PhotoSelection.Search.Tapped".
 */
package app.analytics.events

/**
 * Neither argument has a default, so callers must pass both, even if only as null.
 */
class PhotoSelectionSearchTapped(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<PhotoSelectionSearchTapped>(
    eventType = "PhotoSelection.Search.Tapped",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::PhotoSelectionSearchTapped,
)
