package app.analytics.events

/**
 * Description: View the frames selection screen.
 */
class FramesSelectionView(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<FramesSelectionView>(
    eventType = "Frames.Selection.View",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::FramesSelectionView,
)
