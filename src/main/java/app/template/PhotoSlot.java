/*
 * Serializable geometry and face-fitting values for one photo area of a mask template, filled by
 * MaskTemplate from photo_slot entries.
 */
package app.template;

import java.io.Serializable;

public final class PhotoSlot implements Serializable {

    public float x = 0;
    public float y = 0;
    public float width = 0;
    public float height = 0;
    public String name = "";

    public float needWidth;
    public float needHeight;
    public float faceMouthWidthRatio;
    public float faceVAnchor;

}
