package com.zalrolix.screens.garlevel.upsell.base.holiday;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One card or stamp in a holiday cart: the chosen template and die cut, the photo it uses, the
 * quantity and its retail and sale price. Each kind writes its own order JSON.
 */
public abstract class MDBaseHolidayItem {

    public String templateId;
    public String dieCutId;
    public String photoItemId;
    public int quantity;
    public double retailPrice;
    public double salePrice;

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getDieCutId() {
        return dieCutId;
    }

    public void setDieCutId(String dieCutId) {
        this.dieCutId = dieCutId;
    }

    public String getPhotoItemId() {
        return photoItemId;
    }

    public void setPhotoItemId(String photoItemId) {
        this.photoItemId = photoItemId;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRetailPrice(double retailPrice) {
        this.retailPrice = retailPrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public abstract JSONObject toJSONObject(boolean isTemp) throws JSONException;
}
