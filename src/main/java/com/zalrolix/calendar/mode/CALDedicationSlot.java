/*
 * Builds the caption slot for the back-cover dedication from a CALBackCoverConfig. It copies the
 * area, maximum height, alignment, font face, placeholder and light/dark colours, and fixes bold
 * off, rotation 0 and five lines.
 */
package com.zalrolix.calendar.mode;

import com.zalrolix.calendar.info.CALBackCoverConfig;

import app.util.MappingUtils;

/**
 * CALDedicationSlot model
 */
public final class CALDedicationSlot extends CALCaptionModel {

    /**
     * The colour strings are copied as given by the config, one for the light variant and one for
     * the dark.
     */
    public String lightColor;
    public String darkColor;

    // Get CALDedicationSlot by CALBackCoverConfig
    public static CALDedicationSlot getDedicationSlot(CALBackCoverConfig calBackCoverConfig) {
        // Stays null when the config or its dedication is missing, so callers must check the
        // result.
        CALDedicationSlot result = null;
        if (calBackCoverConfig != null && calBackCoverConfig.getDedication() != null) {
            result = new CALDedicationSlot();
            result.caption = "dedication";
            CALBackCoverConfig.DedicationBean dedication = calBackCoverConfig.getDedication();
            // The dedication must have an area and a colour, because both are dereferenced without
            // checks.
            result.x = dedication.getArea().getX();
            result.y = dedication.getArea().getY();
            result.width = dedication.getArea().getW();
            result.height = dedication.getArea().getH();
            result.bold = false;
            result.maxHeight = dedication.getMax_h();
            result.rotation = 0;
            result.alignment = CALCaption.CaptionAlign.fromString(dedication.getAlign());
            result.lineCount = 5;
            result.fontFace = dedication.getFace();
            // The vertical alignment string is turned into a gravity int by MappingUtils.
            result.verticalAlignment = MappingUtils.parseGravity(dedication.getVerticalAlignment());
            result.placeholder = dedication.getPlace_holder();
            result.lightColor = dedication.getColor().getLight();
            result.darkColor = dedication.getColor().getDark();
        }
        return result;
    }
}
