/*
 * Final subclass that adds no members and only inherits from DimensionsRepository.
 */
package app.media;

public final class ImageCacheHelper extends DimensionsRepository {
}
