/*
 * Text area of a mask template that adds line, area and style settings to BaseTemplateSlot's
 * fields. MaskTemplate fills most of these from text_slot entries.
 */
package app.template;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

public class TextSlot extends BaseTemplateSlot {

    public int textMode;

    public boolean hasOutline;
    public boolean hasShadow;
    public boolean isVisible;
    public boolean isBold;
    public int maxLine ;
    public MaskRect maxArea;
    public float lineHeight;
    public float lineSpacing;
    public float topSpacing;
    public int maxCount;


    /**
     * Only maxLine 1 counts as single-line. Both 0, the value when max_line is absent, and 3 count
     * as multi-line.
     */
    public boolean isMultiLine() {
        return this.maxLine != 1;
    }

    public TextSlot() {
        super();
        hasOutline = false;
        hasShadow = false;
        isVisible = true;
        isBold = false;
    }
}
