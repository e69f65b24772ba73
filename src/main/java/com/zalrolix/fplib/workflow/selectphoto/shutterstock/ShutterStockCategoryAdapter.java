/*
 * Backs a RecyclerView of photo categories and shows a single loading row until categories arrive.
 * refreshCategories fetches the category list, replaces the adapter's list, rebuilds the shared
 * contributor map, settles the selected category and reports it through RefreshCategoryObserver.
 * getMoreCuratedImages fetches another page for one category and merges its images into the
 * matching entry with addPhotoListToCategoryData. ShutterStockManager holds the state shared with
 * the view holders: the selected category ID, the end-of-list flag, the page size and the
 * contributor names. The view type depends only on whether the list is empty, and
 * onCreateViewHolder builds the matching holder.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.display.ScreenUtils;
import apiclient.ApiClient;
import apiclient.ApiObserver;

public class ShutterStockCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants: every row uses ITEM_TYPE_LOADING while the list is empty, and
     * ITEM_TYPE_ITEM otherwise.
     */
    public static final int ITEM_TYPE_LOADING = 0;
    public static final int ITEM_TYPE_ITEM = 1;

    /**
     * Starts as an empty list so counts and lookups work before the first refresh.
     * refreshCategories later replaces it with the parsed list, so later reads still check it for
     * null.
     */
    private ArrayList<ShutterStockCategory.ShutterStockCategoryData> itemList = new ArrayList<ShutterStockCategory.ShutterStockCategoryData>();
    /**
     * Square thumbnail side and margin unit in pixels, converted once from 80dp and 1dp and passed
     * to each category view holder.
     */
    private int nImageWidth;
    private int nImageMarginUnit;
    private Activity parentActivity;


    public ShutterStockCategoryAdapter(Activity activity, ArrayList<ShutterStockCategory.ShutterStockCategoryData> list){
        // A null or empty list is not stored, and the initial empty list stays. A non-empty list
        // is kept by reference, so later merges change the caller's category objects too.
        if (list != null && list.size() > 0) {
            this.itemList = list;
        }
        parentActivity = activity;

        nImageWidth = ScreenUtils.dp2px(80.0f);
        nImageMarginUnit = ScreenUtils.dp2px(1.0f);
    }

    /**
     * Receives the chosen category's id once refreshCategories has settled the selection.
     */
    public interface RefreshCategoryObserver {
        void refreshTokenFinished(String category);
    }

    /**
     * Merges photos into the first category whose name (not id) matches, ignoring case, and skips
     * any photo whose image_id is already there. Photos added here join the same list, so
     * duplicates inside one batch are dropped too. For example, with existing id A1 and incoming
     * a1, B2, b2, only B2 is appended. An unknown category name changes nothing.
     */
    public void  addPhotoListToCategoryData(String category, ArrayList<ShutterStockCategory.ShutterCuratedImageInfo>  photos ) {
        for (int i = 0; i < itemList.size() ; i++) {
            ShutterStockCategory.ShutterStockCategoryData itemData = itemList.get(i);
            if (category.compareToIgnoreCase(itemData.name) == 0) {
                for (int n = 0; n < photos.size(); n++) {
                    boolean bExist = false;
                    ShutterStockCategory.ShutterCuratedImageInfo imageInfo = photos.get(n);
                    for (int k = 0; k < itemData.curated_image_ids.size(); k++) {
                        if (itemData.curated_image_ids.get(k).image_id.compareToIgnoreCase(imageInfo.image_id) == 0) {
                            bExist = true;
                            break;
                        }
                    }
                    if (!bExist ) {
                        itemData.curated_image_ids.add(imageInfo);
                    }
                }
                // The search stops at the first matching name, so any later category with the same
                // name is left untouched.
                break;
            }
        }
    }

    /**
     * Returns null instead of throwing for an out-of-range position or a null list. This includes
     * position 0 of the loading row when the list is empty.
     */
    public ShutterStockCategory.ShutterStockCategoryData getItem(int position) {
        if (itemList != null && position >= 0 && position < itemList.size()) {
            return itemList.get(position);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        // With no categories one row is still reported, which gives the loading row a slot. For
        // example, 0 categories gives 1 and 12 categories gives 12.
        int count = 1;
        if (itemList != null && itemList.size() != 0 ) {
            count = itemList.size();
        }
        return count;
    }

    /**
     * With a null argument, returns the index of the first curated category. Otherwise returns the
     * index of the category with the same id, ignoring case. Returns -1 when nothing matches.
     */
    public int getItemPosition(ShutterStockCategory.ShutterStockCategoryData category) {
        int pos = -1;
        if ( category == null ) {
            for (int n = 0; n < itemList.size() ; n++) {
                if (itemList.get(n).is_curated) {
                    pos = n;
                    break;
                }
            }
            return pos;
        }
        for (int n = 0; n < itemList.size() ; n++) {
            if ( itemList.get(n).id.compareToIgnoreCase(category.id) == 0) {
                pos = n;
                break;
            }
        }
        return pos;
    }


    /**
     * Same id search as getItemPosition but from a raw string. id must be non-null, because its
     * own compareToIgnoreCase is called.
     */
    public int getItemPositionById(String id) {
        int pos = -1;
        for (int n = 0; n < itemList.size() ; n++) {
            if ( id.compareToIgnoreCase(itemList.get(n).id ) == 0) {
                pos = n;
                break;
            }
        }
        return pos;
    }

    @Override
    public int getItemViewType( int position) {
        // The type ignores position and depends only on emptiness, matching the single row that
        // getItemCount reports for an empty list.
        int nItemType = ITEM_TYPE_ITEM;
        if (itemList == null || itemList.size() == 0 ) {
            nItemType = ITEM_TYPE_LOADING;
        }
        return nItemType;
    }


    /**
     * Requests one more page of curated images: offset is sent as the page parameter and the page
     * size comes from ShutterStockManager (30 unless changed). categoryName must match a
     * category's name for the merge to land. The caller's observer gets onSuccess with the raw
     * response only after the merge and the shared-state updates. It gets onFailure with an empty
     * message when the response is null or its result flag is false.
     */
    public void getMoreCuratedImages(String categoryName, String offset, ApiObserver<JSONObject> apiObserver ) {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("page", offset);
        mapParams.put("pageSize", String.valueOf(ShutterStockManager.getPageCount()));
        mapParams.put("categoryName", categoryName);

        ApiClient.request(ApiClient.getService(FPApiStores.class).getMoreCurated(mapParams),
                new ApiObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (object != null && object.optBoolean("result")) {
                            Gson g = new Gson();
                            // The whole response is parsed as one category, so its
                            // curated_image_ids field yields the new page.
                            ShutterStockCategory.ShutterStockCategoryData rsp = g.fromJson(object.toString(), ShutterStockCategory.ShutterStockCategoryData.class);
                            ArrayList<ShutterStockCategory.ShutterCuratedImageInfo> images = rsp.curated_image_ids;
                            if ( images  != null && images.size() > 0) {
                                addPhotoListToCategoryData(categoryName, images);
                            }

                            // The end flag changes only when the response carries is_end;
                            // otherwise the previous value stays.
                            if (object.has("is_end")) {
                                ShutterStockManager.setCuratedListEnded(object.optBoolean("is_end"));
                            }

                            // add contributor for this load more
                            HashMap<String, String> mapContributors = new HashMap<String, String>();
                            // For a repeated contributor id the last name seen wins, and entries
                            // missing an id or a name are skipped. updateContributors merges these
                            // into the shared map rather than replacing it.
                            if (images != null) {
                                for (ShutterStockCategory.ShutterCuratedImageInfo iamgeData : images) {
                                    if (!TextUtils.isEmpty(iamgeData.contributor_id) && !TextUtils.isEmpty(iamgeData.contributor_name)) {
                                        mapContributors.put(iamgeData.contributor_id, iamgeData.contributor_name);
                                    }
                                }
                            }
                            ShutterStockManager.updateContributors(mapContributors);
                            if ( null != apiObserver) {
                                apiObserver.onSuccess(object);
                            }
                        } else  {
                            if ( null != apiObserver) {
                                apiObserver.onFailure("");
                            }
                        }

                    }
                    @Override
                    public void onFailure(String errorMsg) {
                        // Transport failures pass the error message straight through.
                        if ( null != apiObserver) {
                            apiObserver.onFailure(errorMsg);
                        }
                    }
                    @Override
                    public void onFinish() {
                    }
                });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class: category rows get the data at their position, and the
        // loading row gets null.
        if (holder instanceof ShutterStockCategoryViewHolder) {
            ((ShutterStockCategoryViewHolder) holder).BinderCustomViewHolder(itemList.get(position));
        }else if (holder instanceof ShutterStockLoadingViewHolder) {
            ((ShutterStockLoadingViewHolder) holder).BinderCustomViewHolder(null);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // Rows are inflated without attaching to parent, because RecyclerView attaches them
        // itself. Category rows also receive the pixel sizes computed in the constructor.
        RecyclerView.ViewHolder targetHolder = null;
        if ( viewType == ITEM_TYPE_LOADING ) {
            targetHolder = new ShutterStockLoadingViewHolder(LayoutInflater.from(parentActivity).
                    inflate(R.layout.fplib_item_shutterstock_loading, parent, false));
        } else {
            targetHolder = new ShutterStockCategoryViewHolder(LayoutInflater.from(parentActivity).
                    inflate(R.layout.fplib_item_shutterstock_category_grid, parent, false), nImageWidth, nImageMarginUnit);
        }
        return targetHolder;
    }


    /**
     * Fetches all categories and replaces the list. The observer is called only when the response
     * has a category field holding a non-empty list. A transport failure or any other response
     * leaves the list as it was and does not call the observer.
     */
    public void refreshCategories( RefreshCategoryObserver observer ) {
        ApiClient.request(ApiClient.getService(FPApiStores.class).getShutterStocksCategories(),
                new ApiObserver<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        if (object != null &&  object.has("category"))  {
                            Gson g = new Gson();
                            // optString yields the field's JSON text, which Gson then parses into
                            // ShutterStockCategory.
                            ShutterStockCategory stockCategory = g.fromJson(object.optString("category"), ShutterStockCategory.class);
                            itemList = stockCategory.data;
                            ShutterStockCategory.ShutterStockCategoryData defaultCategory = null;
                            final String categoryID = ShutterStockManager.getSelectedCategoryID();
                            // add contributor for all categories
                            if ( itemList!=null && itemList.size() > 0 ) {
                                HashMap<String, String> mapContributors = new HashMap<String, String>();
                                // A single pass both collects contributor names and looks for the
                                // stored selected category.
                                for (ShutterStockCategory.ShutterStockCategoryData category : itemList) {
                                    for (ShutterStockCategory.ShutterCuratedImageInfo iamgeData : category.curated_image_ids) {
                                        if (!TextUtils.isEmpty(iamgeData.contributor_id) && !TextUtils.isEmpty(iamgeData.contributor_name)) {
                                            // On this path the first name seen for an id is kept,
                                            // unlike the load-more path where later names
                                            // overwrite earlier ones.
                                            if ( !mapContributors.containsKey(iamgeData.contributor_id) ) {
                                                mapContributors.put(iamgeData.contributor_id, iamgeData.contributor_name);
                                            }
                                        }
                                    }

                                    if (!TextUtils.isEmpty(categoryID) && categoryID.equalsIgnoreCase(category.id)) {
                                        ShutterStockManager.setSelectedCategoryID(categoryID);
                                        defaultCategory = category;
                                    }
                                }
                                // The shared contributor map is replaced, not merged, so names
                                // from earlier loads are dropped.
                                ShutterStockManager.updateContributorsWithoutCheck(mapContributors);

                                // With no stored selection still in the list, the first category
                                // becomes both the default and the selection.
                                if (defaultCategory == null) {
                                    if ( itemList.get(0) != null ) {
                                        defaultCategory = itemList.get(0);
                                        ShutterStockManager.setSelectedCategoryID(defaultCategory.id );
                                    }
                                }
                                // Notifies only after the selection is settled, so rows bound next
                                // draw the right overlay.
                                notifyDataSetChanged();

                                // Runs last, so the observer sees the updated list and selection.
                                sendOutCuratedImages(defaultCategory, observer);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                    }

                    @Override
                    public void onFinish() {
                    }
                });

    }

    /**
     * Marks the curated list ended when this category says so. It never clears the flag, so a
     * false is_end keeps the previous value. It then reports the category's id to the observer, if
     * there is one. defaultCategory must be non-null.
     */
    public void sendOutCuratedImages(ShutterStockCategory.ShutterStockCategoryData defaultCategory, RefreshCategoryObserver observer) {
        if ( defaultCategory.is_end ) {
            ShutterStockManager.setCuratedListEnded(true);
        }
        if ( observer != null) {
            observer.refreshTokenFinished(defaultCategory.id);
        }
    }
}
