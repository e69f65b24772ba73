/*
 * Mutable search settings: whether a query came from a category or typed text, its content, and
 * optional default curated images.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import java.util.ArrayList;

public class ShutterStockSearchType {
    public enum SEARCH_TYPE {
        SEARCH_TYPE_CATEGORY,//分类查找
        SEARCH_TYPE_MANUAL,//手动输入查找
    }

    public SEARCH_TYPE type = SEARCH_TYPE.SEARCH_TYPE_CATEGORY;
    public String content = "";
    public ArrayList<ShutterStockCategory.ShutterCuratedImageInfo> defaultCuratedList;
    public boolean isCurated = false;
}
