/*
 * Shows the journal upsell screen: a banner above a horizontally looping carousel of journal
 * templates, plus purchase and no-thanks actions. onCreateView fills templateKeys from
 * TemplateRegistry in sorted order. loadBanner then shows an image banner or fetches a JSON one,
 * and only when that step ends does setupPager build the adapter, layout manager, snap helper and
 * spacing. The adapter maps huge virtual positions back onto templateKeys by modulo, and each
 * bound item loads a cover overlay and places a JournalView for its template inside it. The inner
 * classes and listeners share the fragment's adapter, handler, snapHelper and centerIndex fields.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.page;

import app.cache.TemplateManager;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.util.MappingUtils;
import app.imageloading2.ImageSize;
import app.cart.CartCacheManager;
import app.journal.ui.DismissDialogListener;
import app.journal.ui.JournalCheckoutListener;
import app.journal.ui.JournalItemClickListener;
import app.journal.ui.JournalScrollListener;
import app.journal.ui.ProceedCheckoutListener;
import app.journal.ui.ScrollPositionRunnable;
import app.journal.ui.UpsellClickListener;
import app.layout3.SortKeyFunction;
import app.log.Logger;
import app.mapping.CoordinateMath;
import app.garlevel.clicks.ViewClickDispatcher;
import app.photos2.FragmentDialogColorListener;
import app.util6.ViewUtils;
import app.upsell3.FontLoader;
import app.upsell3.ProductJsonManager;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseTemplateFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalViewFactory;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.MaskLiveBannerView;
import com.zalrolix.views.ItemClickSupport2;

import journal.JournalSlot;
import journal.TemplateRegistry;

import overlay.template.OverlayTemplate;
import overlay.template.PageLayout;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JournalViewPagerFragment extends MDBaseTemplateFragment {
    public View rootView;
    public FrameLayout bannerLayout;
    public ImageView bannerImage;
    public RecyclerView pager;
    public AppCompatButton purchaseButton;
    public TextView noThanksText;

    public LinearLayoutManager layoutManager;
    public TemplateAdapter adapter;
    public CenterSnapHelper snapHelper;
    /**
     * Layout position of the item treated as centered; CenterSnapHelper builds every fling target
     * as one step from this value.
     */
    public int centerIndex;
    /**
     * May be set to null by release(); setupPager creates a new one in that case.
     */
    public Handler handler = new Handler();

    /**
     * Template ids in registry sort order. The adapter holds this same list, so clearing or
     * refilling it in onCreateView changes the adapter's data too.
     */
    public ArrayList<String> templateKeys = new ArrayList<>();

    public static final int INITIAL_POSITION = 0;

    /**
     * Runs only from loadBanner (at once without a banner, else from its callbacks), and only
     * when isCreateView is true, so re-showing the fragment never builds a second adapter or adds
     * listeners and decorations again.
     */
    public static void setupPager(JournalViewPagerFragment fragment) {
        {
            // The adapter receives the templateKeys list itself, which onCreateView has already
            // filled before loadBanner led here.
            fragment.adapter = fragment.new TemplateAdapter(fragment, fragment.templateKeys);
            fragment.pager.setAdapter(fragment.adapter);

            fragment.layoutManager = new LinearLayoutManager(fragment.getActivity());
            fragment.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            fragment.pager.setLayoutManager(fragment.layoutManager);

            String currentTemplateID = TemplateManager.getInstance().lastTemplateId;
            // Start far into the looping list so it can be scrolled in both directions
            if (fragment.templateKeys.size() > 1) {
                if (fragment.restoreLastTemplate && fragment.templateKeys.contains(currentTemplateID)) {
                    // Example: with 3 templates and the last-shown id at index 2, this scrolls to
                    // 3*5000+2 = 15002, and 15002 % 3 = 2 selects that template. With one template
                    // no scroll is made and the single item sits at position 0.
                    fragment.pager.scrollToPosition(fragment.templateKeys.size() * 5000 + ( fragment.templateKeys.indexOf(currentTemplateID) ) );
                } else {
                    // Without a restorable id, start at a multiple of the size, which maps back to
                    // index 0, the first sorted template.
                    fragment.pager.scrollToPosition(fragment.templateKeys.size() * 5000);
                }
            }

            // Hidden here; nothing in this method makes it visible again.
            fragment.pager.setVisibility(View.INVISIBLE);

            fragment.pager.addOnScrollListener(new JournalScrollListener(fragment));

            fragment.snapHelper = fragment.new CenterSnapHelper();
            // release() sets handler to null, so a pager built afterwards needs a fresh one.
            if (fragment.handler == null) {
                fragment.handler = new Handler();
            }
            // Runs 100 ms later on the main looper, after this method and its caller have returned
            // and the scroll request has been queued.
            fragment.handler.postDelayed(new ScrollPositionRunnable(fragment), 100);

            ArrayList pendingIds = TemplateRegistry.pendingIds;
            // The callback is installed only while some pending font ids are still unloaded. Once
            // FontLoader reports completion, JournalDataListener rebinds every item, and
            // onDestroyView clears the callback again.
            if (!FontLoader.getInstance().allListedLoaded(pendingIds)) {
                FontLoader.getInstance().callback = new JournalDataListener(fragment);
            }
            // Negative spacing in dp: -10 on PHONE_1x2 screens, -20 otherwise; the decoration
            // converts it to pixels.
            int space = ScreenUtils.checkDeviceType(AppState.getApplication()) == ScreenUtils.ScreenType.PHONE_1x2 ? -10 : -20;
            SpacingItemDecoration spacingItemDecoration = fragment.new SpacingItemDecoration(space);
            fragment.pager.addItemDecoration(spacingItemDecoration);
            // Taps on carousel items go to a JournalItemClickListener that receives this fragment.
            ItemClickSupport2.addTo(fragment.pager).itemClickListener = new JournalItemClickListener(fragment);
        }
    }

    /**
     * Decides how leaving the upsell is handled. With a child link pending, it leaves at once when
     * skipExitPrompt is set. Otherwise it asks with a dialog whose positive, negative and neutral
     * buttons go to JournalCheckoutListener, DismissDialogListener and ProceedCheckoutListener.
     * Without a pending link, outside NORMAL_POST_PCU, it shows the cancel dialog only when the
     * current journal has cart items. In NORMAL_POST_PCU with no pending link, nothing happens.
     * The casts require the host activity to be an MDUpsellTemplateActivity.
     */
    public final void exitUpsell() {
        if (ProductJsonManager.childLinkPending) {
            if (skipExitPrompt) {
                ((MDUpsellTemplateActivity) getActivity()).onNoThanks();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.TXT_MASK_EXIT_TITLE);
                builder.setMessage(R.string.TXT_JOURNAL_EXIT_MSG);

                builder.setPositiveButton(R.string.TXT_MASK_EXIT_BUTTON, new JournalCheckoutListener(this));
                builder.setNegativeButton(R.string.TXT_MASK_EXIT_CONTINUE, new DismissDialogListener());
                builder.setNeutralButton(R.string.TXT_MASK_EXIT_CHECKOUT, new ProceedCheckoutListener(this));

                AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new FragmentDialogColorListener(this, dialog, 1));
                dialog.show();
            }
        } else if (UpsellManager.getInstance().upsellMode != UpsellWorkflow.NORMAL_POST_PCU) {
            JournalItem journalItem = CartCacheManager.getInstance().currentJournal;
            // A null journal, a null item list or an empty list all count as nothing in the cart,
            // so the screen closes without a prompt.
            if (journalItem != null && journalItem.cartItems != null && journalItem.cartItems.size() > 0) {
                ((MDUpsellTemplateActivity) getActivity()).showCancelDialog();
            } else {
                ((MDUpsellTemplateActivity) getActivity()).onNoThanks();
            }
        }
    }

    /**
     * Ignores the flag and rebinds every item either way; before setupPager or after release() the
     * adapter is null and nothing happens.
     */
    @Override
    public final void onVisibilityChanged(boolean visibileToUser) {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.md_fragment_upsell_journal_viewpager, container, false);
        rootView.setBackgroundColor(Color.WHITE);
        bannerLayout = rootView.findViewById(R.id.banner_layout);
        bannerImage = rootView.findViewById(R.id.image_banner);
        pager = rootView.findViewById(R.id.pager);
        purchaseButton = rootView.findViewById(R.id.button_purchase);
        noThanksText = rootView.findViewById(R.id.txt_nothanks);

        new ProgressDialog(getActivity());

        // Cleared first because the list belongs to the fragment and survives a recreated view;
        // without this the ids would be appended a second time.
        templateKeys.clear();
        HashMap<String, JournalSlot> templateMap = TemplateRegistry.templates;
        if (templateMap.size() > 0) {
            ArrayList<Map.Entry<String, JournalSlot>> mapList = new ArrayList(templateMap.entrySet());
            // Entries are ordered by the int key that SortKeyFunction(1) extracts from each entry.
            // This order fixes each template's index in the loop and so the start position chosen
            // in setupPager.
            mapList.sort( Comparator.comparingInt(new SortKeyFunction(1)));

            for(Map.Entry<String, JournalSlot> entry : mapList ) {
                templateKeys.add( entry.getKey() );
            }
        }

        // Passing true lets loadBanner build the pager once the banner step has ended.
        loadBanner(true);


        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        // Only NORMAL_POST_PCU makes the link visible here; in other modes it keeps the visibility
        // set by the layout.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            noThanksText.setVisibility(View.VISIBLE);
        }

        noThanksText.setOnClickListener(new UpsellClickListener(this, 0));
        purchaseButton.setOnClickListener(new ViewClickDispatcher(this, 8));
        return rootView;
    }

    /**
     * Shows the current upsell's banner and, when isCreateView is true, builds the pager after the
     * banner step ends. With no current upsell group it returns at once, and on first creation
     * setupPager is then never called.
     */
    public final void loadBanner(boolean isCreateView) {
        MDProductFactory.ProductGroup group = UpsellManager.getInstance().currentUpsell;
        if(group == null) {
            return;
        }

        MDBaseUpsellFragment.initBannerTopMargin(group, bannerImage);

        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
        UpsellWorkflow upsellFrom = UpsellManager.getInstance().upsellMode;
        Logger.i("JournalViewPagerFragment", "upsellFrom  " + upsellFrom);
        // Only deep-link upsells rewrite the URL. Example: with the free flag off,
        // "cover_designer.png" becomes "cover.png" when the cart already holds journals and
        // "cover_free.png" when it holds none. With the flag on it always becomes
        // "cover_free.png". Other modes keep the URL as it is.
        if(upsellFrom == UpsellWorkflow.PCU_FROM_DEEPLINK
                && !CartCacheManager.getInstance().freeJournalFromPickInspiration){
            if (MDCart.getInstance().getItemsForType(ProductType.JOURNAL).size() > 0) {
                bannerUrl = bannerUrl.replace("_designer","");
            }else{
                bannerUrl = bannerUrl.replace("_designer", "_free");
            }
        }else if(upsellFrom == UpsellWorkflow.PCU_FROM_DEEPLINK
                && CartCacheManager.getInstance().freeJournalFromPickInspiration){
            bannerUrl = bannerUrl.replace("_designer", "_free");
        }
        Logger.i("JournalViewPagerFragment", "bannerUrl  " + bannerUrl);

        // Image URLs are shown directly; any other URL returns a JSON banner description
        if(!TextUtils.isEmpty(bannerUrl)){
            // The suffix test is case-sensitive, so "JPG" or a query string after the extension
            // sends the URL down the JSON path.
            if(bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") ||bannerUrl.endsWith("png" )){
                MDResourceHelper.getInstance().loadImage(bannerUrl, bannerImage, new MDResourceHelper.ImageLoadCallback() {
                    @Override
                    public void onImageResult(String url, View view, Bitmap bitmap) {
                        // Scales the banner to full screen width while keeping the bitmap's aspect
                        // ratio. Example: a 1000x400 bitmap on a 1080-px screen gets height
                        // 400*1080/1000 = 432. With no bitmap, the params are set back unchanged.
                        FrameLayout.LayoutParams bannerViewPms = (FrameLayout.LayoutParams) view.getLayoutParams();
                        if(bitmap != null){
                            bannerViewPms.width = ScreenUtils.getScreenWidth(getActivity());
                            bannerViewPms.height = (bitmap.getHeight() * bannerViewPms.width)/bitmap.getWidth();
                        }
                        view.setLayoutParams(bannerViewPms);
                        ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
                        // setupPager runs inside this callback, so the carousel is built only
                        // after the image result arrives, whether or not a bitmap came back.
                        if(isCreateView) {
                            setupPager(JournalViewPagerFragment.this);
                        }
                    }
                });
            }else{
                ApiStores apiStores = ApiClient.getService(ApiStores.class);
                final String urlKey = bannerUrl;
                // setupPager is called from onFinish, not from onSuccess, so building the pager
                // does not depend on the response carrying a value node.
                ApiClient.request(apiStores.getJSONFromUrl(bannerUrl), new ApiObserver() {
                    @Override
                    public void onFailure(String msg) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject response = (JSONObject) result;
                        // Skips the banner work if the fragment is no longer attached when the
                        // response arrives.
                        if (getContext() != null) {
                            if (response != null) {
                                JSONObject node = response.optJSONObject("value");
                                if (node != null) {
                                    // Stores the banner JSON under the URL's hashCode, written as
                                    // a decimal string key.
                                    AppPreferences.instance().putString("" + urlKey.hashCode(), node.toString());
                                    MaskLiveBannerView bannerView = new MaskLiveBannerView(getContext());
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    // The image view is hidden and the frame's existing children
                                    // are removed before the new view is added, so repeated loads
                                    // leave one banner view.
                                    bannerImage.setVisibility(View.GONE);
                                    bannerView.setBanner(node);
                                    bannerView.setLayoutParams(params);
                                    bannerLayout.removeAllViews();
                                    bannerLayout.addView(bannerView);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Requires an attached activity, since setupPager builds the layout
                        // manager from getActivity().
                        if(isCreateView && getActivity() != null) {
                            setupPager(JournalViewPagerFragment.this);
                        }
                    }
                });
            }
        } else if (isCreateView) {
            setupPager(JournalViewPagerFragment.this);
        }
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops the font callback, which holds this fragment, so a later font completion no longer
        // reaches this fragment's adapter.
        FontLoader.getInstance().callback = null;
    }

    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On reshow, refreshes the banner (false means no second pager setup) and rebinds only the
        // snapped item. Before setupPager has run, snapHelper is null, and the resulting exception
        // is caught and printed.
        if(!hidden){
            try{
                loadBanner(false);
                View snap = snapHelper.findSnapView(layoutManager);
                TemplateViewHolder currentHolder = (TemplateViewHolder)pager.findContainingViewHolder(snap);
                // There is no holder when the snap view is null or not a child of the pager.
                if(currentHolder == null){
                    return;
                }
                int itemPosition = currentHolder.getLayoutPosition();
                adapter.notifyItemChanged(itemPosition);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Virtual-length adapter over the template ids; every position resolves to an id through
     * getDataPosition.
     */
    public final class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Fragment fragment;
        public ArrayList<String> keys;

        public TemplateAdapter(@NonNull Fragment fragment, @NonNull ArrayList<String> keys) {
            this.fragment = fragment;
            this.keys = keys;
        }

        // With two or more templates the list loops endlessly
        @Override
        public final int getItemCount() {
            // Example: 0 ids give 0 items and 1 id gives 1, with no looping; 2 or more give
            // Integer.MAX_VALUE positions.
            if (keys.size() < 2) {
                return keys.size();
            } else {
                return Integer.MAX_VALUE;
            }
        }

        /**
         * Uses the holder's layout position. Example: with 4 ids, position 20006 maps to 20006 % 4
         * = 2. An empty list returns -1 so callers stop before a modulo by zero.
         */
        public final int getDataPosition(RecyclerView.ViewHolder holder) {
            if (!keys.isEmpty()) {
                return holder.getLayoutPosition() % keys.size();
            } else {
                return -1;
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from( fragment.getActivity()).inflate(R.layout.md_item_upsell_template, parent, false), parent);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Nothing to bind when there are no ids.
            if (getDataPosition(holder) < 0) {
                return;
            }
            TemplateViewHolder templateHolder = (TemplateViewHolder)holder;
            // Height is refreshed from the pager on each bind; width stays as set in the holder's
            // constructor.
            templateHolder.height = pager.getHeight();
            // The container's tag holds this item's template id.
            templateHolder.templateContainer.setTag(keys.get(getDataPosition(templateHolder)));

            // Resets a recycled holder: the spinner goes on and the old overlay is cleared until
            // the new bitmap arrives.
            templateHolder.loadingBar.setVisibility(View.VISIBLE);
            templateHolder.photoOverlay.setImageBitmap(null);
            templateHolder.photoOverlay.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String url = "drawable://2131232173";
            // Asynchronous: everything below runs when the cover bitmap returns, and the spinner
            // stays on if it comes back null.
            MDResourceHelper.getInstance().loadBitmap(url, new ImageSize(1725, 2405), new MDResourceHelper.ImageLoadCallback() {
                @Override
                public void onImageResult(String url, View view, Bitmap bitmap) {
                    if(bitmap != null) {
                        templateHolder.loadingBar.setVisibility(View.GONE);
                        templateHolder.photoOverlay.setImageBitmap(bitmap);

                        // Builds a fixed 1*1 size description and turns it into a page layout for
                        // the current product type; only its size and rect are used below.
                        int upsellWidthIndex = 1;
                        int upsellHeightIndex = 1;
                        int portrait = 1;
                        float outerCrop = 1.0F;
                        float innerCrop = 1.0F;
                        String description = "1*1";
                        FrameLayout.LayoutParams maskPms = null;
                        UpsellSizeCatalog.UpsellSizeDescription journalDescription = UpsellSizeCatalog.createSizeDescription(description,
                                upsellWidthIndex, upsellHeightIndex, portrait, outerCrop, innerCrop, 105);
                        ProductType currentProductType = UpsellManager.getInstance().currentUpsell.productType;
                        PageLayout bookCover = OverlayTemplate.createUpsellTemplate(null, journalDescription, currentProductType);
                        if (bookCover != null) {
                            // The scale fits the page layout into the holder's width and height;
                            // each offset is computed from one page dimension, that scale and the
                            // matching holder dimension, with a divisor of 2.
                            float scale = ViewUtils.getScaleForFitCenter(templateHolder.width, templateHolder.height, bookCover.width, bookCover.height);
                            float offsetLeft = MappingUtils.solveForX(bookCover.width , scale, (float)templateHolder.width, 2.0F);
                            float offSetTop = MappingUtils.solveForX(bookCover.height, scale, (float)templateHolder.height, 2.0F);

                            if (bookCover.rect != null) {
                                // The photo area takes the layout's rect scaled by the same
                                // factor, and is placed at the rect's left and top mapped through
                                // the scale and the offsets.
                                FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                                        (int)(bookCover.rect.width() * scale),
                                        (int)(bookCover.rect.height() * scale));
                                frameParams.leftMargin = (int)CoordinateMath.alphaMappedCoordinate(bookCover.rect.left, 0.0F, scale, offsetLeft);
                                frameParams.topMargin = (int)CoordinateMath.alphaMappedCoordinate(bookCover.rect.top, 0.0F, scale, offSetTop);
                                frameParams.gravity = 51;
                                maskPms = frameParams;
                                templateHolder.photoViewLayout.setLayoutParams(frameParams);
                            }
                        }

                        // The journal view is added only when the page layout had a rect, since
                        // its size comes from those params.
                        if(maskPms != null) {
                            try {
                                // The index is recomputed from the holder's layout position at the
                                // time the callback runs.
                                String templateId = keys.get(getDataPosition(templateHolder));
                                HashMap<String, JournalSlot> templateMap = TemplateRegistry.templates;
                                JournalSlot template = TemplateRegistry.getTemplate(templateId);
                                if (template != null && fragment.getActivity() != null) {
                                    JournalItem journalItem = CartCacheManager.getInstance().journalsByTemplate.get(template.id);
                                    // The view is built at the photo area's pixel size, for the
                                    // template and the cart journal cached under its id.
                                    JournalView journalView = JournalViewFactory.createJournalView(fragment.getActivity(),
                                            journalItem, template, maskPms.width, maskPms.height,
                                            new JournalView.ViewFlags(false, false, false, false, false, 0) );
                                    // Old content is removed first so a recycled holder shows a
                                    // single journal view.
                                    templateHolder.photoViewLayout.removeAllViews();
                                    templateHolder.photoViewLayout.addView(journalView);
                                }
                            } catch (Exception e) {
                                // A failure while building the view is only printed; the photo
                                // area keeps whatever it held at that point.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Holder that sizes each carousel item when created. Example: a parent 1500 px high on a
     * 1080-px-wide screen gives a cap of 1080/5*4 = 864, so the width becomes 864; with a 700-px
     * parent the width stays 700.
     */
    public static final class TemplateViewHolder extends RecyclerView.ViewHolder {
        public int width;
        public int height;
        public FrameLayout templateContainer;
        public ProgressBar loadingBar;
        public ImageView photoOverlay;
        public RelativeLayout photoViewLayout;

        public TemplateViewHolder(View itemView, ViewGroup parent) {
            super(itemView);
            templateContainer = itemView.findViewById(R.id.template_container);
            loadingBar = itemView.findViewById(R.id.loading);
            photoOverlay = itemView.findViewById(R.id.photo_overlay);
            photoViewLayout = itemView.findViewById(R.id.photo_view_layout);


            // Starts square from the parent's height, then caps the width at four fifths of the
            // screen width; height is later replaced on bind.
            width = parent.getHeight();
            height = parent.getHeight();

            int maxScreenWidth = (int) (ScreenUtils.getScreenWidth((FragmentActivity)parent.getContext()) / 5.0F * 4.0F);
            if (width > maxScreenWidth) {
                width = maxScreenWidth;
            }

            itemView.getLayoutParams().width = width + 0;
            itemView.setPadding(0, 0, 0, 0);
            templateContainer.getLayoutParams().width = width;
        }
    }


    /**
     * Snap helper that centers the target child and builds fling targets from the fragment's
     * centerIndex.
     */
    public final class CenterSnapHelper extends PagerSnapHelper {
         public OrientationHelper verticalHelper;
         public OrientationHelper horizontalHelper;

        @Override
        public final int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            // out[0] holds the horizontal and out[1] the vertical distance; an axis that cannot
            // scroll gets 0. Each helper is created on first use and then reused.
            int[] out = new int[2];

            if (layoutManager.canScrollHorizontally()) {
                if (horizontalHelper == null) {
                    horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
                out[0] = distanceToCenter(layoutManager, targetView, horizontalHelper);
            } else {
                out[0] = 0;
            }

            if (layoutManager.canScrollVertically()) {
                if (verticalHelper == null) {
                    verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                }
                out[1] = distanceToCenter(layoutManager, targetView, verticalHelper);
            } else {
                out[1] = 0;
            }

            return out;
        }

        @Override
        public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // An empty adapter has nothing to snap to.
            if (layoutManager.getItemCount() == 0) {
                return RecyclerView.NO_POSITION;
            }

            final View centerView;
            if (layoutManager.canScrollVertically()) {
                if (verticalHelper == null) {
                    verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                }
                centerView = findCenterView(layoutManager, verticalHelper);
            } else if (layoutManager.canScrollHorizontally()) {
                if (horizontalHelper == null) {
                    horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
                centerView = findCenterView(layoutManager, horizontalHelper);
            } else {
                centerView = null;
            }
            if (centerView == null) {
                return RecyclerView.NO_POSITION;
            }

            int position = layoutManager.getPosition(centerView);
            if (position == RecyclerView.NO_POSITION) {
                return RecyclerView.NO_POSITION;
            }

            boolean forwardDirection;
            // Zero or negative velocity counts as backward.
            forwardDirection = layoutManager.canScrollHorizontally() ? velocityX > 0 : velocityY > 0;
            if (forwardDirection) {
                // A forward fling starts from the position of the last attached child instead of
                // the first one found.
                position = position + layoutManager.getChildCount() - 1;
            }

            // A fling moves at most one item away from the current center
            if( forwardDirection ) {
                // Whatever position was computed, the result ends as centerIndex + 1 on a forward
                // fling and centerIndex - 1 otherwise. Example: centerIndex 15000 with a forward
                // fling gives 15001.
                if( (centerIndex - position) != -1 ) {
                    position = centerIndex + 1;
                }
            } else {
                if( (centerIndex - position) != 1 ) {
                    position = centerIndex - 1;
                }
            }
            return position;
        }

        /**
         * Signed pixels from the container center to the child center. Example: child start 100
         * and width 800 give center 500; a 1080-px container with no padding gives 540, so -40 is
         * returned. With clipToPadding off, the container center is half of getEnd().
         */
        public final int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
            final int childCenter = helper.getDecoratedStart(targetView)
                    + (helper.getDecoratedMeasurement(targetView) / 2);
            final int containerCenter;
            if (layoutManager.getClipToPadding()) {
                containerCenter = helper.getStartAfterPadding() + helper.getTotalSpace() / 2;
            } else {
                containerCenter = helper.getEnd() / 2;
            }
            return childCenter - containerCenter;
        }

        // Picks the child whose decorated start is smallest
        public final View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            // Returns null when no children are attached, which findTargetSnapPosition turns into
            // NO_POSITION.
            if (childCount == 0) {
                return null;
            }

            View closestChild = null;
            int minStart = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                final View child = layoutManager.getChildAt(i);
                int childStart = helper.getDecoratedStart(child);

                if (childStart < minStart) {
                    closestChild = child;
                    minStart = childStart;
                }
            }
            return closestChild;
        }
    }

    /**
     * Adds the same offset to both sides of every item; with the negative values from setupPager,
     * neighbouring items overlap by twice that amount in pixels.
     */
    public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingItemDecoration(int spacing) {
            // Converted from dp once, using the fragment's activity at construction time.
            this.spacing = ScreenUtils.dipToPixels(getActivity(), spacing);
        }

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = outRect.right = spacing;
        }
    }

    @Override
    public final void release() {
        adapter = null;
        layoutManager = null;
        snapHelper = null;
        handler = null;
        System.gc();
    }
}
