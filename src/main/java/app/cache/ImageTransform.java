/*
 * Holds a serializable 2D transform: translation, rotation, shear, and a scale that starts at one.
 */
package app.cache;

import java.io.Serializable;

public final class ImageTransform implements Serializable {
    public float translateX = 0.0f;
    public float translateY = 0.0f;
    public float rotation = 0.0f;
    public float shear = 0.00f;
    public float scale = 1.0f;
}
