package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core3.AppState;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellTracking;
import selbedex.ui.SessionKeyHelper;

/**
 * The self-inking address stamp cart: one card item per chosen stamp template, the stamp being
 * ordered, the shipping address and shipping level, and the server cart it belongs to. Each card
 * item is kept in a ".csl" file of the session's cart folder.
 */
public class MDSelfSelbeDexCart {

    /** The cart of this session; setting it to null makes getInstance() start a new one. */
    public static volatile MDSelfSelbeDexCart currentCart;

    public final ArrayList<CardItem> cardItems = new ArrayList<>();
    public CardItem selectedItem;
    public String selectedItemId = "";
    public String lastTemplateId;
    /** 1 standard, 2 expedited, 3 overnight. */
    public int shippingType = 1;
    /** The shipping address under the keys first_name, last_name, addr1, addr2, city, county, state, zip, phone. */
    public HashMap<String, String> addressFields = new HashMap<>();
    public String previewUrl;
    public String imagePath;
    public final String cacheFolder;

    private String cartId;
    private String cartCookie;

    public static MDSelfSelbeDexCart getInstance() {
        if (currentCart == null) {
            synchronized (MDSelfSelbeDexCart.class) {
                if (currentCart == null) {
                    currentCart = new MDSelfSelbeDexCart();
                }
            }
        }
        return currentCart;
    }

    private MDSelfSelbeDexCart() {
        cacheFolder = SessionKeyHelper.getInstance().addSisPrefix("SyleNiaItems");
    }

    public List<CardItem> getCardItems() {
        return cardItems;
    }

    /**
     * The card item for a stamp template, or null when the cart has none.
     */
    public CardItem getCardItem(String templateId) {
        synchronized (cardItems) {
            for (CardItem item : cardItems) {
                if (TextUtils.equals(item.getTemplateId(), templateId)) {
                    return item;
                }
            }
        }
        return null;
    }

    public void selectCardItem(CardItem item) {
        selectedItem = item;
        selectedItemId = item == null ? "" : item.getTemplateId();
    }

    public String getFolderPath(String folder) {
        return AppState.getApplication().getFileStreamPath(folder).getPath() + "/";
    }

    public String getCartDirectoryPath(BaseApplication context) {
        return context.getFileStreamPath(cacheFolder).getPath() + "/";
    }

    /**
     * Writes the card item to its ".csl" file. Returns false when it could not be written.
     */
    public boolean saveCardItem(CardItem item) {
        try {
            File dir = new File(getFolderPath(cacheFolder));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, item.getTemplateId() + ".csl"))) {
                out.write(item.toJSONObject(true).toString().getBytes("UTF-8"));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setCartInfo(String cartId, String cartCookie) {
        this.cartId = cartId;
        this.cartCookie = cartCookie;
    }

    /**
     * The parameters of a price request for the selected stamp.
     */
    public HashMap<String, String> getOrderParams() throws JSONException {
        return toPostParams(true);
    }

    /**
     * The parameters of the checkout of the selected stamp.
     */
    public HashMap<String, String> getCheckoutParams() throws JSONException {
        return toPostParams(false);
    }

    private HashMap<String, String> toPostParams(boolean isTemp) throws JSONException {
        HashMap<String, String> params = new HashMap<>();
        params.put("cart_id", cartId == null ? "" : cartId);
        params.put("cart_cookie", cartCookie == null ? "" : cartCookie);

        JSONObject addressObject = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "addr1", "addr2", "city", "county", "state", "zip", "phone"}) {
            if (addressFields.get(key) != null) {
                addressObject.put(key, addressFields.get(key));
            }
        }
        params.put("shippingAddress", addressObject.toString());

        JSONArray items = new JSONArray();
        if (selectedItem != null) {
            JSONObject itemJson = selectedItem.toJSONObject(isTemp);
            HashMap<String, String> upsellMap = UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode);
            itemJson.put("upsell_source", upsellMap.get("upsell_source"));
            itemJson.put("upsell_workflow", upsellMap.get("upsell_workflow"));
            itemJson.put("upsell_entrance", upsellMap.get("upsell_entrance"));
            itemJson.put("device_id", AppState.getInstallId());
            itemJson.put("client_version", AppState.getClientId());
            itemJson.put("platform", "Android");
            items.put(itemJson);
        }
        params.put("items", items.toString());
        params.put("shipping_service_level", String.valueOf(shippingType));
        params.put("getShippingMethods", "1");
        return params;
    }

    /**
     * One stamp: its template, the address lines typed into the template's captions, the chosen
     * initials raster and the design the server made for it.
     */
    public static class CardItem extends MDBaseHolidayItem {

        public ArrayList<MDFieldsCaptionItem> captionItems = new ArrayList<>();
        /** -1 while untouched, -10 when the initials were cleared, otherwise the raster id. */
        public int selectedRasterId = -1;
        public String ucdid;
        public JSONObject designData;
        public JSONArray addOns;

        public JSONArray getAddOns() {
            return addOns;
        }

        @Override
        public JSONObject toJSONObject(boolean isTemp) throws JSONException {
            JSONObject json = new JSONObject();
            json.put("design_id", templateId);
            json.put("ucdid", ucdid);
            json.put("raster_id", selectedRasterId);
            JSONArray addressArray = new JSONArray();
            for (MDFieldsCaptionItem field : captionItems) {
                addressArray.put(field.toJson());
            }
            json.put("addressInfo", addressArray);
            json.put("design_data", designData);
            if (addOns != null) {
                json.put("add_ons", addOns);
            }
            json.put("count", quantity);
            json.put("priceOrg", retailPrice);
            if (isTemp) {
                json.put("is_temp", 1);
            }
            return json;
        }
    }
}
