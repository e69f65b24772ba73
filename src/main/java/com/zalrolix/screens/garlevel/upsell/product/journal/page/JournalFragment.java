/*
 * Runs the journal design screen of the upsell flow. onCreateView picks the product variant from
 * cached cart data and resets the current journal's quantity. It then sets up a front/back pager
 * with a fade transformer and a fixed-duration scroller, and posts preview builds for both sides.
 * layoutPreviewInGroup and createPreviewView both place a photo area over an overlay bitmap by
 * scaling template coordinates with a fit-center factor plus offsets, then attach a JournalView.
 * The purchase button reaches addToOrder through onSaveClicked. addToOrder clears the previous
 * journal's cart entries, writes the new one, and then continues or shows an add-another dialog
 * answered in onResult2. State is shared through the CartCacheManager and UpsellManager
 * singletons, chiefly currentJournal.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import app.callbacks.RelayCallback;
import app.click.MultiActionClickListener;
import app.preview2.DialogStyleListener;
import app.dispatch2.MultiCallback2;
import util.RectMath;
import app.imageloading2.ImageSize;
import app.journal.ui.DiscardDialogListener;
import app.journal.ui.JournalPageChangeListener;
import app.journal.ui.ResetPagerRunnable;
import app.journal.ui.SaveConfirmListener;
import app.util.MappingUtils;
import app.upsell.dynamic.UpsellClickListener;
import app.log.Logger;
import app.core3.AppPreferences;
import app.upsell3.ProductJsonManager;
import app.context.StringResources;
import app.ui3.AnalyticsHelper;
import app.ui3.DebouncedClickListener;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.util6.ViewUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalCaption;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalViewFactory;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.PhotoMaskDialog;

import bralaro.ClickHandler;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import journal.JournalSlot;
import journal.TemplateRegistry;

import app.cart.CartCacheManager;

import solnovik.McMenuTracker;

import org.json.JSONException;

import overlay.template.OverlayTemplate;
import overlay.template.PageLayout;

/**
 * Acts as the upsell callback and as the result listener of the add-another dialog; most fields
 * are view references bound in onCreateView.
 */
