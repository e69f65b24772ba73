package nordevio;

/**
 * An overlay image of the pop socket designer and its bounds.
 */
public final class OverlayInfo {
    public String url;
    public float width;
    public float height;
    public float left;
    public float top;
    public float right;
    public float bottom;
}
