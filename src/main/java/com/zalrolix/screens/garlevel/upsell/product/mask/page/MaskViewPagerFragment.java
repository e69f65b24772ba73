/*
 * Shows a horizontally scrolling, looping carousel of mask template previews beneath an upsell
 * banner, with purchase and no-thanks controls and an exit flow. onCreateView reads the template
 * keys from TemplateRegistry and hands them to a MaskTemplateAdapter whose item count is
 * effectively endless. It starts the list at a multiple of the key count, so any position maps
 * back to a key by remainder. CenterSnapHelper picks its target one page away from the shared
 * currentPosition field, and every cell is sized to itemWidth, two thirds of the screen width.
 * loadBanner picks a banner URL variant from mask and SKU state and shows either a static image or
 * a live banner built from JSON, and release drops the adapter, layout manager, snap helper and
 * handler, which onCreateView recreates.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.PagerSnapHelper;

import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fplib.workflow.selectphoto.common.ItemClickSupport;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseTemplateFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.MaskLiveBannerView;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.TextCapWordsButton;

import app.template.MaskTemplate;
import app.template.TemplateRegistry;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell3.FontLoader;
import app.upsell3.ProductJsonManager;
import app.cache.TemplateManager;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.mask.MaskManager;
import app.skus.SkuCache;
import app.garlevel.GarleVelRouter;
import app.garlevel.seriespcu.ActionClickListener;
import app.preview2.DialogStyleListener;
import apiclient.ApiClient;
import apiclient.ApiObserver;
import bralaro.ClickHandler;
import solnovik.McActivityRepository;
import maskpager.MaskPagerScrollListener;
import maskpager.MaskPagerShowTask;
import maskpager.MaskTemplateClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MaskViewPagerFragment extends MDBaseTemplateFragment {
    public static final int INITIAL_INDEX;

    /**
     * Cell width in pixels, set in onCreateView to two thirds of the screen width; each
     * TemplateViewHolder copies it at construction, and onCreateView also uses it as the pager
     * height.
     */
    public int itemWidth = 0;

    /**
     * Adapter position of the page treated as current; the snap helper picks its next target from
     * it, and onHiddenChanged resets it to the loop start.
     */
    public int currentPosition = 0;

    public View rootView;
    public RelativeLayout bannerContainer;
    public ImageView bannerImage;
    public RecyclerView templatePager;
    public AppCompatButton purchaseButton;
    public TextView noThanksText;

    public MaskTemplateAdapter maskAdapter;
    /**
     * Template keys in registry order; the adapter holds this same list instance, so its contents
     * drive both the item count and the key lookup.
     */
    public ArrayList<String> maskKeys = new ArrayList<>();
    public CenterSnapHelper snapHelper;
    public LinearLayoutManager layoutManager;
    /**
     * Created with the field, set to null by release and recreated in onCreateView when missing.
     */
    public Handler handler = new Handler();
    public List<MDProductFactory.Product> templates;

    /**
     * Adapter over the mask keys that wraps adapter positions onto keys by remainder, so the list
     * appears to repeat without end.
     */
    public final class MaskTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Fragment fragment;
        public ArrayList<String> maskKeys;

        public MaskTemplateAdapter(@NonNull Fragment fragment, @NonNull ArrayList<String> maskKeys) {
            this.fragment = fragment;
            this.maskKeys = maskKeys;
        }

        // A looping pager reports an effectively endless item count once there are two or more keys.
        @Override
        public final int getItemCount() {
            if (this.maskKeys.size() < 2) {
                return this.maskKeys.size();
            }
            // Example: 3 keys give Integer.MAX_VALUE items, while 1 key gives 1 and no keys give
            // 0, so a single template is not repeated.
            return Integer.MAX_VALUE;
        }

        /**
         * Each cell inflates the mask item layout through the fragment's activity; the holder
         * constructor then fixes its width.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(LayoutInflater.from(this.fragment.getActivity()).inflate(R.layout.md_item_upsell_template_mask, parent, false));
        }

        /**
         * Maps a holder to a key index from its layout position rather than the adapter position;
         * for example, position 15002 with 3 keys gives 2. Returns -1 when there are no keys,
         * which onBindViewHolder treats as nothing to bind.
         */
        public final int getRealPosition(RecyclerView.ViewHolder holder) {
            if (this.maskKeys.isEmpty()) {
                return -1;
            }
            return holder.getLayoutPosition() % this.maskKeys.size();
        }

        /**
         * Builds a fresh, non-interactive McMaskView preview for the key at the wrapped position
         * and sets the hint text from the template's mask type and background count. The position
         * argument is not used; the holder's layout position decides the key.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int realPosition = getRealPosition(holder);
            if (realPosition < 0) {
                return;
            }
            TemplateViewHolder templateViewHolder = (TemplateViewHolder) holder;
            // Marked non-recyclable, so when scrolled away the holder is dropped rather than
            // pooled for reuse with another key.
            templateViewHolder.setIsRecyclable(false);
            // Tags the container with the same key that the preview below is built from.
            templateViewHolder.templateContainer.setTag(this.maskKeys.get(getRealPosition(templateViewHolder)));
            templateViewHolder.loadingBar.setVisibility(View.GONE);
            try {
                // A key with no template, or a fragment with no activity, leaves the cell without
                // a new preview; the loading bar is already hidden either way.
                MaskTemplate maskTemplate = TemplateRegistry.getMaskTemplate(this.maskKeys.get(realPosition));
                if (!(maskTemplate == null || this.fragment.getActivity() == null)) {
                    // The preview is a square of itemWidth, locked, with its overlay hidden and
                    // touch disabled, so it only displays the template.
                    McMaskView view = new McMaskView(MaskViewPagerFragment.this.getActivity(), null);
                    view.height = templateViewHolder.itemWidth;
                    view.width = templateViewHolder.itemWidth;
                    view.locked = true;
                    view.overlayVisible = false;
                    int maskType = maskTemplate.maskType;
                    MaskManager instance = MaskManager.getInstance();
                    String key = this.maskKeys.get(realPosition);
                    view.bindTemplate(maskType, (MaskItem) instance.maskItemsByUid.get(key), maskTemplate);
                    view.touchEnabled = false;
                    int hintType = maskTemplate.maskType;
                    // Types 2 and 5 never show a hint and type 6 asks for a selfie. Every other
                    // type shows the more-colors hint only when the template has more than one
                    // background; a null, empty or single background list hides it.
                    if (hintType == 2 || hintType == 5) {
                        templateViewHolder.hintText.setVisibility(View.GONE);
                    } else if (hintType == 6) {
                        templateViewHolder.hintText.setVisibility(View.VISIBLE);
                        templateViewHolder.hintText.setText(R.string.TXT_ADD_SELFIE);
                    } else {
                        ArrayList<?> backgrounds = maskTemplate.backgrounds;
                        if (backgrounds == null || backgrounds.isEmpty() || maskTemplate.backgrounds.size() <= 1) {
                            templateViewHolder.hintText.setVisibility(View.GONE);
                        } else {
                            templateViewHolder.hintText.setVisibility(View.VISIBLE);
                            templateViewHolder.hintText.setText(R.string.TXT_MORE_COLORS);
                        }
                    }
                    // Clearing first keeps exactly one preview in the layout when a cell is
                    // rebound, for example after notifyDataSetChanged.
                    templateViewHolder.photoViewLayout.removeAllViews();
                    templateViewHolder.photoViewLayout.addView(view);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Holder for one template cell; it captures the fragment's itemWidth at construction and
     * forces both the item view and its container to that width.
     */
    public final class TemplateViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout templateContainer;
        public ProgressBar loadingBar;
        public RelativeLayout photoViewLayout;
        public TextView hintText;
        public int itemWidth;

        public TemplateViewHolder(View view) {
            super(view);
            this.templateContainer = view.findViewById(R.id.template_container);
            this.loadingBar = view.findViewById(R.id.loading);
            ImageView imageView = view.findViewById(R.id.photo_overlay);
            this.photoViewLayout = view.findViewById(R.id.photo_view_layout);
            this.hintText = view.findViewById(R.id.tv_hint);
            this.itemWidth = MaskViewPagerFragment.this.itemWidth;
            view.getLayoutParams().width = this.itemWidth + 0;
            view.setPadding(0, 0, 0, 0);
            this.templateContainer.getLayoutParams().width = this.itemWidth;
        }
    }

    /**
     * Snap helper that centres the target cell in the pager and chooses the next page from the
     * fragment's currentPosition rather than from the fling distance.
     */
    public final class CenterSnapHelper extends PagerSnapHelper {
        public OrientationHelper verticalHelper;
        public OrientationHelper horizontalHelper;

        /**
         * Returns {x, y} scroll distances; an axis the layout manager cannot scroll gets 0, and
         * the orientation helpers are created on first use and then reused.
         */
        @Override
        public final int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
            int[] distances = new int[2];
            if (layoutManager.canScrollHorizontally()) {
                if (this.horizontalHelper == null) {
                    this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
                distances[0] = distanceToCenter(layoutManager, targetView, this.horizontalHelper);
            } else {
                distances[0] = 0;
            }
            if (layoutManager.canScrollVertically()) {
                if (this.verticalHelper == null) {
                    this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                }
                distances[1] = distanceToCenter(layoutManager, targetView, this.verticalHelper);
            } else {
                distances[1] = 0;
            }
            return distances;
        }

        // Moves at most one page away from the current position per fling.
        @Override
        public final int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
            // Starts from the startmost attached child, or from the endmost one when moving
            // forward, but both branches replace that position unless it already equals
            // currentPosition plus or minus one. With currentPosition 15000, a forward fling
            // returns 15001 and any other fling returns 14999. An empty adapter, no attached child
            // or an unknown child position returns -1, meaning no snap target.
            View view;
            if (layoutManager.getItemCount() == 0) {
                return -1;
            }
            if (layoutManager.canScrollVertically()) {
                if (this.verticalHelper == null) {
                    this.verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
                }
                view = findStartmostChild(layoutManager, this.verticalHelper);
            } else if (layoutManager.canScrollHorizontally()) {
                if (this.horizontalHelper == null) {
                    this.horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
                }
                view = findStartmostChild(layoutManager, this.horizontalHelper);
            } else {
                view = null;
            }
            if (view == null) {
                return -1;
            }
            int position = layoutManager.getPosition(view);
            if (position == -1) {
                return -1;
            }
            // Forward means a positive velocity on the scrollable axis; a zero velocity counts as
            // backward.
            int forward = layoutManager.canScrollHorizontally() ? velocityX > 0 ? 1 : 0 : velocityY > 0 ? 1 : 0;
            if (forward != 0) {
                // Adding childCount - 1 moves from the startmost child to the last attached one;
                // with 3 attached children starting at 14999, it gives 15001.
                position += layoutManager.getChildCount() - 1;
            }
            if (forward != 0) {
                int current = MaskViewPagerFragment.this.currentPosition;
                if (current - position != -1) {
                    position = current + 1;
                }
                return position;
            }
            int current = MaskViewPagerFragment.this.currentPosition;
            if (current - position != 1) {
                position = current - 1;
            }
            return position;
        }

        /**
         * Gives the signed distance from the child's centre to the pager's centre along one axis;
         * a negative value scrolls toward the start. Example: start 100 and width 720 give a child
         * centre of 460, and a 1080 px pager with no padding has its centre at 540, so the result
         * is -80.
         */
        public final int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
            int start = helper.getDecoratedStart(targetView);
            int childCenter = (helper.getDecoratedMeasurement(targetView) / 2) + start;
            // With clipToPadding the centre is measured inside the padding; otherwise it is half
            // the end coordinate.
            int containerCenter = layoutManager.getClipToPadding() ? helper.getStartAfterPadding() + (helper.getTotalSpace() / 2) : helper.getEnd() / 2;
            return childCenter - containerCenter;
        }

        /**
         * Returns the attached child with the smallest decorated start, keeping the first one on a
         * tie, or null when no child is attached.
         */
        public final View findStartmostChild(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
            int childCount = layoutManager.getChildCount();
            if (childCount == 0) {
                return null;
            }
            int closest = Integer.MAX_VALUE;
            View view = null;
            for (int index = 0; index < childCount; index++) {
                View childAt = layoutManager.getChildAt(index);
                int start = helper.getDecoratedStart(childAt);
                if (start < closest) {
                    view = childAt;
                    closest = start;
                }
            }
            return view;
        }
    }

    /**
     * Adds the same left and right offset to every cell, so spacing stays symmetric around each
     * preview; the offset is computed once from a dp value when the decoration is created.
     */
    public static final class CenterSpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing = ScreenUtils.dipToPixels(AppState.getApplication(), 0);

        @Override
        public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = this.spacing;
            outRect.right = this.spacing;
        }
    }

    static {
        INITIAL_INDEX = 0;
    }

    /**
     * Rebinds all visible cells, which rebuilds their previews, whenever visibility changes in
     * either direction.
     */
    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        MaskTemplateAdapter maskTemplateAdapter = this.maskAdapter;
        if (maskTemplateAdapter != null) {
            maskTemplateAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Logs an enter_screen event for this template only when the activity repository reports that
     * entry should be tracked for the current upsell mode.
     */
    @Override
    public final void refreshContent() {
        if (McActivityRepository.getInstance().shouldTrackEnter(UpsellManager.getInstance().upsellMode, McActivityRepository.getInstance().trackedMode)) {
            McActivityRepository.trackEvents("enter_screen", "template_mcmask", McActivityRepository.getInstance().getTrackingParams());
        }
    }

    /**
     * Decides what leaving the screen does, checked in this order. A pending child link opens the
     * exit dialog, and so does any existing mask item outside NORMAL_POST_PCU mode. Otherwise a
     * cart item or paid mask item opens the activity's cancel dialog, and with neither, the
     * activity's no-thanks path runs. In NORMAL_POST_PCU mode with no pending child link, nothing
     * happens.
     */
    public final void onExitRequested() {
        if (ProductJsonManager.childLinkPending) {
            showExitDialog();
        } else if (UpsellManager.getInstance().upsellMode != UpsellWorkflow.NORMAL_POST_PCU) {
            if (MaskManager.getInstance().maskItems.size() > 0) {
                showExitDialog();
            } else if (UpsellManager.getInstance().getCurrentCartItem() != null || MaskManager.getInstance().hasPaidMaskItem()) {
                ((MDUpsellTemplateActivity) getActivity()).showCancelDialog();
            } else {
                ((MDUpsellTemplateActivity) getActivity()).onNoThanks();
            }
        }
    }

    /**
     * Chooses a banner URL variant from SKU and mask state, then shows it either as a static image
     * scaled to the screen width or, for any other URL, as a live banner built from JSON fetched
     * from that URL. Does nothing while there is no current upsell.
     */
    public final void loadBanner() {
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup != null) {
            MDBaseUpsellFragment.initBannerTopMargin(productGroup, this.bannerImage);
            String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
            // Each rewrite replaces every occurrence of _designer in the URL. With the mask SKU
            // active, a mask that is on, or zero masks, gives _free_pcu_deeplink, while one or
            // more masks with the mask off gives _pcu_deeplink; for example, top_designer.png with
            // two masks becomes top_pcu_deeplink.png.
            if (SkuCache.getInstance().isMaskSkuActive()) {
                if (!MaskManager.getInstance().isMaskOn) {
                    if (MaskManager.getMaskCount() > 0) {
                        bannerUrl = bannerUrl.replace("_designer", "_pcu_deeplink");
                    } else {
                        bannerUrl = bannerUrl.replace("_designer", "_free_pcu_deeplink");
                    }
                } else {
                    bannerUrl = bannerUrl.replace("_designer", "_free_pcu_deeplink");
                }
            } else if (UpsellManager.getInstance().fromGarleVel) {
                if (!MaskManager.getInstance().isMaskOn && MaskManager.getMaskCount() == 0) {
                    bannerUrl = bannerUrl.replace("_designer", "_free_designer");
                } else if (MaskManager.getInstance().isMaskOn) {
                    bannerUrl = bannerUrl.replace("_designer", "_free_designer");
                }
            }
            // An empty URL leaves the banner untouched; the extension test is a plain,
            // case-sensitive suffix match on the whole URL.
            if (!TextUtils.isEmpty(bannerUrl)) {
                if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
                    MDResourceHelper.getInstance().loadImage(bannerUrl, this.bannerImage, new MDResourceHelper.ImageLoadCallback() {
                        @Override
                        public final void onImageResult(String imageUrl, View imageView, Bitmap bitmap) {
                            // Stretches the image to the screen width while keeping its aspect
                            // ratio: a 1200x400 bitmap on a 1080 px screen gets height 1080 * 400
                            // / 1200 = 360. With no bitmap, the existing layout params are
                            // reapplied unchanged.
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            if (bitmap != null) {
                                layoutParams.width = ScreenUtils.getScreenWidth(MaskViewPagerFragment.this.getActivity());
                                layoutParams.height = (ScreenUtils.getScreenWidth(MaskViewPagerFragment.this.getActivity()) * bitmap.getHeight()) / bitmap.getWidth();
                            }
                            imageView.setLayoutParams(layoutParams);
                            ((ImageView) imageView).setScaleType(ImageView.ScaleType.FIT_XY);
                        }
                    });
                    // Image banners stop here, so the JSON request below runs only for other URLs.
                    return;
                }
                // A final copy is needed because bannerUrl is reassigned above, and the anonymous
                // observer can only capture an effectively final variable.
                final String liveBannerUrl = bannerUrl;
                // Non-image banner URLs return a JSON description for a live banner.
                ApiClient.request(ApiClient.getService(ApiStores.class).getJSONFromUrl(bannerUrl), new ApiObserver() {
                    @Override
                    public final void onSuccess(Object result) {
                        JSONObject value;
                        JSONObject response = (JSONObject) result;
                        // Skips everything if the fragment has no context when the response
                        // arrives.
                        if (MaskViewPagerFragment.this.getContext() != null) {
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            MaskLiveBannerView maskLiveBannerView = new MaskLiveBannerView(MaskViewPagerFragment.this.getContext());
                            // Only a response carrying a value object replaces the banner;
                            // otherwise the static image stays as it was.
                            if (!(response == null || (value = response.optJSONObject("value")) == null)) {
                                // The value is stored in preferences under the decimal hash code
                                // of the URL, so the same URL always maps to the same key.
                                AppPreferences.instance().putString(liveBannerUrl.hashCode() + "", value.toString());
                                MaskViewPagerFragment.this.bannerImage.setVisibility(View.GONE);
                                // If add_another or free is missing or JSON null, the whole value
                                // becomes the banner; with both present, selectionPending picks
                                // add_another, and otherwise free is used.
                                if (value.isNull("add_another") || value.isNull("free")) {
                                    maskLiveBannerView.setBanner(value);
                                } else if (SkuCache.getInstance().selectionPending) {
                                    maskLiveBannerView.setBanner(value.optJSONObject("add_another"));
                                } else {
                                    maskLiveBannerView.setBanner(value.optJSONObject("free"));
                                }
                                maskLiveBannerView.setLayoutParams(layoutParams);
                                MaskViewPagerFragment.this.bannerContainer.removeAllViews();
                                MaskViewPagerFragment.this.bannerContainer.addView(maskLiveBannerView);
                            }
                        }
                    }

                    // Failures and completion are ignored, leaving the current banner in place.
                    @Override
                    public final void onFailure(String message) {
                    }

                    @Override
                    public final void onFinish() {
                    }
                });
            }
        }
    }

    /**
     * Builds and shows the exit confirmation with three choices: leave and discard the masks, keep
     * editing, or check out.
     */
    public final void showExitDialog() {
        // skipExitPrompt bypasses the prompt and closes the screen as if No Thanks had been
        // chosen.
        if (skipExitPrompt) {
            ((MDUpsellTemplateActivity) getActivity()).onNoThanks();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.TXT_MASK_EXIT_TITLE);
        builder.setMessage(R.string.TXT_MASK_EXIT_MSG);
        builder.setPositiveButton(R.string.TXT_MASK_EXIT_BUTTON, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // Discard path: clears the current product JSON, removes mask items from the cart
                // and from the mask list, and only then hands off to the activity's no-thanks
                // flow.
                dialogInterface.dismiss();
                ProductJsonManager.clearCurrentData();
                MDCart.getInstance().removeItemsOfType(ProductType.MASK);
                MaskManager.getInstance().clearMaskItems();
                ((MDUpsellTemplateActivity) MaskViewPagerFragment.this.getActivity()).onNoThanks();
            }
        });
        // Continue only closes the dialog and keeps every mask.
        builder.setNegativeButton(R.string.TXT_MASK_EXIT_CONTINUE, new DismissOnClickListener());
        builder.setNeutralButton(R.string.TXT_MASK_EXIT_CHECKOUT, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // With a pending child link, the current mask item, or the string null_item when
                // there is none, is stored as the pending item before child ids are linked and the
                // root is reset. The pending item is set only while the fragment has an activity.
                if (ProductJsonManager.childLinkPending) {
                    if (MaskViewPagerFragment.this.getActivity() != null) {
                        Object currentMaskItem = MaskManager.getInstance().getCurrentMaskItem();
                        if (currentMaskItem == null) {
                            currentMaskItem = "null_item";
                        }
                        ProductJsonManager.pendingItem = currentMaskItem;
                    }
                    ProductJsonManager.linkChildIds();
                    ProductJsonManager.resetRoot();
                }
                // Checkout runs whether or not a child link was pending; requireActivity throws if
                // the fragment is detached.
                GarleVelRouter.garleVelCheckOut(MaskViewPagerFragment.this.requireActivity(), true);
            }
        });
        AlertDialog dialog = builder.create();
        // The style listener is attached before show, so it runs when the dialog appears.
        dialog.setOnShowListener(new DialogStyleListener(this, dialog, 4));
        dialog.show();
    }

    /**
     * Inflates the layout, prepares the looping pager and its start position, and wires the font
     * callback, decoration, click handlers and buttons before loading the banner.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.md_fragment_upsell_mask_viewpager, container, false);
        this.rootView.setBackgroundColor(-1);
        this.bannerContainer = this.rootView.findViewById(R.id.banner_layout);
        this.bannerImage = this.rootView.findViewById(R.id.image_banner);
        this.templatePager = this.rootView.findViewById(R.id.pager);
        this.purchaseButton = this.rootView.findViewById(R.id.button_purchase);
        this.noThanksText = this.rootView.findViewById(R.id.txt_nothanks);
        new ProgressDialog(getActivity());
        // Cells are two thirds of the screen width: a 1080 px screen gives 1080 / 6 * 4 = 720 px.
        this.itemWidth = (int) (ScreenUtils.getScreenWidth(getActivity()) / 6.0f * 4.0f);
        // Without a current upsell, the router is told to leave but view setup still continues;
        // templates is then not updated and no background is prefetched.
        if (UpsellManager.getInstance().currentUpsell == null) {
            GarleVelRouter.garleVelNoThanks(getActivity());
        }
        MDProductFactory.ProductGroup productGroup = UpsellManager.getInstance().currentUpsell;
        if (productGroup != null) {
            this.templates = productGroup.products;
        }
        List<MDProductFactory.Product> products = this.templates;
        if (products != null && products.size() > 0) {
            MDProductFactory.Product firstProduct = this.templates.get(0);
            // Queues a download of the first product's background image.
            MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(firstProduct.background, 1);
        }
        // The key list is refilled from the registry's key set on every view creation, so its
        // order follows that map's iteration.
        this.maskKeys.clear();
        Map<String, MaskTemplate> maskTemplates = TemplateRegistry.getMaskTemplates();
        this.maskKeys.addAll(maskTemplates.keySet());
        MaskTemplateAdapter adapter = new MaskTemplateAdapter(this, this.maskKeys);
        this.maskAdapter = adapter;
        this.templatePager.setAdapter(adapter);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        this.templatePager.setLayoutManager(this.layoutManager);
        String selectedKey = AppPreferences.instance().getString("mask_last_edit_template_id", "");
        // Start far into the endless list so the pager can loop in both directions.
        if (this.maskKeys.size() > 1) {
            // The loop start is a multiple of the key count, so adding a key's index lands on that
            // key: with 3 keys and the saved key at index 2, the pager opens at 15000 + 2 = 15002,
            // and 15002 % 3 = 2. A saved key no longer in the registry, or restoreLastTemplate
            // unset, opens at 15000, the first key.
            if (restoreLastTemplate && this.maskKeys.contains(selectedKey)) {
                RecyclerView pager = this.templatePager;
                int loopOffset = this.maskKeys.size() * 5000;
                pager.scrollToPosition(this.maskKeys.indexOf(selectedKey) + loopOffset);
            } else {
                this.templatePager.scrollToPosition(this.maskKeys.size() * 5000);
            }
        }
        // The pager starts invisible, which still keeps its layout space; MaskPagerShowTask is
        // posted to the handler to run 100 ms later.
        this.templatePager.setVisibility(View.INVISIBLE);
        this.templatePager.addOnScrollListener(new MaskPagerScrollListener(this));
        this.snapHelper = new CenterSnapHelper();
        // release sets the handler to null, so a view recreated after release needs a new one
        // before anything is posted.
        if (this.handler == null) {
            this.handler = new Handler();
        }
        this.handler.postDelayed(new MaskPagerShowTask(this), 100L);
        List<String> fontUrls = TemplateRegistry.getFontUrls();
        // When allListedLoaded returns false, a listener is registered that rebinds the cells once
        // loading completes.
        if (!FontLoader.getInstance().allListedLoaded(fontUrls)) {
            // The loader holds a single callback field, so this replaces any earlier listener;
            // onDestroyView clears it again.
            FontLoader.getInstance().callback = new FontLoadListener(this);
        }
        CenterSpacingDecoration decoration = new CenterSpacingDecoration();
        this.templatePager.addItemDecoration(decoration);
        ((RelativeLayout.LayoutParams) this.templatePager.getLayoutParams()).height = this.itemWidth;
        ItemClickSupport.addTo(this.templatePager).setOnItemClickListener(new MaskTemplateClickListener(this));
        loadBanner();
        this.noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.noThanksText.getPaint().setAntiAlias(true);
        // No thanks is made visible only in NORMAL_POST_PCU mode; in other modes it keeps the
        // layout's visibility.
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.NORMAL_POST_PCU) {
            this.noThanksText.setVisibility(View.VISIBLE);
        }
        this.noThanksText.setOnClickListener(new ClickHandler(this, 4));
        // In a French locale the purchase button keeps its text casing; the cast requires the
        // layout's button to be a TextCapWordsButton.
        if (LocaleHelper.isFR()) {
            ((TextCapWordsButton) this.purchaseButton).setTextCapWords(false);
        }
        this.purchaseButton.setOnClickListener(new ActionClickListener(this, 2));
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the callback stops a late font completion from rebinding the adapter of a
        // destroyed view and releases the loader's reference to this fragment.
        FontLoader.getInstance().callback = null;
    }

    /**
     * When the fragment is shown again, reloads the banner and, if the snapped cell has a holder,
     * rebinds all cells; with the resetPosition argument and more than one key, it also returns to
     * the loop start.
     */
    @Override
    public final void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            try {
                loadBanner();
                View snapView = this.snapHelper.findSnapView(this.layoutManager);
                if ((TemplateViewHolder) this.templatePager.findContainingViewHolder(snapView) != null) {
                    this.maskAdapter.notifyDataSetChanged();
                    if (getArguments() != null && getArguments().getBoolean("resetPosition") && this.maskKeys.size() > 1) {
                        this.currentPosition = this.maskKeys.size() * 5000;
                        // The offset centres the cell: cells are two thirds of the screen, so each
                        // side margin is a sixth of the screen, which equals itemWidth / 4; on a
                        // 1080 px screen, 720 / 4 = 180 = (1080 - 720) / 2.
                        this.layoutManager.scrollToPositionWithOffset(this.currentPosition, this.itemWidth / 4);
                    }
                }
            } catch (Exception exception) {
                // Errors here, including ones from fields left null by release, are printed and
                // ignored.
                exception.printStackTrace();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * Drops the adapter, layout manager, snap helper and handler and requests a garbage
     * collection; onCreateView rebuilds all four, while onHiddenChanged reaching a null field ends
     * in its catch block.
     */
    @Override
    public final void release() {
        this.maskAdapter = null;
        this.layoutManager = null;
        this.snapHelper = null;
        this.handler = null;
        System.gc();
    }
}
