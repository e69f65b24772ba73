package com.zalrolix.screens.garlevel.upsell.base.holiday;

/**
 * The fields that holiday card and stamp templates share, as their parsers fill them from the
 * template JSON.
 */
public class MDBaseHolidayTemplate {

    public String layoutTemplateID;
    public String categoryID;
    public String productName;
    public String templateCaption;
    public String xmlPath;
    public String optionID;
    public String diecutID;

    public String getTemplateID() {
        return layoutTemplateID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getOptionID() {
        return optionID;
    }

    public String getProductName() {
        return productName;
    }

    public String getCaption() {
        return templateCaption;
    }
}
