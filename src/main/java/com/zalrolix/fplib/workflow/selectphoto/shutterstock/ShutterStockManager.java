/*
 * Process-wide static state shared by the category adapter, the view holders and the photo lists.
 * It holds the selected category, whether curated paging has ended, the page size, contributor
 * names by id and the single-item price display settings. Besides the two contributor updates, the
 * getters and setters only read or write the fields.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Set;

public class ShutterStockManager {
    public static boolean isCuratedListEnded = false;
    /**
     * Page size sent with each curated image request.
     */
    public static int pageCount = 30;
    public static String selectedCategoryID;
    /**
     * Maps a contributor id to its display name.
     */
    public static HashMap<String, String> contributorsMap = new HashMap<String, String>();

    public static String getContributorByID(String id) {
        // Returns null for an unknown id.
        if ( contributorsMap.containsKey(id) ) {
            return contributorsMap.get(id);
        }
        return null;
    }

    public static boolean getCuratedListEnded() {
        return isCuratedListEnded;
    }

    public static int getPageCount() {
        return pageCount;
    }

    public static String getSelectedCategoryID() {
        return selectedCategoryID;
    }

    public static void setCuratedListEnded(boolean ended) {
        isCuratedListEnded = ended;
    }

    public static void setPageCount(int count) {
        pageCount = count;
    }

    public static void setSelectedCategoryID(String categoryID) {
        selectedCategoryID = categoryID;
    }

    /**
     * Merges into the shared map: empty names are skipped, so an existing name is never
     * overwritten with an empty one, while non-empty names replace old ones.
     */
    public static void updateContributors(HashMap<String, String> mapContributors) {
        Set<String> contributorIDs = mapContributors.keySet();
        for (String id : contributorIDs) {
            if ( !TextUtils.isEmpty(mapContributors.get(id)) ) {
                contributorsMap.put(id, mapContributors.get(id));
            }
        }
    }

    /**
     * Replaces the shared map: the old map is emptied and the caller's map becomes the shared one.
     * The caller and this class then share one object, so later changes through either are visible
     * to both.
     */
    public static void updateContributorsWithoutCheck(HashMap<String, String> mapContributors) {
        contributorsMap.clear();
        contributorsMap = mapContributors;
    }

    /**
     * The price strings are stored exactly as given, without parsing.
     */
    static public String singleItemPrice;
    static public String singleItemPriceOriginal;
    static public boolean shutterStockDisplayPrice;

    static public String getSinglePrice() {
        return singleItemPrice;
    }

    static public String getSinglePriceOriginal() {
        return singleItemPriceOriginal;
    }

    static public void setSinglePrice(String singlePrice, String singlePriceOriginal) {
        singleItemPrice = singlePrice;
        singleItemPriceOriginal = singlePriceOriginal;
    }

    static public void setShutterStockDisplayPrice(boolean bDisplayPrice) {
        shutterStockDisplayPrice = bDisplayPrice;
    }

    static public boolean getShutterStockDisplayPrice() {
        return  shutterStockDisplayPrice;
    }
}
