/*
 * Serializable rectangle given by left, top, width and height, each starting at zero.
 */
package app.template;

import java.io.Serializable;

public final class MaskRect implements Serializable {
    public float left = 0f;
    public float top = 0f;
    public float width = 0f;
    public float height = 0f;
}