public class JournalFragment extends MDBaseDesignFragment implements UpsellManager.UpsellCallback, PhotoMaskDialog.OnResultListener {
    public static final int DEFAULT_INDEX = 0;
    public RelativeLayout frontLayout;
    public RelativeLayout backLayout;
    public ViewGroup frontViewStub;
    public ViewGroup backViewStub;
    public AppCompatButton purchaseButton;
    public TextView quantityLabel;
    public TextView quantityValue;
    public LinearLayout quantityLayout;
    public TextView frontText;
    public TextView backText;
    public LinearLayout frontMugLayout;
    public LinearLayout backMugLayout;
    public JournalView journalView;
    /**
     * Template looked up by templateId; both preview builders attach a JournalView only while it
     * is non-null, and onResult2 clears it.
     */
    public JournalSlot journalTemplate;
    /**
     * The journal that addToOrder removes from the cart before writing the new one; it is assigned
     * only in onUpsellDismissed and nulled in addToOrder, because onCreateView uses a local of the
     * same name.
     */
    public JournalItem journalItem;
    /**
     * Read from the "templateId" argument only while still null, so an id already set is kept;
     * onResult2 resets it.
     */
    public String templateId;
    /**
     * Products of the current upsell; the first entry is the fallback choice for productInfo, so
     * onCreateView needs at least one.
     */
    public List<MDProductFactory.Product> journalTemplates;
    /**
     * First page size seen by layoutPreviewInGroup; once both are non-zero they are never updated
     * again.
     */
    public int cachedHeight = 0;
    public int cachedWidth = 0;
    /**
     * Add-another dialog created by addToOrder; onResult2 dismisses it before acting on the
     * answer.
     */
    public PhotoMaskDialog confirmDialog;
    /**
     * Re-renders the fragment's journalView, when one is set, after a photo finishes loading;
     * start and failure need no action.
     */
    public JournalView.PhotoLoadListener viewListener = new JournalView.PhotoLoadListener() {
        @Override
        public final void onPhotoLoadFinished() {
            JournalView view = JournalFragment.this.journalView;
            if (view != null) {
                view.refreshTemplateContent();
            }
        }

        @Override
        public final void onPhotoLoadStarted() {}

        @Override
        public final void onPhotoLoadFailed() {}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without upsell configuration no view is built and null is returned.
        if (!ensureUpsellConfig()) {
            return null;
        }
        navigationView = inflater.inflate(R.layout.md_fragment_upsell_journal, container, false);
        navigationView.setBackgroundColor(0xffffffff);
        frontLayout = navigationView.findViewById(R.id.front_layout);
        backLayout = navigationView.findViewById(R.id.back_layout);
        frontMugLayout = navigationView.findViewById(R.id.front_mug_layout);
        backMugLayout = navigationView.findViewById(R.id.back_mug_layout);
        frontViewStub = navigationView.findViewById(R.id.front_view_stub);
        backViewStub = navigationView.findViewById(R.id.back_view_stub);
        quantityLayout = navigationView.findViewById(R.id.choose_quantity_layout);
        viewPager = navigationView.findViewById(R.id.pager);
        quantityValue = navigationView.findViewById(R.id.choose_quantity);
        quantityLabel = navigationView.findViewById(R.id.choose_quantity_text);
        TextView quantityName = navigationView.findViewById(R.id.choose_quantity_name);
        purchaseButton = navigationView.findViewById(R.id.button_purchase);
        frontText = navigationView.findViewById(R.id.front_txt);
        backText = navigationView.findViewById(R.id.back_txt);
        if (templateId == null && getArguments() != null) {
            templateId = getArguments().getString("templateId");
            journalTemplate = TemplateRegistry.getTemplate(templateId);
        }

        Logger.i("JournalFragment", "onCreateView mTemplateId " + templateId);
        // Picks productInfo: when the cached journal for this template has cart items, the first
        // slot key of the last product type is matched against each product sku. For example, with
        // keys ["B"] and products [A, B], B is chosen; with no match, or no keys or items, the
        // first product is used.
        journalTemplates = UpsellManager.getInstance().currentUpsell.products;
        JournalItem item = CartCacheManager.getInstance().journalsByTemplate.get(templateId);
        if (item != null && item.cartItems != null && !item.cartItems.isEmpty()) {
            MDCart.MDCartItem cartItem = item.getCartItem();
            ArrayList<String> typeList = cartItem.getSlotKeysByType(UpsellManager.getInstance().loadLastProductType());

            if (!typeList.isEmpty()) {
                String preTypeItem = typeList.get(0);
                productInfo = journalTemplates.get(0);
                for (MDProductFactory.Product tProduct : journalTemplates) {
                    if (TextUtils.equals(preTypeItem, tProduct.sku)) {
                        productInfo = tProduct;
                        break;
                    }
                }
            } else {
                productInfo = journalTemplates.get(0);
            }
        } else {
            productInfo = journalTemplates.get(0);
        }

        // A current journal left from an earlier pass seeds the quantity display. Its counts for
        // productInfo's sku are removed and its quantity zeroed, so addToOrder writes the count
        // afresh.
        JournalItem journalItem = CartCacheManager.getInstance().currentJournal;
        if (journalItem != null) {
            // Quantity 3 shows the plural label and "3"; quantity 0 shows the singular label and
            // "1", because zero is displayed as one.
            this.quantityLabel.setText(journalItem.quantity > 1 ? R.string.TXT_JOURNALS : R.string.TXT_JOURNAL);
            this.quantityValue.setText(String.valueOf(journalItem.quantity == 0 ? 1 : journalItem.quantity));
            if (journalItem.cartItems != null && !journalItem.cartItems.isEmpty()) {
                for (MDCart.MDCartItem cartItem : journalItem.cartItems) {
                    cartItem.removeCount(productInfo.sku);
                }
            }
            journalItem.quantity = 0;

        } else {
            this.quantityLabel.setText(R.string.TXT_JOURNAL);
            this.quantityValue.setText(String.valueOf(1));
        }

        // Deeplink and drawer modes show "continue", other modes "add to your order"; a non-empty
        // designButtonName overrides both.
        UpsellWorkflow upsellMode = UpsellManager.getInstance().upsellMode;

        if (UpsellWorkflow.isFromDeeplink(upsellMode) || UpsellWorkflow.isFromDrawer(upsellMode)) {
            this.purchaseButton.setText(StringResources.getString(R.string.TXT_BUTTON_CONTINUE));
        } else {
            this.purchaseButton.setText(StringResources.getString(R.string.TITLE_UPSELL_ADDTOYOURORDER));
        }
        if (!TextUtils.isEmpty(designButtonName)) {
            purchaseButton.setText(designButtonName);
        }
        pagerAdapter = new UpsellPagerAdapter(this, templateId);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setBackgroundColor(0x00ff0000);
        viewPager.setBackgroundResource(R.drawable.empty);
        // FadePageTransformer keeps pages in place and cross-fades them instead of sliding.
        viewPager.setPageTransformer(true, new FadePageTransformer());
        (new Handler()).postDelayed(new ResetPagerRunnable(this), 10L);
        viewPager.addOnPageChangeListener(new JournalPageChangeListener(this));
        // Swap the pager's private scroller for one with a fixed page-switch duration
        try {
            // "mScroller" is ViewPager's private scroller field. If the lookup or write fails, the
            // stack trace is printed and the pager keeps its default scroller.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            DurationScroller scroller = new DurationScroller(viewPager.getContext(), new AccelerateInterpolator());
            scrollerField.set(viewPager, scroller);
            // Setting the duration after installation still applies, since DurationScroller reads
            // the field on each startScroll.
            scroller.duration = 500;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reuses the cached journal for this template, whose cart item becomes currentItem and
        // UpsellManager's current cart item. Otherwise it creates a new journal keyed to
        // productInfo's sku, and currentItem is left as it was.
        journalItem = CartCacheManager.getInstance().journalsByTemplate.get(templateId);
        if (journalItem == null) {
            journalItem = new JournalItem(templateId);
            journalItem.skuKey = productInfo.sku;
        }else{
            currentItem =journalItem.getCartItem();
            UpsellManager.getInstance().setCurrentCartItem(journalItem.getCartItem());
        }

        // From here on currentJournal is what the previews, onResume, onSaveClicked and addToOrder
        // read.
        CartCacheManager.getInstance().setCurrentJournal(journalItem);
        if (UpsellManager.getInstance().upsellMode == UpsellWorkflow.PCU_FROM_DEEPLINK) {
            quantityLayout.setVisibility(View.GONE);
        } else {
            quantityLayout.setVisibility(View.VISIBLE);
            final JournalItem journal = journalItem;
            // The picker starts from the displayed number, so quantityValue must hold only digits,
            // as set above.
            quantityLayout.setOnClickListener(v -> showQuantityPicker(Integer.parseInt(quantityValue.getText().toString()), new app.tasks.CallbackAdapter(5, this, journal)));

        }
        // Binds the journal and the template to every page the pager already holds and re-renders
        // each.
        int pageIndex = 0;
        while (pageIndex < viewPager.getChildCount()) {
            ViewGroup page = (ViewGroup) viewPager.getChildAt(pageIndex);
            RelativeLayout photoViewLayout = page.findViewById(R.id.photo_view_layout);
            JournalView journalView = (JournalView) photoViewLayout.getChildAt(0);
            JournalSlot template = TemplateRegistry.getTemplate(templateId);
            journalView.journalItem = journalItem;
            journalView.template = template;
            journalView.refreshTemplateContent();
            pageIndex++;
        }
        pageIndex = this.viewPager.getCurrentItem();

        // Page 0 puts the highlight box on the front selector and page 1 on the back; any other
        // index leaves both backgrounds unchanged.
        if (pageIndex != 0) {
            if (pageIndex == 1) {
                this.frontMugLayout.setBackground(null);
                this.backMugLayout.setBackgroundResource(R.drawable.sylenia_fontcolor_box);
            }
        } else {
            this.frontMugLayout.setBackgroundResource(R.drawable.sylenia_fontcolor_box);
            this.backMugLayout.setBackground(null);
        }
        this.frontViewStub.post(new androidx.activity.g_2(this, 23));
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards.
        this.frontText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.frontText.getPaint().setAntiAlias(true);
        // Posted so the back stub has been laid out, because createPreviewView sizes everything
        // from the page's current width and height.
        this.backViewStub.post(() -> createPreviewView(this.backViewStub, 1));
        this.backText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        this.backText.getPaint().setAntiAlias(true);
        this.frontLayout.setOnClickListener(new app.upsell.dynamic.MultiActionClickListener(this, 1));
        this.backLayout.setOnClickListener(new ClickHandler(this, 3));
        // The debounced listener limits rapid repeat taps before onSaveClicked runs.
        this.purchaseButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public final void onDebouncedClick(@NonNull View view) {
                JournalFragment.this.onSaveClicked();
            }
        });
        return this.navigationView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Quantity controls and the purchase button are usable only when a current journal with a
        // cart item exists.
        boolean enabled = CartCacheManager.getInstance().currentJournal != null
                && CartCacheManager.getInstance().currentJournal.getCartItem() != null;
        quantityValue.setEnabled(enabled);
        quantityLabel.setEnabled(enabled);
        quantityLayout.setEnabled(enabled);
        purchaseButton.setEnabled(enabled);
    }

    /**
     * Counter-translates each page by its scroll offset so all pages sit in one spot. Alpha falls
     * linearly with distance from the centre: at position 0.25 translationX is -0.25 × width and
     * alpha is 0.75.
     */
    public static final class FadePageTransformer implements ViewPager.PageTransformer {

        @Override
        public final void transformPage(View page, float position) {
            float width = (float) page.getWidth();
            page.setRotationX(0.0F);
            page.setRotationY(0.0F);
            page.setRotation(0.0F);
            page.setScaleX(1.0F);
            page.setScaleY(1.0F);
            page.setPivotX(0.0F);
            page.setPivotY(0.0F);
            page.setTranslationY(0.0F);
            page.setTranslationX(-width * position);
            boolean condition = position > -1.0F && position < 1.0F;
            page.setAlpha((float) (condition ? 1 : 0));
            page.setEnabled(false);
            // Cancels the pager's own horizontal movement; position -0.5 on a 1000-pixel page
            // gives +500.
            page.setTranslationX((float) page.getWidth() * -position);
            boolean inFadeRange = position > -1.0F && position < 1.0F;
            float alpha;
            if (inFadeRange) {
                if (position == 0.0F) {
                    alpha = 1.0F;
                } else {
                    alpha = 1.0F - Math.abs(position);
                }
            } else {
                alpha = 0.0F;
            }

            // At ±1 or beyond alpha is 0.
            page.setAlpha(alpha);
            // Pages nearer than 0.01 to a full offset are hidden; at 0.995 alpha would be 0.005
            // but the page is INVISIBLE.
            boolean visible = position > -0.99F && position < 0.99F;

            int visibility = visible ? View.VISIBLE : View.INVISIBLE;
            page.setVisibility(visibility);
        }
    }


    /**
     * Ignores any requested duration and always scrolls over the time in its duration field, in
     * milliseconds.
     */
    public static final class DurationScroller extends Scroller {
        /**
         * Stays 0 until set, so a scroll started before then finishes at once.
         */
        public int duration = 0;

        public DurationScroller(Context context, AccelerateInterpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }


        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
    }

    @Override
    public void layoutPreviewInGroup(final ViewGroup pageView, OverlayTemplate overlay, int row, int column, final int side) {
        // Reuses the cached height while the width is unchanged. For example, a first call at
        // 1080×900 caches both; a later 1080×850 call uses 900, while a 720-wide call uses its own
        // height.
        int viewHeight = pageView.getHeight();
        int viewWidth = pageView.getWidth();
        if (cachedHeight > 0 && cachedWidth == viewWidth) {
            viewHeight = cachedHeight;
        }
        if (cachedHeight == 0 || cachedWidth == 0) {
            cachedHeight = viewHeight;
            cachedWidth = viewWidth;
        }

        final FrameLayout container = pageView.findViewById(R.id.template_container);
        // Takes the first direct ProgressBar child of the page as the loading indicator.
        int childIndex = 0;

        ProgressBar photoProgressBar = null;
        int viewCount= pageView.getChildCount();
        View childView;
        while( childIndex < viewCount) {
            childView = pageView.getChildAt(childIndex);
            if (childView instanceof ProgressBar) {
                photoProgressBar  = (ProgressBar) childView;
                break;
            }

            ++childIndex;
        }

        final ImageView overlayView = pageView.findViewById(R.id.photo_overlay);
        final RelativeLayout photoLayout = pageView.findViewById(R.id.photo_view_layout);
        // Container stays hidden and the spinner visible until ImageLoadListener receives the
        // overlay bitmap.
        container.setVisibility(View.INVISIBLE);
        container.getLayoutParams().height = viewHeight;
        photoProgressBar.setVisibility(View.VISIBLE);
        overlayView.setImageBitmap(null);
        overlayView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The tag names the front or back overlay drawable; ImageLoadListener compares it with the
        // view's tag so a late result for the other side is dropped.
        String tag = "drawable://" + (side == 0 ? R.drawable.pcu_overlay_journal_front : R.drawable.pcu_overlay_journal_back);
        overlayView.setTag(tag);
        MDResourceHelper.getInstance().loadBitmap(tag, new ImageSize(overlay.width, overlay.height), new ImageLoadListener(tag, overlayView, container, photoProgressBar));
        // Copies overlay.rect so the template is not changed; the back shifts the photo area 24
        // overlay units left, for example left 100/right 500 becomes 76/476.
        RectF photoRect = new RectF(overlay.rect);
        if (side == 1) {
            photoRect.left += -24.0F;
            photoRect.right += -24.0F;
        }
        // The fit-center scale maps overlay coordinates to pixels, and the solveForX results are
        // added to the margins as offsets.
        float scale = ViewUtils.getScaleForFitCenter((float) viewWidth, (float) viewHeight, overlay.width, overlay.height);
        int offsetX = (int) MappingUtils.solveForX(overlay.width, scale, (float) viewWidth, 2.0F);
        int offsetY = (int) MappingUtils.solveForX(overlay.height, scale, (float) viewHeight, 2.0F);
        // Photo area size is the scaled rect; with scale 0.5 a 400-unit width becomes 200 px and
        // left 76 becomes margin 38 plus offsetX.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (scale * (photoRect.width() + 0.0F)), (int) (scale * (photoRect.height() + 0.0F)));
        layoutParams.leftMargin = (int) ((photoRect.left - 0.0F) * scale) + offsetX;
        layoutParams.topMargin = (int) ((photoRect.top - 0.0F) * scale) + offsetY;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        photoLayout.setLayoutParams(layoutParams);
        // Both sides write these keys, so the last layout run decides the stored base size.
        AppPreferences.instance().putInt(layoutParams.width, "journal_base_width");
        AppPreferences.instance().putInt(layoutParams.height, "journal_base_height");
        // Only with a template is an interactive JournalView attached. The front passes true for
        // the second, fourth and fifth flags and 0 as the last, the back false and 1. Only the
        // front gets a JournalFragmentListener.
        if (journalTemplate != null) {
            JournalItem cartItem = CartCacheManager.getInstance().currentJournal;
            JournalView journalView = new JournalView(this.getActivity());
            JournalView.ViewFlags flags = new JournalView.ViewFlags(true, side == 0, true,
                    side == 0, side==0,
                    side==0 ? 0: 1);
            journalView.clickListener= new MultiActionClickListener(4, this, journalView, pageView);
            journalView.setEnabled(true);
            // The side number is stored as the view's tag.
            journalView.setTag(Integer.valueOf(side));
            journalView.setPhotoChangedListener(new MultiCallback2(this, 26));
            photoLayout.removeAllViews();
            photoLayout.addView(journalView);
            FragmentActivity activity = this.getActivity();
            JournalSlot journalTemplate = this.journalTemplate;
            int width = layoutParams.width;
            int height = layoutParams.height;
            JournalView.RefreshListener refreshListener = side == 0 ? new JournalFragmentListener(this, pageView, container) : null;
            journalView.context = activity;
            journalView.journalItem = cartItem;
            journalView.template = journalTemplate;
            journalView.pixelWidth = width;
            journalView.pixelHeight = height;
            journalView.refreshListener = refreshListener;
            journalView.flags = flags;
            journalView.refreshTemplateContent();
        }

    }

    @Override
    public Bitmap captureViewBitmap(View view, HashMap<View, Integer> viewMap) {
        return super.captureViewBitmap(pagerAdapter.primaryView, null);
    }

    /**
     * Phase one drops the previously adopted journal. Each of its cart items leaves MDCart and
     * loses edit info for productInfo's sku. If it is not the current journal, its caption is
     * rebuilt (when the template has slots) and its items, photos and colour are cleared before it
     * leaves the journal list. Exceptions are printed and swallowed so phase two still runs.
     */
    public final void addToOrder() {
        try {
            if (journalItem != null) {

                if (journalItem.cartItems != null && journalItem.cartItems.size() > 0) {
                    for (MDCart.MDCartItem cartItem : journalItem.cartItems) {
                        MDCart.getInstance().removeItem(cartItem);
                        cartItem.removeEditInfo(productInfo.sku);
                    }
                    if (journalItem != CartCacheManager.getInstance().currentJournal) {
                        JournalSlot template = journalItem.getTemplate();
                        if (template != null && template.slots != null && template.slots.size() > 0) {
                            journalItem.setCaption(new JournalCaption(journalItem));
                        }
                        journalItem.cartItems.clear();
                        journalItem.photos.clear();
                        journalItem.color = "";
                    }

                CartCacheManager.getInstance().journals.remove(journalItem);
                }

                // Detaches this fragment from UpsellManager while the cart is rewritten; it is
                // reattached further down.
                UpsellManager.getInstance().listener = null;
                journalItem = null;
                CartCacheManager.getInstance().hasCurrentJournal = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Phase two needs a positive quantity and a product. Without a current journal it returns
        // before the listener is restored, before the analytics event and before any navigation.
        MDCart.MDCartItem cartItem = currentItem;
        MDProductFactory.Product product = productInfo;
        int quantity = Integer.parseInt(quantityValue.getText().toString());
        if (quantity > 0 && product != null) {
            JournalItem currentJournal = CartCacheManager.getInstance().currentJournal;

            if (currentJournal == null) {
                return;
            }
            JournalCaption caption = currentJournal.getCaption();
            // An untouched, empty caption gets the template's default text stored under "str".
            if (caption != null && !caption.isLocalEdited() && TextUtils.isEmpty(caption.getText())) {
                if (journalTemplate != null && journalTemplate.getTextSlot() != null) {
                    try {
                        String defaultText = journalTemplate.getTextSlot().defaultText;
                        caption.json.put("str", defaultText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // currentItem comes from onCreateView's cached journal for this template.
            cartItem.setEditInfo(product.sku, quantity, currentJournal.getPhoto().editMeta);
            currentJournal.quantity = quantity;
            currentJournal.color = null;
            savePreviewBitmap();
            currentJournal.label = UpsellManager.getInstance().productPath;
            // addItemIfAbsent keeps the same cart item from being added twice.
            MDCart.getInstance().addItemIfAbsent(cartItem);
            CartCacheManager.getInstance().addJournal(currentJournal);
            // Pending URLs are rebuilt from the label of every stored journal, including the one
            // just added.
            UpsellManager.getInstance().getPendingUrls().clear();
            Iterator iterator = CartCacheManager.getInstance().journals.iterator();
            while (iterator.hasNext()) {
                JournalItem value = (JournalItem) iterator.next();
                UpsellManager.getInstance().getPendingUrls().add(value.label);
            }
        }
        UpsellManager.getInstance().listener = this;
        AnalyticsHelper.getInstance().logEvent("GarleVel.Designer.AddToMyOrder.Tapped", AnalyticsHelper.buildCommonProperties());
        // featureEnabled3 or an empty addAnotherPo continues straight on; otherwise the
        // add-another dialog is shown and its answer arrives in onResult2.
        if (featureEnabled3)
        {
            ((MDUpsellTemplateActivity) getActivity()).onContinue();
        } else if (TextUtils.isEmpty(productInfo.addAnotherPo)) {
            ((MDUpsellTemplateActivity) getActivity()).onContinue();
        } else {
            confirmDialog = new PhotoMaskDialog(getActivity(), this);
            confirmDialog.show();
        }
    }

    @Override
    public boolean onSaveClicked() {
        boolean hasSet = false;
        if (CartCacheManager.getInstance().currentJournal.isEditable()) {
            try {
                AlertDialog dialog = (new AlertDialog.Builder(getActivity())).setMessage(R.string.TXT_JOURNAL_WARNING_TXT_EDIT).setPositiveButton(R.string.TXT_PROCEED, new DiscardDialogListener(this)).setNegativeButton(R.string.TXT_BACK, new SaveConfirmListener(this)).create();
                dialog.setOnShowListener(new DialogStyleListener(this, dialog, 2));
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (getActivity() instanceof MDBaseUpsellActivity && ((MDBaseUpsellActivity) getActivity()).isVisible) {
                return false;
            }
            addToOrder();
            if (getActivity() instanceof MDBaseUpsellActivity) {
                ((MDBaseUpsellActivity) getActivity()).isVisible = true;
            }
            hasSet = true;
        }
        return hasSet;
    }


    /**
     * Builds the non-interactive preview for one side from a fixed "1*1" size template of the
     * current product type, and returns the attached view or null when there is no template.
     */
    public JournalView createPreviewView(ViewGroup pageView, int side) {
        PageLayout pageLayout = OverlayTemplate.createUpsellTemplate(null, UpsellSizeCatalog.createSizeDescription("1*1", 1, "1", "1", 1.0F, 1.0F, 105), UpsellManager.getInstance().currentUpsell.productType);
        final FrameLayout container = pageView.findViewById(R.id.template_container);
        ProgressBar progressBar = null;
        int childCount = pageView.getChildCount();
        View childView;
        for (int i = 0; i < childCount; ++i) {
            childView = pageView.getChildAt(i);
            if (childView instanceof ProgressBar) {
                progressBar = (ProgressBar) childView;
                break;
            }
        }

        final ImageView imageView = pageView.findViewById(R.id.photo_overlay);
        RelativeLayout photoLayout = pageView.findViewById(R.id.photo_view_layout);
        container.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // The overlay image takes the container's current pixel size.
        imageView.getLayoutParams().width = container.getWidth();
        imageView.getLayoutParams().height = container.getHeight();
        imageView.setImageBitmap(null);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String tag = "drawable://" + (side == 0 ? R.drawable.pcu_overlay_journal_front : R.drawable.pcu_overlay_journal_back);
        imageView.setTag(tag);
        MDResourceHelper.getInstance().loadBitmap(tag, new ImageSize(pageLayout.width, pageLayout.height), new ImageLoadListener(tag, imageView, container, progressBar));

        // Widens the template photo area by 6 units left and right, 2 at the top and 12 at the
        // bottom.
        RectF photoRect = new RectF(pageLayout.rect);
        photoRect.left -= 6F;
        photoRect.top -= 2F;
        photoRect.right += 6F;
        photoRect.bottom += 12F;
        RectF rawRect = new RectF(photoRect);

        // The back page mirrors the photo area horizontally
        if (side == 1) {
            // Mirror example: page width 1000 with an expanded rect from 94 to 406 gives a back
            // rect from 594 to 906, with the width kept.
            photoRect.left = pageLayout.width - rawRect.right;
            photoRect.right = photoRect.left + rawRect.width();
        }

        // Uses the page's live size, so calling this before layout gives a zero scale.
        float scale = ViewUtils.getScaleForFitCenter(pageView.getWidth(), pageView.getHeight(), pageLayout.width, pageLayout.height);


        float offsetX = MappingUtils.solveForX(pageLayout.width, scale, pageView.getWidth(), 2.0F);
        float offsetY = MappingUtils.solveForX(pageLayout.height, scale, pageView.getHeight(), 2.0F);

        int layoutWidth = (int) (RectMath.scaledWidth(photoRect, scale, 0.5F));
        // Height rounds to nearest: 311.4 scaled becomes 311 and 311.6 becomes 312. The margins
        // below are truncated instead.
        int layoutHeight = (int) (photoRect.height() * scale + 0.5F);
        int left = (int) (photoRect.left * scale + offsetX);
        int top = (int) (photoRect.top * scale + offsetY);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;

        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        photoLayout.setLayoutParams(layoutParams);
        final JournalView previewView;
        if (journalTemplate != null) {
            JournalItem currentJournal = CartCacheManager.getInstance().currentJournal;
            JournalViewFactory factory = JournalViewFactory.getInstance();
            FragmentActivity activity = this.getActivity();
            JournalSlot journalTemplate = this.journalTemplate;
            int width = layoutParams.width;

            int height = layoutParams.height;

            // All flags except the third are off and the view is disabled, so the preview takes no
            // input.
            JournalView.ViewFlags flags = new JournalView.ViewFlags(false,
                    false, true, false,
                    false, side == 0 ? 0 : 1);

            previewView = factory.createJournalView(activity, currentJournal, journalTemplate, width, height, flags);
            previewView.setEnabled(false);
            photoLayout.removeAllViews();
            photoLayout.addView(previewView);
        } else {
            previewView = null;
        }

        return previewView;
    }

    @Override
    public final void onResult2(boolean addAnother) {
        PhotoMaskDialog dialog = confirmDialog;
        dialog.dismiss();
        if (addAnother) {
            ProductJsonManager.commitPendingItems();
            McMenuTracker.trackMcMenuBuyMorePOAddAnotherClick("");

            CartCacheManager.getInstance().currentJournal = null;

            journalTemplate = null;
            templateId = null;
            CartCacheManager.getInstance().journalsByTemplate.clear();

            // The pager still shows the finished design at this point, so that is what gets
            // captured.
            MDCart.getInstance().savePreviewBitmap(super.captureViewBitmap(viewPager, null));

            ((MDUpsellTemplateActivity) getActivity()).showTemplateList();
        } else {
            McMenuTracker.trackMcMenuBuyMorePONoThanksClick("");

            ((MDUpsellTemplateActivity) getActivity()).onContinue();

            ProductJsonManager.linkChildIds();
            ProductJsonManager.resetRoot();
        }
    }

    @Override
    public void applyBitmapToTemplate(MDProductFactory.Product product, Bitmap bitmap, ViewGroup parent, ViewGroup.LayoutParams layoutParams, ImageTouchView touchView, boolean fromUser) {

    }

    @Override
    public void onUpsellResult(boolean isConfirmed) {

    }

    @Override
    public void onUpsellDismissed() {
        journalItem = CartCacheManager.getInstance().currentJournal;
        CartCacheManager.getInstance().hasCurrentJournal = (journalItem != null);
    }

    /**
     * Front page refresh listener: once the journal view is laid out, its photo opens the photo
     * picker and its touch area is widened to the template container.
     */
    public static final class JournalFragmentListener implements JournalView.RefreshListener {
        /**
         * Held so the click listeners built after each refresh can reach the fragment, the page
         * and the container.
         */
        public final JournalFragment journalFragment;
        public final ViewGroup pageView;
        public final FrameLayout container;

        public JournalFragmentListener(JournalFragment journalFragment, ViewGroup pageView, FrameLayout container) {
            this.journalFragment = journalFragment;
            this.pageView = pageView;
            this.container = container;
        }

        @Override
        public final void onRefreshFinished(JournalView view) {
            // Each refresh replaces both photo listeners with new ones bound to the refreshed
            // view; they are attached only when the view has a photo view.
            UpsellClickListener photoClickListener = new UpsellClickListener(1, this, pageView, view);
            if (view.m_photoView != null) {
                view.m_photoView.setOnClickListener(photoClickListener);
            }

            RelayCallback imageClickListener = new RelayCallback(this, pageView, view);

            if (view.m_photoView != null) {
                view.m_photoView.setImageOnClickListener(imageClickListener);
            }

            // Widens the image touch view's touch area to the template container.
            MDBaseUpsellFragment.expandTouchArea(container, view.getImageTouchView());
        }
    }

    /**
     * Shows a loaded overlay bitmap and then reveals the container and hides the spinner.
     */
    public static final class ImageLoadListener implements MDResourceHelper.ImageLoadCallback {
        private final ImageView imageView;
        private final FrameLayout container;
        private final ProgressBar progressBar;
        private final String tag;

        public ImageLoadListener(String tag, ImageView imageView, FrameLayout container, ProgressBar progressBar) {
            this.tag = tag;
            this.imageView = imageView;
            this.container = container;
            this.progressBar = progressBar;
        }

        @Override
        public void onImageResult(String url, View view, Bitmap bitmap) {
            // A null bitmap is ignored, which leaves the spinner showing and the container hidden.
            if (bitmap != null) {
                Object tag = this.imageView.getTag();
                // Applies the bitmap only while the view still carries the tag this load was
                // started for.
                if (this.tag.equals(tag.toString())) {
                    this.container.setVisibility(View.VISIBLE);
                    this.progressBar.setVisibility(View.GONE);
                    this.imageView.setImageBitmap(bitmap);
                }
            }
        }

    }

}
