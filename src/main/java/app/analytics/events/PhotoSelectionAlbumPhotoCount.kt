package app.analytics.events

/**
 * Description: Displays the photo count of an album
 */
class PhotoSelectionAlbumPhotoCount(
    eventProperties: Map<String, Any?>?,
    eventOptions: EventOptions?,
) :  AnalyticsEvent<PhotoSelectionAlbumPhotoCount>(
    eventType = "PhotoSelection.Album.PhotoCount",
    eventProperties = eventProperties,
    eventOptions = eventOptions,
    eventFactory = ::PhotoSelectionAlbumPhotoCount,
)
