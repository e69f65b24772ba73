/*
 * Lets the user pick a stamp template from an endlessly wrapping Gallery, then hands the chosen
 * template id to the hosting MDSelfSelbeDexActivity for personalization. onCreateView inflates the
 * layout and wires the arrow, decline and purchase actions. It then either loads the upsell
 * banner, as an image or as JSON through ApiClient, with listeners that receive this fragment, or
 * calls setupGallery at once. setupGallery merges template ids from the cart and the template
 * cache into templateIds, builds SelbeDexAdapter over that same list and centres the selection.
 * currentIndex decides which id the purchase button sends, and pageWidth sizes every gallery
 * image.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp;

import text.MessageBuilder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;


import app.colors.ColorUtils;
import app.core3.AppState;
import app.core3.LocaleHelper;
import app.display.ScreenUtils;
import app.holiday.HolidayTemplate;
import app.holiday.TemplateCache;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.log.Logger;
import app.ui.LogStringHelpers;
import app.upsell4.UpsellManager;
import androidx.core.view.ViewCompat;
import apiclient.ApiClient;
import selbedex.ui.BannerRequestCallback;
import selbedex.ui.PixelMaskLoadListener;
import selbedex.ui.TemplateBannerImageListener;
import selbedex.ui.TemplateItemClickListener;
import selbedex.ui.TemplateSpinnerSelectionListener;
import stamp.pricing.StampPriceTable;

import com.google.android.gms.common.util.CollectionUtils;
import com.alnoro.wrenda.commonlibrary.retrofit.ApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayItem;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayTemplate;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.HolidayChoiceManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;
import com.zalrolix.views.LiveBannerView;

import java.util.ArrayList;
import java.util.List;

public class MDSelfInkChooseTemplateFragment extends MDSelfInkBaseFragment {

    /**
     * Index into templateIds of the template the purchase button sends; loadPreview sets it, and
     * it falls back to 0 when that lookup throws.
     */
    public int currentIndex = 0;

    public Gallery pager;
    public SelbeDexAdapter adapter;
    /**
     * Untyped list of template id strings, passed by reference to SelbeDexAdapter, so adapter and
     * fragment read the same list.
     */
    public ArrayList templateIds = new ArrayList();
    public TextView priceText, noThanksText;
    public ProgressBar stampProgress;
    public ImageView stampImage;
    public Button purchaseButton;
    public LiveBannerView liveBanner;
    public ImageView bannerView;
    public FrameLayout bannerContainer;

    /**
     * Side length in pixels for gallery images; 0 means not yet computed. setupGallery derives it
     * from the screen width, and later steps only ever lower it to the pager's measured height.
     */
    public int pageWidth = 0;

    public static final int INITIAL_POSITION = 0;
    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only an MDSelfSelbeDexActivity can host this screen; the cast throws otherwise, and
        // later code casts getActivity() the same way.
        MDSelfSelbeDexActivity activity = (MDSelfSelbeDexActivity) context;
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for onOptionsItemSelected to receive the home (up) button.
        setHasOptionsMenu(true);

        ActionBar actionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(actionbar!=null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }

        if(getActivity() instanceof MDActivity) {
            ((MDActivity)getActivity()).setTitle(LocaleHelper.getString(R.string.TXT_MAKE_MY_STAMP));
        }

        rootView = inflater.inflate(R.layout.md_fragment_ink_stamp_template_list_layout, container, false);

        pager = rootView.findViewById(R.id.pager);
        bannerView = rootView.findViewById(R.id.ImageView_banner);
        bannerContainer = rootView.findViewById(R.id.FrameLayout_banner_container);

        ImageButton btnNext = rootView.findViewById(R.id.rightButton);
        // When templates exist, the adapter reports Integer.MAX_VALUE items and the selection
        // starts mid-range, so stepping one item either way stays in range.
        btnNext.setOnClickListener(v -> {
            int currentPosition = pager.getSelectedItemPosition();
            pager.setSelection(currentPosition + 1);
        });

        ImageButton btnPrev = rootView.findViewById(R.id.leftButton);
        btnPrev.setOnClickListener(v -> {
            int currentPosition = pager.getSelectedItemPosition();
            pager.setSelection(currentPosition - 1);
        });

        RelativeLayout pagerContainer = rootView.findViewById(R.id.container_pager);

        ConstraintLayout previewLayout = rootView.findViewById(R.id.ConstraintLayout_selfink_preview);
        stampImage = rootView.findViewById(R.id.ImageView_stamp);
        stampProgress = rootView.findViewById(R.id.Progressbar_stamp);

        priceText = rootView.findViewById(R.id.txt_price);
        // The price line shows only above 240 dpi; for example, 320 dpi shows it and exactly 240
        // hides it.
        if(!(getResources().getDisplayMetrics().densityDpi > 240)) {
            priceText.setVisibility(View.GONE);
        }

        noThanksText = rootView.findViewById(R.id.txt_nothanks);
        noThanksText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        noThanksText.getPaint().setAntiAlias(true);
        noThanksText.setOnClickListener(new com.google.mlkit.vision.text.kotlin.ClickActionListener(this, 17));

        // When the cart opened this screen for editing, the decline link is hidden but keeps its
        // space (INVISIBLE, not GONE).
        if(((MDSelfSelbeDexActivity)getActivity()).fromShoppingCartByEdit) {
            noThanksText.setVisibility(View.INVISIBLE);
        }

        purchaseButton = rootView.findViewById(R.id.button_purchase);
        // The price table's hex colours override the layout's button colours only when they are
        // non-empty.
        if(!TextUtils.isEmpty(StampPriceTable.getPcu_welcome_btn_color())) {
            int bg_color = ColorUtils.colorWithHexString(StampPriceTable.getPcu_welcome_btn_color());
            ViewCompat.setBackgroundTintList(purchaseButton, ColorStateList.valueOf(bg_color));
        }
        if(!TextUtils.isEmpty(StampPriceTable.getPcu_welcome_btn_text_color())) {
            int text_color = ColorUtils.colorWithHexString(StampPriceTable.getPcu_welcome_btn_text_color());
            purchaseButton.setTextColor(text_color);
        }
        // Sends the id at currentIndex, so templateIds must be non-empty and currentIndex in range
        // when the button is tapped, or get throws.
        purchaseButton.setOnClickListener(v -> ((MDSelfSelbeDexActivity) getActivity()).showPersonalizeForTemplate((String) templateIds.get(currentIndex)));

        MDBaseUpsellFragment.initBannerTopMargin(UpsellManager.getInstance().currentUpsell, bannerView);

        // setupGallery is called directly only when there is no banner URL; otherwise the banner
        // branch's listener or callback gets this fragment instead.
        String bannerUrl = UpsellManager.getInstance().currentUpsell.banner;
        if(!TextUtils.isEmpty(bannerUrl)) {
            // endsWith is case-sensitive, so a URL ending in "PNG" takes the JSON request path.
            if (bannerUrl.endsWith("jpg") || bannerUrl.endsWith("jpeg") || bannerUrl.endsWith("png")) {
                MDResourceHelper.getInstance().loadImage(bannerUrl, bannerView, new TemplateBannerImageListener(this));
            } else {
                ApiStores apiStores = ApiClient.getService(ApiStores.class);
                ApiClient.request(apiStores.getJSONFromUrl(bannerUrl), new BannerRequestCallback(this));
            }
        } else {
            setupGallery();
        }

        return rootView;
    }

    /**
     * Cart ids that are not in the template cache come first, then cache templates in display
     * order, with duplicates skipped. For example, cache [A, B] and cart [C, A] give [C, A, B].
     * templateIds is never cleared here, so a repeat call keeps earlier ids and only appends new
     * ones.
     */
    public final void setupGallery() {
        // On a first call both values are 0, so this runs with an empty list; loadPreview's get
        // then throws inside its try and leaves currentIndex at 0.
        if (currentIndex >= templateIds.size()) {
            loadPreview(0);
        }

        List<HolidayTemplate> templates = null;

        TemplateCache templateCache = TemplateCache.getInstance();
        // Cache templates are used only once the cache reports ready; before that, only cart ids
        // fill the list.
        if( templateCache.isReady()) {
            templates = TemplateCache.displayTemplates;
        }

        Logger.d("zzzzz", "initDatas--->templates.size = " + (templates == null ? 0 : templates.size()));
        Logger.d("zzzzz", "initDatas--->templates = " + templates);

        // Cache ids are collected first so the cart loop can skip them and let the cache loop add
        // them in cache order.
        ArrayList templateRecent = new ArrayList();
        if (templates != null && templates.size() > 0) {
            for (int temp = 0; temp < templates.size(); temp++) {
                MDBaseHolidayTemplate template = templates.get(temp);
                if (template.getTemplateID() != null && template.getTemplateID().length() > 0) {
                    templateRecent.add(template.getTemplateID());
                }
            }
        }

        List<MDSelfSelbeDexCart.CardItem> carts = MDSelfSelbeDexCart.getInstance().getCardItems();
        if (carts != null && carts.size() > 0) {
            for (int temp = 0; temp < carts.size(); temp++) {
                MDBaseHolidayItem cart = carts.get(temp);
                if (cart.getTemplateId() != null && cart.getTemplateId().length() > 0) {
                    if (!templateIds.contains(cart.getTemplateId()) && !templateRecent.contains(cart.getTemplateId())) {
                        templateIds.add(cart.getTemplateId());
                    }
                }
            }
        }

        if (templates != null && templates.size() > 0) {
            for (int temp = 0; temp < templates.size(); temp++) {
                MDBaseHolidayTemplate template = templates.get(temp);
                if (template.getTemplateID() != null && template.getTemplateID().length() > 0) {
                    if (!templateIds.contains(template.getTemplateID())) {
                        templateIds.add(template.getTemplateID());
                    }
                }
            }
        }

        adapter = new SelbeDexAdapter(templateIds);
        pager.setAdapter(adapter);
        pager.setBackgroundColor(0xFF0000);
        pager.setBackgroundResource(R.drawable.empty);
        // Both listeners receive this fragment, so selection and tap handling can reach its fields
        // and methods.
        pager.setOnItemSelectedListener(new TemplateSpinnerSelectionListener(this));
        pager.setOnItemClickListener(new TemplateItemClickListener(this));

        // Start in the middle of the endless gallery, aligned to the first template
        HolidayTemplate currentTemplate = null;
        if(!TextUtils.isEmpty(selectedTemplateId)) {
            int current = templateIds.indexOf(selectedTemplateId);
            // Picks a position near the middle of the huge range that wraps to the chosen index.
            // Integer.MAX_VALUE / 2 is 1073741823; with 4 templates the remainder is 3, so the
            // base is 1073741820, which wraps to 0, and current 2 gives 1073741822. If the id is
            // absent, indexOf returns -1 and the position wraps to the last template.
            pager.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % templateIds.size() + current);
            // A selected id unknown to the cache clears the holiday choice items, and no preview
            // image is preloaded for it.
            if (TemplateCache.isContainInTemplateMap(selectedTemplateId)) {
                currentTemplate = TemplateCache.getSelbeDexTemplate(selectedTemplateId);
            } else {
                HolidayChoiceManager.clearCardItems();
            }
        } else if (!templateIds.isEmpty()) {
            pager.setSelection(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2) % templateIds.size());
            currentTemplate = TemplateCache.getSelbeDexTemplate((String) templateIds.get(0));
        }

        if(currentTemplate!=null ||  !CollectionUtils.isEmpty(templateIds)) {

            if(currentTemplate!=null) {
                String url = currentTemplate.getSyleNiaTemplatePhotoURL();
                // The large preview is preloaded only for the US locale, the only locale where the
                // preview panel is shown below.
                if (LocaleHelper.isUS()) {
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.preloadImage(url, null, null, new PixelMaskLoadListener(this));
                }
            }
        }
        if (pageWidth <= 0) {
            // Screen width minus 40dp and 100dp of margins; for example, at 3 pixels per dp a 1080
            // px screen gives 1080 - 120 - 300 = 660.
            pageWidth = (int)(ScreenUtils.getScreenWidth(requireActivity()) - ScreenUtils.dipToPixels(AppState.getApplication(), 40)
                    - ScreenUtils.dipToPixels(AppState.getApplication(), 100));
            LogStringHelpers.logIntValue(MessageBuilder.newBuilder("initPageView, page_width: "), pageWidth, "SyleNia_Size");
        }

        // One-shot listener: it removes itself at the first layout pass, then caps pageWidth at
        // the pager's measured height so images fit the pager. For example, width 660 and height
        // 500 give 500, and the adapter is notified to redraw.
        pager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                pager.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if ((pageWidth > pager.getMeasuredHeight() || pageWidth <= 0) && pager.getMeasuredHeight() > 0) {
                    pageWidth = pager.getMeasuredHeight();
                    if(adapter!=null)
                        adapter.notifyDataSetChanged();
                }
            }
        });

        if(LocaleHelper.isUS()) {
            rootView.findViewById(R.id.ConstraintLayout_selfink_preview).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.ConstraintLayout_selfink_preview).setVisibility(View.GONE);
        }
    }
    /**
     * The link reads "save for later" while the activity has a pending save, else "no thanks";
     * onResume calls this so the text matches the state on return.
     */
    public final void updateNoThanksText() {
        if(noThanksText == null) return;
        if(getActivity()!=null && ((MDSelfSelbeDexActivity)getActivity()).pendingSave) {
            noThanksText.setText(LocaleHelper.getString(R.string.TXT_HC_SAVEFORLATER));
        } else {
            noThanksText.setText(LocaleHelper.getString(R.string.TXT_NO_THANKS));
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    /**
     * Returns true for every item, so this fragment consumes all menu selections, not only home.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return true;
    }
    @Override
    public final void onPause() {
        super.onPause();
    }
    @Override
    public final void onResume() {
        super.onResume();
        updateNoThanksText();

        // pageWidth only ever shrinks here. Width 660 with height 500 becomes 500, width 400 with
        // height 500 is unchanged, and an unmeasured pager (height 0) is skipped. Unlike the
        // layout listener, this does not notify the adapter.
        if (pageWidth < pager.getMeasuredHeight() || pager.getMeasuredHeight() <= 0) return;
        pageWidth = pager.getMeasuredHeight();
        LogStringHelpers.logIntValue(MessageBuilder.newBuilder("onResume, page_width: "), pageWidth, "SyleNia_Size");
    }

    /**
     * Records position as the selected index and, for the US locale, preloads that template's
     * preview. The position must already be a wrapped index below the list size.
     */
    public final void loadPreview(int position){
    try {
        if (position >= templateIds.size()) {
            currentIndex = templateIds.size() - 1;
        }
        currentIndex = position;
        String template_id = (String) templateIds.get(position);
        HolidayTemplate template = TemplateCache.getSelbeDexTemplate(template_id);
        if (template != null) {
            String url = template.getSyleNiaTemplatePhotoURL();
            if (LocaleHelper.isUS()) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.preloadImage(url, null, null, new PixelMaskLoadListener(this));
            }
        }
    } catch (Exception e) {
        // Any failure, such as an index past the end of the list, falls back to the first
        // template.
        currentIndex = 0;
    }

}
    /**
     * Shows templateIds as an effectively endless list: the count is Integer.MAX_VALUE and
     * positions wrap modulo the list size. One view per template is cached in itemViews, which is
     * sized once when the adapter is built.
     */
    public final class SelbeDexAdapter extends BaseAdapter {

        public List<String> templateIds;
        public View[] itemViews;

        public SelbeDexAdapter(ArrayList templates) {
            super();
            this.templateIds = templates;
            itemViews = new View[this.templateIds.size()];
        }

        @Override
        public final int getCount() {
            // A null or empty list reports 0 items, so the gallery shows nothing and never wraps
            // by zero.
            return templateIds == null || templateIds.size() <= 0 ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public final Object getItem(int i) {
            return templateIds.get(wrapPosition(i));
        }

        @Override
        public final long getItemId(int i) {
            return wrapPosition(i);
        }
        /**
         * For example, with 4 templates 1073741822 wraps to 2; positions below the size, including
         * negative ones, are returned unchanged.
         */
        public final int wrapPosition(int position) {
            if (position >= templateIds.size()) {
                return position % templateIds.size();
            }
            return position;
        }
        /**
         * Requests a square pageWidth image. The progress bar shows while it loads, and failure
         * shows the empty image. On success the width becomes pageWidth and the height follows the
         * bitmap's ratio: an 800x600 bitmap at pageWidth 500 gives 500x375. pageWidth is read when
         * the load completes, not when it is requested.
         */
        public final void loadImage(ImageView img, ProgressBar pb, HolidayTemplate template) {
            if (template == null) return;
            String url = template.getSyleNiaTemplatePhotoURL();
            int imgWidth = pageWidth, imgHeight = pageWidth;
            ImageLoader.getInstance().preloadImage(url, new ImageSize(imgWidth, imgHeight), null,
                    new ImageLoadListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            pb.setVisibility(View.VISIBLE);
                            img.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            pb.setVisibility(View.GONE);
                            img.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                            // The ImageView must sit directly in a FrameLayout in the item layout,
                            // or this cast throws.
                            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)img.getLayoutParams();

                            params.width = pageWidth;
                            float ratio = (float)bitmap.getHeight() / (float)bitmap.getWidth();
                            params.height = (int)((float)pageWidth * ratio);
                            img.setLayoutParams(params);
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                            img.setVisibility(View.VISIBLE);
                            img.setImageBitmap(bitmap);
                            pb.setVisibility(View.GONE);
                        }
                    });
        }
        @Override
        public final View getView(int i, View view, ViewGroup viewGroup) {
            // Builds and caches the view for this template and for the next one, so the
            // neighbour's image starts loading before the user swipes to it.
            int position = wrapPosition(i);
            if (itemViews[position] == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.md_adapter_ink_stamp, viewGroup, false);
                ImageView img = view.findViewById(R.id.ImageView);
                ProgressBar pb = view.findViewById(R.id.Progressbar);
                HolidayTemplate template = TemplateCache.getSelbeDexTemplate(templateIds.get(position));
                loadImage(img, pb, template);
                itemViews[position] = view;
            }

            // With a single template the next position wraps back to the same one, so nothing
            // extra is built.
            position =  wrapPosition(position + 1);
            if (itemViews[position] == null) {
                View nextView = LayoutInflater.from(getContext()).inflate(R.layout.md_adapter_ink_stamp, viewGroup, false);
                ImageView img = nextView.findViewById(R.id.ImageView);
                ProgressBar pb = nextView.findViewById(R.id.Progressbar);
                HolidayTemplate template = TemplateCache.getSelbeDexTemplate(templateIds.get(position));
                loadImage(img, pb, template);
                itemViews[position] = nextView;
            }

            // Every wrapped position of a template returns the same cached view unless that view is
            // already shown, in which case a fresh copy is built; the supplied convertView is never
            // returned.
            position =  wrapPosition(i);
            if (itemViews[position].getParent() != null) {
                View copy = LayoutInflater.from(getContext()).inflate(R.layout.md_adapter_ink_stamp, viewGroup, false);
                ImageView img = copy.findViewById(R.id.ImageView);
                ProgressBar pb = copy.findViewById(R.id.Progressbar);
                loadImage(img, pb, TemplateCache.getSelbeDexTemplate(templateIds.get(position)));
                return copy;
            }

            return itemViews[position];
        }
    }
}
