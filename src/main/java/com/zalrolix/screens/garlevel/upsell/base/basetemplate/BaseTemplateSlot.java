package com.zalrolix.screens.garlevel.upsell.base.basetemplate;

import java.io.Serializable;

/**
 * A text slot of a product template, as the template parsers fill it. Position and size are
 * ratios of the template (0..1); face is the font name and faceUrl the font file.
 */
public class BaseTemplateSlot implements Serializable {

    public String name;
    public float x;
    public float y;
    public float width;
    public float height;
    public float scale = 1f;
    public float rotate;

    public String face;
    public String faceUrl;
    public float fontSize;
    public String fontStyle;
    public boolean bold;
    public boolean italic;
    public int textColor;

    /** "left", "center" or "right". */
    public String alignment;
    public String verticalAlign;

    public float textScale = 1f;
    public float textSpacing;
    public float textTopOffset;
    public float letterSpacing;
    public boolean fixedFontSize;
    public boolean fixedLetterSpacing;
    public float defaultHeight;

    public String defaultTextKey;
    public String defaultText;
    public String sampleText;
    /** Text that the customer's own text replaces. */
    public String placeholder;
    public String textType;
    public String mirrorName;
}
