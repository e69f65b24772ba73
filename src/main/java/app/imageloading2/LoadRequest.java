package app.imageloading2;

/**
 * The target size of a bitmap load and how the bitmap will be scaled into its view: 1 to fit
 * inside it, 2 to crop it.
 */
public final class LoadRequest {
    public final ImageSize size;
    public final int scaleType;

    public LoadRequest(ImageSize size, int scaleType) {
        this.size = size;
        this.scaleType = scaleType;
    }
}
