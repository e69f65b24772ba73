/*
 * Abstract base for the upsell product screens. It turns a picked photo into a cart item, loads
 * that item's image into a template slot, flags photos whose pixel size falls short of the print
 * size, and captures the finished design as a square preview bitmap. UpsellManager's current cart
 * item is the hand-off between these steps, and the currentItem field mirrors it. addNorriroPhoto
 * shows the chain: addPhotoToCart makes the new item current, then addPhotoToTemplate reads it.
 * Product fragments supply the drawing through applyBitmapToTemplate, and branches are chosen by
 * instanceof checks and ProductType ordinals. Two pager adapters inflate the template and
 * size-selection pages.
 */
package com.zalrolix.screens.garlevel.upsell.base;

import app.ui.MiscUtils;
import app.ui.FragmentTransactions;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.ActionClickListener;
import app.cart.dynamic.DynamicItemManager;
import app.cart.drarino.DrariNoManager;
import android.util.LruCache;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.designer.AppSettings;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;
import app.imageloading2.LoadRequest;
import app.imageloading2.ImageSourceType;
import app.layout3.LayoutTemplate;
import app.layout3.PageLayout;
import app.layout3.PhotoSlot;
import app.layout3.ScreenConfig;
import app.mask.MaskManager;
import app.garlevel.GarleVelHelper;
import app.text.TextHelper;
import app.upload.ImageUploadManager;
import app.upsell3.UploadStateViewModel;
import app.upsell4.ExpandedTouchDelegate;
import app.upsell4.ProductType;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import app.upsell5.DesignPhotoPickerListener;
import app.upsell5.GalnoVioPickerListener;
import app.upsell5.UpsellPhotoPickerListener;
import app.colors.BitmapUtils;
import app.context.AppController;
import app.context.StringResources;
import app.quadavik.callbacks.Refreshable;
import app.ui3.AnalyticsHelper;
import app.ui3.OnceEventTracker;
import analytics.AnalyticsTracker;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import app.cart.CartCacheManager;
import app.util6.AppUtils;
import app.toggle.EventTracker;
import solnovik.McMenuTracker;
import overlay.template.OverlayTemplate;
import nordevio.NordeVioCache;
import nordevio.NordeVioRepository;
import nordevio.NordeVioSlot;
import nordevio.NordeVioTemplate;
import session.DesignerSession;
import norriro.NorriroWorkflow;

import com.jallator.shippingaddress.view.addressview.AddressDialogClickListener;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoMainFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fplib.workflow.selectphoto.v2.SelectPhotoV2;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.MDBaseFragment;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellActivity;
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment;
import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.screens.garlevel.upsell.product.GiftBoxFragment;
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment;
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.screens.garlevel.upsell.product.McRibDeluxe.BaseDesignDeluxeFragment;
import com.zalrolix.screens.garlevel.upsell.product.OrnamentFragment;
import com.zalrolix.screens.garlevel.upsell.product.PhotoFrameFragment;
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.screens.garlevel.upsell.product.TileFragment;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment;
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalItem;
import com.zalrolix.screens.garlevel.upsell.product.journal.model.JournalPhoto;
import com.zalrolix.screens.garlevel.upsell.product.journal.view.JournalView;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskPhoto;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment;
import com.zalrolix.screens.garlevel.upsell.product.pcu.TilesPCUPreviewFragment;
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoItem;
import com.zalrolix.screens.garlevel.upsell.product.drarino.model.DrariNoPhoto;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioItem;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.model.NordeVioPhoto;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.page.NordeVioFragment;
import com.zalrolix.views.CustomPhotoView;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.MyTextView;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;
import com.zalrolix.views.quadavik.SlotBorderView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MDBaseUpsellFragment extends MDBaseFragment {
    /**
     * Static, so every instance shares it. It is set from the current upsell's size when the class
     * is first initialised and overwritten in each onCreate, so it holds the value seen by the
     * fragment created last.
     */
    public static String templateId;
    /** Size name of a size description built from a bare width and height. */
    public static final String DEFAULT_SIZE_NAME = "";
    /**
     * addPhotoToTemplate reads this photo's width and height for ordinal 24 and its isApplyAll
     * flag for ordinal 25, so it must be set before a photo is added to those product types.
     */
    public Photo currentPhoto;
    public UpsellManager.UpsellCallback hostCallbacks; // The hosting activity
    /**
     * Created lazily by showProgress and reused afterwards; dismissProgress sets it back to null
     * only when it was showing.
     */
    public ProgressDialog progressDialog;
    /**
     * Loaded from the sticker_loading_message array on the first showProgress and kept; one entry
     * is picked at random each time the dialog is shown.
     */
    public String[] loadingMessages;
    /**
     * Read by isLowResolutionPhoto to orient the print size. 0 keeps the given width and height, 1
     * puts the longer side in width, 2 puts the shorter side in width, and any other value uses
     * the width for both sides.
     */
    public int orientationMode;
    public View navigationView;
    /**
     * Read by trackNorriroCall for the sku and product name; while null, those two properties are
     * left out of the event.
     */
    public MDProductFactory.Product productInfo;
    public ViewPager viewPager;
    public UpsellPagerAdapter pagerAdapter;
    /**
     * Built in onCreate. Every slot image load passes these options together with imageSize.
     */
    public DisplayOptions imageOptions;
    public ImageSize imageSize;
    /**
     * Computed in onCreate from the stored last product type's ordinal, and left at 0 when no type
     * is stored.
     */
    public int topMargin;
    public int spacing;
    public HashMap<View, Integer> hiddenViewStates; // <View, original visibility>
    public ImageView previewImage;
    public LinearLayout[] slotLayouts;
    public ProductType productType;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Position in cartItems. updateNavigationButtons hides the left button at 0 and the right
     * button at the last index.
     */
    public int currentIndex = 0;
    public List<MDCart.MDCartItem> cartItems = new ArrayList<>();
    /**
     * Captured from UpsellManager when the fragment object is constructed. It is then replaced by
     * the load methods and by addPhotoToTemplate, which compares against it so the same cart item
     * is not bound twice in a row. The image load callbacks read this field when they run, not
     * when they were created.
     */
    public MDCart.MDCartItem currentItem = UpsellManager.getInstance().getCurrentCartItem();
    public boolean fromGarleVel = false; // Whether the screen was started from GarleVel
    /**
     * These three flags are copied in onCreate from the activity's UploadStateViewModel:
     * uploading, upload done and upload failed, in that order. They stay false when the model
     * values cannot be read. featureEnabled3 chooses the save label for designButtonName.
     */
    public boolean featureEnabled1 = false;
    public boolean featureEnabled2 = false;
    public boolean featureEnabled3 = false;
    /**
     * Null until a subclass assigns it; release evicts every entry and drops the reference.
     */
    public LruCache<String, Bitmap> bitmapCache = null;
    /**
     * Filled at the end of onCreate; stays empty when no config key matches.
     */
    public String designButtonName = "";
    /**
     * Cleared at the start of each capture. setTextSlotsEditable(false) fills it with each text
     * slot's border flag or each caption wrapper's background presence, and
     * setTextSlotsEditable(true) reads it back.
     */
    public HashMap<View, Boolean> viewBackgroundStates = new HashMap<>(); // <View, original background states>

    static {
        // Runs once when the class is initialised, so it sees the upsell that is current at that
        // moment; a missing upsell leaves templateId null.
        MDProductFactory.ProductGroup productConfig = UpsellManager.getInstance().currentUpsell;
        templateId = productConfig != null ? productConfig.size : null;
    }

    /**
     * True only when a catalog entry exists and its enabled flag is set. The pickers receive this
     * value as their flagged argument.
     */
    public static boolean isCurrentTemplateFlagged() {
        AppSettings.CatalogEntry catalogEntry = AppSettings.getInstance().getCatalogEntry();
        return catalogEntry != null && catalogEntry.enabled;
    }

    /**
     * Copies the face centre, face list and main face onto the item MDCart holds under item's id,
     * which need not be the item object passed in. Nothing happens when result is null or the cart
     * has no item with that id. A non-null result with a null facePoint throws.
     */
    public static void applyFaceDetection(MDCart.MDCartItem item, WDFaceResult result) {
        if (result != null) {
            String cartId = item.itemId;
            PointF faceCenter = result.facePoint;
            List<WDFace> faceList = result.faces;
            WDFace mainFace = result.face;
            MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(cartId);
            if (cartItem != null) {
                cartItem.faceX = faceCenter.x;
                cartItem.faceY = faceCenter.y;
                cartItem.faces = faceList;
                cartItem.face = mainFace;
            }
        }
    }

    /**
     * Walks the tree depth first and toggles each SlotBorderView, without looking inside a
     * SlotBorderView's own children. Hidden borders use GONE.
     */
    public static void setSlotBordersVisible(View view, boolean visible) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof SlotBorderView) {
                    v.setVisibility(visible ? View.VISIBLE : View.GONE);
                } else {
                    setSlotBordersVisible(v, visible);
                }
            }
        }
    }

    /**
     * Calls refresh on every Refreshable found and does not descend into it; all other views are
     * searched recursively. captureViewBitmap uses this only when it is given no views to ignore.
     */
    public static void clearPhotoViews(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof Refreshable) {
                    ((Refreshable) v).refresh();
                } else {
                    clearPhotoViews(v);
                }
            }
        }
    }

    /**
     * Crops the bitmap to its non-transparent area by sampling, where a pixel value of 0 counts as
     * empty. Columns are tested outward from the middle in steps of two, and rows in steps of two.
     * The first empty column right of centre gives the right edge, the first empty one left of
     * centre gives the left edge, the smallest non-empty sampled row gives the top, and a full
     * bottom-up scan between the edges gives the bottom. Any exception returns the input
     * unchanged.
     */
    public static Bitmap cutTransparentArea(Bitmap bitmap) {
        try {
            Bitmap resultBitmap;
            // The right edge defaults to the last column when no empty column is found right of
            // centre.
            int endX = bitmap.getWidth() - 1;
            int startY = Integer.MAX_VALUE;

            // Scan the right half every second column for the first fully transparent column
            for (int i = bitmap.getWidth() / 2; i < bitmap.getWidth(); i += 2) {
                int j = 0;
                while (j < bitmap.getHeight()) {
                    if (bitmap.getPixel(i, j) == 0) {
                        j += 2;
                        continue;
                    }
                    // startY uses Integer.MAX_VALUE as "not yet set", so the first non-empty row
                    // found replaces it, and later rows only lower it through Math.min.
                    if (startY == Integer.MAX_VALUE) {
                        startY = j;
                    }
                    startY = Math.min(startY, j);
                    break;
                }
                // A column counts as empty when the row scan stops at or beyond the last row. That
                // column becomes the exclusive right edge.
                if (j >= bitmap.getHeight() - 1) {
                    endX = i;
                    break;
                }
            }

            // Same scan leftwards over the left half
            int startX = bitmap.getWidth() / 2 - 1;
            // startX ends on the first empty column found, which is kept inside the crop. It is
            // clamped to 0 when the scan runs off the left edge.
            while (true) {
                if (startX < 0) {
                    startX = 0;
                    break;
                }
                int j = 0;
                while (j < bitmap.getHeight()) {
                    if (bitmap.getPixel(startX, j) == 0) {
                        j += 2;
                        continue;
                    }
                    if (startY == Integer.MAX_VALUE) {
                        startY = j;
                    }
                    startY = Math.min(startY, j);
                    break;
                }
                if (j >= bitmap.getHeight() - 1) {
                    break;
                }
                startX -= 2;
            }
            // The bottom edge comes from scanning every column between the edges upward from the
            // last row, stopping at startY; the lowest non-transparent pixel found wins.
            int endY = 0;
            for (int i = startX; i <= endX; i++) {
                for (int j = bitmap.getHeight() - 1; j >= startY; j--) {
                    if (bitmap.getPixel(i, j) != 0) {
                        endY = Math.max(endY, j);
                        break;
                    }
                }
            }

            // From here endX and endY hold the crop's width and height instead of edge
            // coordinates. Example: a 100×50 bitmap with content in columns 20–79 and rows 10–39
            // gives startX 19, endX 80, startY 10 and bottom 39. The crop therefore starts at (19,
            // 10) and is 61 wide and 30 high.
            startX = (int) Math.max(startX, 0.0F);
            startY = (int) Math.max(startY, 0.0F);
            endX = Math.min(endX - startX, bitmap.getWidth() - startX);
            endY = Math.min(endY - startY + 1, bitmap.getHeight() - startY);
            // If the crop would run past the bitmap on an axis, that axis falls back to the full
            // bitmap. An image with no sampled content keeps startY at Integer.MAX_VALUE and ends
            // with a negative height, which createBitmap rejects, so the catch returns the input.
            if ((startX + endX) > bitmap.getWidth()) {
                endX = bitmap.getWidth();
                startX = 0;
            }
            if ((startY + endY) > bitmap.getHeight()) {
                endY = bitmap.getHeight();
                startY = 0;
            }

            // Create new bitmap from calculated area.
            resultBitmap = Bitmap.createBitmap(bitmap, startX, startY, endX, endY);
            return resultBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Applies only to smart banners whose layout params carry margins. It replaces the top margin
     * with the configured bannerTopMargin and keeps the other three margins.
     */
    public static void initBannerTopMargin(MDProductFactory.ProductGroup pMDUpsellConfig, ImageView imgBanner) {
        if (pMDUpsellConfig.smartBanner) {
            ViewGroup.LayoutParams lp = imgBanner.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(((ViewGroup.MarginLayoutParams) lp).leftMargin, pMDUpsellConfig.bannerTopMargin, ((ViewGroup.MarginLayoutParams) lp).rightMargin, ((ViewGroup.MarginLayoutParams) lp).bottomMargin);
                imgBanner.setLayoutParams(lp);
            }
        }
    }

    /**
     * Turns a picked photo into an MDCart item, queues its upload, and makes it UpsellManager's
     * current cart item, which loadPhotoIntoSlot and addPhotoToTemplate read next. Local photos
     * use their path as both the main and the low-resolution path. They also skip the slot id,
     * name and photo id that are set for all other sources. Face data, when given, is copied onto
     * the stored item and tracked.
     */
    public static MDCart.MDCartItem addPhotoToCart(WDFaceResult faceDetectionResult, Photo photo, String slotId) {
        MDCart.MDCartItem item;
        if (photo.from == Source.Local) {
            item = MDCart.getInstance().addPhotoItemFromSource(photo.path, null, photo.path, photo);
        } else {
            // Each non-local source has its own cart entry point. JallaTor uses a dedicated call.
            // The two sources tested next drop the fallback path. The rest pass the path, fallback
            // path and low-resolution path.
            if (photo.from == Source.JallaTor) {
                item = MDCart.getInstance().addJallaTorItem(photo.path, photo.lowResPath, photo);
            } else if (photo.from != Source.Dropbox && photo.from != Source.DropboxListAll) {
                item = MDCart.getInstance().addPhotoItemFromSource(photo.path, photo.pathFallBack, photo.lowResPath, photo);
            } else {
                // Use the low resolution path for Dropbox images
                item = MDCart.getInstance().addPhotoItemFromSource(photo.path, null, photo.lowResPath, photo);
            }
            item.slotId = slotId;
            item.photoName = photo.name;

            item.setPhotoId(photo.id, true);
        }

        item.refreshUpsellInfo();

        // Create an upload task and send it to the queue
        ImageUploadManager.addTask(AppState.getApplication(), item.buildUploadTask());
        // This is the hand-off: addPhotoToTemplate returns early unless the current cart item
        // differs from the fragment's currentItem.
        UpsellManager.getInstance().setCurrentCartItem(item);
        if (faceDetectionResult != null) {
            applyFaceDetection(item, faceDetectionResult);

            // Track face result
            if (AppController.getInstance().imageLoader != null) {
                // Face results are tracked only while AppController holds an image loader.
                AnalyticsTracker.getsInstance().trackFaceResult(faceDetectionResult, photo);
            }
        }
        return item;
    }

    /**
     * The work is posted so the hit rectangle is read after c is laid out; an
     * ExpandedTouchDelegate built from that rectangle and d is then installed on c. Nothing
     * happens when either view is null.
     */
    public static void expandTouchArea(@NonNull final View c, @NonNull final View d) {
        if (d != null && c != null) {
            c.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    c.getHitRect(bounds);
                    c.setTouchDelegate(new ExpandedTouchDelegate(bounds, d));
                }
            });
        }
    }

    /**
     * Get a list of the cart items loaded for the template
     */
    public static ArrayList<MDCart.MDCartItem> getSelectedCartItems() {
        // Starts empty. Any exception is logged and whatever was gathered so far is returned,
        // including the case of a null stored product type on the V2 path.
        ArrayList<MDCart.MDCartItem> photoList = new ArrayList<>();
        boolean showSelectPhotoV2 = SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2();
        ProductType productType = UpsellManager.loadLastProductType();
        try {
            // Without select-photo V2, only MAGNET can return items, and those are the manager's
            // cart item list. Every other type gets an empty list.
            if (!showSelectPhotoV2) {
                if (productType == ProductType.MAGNET && UpsellManager.getInstance().getCartItems() != null) {
                    photoList = UpsellManager
                            .getInstance()
                            .getCartItems();
                }
            } else {
                // Branches by ProductType ordinal
                int ordinal = productType.ordinal();
                // Ordinal 17 collects the journal's photos. Ordinals 21 and 22 collect the mask or
                // NordeVio item's photos and return at once. Ordinal 20 starts from the manager's
                // cart item list. Ordinal 20 and every other ordinal then get the current cart
                // item appended.
                if (ordinal != 17) {
                    switch (ordinal) {
                        case 20:
                            if (UpsellManager.getInstance().getCartItems() != null) {
                                photoList = UpsellManager
                                        .getInstance()
                                        .getCartItems();
                            }
                            break;
                        case 21: {
                            MaskItem item = MaskManager.getInstance().getCurrentMaskItem();
                            if (item != null) {
                                // Photo ids with no MDCart item are skipped, so the list can be
                                // shorter than the item's photo list.
                                for (MaskPhoto mp : item.photos) {
                                    MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(mp.photoId);
                                    if (cartItem != null) {
                                        photoList.add(cartItem);
                                    }
                                }
                            }
                            return photoList;
                        }
                        case 22: {
                            NordeVioItem item = null;
                            // The NordeVio item is reached through the template id stored in
                            // preferences. An empty id or an unknown template leaves the list
                            // empty.
                            String currentTemplateId = AppPreferences.instance().getString("nordevio_current_template_id", null);
                            if (!TextUtils.isEmpty(currentTemplateId)) {
                                NordeVioTemplate template = NordeVioRepository.getInstance().getTemplate(currentTemplateId);
                                if (template != null) {
                                    item = NordeVioCache.getInstance().getOrCreateItem(template.id);
                                }
                            }
                            if (item != null) {
                                for (NordeVioPhoto pp : item.photos) {
                                    MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(pp.photoId);
                                    if (cartItem != null) {
                                        photoList.add(cartItem);
                                    }
                                }
                            }
                            return photoList;
                        }
                        default:
                            break;
                    }
                    MDCart.MDCartItem currentItem = UpsellManager.getInstance().getCurrentCartItem();
                    if (currentItem != null) {
                        photoList.add(currentItem);
                    }
                } else {
                    JournalItem journalItem = CartCacheManager.getInstance().currentJournal;
                    if (journalItem != null) {
                        for (JournalPhoto jp : journalItem.photos) {
                            MDCart.MDCartItem cartItem = MDCart.getInstance().findItemById(jp.photoId);
                            if (cartItem != null) {
                                photoList.add(cartItem);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return photoList;
    }

    /**
     * Get a list of the loaded photo ids in the template
     * Slots with empty photo ids or duplicated photos are ignored
     */
    public static ArrayList<UniquePhotoId> getSelectedPhotoIds() {
        // Keeps the order of getSelectedCartItems and the first occurrence of each id, compared
        // with UniquePhotoId's equals.
        ArrayList<UniquePhotoId> selectedIds = new ArrayList<>();
        for (MDCart.MDCartItem cartItem : getSelectedCartItems()) {
            UniquePhotoId item = cartItem.toUniquePhotoId();
            if (!item.isEmpty() && !selectedIds.contains(item)) {
                selectedIds.add(item);
            }
        }
        return selectedIds;
    }

    /**
     * Returns true when the photo, after rotation, has fewer pixels on either side than the print
     * size times getTargetDpi times the zoom. It returns false for the three sources tested first,
     * an empty size, a zero photo width or height, and any parse failure. Each result is passed to
     * OnceEventTracker under the item id.
     */
    public boolean isLowResolutionPhoto(String size, MDCart.MDCartItem cartItem, MDPhotoEditHelper.MDImageMeta imageMeta) {
        try {
            if (cartItem.uploadInfo.photoSource == Source.Dropbox ||
                    cartItem.uploadInfo.photoSource == Source.DropboxListAll ||
                    cartItem.uploadInfo.photoSource == Source.Instagram) {

                return false;
            }
            if (size.isEmpty()) {
                return false;
            }
            int targetW = 0;
            int targetH = 0;

            // When the caller passes no meta, the item's stored meta for this size is used; with
            // none at all, rotation is 0 and zoom is 1.
            if (imageMeta == null) {
                imageMeta = cartItem.getPhotoMeta(size);
            }
            boolean isScale = true;
            boolean rst = false;
            float imageZoom = 1.0f;
            int imageRotate = 0;
            if (imageMeta != null) {
                // Rotation is stored in radians. It counts only when it differs from 0 by at least
                // 0.01, and it is turned into whole degrees in the range 0–359. Example: −π/2
                // becomes −90, then ((−90 % 360) + 360) % 360 = 270, so the photo's width and
                // height swap.
                rst = !(Math.abs(imageMeta.rotate - 0.0f) < 0.01f);
                imageRotate = (int) Math.toDegrees(imageMeta.rotate);
                imageRotate = ((imageRotate % 360) + 360) % 360;
                imageZoom = imageMeta.zoom;
            }
            if (rst && (imageRotate == 90 || imageRotate == 270)) {
                targetW = cartItem.height;
                targetH = cartItem.width;
            } else {
                targetW = cartItem.width;
                targetH = cartItem.height;
            }

            if (targetW == 0 || targetH == 0) {
                return false;
            }

            if (targetW < 1 || targetH < 1) {
                return false;
            }

            // Size labels have the form "WxH" or "prefix_WxH", and text up to the first underscore
            // is dropped. Example: "P_8x10" gives 8 and 10. A label without "x" throws, so the
            // check returns false.
            if (size.contains("_")) {
                int pos = size.indexOf("_");
                size = size.substring(pos + 1);
            }
            String sW_txt = size.substring(0, size.indexOf("x"));
            String sH_txt = size.substring(size.indexOf("x") + 1);

            double sW = Double.parseDouble(sW_txt);
            double sH = Double.parseDouble(sH_txt);

            // for render the change w and h
            switch (orientationMode) {
                // Example with 8x10: mode 1 gives width 10 and height 8, and mode 2 keeps 8 and
                // 10. Any mode other than 0–2 gives 8 by 8.
                case 0:
                    break;
                case 1:
                    double tempW = Math.max(sW, sH);
                    sH = Math.min(sW, sH);
                    sW = tempW;
                    break;
                case 2:
                    tempW = Math.min(sW, sH);
                    sH = Math.max(sW, sH);
                    sW = tempW;
                    break;
                default:
                    sH = sW;
                    break;
            }

            // real size
            sW *= getTargetDpi();
            sH *= getTargetDpi();

            sW *= imageZoom;
            sH *= imageZoom;

            sW = Math.round(sW);
            sH = Math.round(sH);

            // Both sides must reach the target. Example: 10×8 at 120 dpi needs 1200 × 960 pixels,
            // and with zoom 1.5 it needs 1800 × 1440; a 1600×1200 photo is then flagged.
            if (targetW >= sW && targetH >= sH) {
                isScale = false;
            }
            OnceEventTracker.logOnce(cartItem.itemId, isScale);
            return isScale;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public List<MDCart.MDCartItem> getCartItemList() {
        return cartItems;
    }

    /**
     * Loads the current cart item photo into the slot and shows the low resolution warning when needed.
     */
    public final void loadPhotoIntoSlot(ViewGroup slotLayout, ImageTouchView container, ProgressBar progress,
                                        ViewGroup.LayoutParams layoutParams, boolean setImage) {
        // Re-reads the manager's current item so the latest pick is loaded. A container already
        // tagged with that item's id is only re-enabled and no image is loaded. With no current
        // item nothing happens.
        currentItem = UpsellManager.getInstance().getCurrentCartItem();

        if (container.getTag() != null && currentItem != null && container.getTag().equals(currentItem.itemId)) {
            container.setEnabled(true);
        } else if (currentItem != null) {
            LoadRequest request = new LoadRequest(imageSize, 2);

            imageLoader.loadBitmap(currentItem.uri, request, imageOptions, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String netPath, View view) {
                    // A container not tagged with the item is hidden and the progress bar is shown
                    // until onLoadingComplete shows the container again.
                    if (container.getTag() != null && container.getTag().equals(currentItem.itemId)) {
                        container.setEnabled(true);
                    } else {
                        container.setVisibility(View.GONE);
                        if (progress != null) {
                            progress.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String netPath, View view, FailReason failReason) {
                    container.setVisibility(View.GONE);
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String netPath, View view, Bitmap bitmap) {
                    // Returns when the fragment is detached, since the warning drawable below
                    // needs the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // Either background view may be absent from this slot layout. The exception is
                    // logged and the load carries on.
                    try {
                        View vBox = slotLayout.findViewById(R.id.select_size_tshirt_bg);
                        vBox.setVisibility(View.VISIBLE);
                        View widgetBackground = slotLayout.findViewById(R.id.select_size_add_photo_bg);
                        widgetBackground.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (progress != null) {
                        progress.setVisibility(View.GONE);
                    }
                    // Remove the photo placeholder border and image
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) container.getLayoutParams();
                    // The container's params must be LinearLayout params and its parent must be a
                    // LinearLayout, as both are cast.
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    container.setImageBitmap(bitmap);
                    container.setVisibility(View.VISIBLE);
                    container.setLayoutParams(lp);
                    MDProductFactory.Product currentDesignInfo = getPrimaryDesignInfo();
                    // The subclass places the bitmap in its template. The photo view mode is then
                    // chosen from the path: PNG paths use NORMAL_MODE and all others use
                    // FRAME_MODE.
                    applyBitmapToTemplate(currentDesignInfo, bitmap, slotLayout, layoutParams, container, setImage);
                    container.setCustomPhotoViewMode(BitmapUtils.isPNG(netPath) ? CustomPhotoView.PhotoViewMode.NORMAL_MODE : CustomPhotoView.PhotoViewMode.FRAME_MODE);

                    LinearLayout layout = (LinearLayout) container.getParent();
                    layout.setBackgroundColor(0x00000000);
                    layout.setGravity(Gravity.CENTER_HORIZONTAL);

                    layout.findViewById(R.id.txt_add_image).setVisibility(View.GONE);

                    // The mask helper's relative meta carries the current rotation and zoom into
                    // the low-resolution check. Without a helper, the item's stored meta is used.
                    MDPhotoEditHelper.MDImageMeta imageMeta = null;
                    if (container.getMaskHelper() != null) {
                        imageMeta = container.getMaskHelper().computeRelativeMeta();
                    }
                    boolean isLowRes = isLowResolutionPhoto(getPrimaryDesignInfo().getSizeLabel(), currentItem, imageMeta);

                    ViewGroup warningButtonLayout = slotLayout.findViewById(R.id.lowresolution_warning_Layout_overlay);

                    // The warning overlay copies the size and margins of tshirt_layout, a child
                    // with FrameLayout params, so it covers the same area. INVISIBLE keeps its
                    // space when the photo is fine.
                    if (warningButtonLayout != null) {
                        LinearLayout editLayout = slotLayout.findViewById(R.id.tshirt_layout);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) editLayout.getLayoutParams();
                        ViewGroup.MarginLayoutParams params = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);

                        params.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
                        warningButtonLayout.setLayoutParams(params);

                        View warningButton = warningButtonLayout.findViewById(R.id.warningButton_overlay);
                        warningButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_low_resolution_warn_d));

                        warningButtonLayout.setVisibility(isLowRes ? View.VISIBLE : View.INVISIBLE);
                        warningButtonLayout.bringToFront();
                    }
                }

                @Override
                public void onLoadingCancelled(String netPath, View view) {
                }
            });
        }
    }

    /**
     * Same flow as loadPhotoIntoSlot for one magnet slot. The item comes from the slot's cartKey
     * instead of the current cart item, and the warning view uses GONE rather than INVISIBLE.
     */
    public final void loadMagnetPhoto(MagnetFragment.PhotoSlot magnetSlot, boolean setImage) {
        currentItem = UpsellManager.getInstance().getCartItem(magnetSlot.cartKey);
        if (magnetSlot.touchView.getTag() != null && currentItem != null && magnetSlot.touchView.getTag().equals(currentItem.itemId)) {
            magnetSlot.touchView.setEnabled(true);
        } else if (currentItem != null) {
            LoadRequest request = new LoadRequest(imageSize,
                    androidx.activity.h_2.c(magnetSlot.touchView));

            imageLoader.loadBitmap(currentItem.uri, request, imageOptions, new ImageLoadListener() {
                @Override
                public void onLoadingStarted(String netPath, View view) {
                    if (magnetSlot.touchView.getTag() != null && magnetSlot.touchView.getTag().equals(currentItem.itemId)) {
                        magnetSlot.touchView.setEnabled(true);
                    } else {
                        magnetSlot.touchView.setVisibility(View.GONE);
                        if (magnetSlot.loadingBar != null) {
                            magnetSlot.loadingBar.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onLoadingFailed(String netPath, View view, FailReason failReason) {
                    magnetSlot.touchView.setVisibility(View.GONE);
                    if (magnetSlot.loadingBar != null) {
                        magnetSlot.loadingBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onLoadingComplete(String netPath, View view, Bitmap bitmap) {
                    if (magnetSlot.loadingBar != null) {
                        magnetSlot.loadingBar.setVisibility(View.GONE);
                    }

                    magnetSlot.touchView.setImageBitmap(bitmap);
                    magnetSlot.touchView.setVisibility(View.VISIBLE);

                    MDProductFactory.Product designInfo = getPrimaryDesignInfo();
                    // Re-read because currentItem is a shared field that another slot's load may
                    // have replaced since this load started. The low-resolution check below must
                    // see this slot's item.
                    currentItem = UpsellManager.getInstance().getCartItem(magnetSlot.cartKey);
                    applyBitmapToTemplate(designInfo, bitmap, magnetSlot.container, magnetSlot.slotLayoutParams, magnetSlot.touchView, setImage);
                    magnetSlot.touchView.setCustomPhotoViewMode(BitmapUtils.isPNG(netPath) ? CustomPhotoView.PhotoViewMode.NORMAL_MODE : CustomPhotoView.PhotoViewMode.FRAME_MODE);

                    MDPhotoEditHelper.MDImageMeta imageMeta = null;
                    if (magnetSlot.touchView.getMaskHelper() != null) {
                        imageMeta = magnetSlot.touchView.getMaskHelper().computeRelativeMeta();
                    }
                    boolean isLowRes = isLowResolutionPhoto(getPrimaryDesignInfo().getSizeLabel(), currentItem, imageMeta);
                    magnetSlot.warningView.setVisibility(isLowRes ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Binds the manager's current cart item into a slot of the product template, branching on the
     * current upsell's ProductType ordinal. The method stops when there is no current item, when
     * that item is already currentItem, or when the fragment is detached. A pending designer edit
     * is dropped before the detach check. Ordinals other than 17, 21, 22, 24 and 25 end after
     * currentItem is updated and the addition is tracked.
     */
    public final void addPhotoToTemplate(FrameLayout layout, String layoutKey, String photoId, Object listener) {
        // setItem id to current cart
        MDCart.MDCartItem managerItem = UpsellManager.getInstance().getCurrentCartItem();
        if (managerItem == null) {
            return;
        }

        // Stops a repeated callback from binding the same cart item twice.
        if (currentItem != null && TextUtils.equals(currentItem.itemId, managerItem.itemId)) {
            return;
        }
        currentItem = managerItem;

        if (DesignerSession.getInstance().hasPendingEdit()) {
            DesignerSession.getInstance().pendingEdit = null;
        }

        if (getActivity() == null) {
            return;
        }

        McMenuTracker.ampTrackMcMenuPhotoAdded();

        // Branches by ProductType ordinal
        switch (UpsellManager.getInstance().currentUpsell.productType.ordinal()) {
            // The layout must be a JournalView and the listener a JournalView.PhotoLoadListener.
            // The journal's photo and cart item are both pointed at this item.
            case 17: {
                JournalView journalView = (JournalView) layout;
                JournalItem item = CartCacheManager.getInstance().currentJournal;
                item.itemId = currentItem.itemId;
                JournalPhoto slot = new JournalPhoto();
                slot.photoId = currentItem.itemId;
                item.setPhoto(slot);
                item.setCartItem(currentItem);
                journalView.refreshPhoto(true, (JournalView.PhotoLoadListener) listener);
                break;
            }
            case 24: {
                // The default DrariNo item keeps a single photo. Its photos and cart items are
                // cleared and replaced with this one, sized from currentPhoto, and a PCU listener
                // is notified with a null argument.
                DrariNoItem drariNoItem = DrariNoManager.getInstance().getDefaultItem();
                drariNoItem.photos.clear();
                DrariNoPhoto drariNoPhoto = new DrariNoPhoto();
                drariNoPhoto.photoId = currentItem.itemId;
                drariNoPhoto.slot = photoId;
                drariNoPhoto.photoWidth = currentPhoto.width;
                drariNoPhoto.photoHeight = currentPhoto.height;
                drariNoItem.addOrReplacePhoto(drariNoPhoto);
                drariNoItem.cartItems.clear();
                drariNoItem.cartItems.add(currentItem);
                if (listener instanceof PCUPhotoView.PhotoLoadListener) {
                    ((PCUPhotoView.PhotoLoadListener) listener).onPhotoSet(null);
                }
                break;
            }
            case 22: {
                // The layout must be a QuadaVik. The photo joins the NordeVio item for layoutKey,
                // and its offset comes from the matching template slot.
                QuadaVik pop = (QuadaVik) layout;
                NordeVioItem popitem = NordeVioCache.getInstance().getOrCreateItem(layoutKey);
                MDProductFactory.Product info = popitem.getSkuInfo();
                NordeVioPhoto popphoto = new NordeVioPhoto();
                popphoto.photoId = currentItem.itemId;
                popphoto.slot = photoId;
                popitem.addPhoto(popphoto);
                popitem.cartItems.add(currentItem);
                NordeVioTemplate template = NordeVioRepository.getInstance().getTemplate(layoutKey);
                // A slot whose id equals photoId, ignoring case, must exist; otherwise the ratio
                // reads below throw.
                NordeVioSlot tmppopslot = null;
                if (template.slots != null && !template.slots.isEmpty()) {
                    for (NordeVioSlot popslot : template.slots) {
                        if (popslot.id.equalsIgnoreCase(photoId)) {
                            tmppopslot = popslot;
                            break;
                        }
                    }
                }
                // The offset is half the product's width and height times the slot ratios.
                // Example: width "8", height "10", xRatio 0.25 and yRatio 0.5 give an offset of
                // (1.0, 2.5).
                float phoneWidth = Float.parseFloat(info.width) / 2;
                float phoneHeight = Float.parseFloat(info.height) / 2;
                float x = phoneWidth * tmppopslot.xRatio;
                float y = phoneHeight * tmppopslot.yRatio;
                PointF offset = new PointF(x, y);

                pop.updatePhotoView(photoId, pop.mergeViewParams(photoId, new QuadaVik.SlotViewParams(currentItem.uri, currentItem.itemId, offset)), (PCUPhotoView.PhotoLoadListener) listener);
                break;
            }
            case 25: {
                // For dynamic items, a DynamicFragment first prepares its template view. The photo
                // is then stored on the item for layoutKey, and currentItem is added to the item's
                // cart items.
                boolean isDynamicScrollableFragment = this instanceof DynamicFragment;
                if (isDynamicScrollableFragment) {
                    // Create template view if needed
                    ((DynamicFragment) this).prepareTemplate();
                }

                QuadaVik dynamicQuadaVik = (QuadaVik) layout;
                DynamicItem dynamicItem = DynamicItemManager.getInstance().getItem(layoutKey);
                GalnoVio dp = new GalnoVio();
                dp.photoId = currentItem.itemId;
                dp.slot = photoId;
                dynamicItem.putPhoto(dp);
                dynamicItem.addCartItem(currentItem);

                PageLayout pageLayout = AppSettings.getInstance().getPageLayout(layoutKey);

                ScreenConfig screenConfig = AppSettings.getInstance().getScreenConfig("designer");
                // Switching is allowed when the designer screen config shows rotate_button and the
                // page has exactly two layouts.
                boolean enableLandscapePortraitSwitch = screenConfig != null
                        && screenConfig.configs.containsKey("rotate_button")
                        && Objects.requireNonNull(screenConfig.configs.get("rotate_button")).show
                        && pageLayout.layouts.size() == 2;

                AppSettings.CatalogEntry catalogEntry = AppSettings.getInstance().getCatalogEntry();

                // Rotatable or editable pages pick the layout that matches the photo's shape,
                // using the absolute shape when the catalog entry asks for it, and take that
                // layout's default background. The views are then rebuilt through refreshTemplates
                // instead of being updated slot by slot.
                if (enableLandscapePortraitSwitch || pageLayout.editable) {
                    // The page can switch between landscape and portrait, so pick the layout matching the image shape
                    LayoutTemplate matchedLayout = null;
                    if (catalogEntry != null && catalogEntry.absoluteShape) {
                        matchedLayout = pageLayout.findLayoutForShape(BitmapUtils.getImageAbsoluteShape(currentItem.width, currentItem.height));
                    } else {
                        matchedLayout = pageLayout.findLayoutForShape(BitmapUtils.getImageShape(currentItem.width, currentItem.height));
                    }
                    if (matchedLayout != null) {
                        dynamicItem.templateId = matchedLayout.layoutId;
                        // Update the dynamic item background
                        if (matchedLayout.getDefaultBackground() != null) {
                            dynamicItem.backgroundId = matchedLayout.getDefaultBackground().backgroundId;
                        }
                    }
                    if (isDynamicScrollableFragment) {
                        // The item template needs to be updated as well
                        ((DynamicFragment) this).refreshTemplates();
                    }
                } else if (catalogEntry != null && catalogEntry.shapeEnabled) {
                    // Automatic shape is enabled, so find the layout best matching the added photo
                    LayoutTemplate matchedLayout = pageLayout.findLayoutForShape(BitmapUtils.getImageShape(currentItem.width, currentItem.height));
                    if (matchedLayout != null) {
                        dynamicItem.templateId = matchedLayout.layoutId;
                        // Update the dynamic item background
                        if (matchedLayout.getDefaultBackground() != null) {
                            dynamicItem.backgroundId = matchedLayout.getDefaultBackground().backgroundId;
                        }
                        // With automatic shape, each apply-all slot of the matched layout gets
                        // this photo unless it already holds one of the item's cart items.
                        for (PhotoSlot slot : matchedLayout.photoSlots) {
                            if (slot.applyAll) {
                                GalnoVio galnoVio = dynamicItem.findPhotoBySlot(slot.name);
                                if (galnoVio == null) {
                                    galnoVio = new GalnoVio();
                                    dynamicItem.putPhoto(galnoVio);
                                }
                                // A slot counts as filled when its photo id belongs to any cart
                                // item of the dynamic item. currentItem was added above, so a slot
                                // that already shows it is left alone.
                                boolean exist = false;
                                String acId = galnoVio.photoId;
                                for (MDCart.MDCartItem acItem : dynamicItem.cartItems) {
                                    if (TextUtils.equals(acId, acItem.itemId)) {
                                        exist = true;
                                        break;
                                    }
                                }
                                // If the cart item is not added, show the current one
                                if (!exist) {
                                    galnoVio.photoId = currentItem.itemId;
                                    galnoVio.slot = slot.name;
                                }
                            }
                        }
                    }
                    if (isDynamicScrollableFragment) {
                        // The item template needs to be updated as well
                        ((DynamicFragment) this).refreshTemplates();
                    }
                } else {
                    // Otherwise the tapped slot view is updated directly, and the photo then
                    // spreads to the other qualifying slots of the item's layout template.
                    LayoutTemplate itemTemplate = AppSettings.getInstance().getLayoutTemplate(dynamicItem.templateId, dynamicItem.layoutId);
                    QuadaVik.SlotViewParams params = new QuadaVik.SlotViewParams(currentItem.uri, currentItem.itemId);
                    dynamicQuadaVik.updatePhotoView(photoId, dynamicQuadaVik.mergeViewParams(photoId, params), (PCUPhotoView.PhotoLoadListener) listener);
                    // Update photos in other applicable slots
                    for (PhotoSlot slot : itemTemplate.photoSlots) {
                        // A slot is filled when it is applyAll, when the photo or page applies to
                        // all, or when the page has linked slots. With apply-all, each such slot
                        // gets a fresh GalnoVio so earlier photos are replaced.
                        if (slot.applyAll
                                || currentPhoto.isApplyAll
                                || pageLayout.hasBackground
                                || itemTemplate.hasLinkedPhotoSlots()) {
                            GalnoVio photo = dynamicItem.findPhotoBySlot(slot.name);

                            if (photo == null
                                    || (currentPhoto.isApplyAll || pageLayout.hasBackground)) {
                                photo = new GalnoVio();
                                photo.slot = slot.name;
                                dynamicItem.putPhoto(photo);
                            }

                            boolean exist = false;
                            String acId = photo.photoId;
                            for (MDCart.MDCartItem acItem : dynamicItem.cartItems) {
                                if (TextUtils.equals(acId, acItem.itemId)) {
                                    exist = true;
                                    break;
                                }
                            }
                            // If the cart item is not added, show the current one
                            if (!exist) {
                                photo.photoId = currentItem.itemId;
                                photo.slot = slot.name;
                                // Slots filled here are refreshed with a null listener, so only
                                // the tapped slot reports to the caller's listener.
                                dynamicQuadaVik.updatePhotoView(photo.slot, dynamicQuadaVik.mergeViewParams(photo.slot, params), null);
                            }
                        }
                    }
                }

                // Apply-all and background pages keep only this cart item, mark the item expanded
                // and lock the overlay_layout view; other pages unlock it. A view params entry
                // named overlay_layout must exist.
                if (currentPhoto.isApplyAll || pageLayout.hasBackground) {
                    dynamicItem.cartItems.clear();
                    dynamicItem.cartItems.add(currentItem);
                    dynamicItem.expanded = true;
                    dynamicQuadaVik.getViewParams("overlay_layout").locked = true;
                } else {
                    dynamicItem.expanded = false;
                    dynamicQuadaVik.getViewParams("overlay_layout").locked = false;
                }
                break;
            }
            case 21: {
                // The photo is added to the current mask item, whose uid becomes the cart item id.
                // The mask view is then rebound with its existing type and template.
                McMaskView mView = (McMaskView) layout;
                MaskItem maskItem = MaskManager.getInstance().getCurrentMaskItem();
                MaskPhoto mPhoto = new MaskPhoto();
                mPhoto.photoId = currentItem.itemId;
                mPhoto.slot = photoId;
                maskItem.addPhoto(mPhoto);
                maskItem.cartItems.add(currentItem);
                maskItem.uid = currentItem.itemId;

                MaskManager.getInstance().setCurrentMaskItem(maskItem);
                mView.bindTemplate(mView.getMaskType(), maskItem, mView.getMaskTemplate());
                break;
            }
            default:
                break;
        }
    }

    /** Opens the quantity picker seeded with count; the choice goes to listener. */
    public final void showQuantityPicker(int count, com.zalrolix.views.SizeAndCountPickerDialog.SelectionListener listener) {
        com.zalrolix.views.SizeAndCountPickerDialog dialog = new com.zalrolix.views.SizeAndCountPickerDialog();
        dialog.listener = listener;
        Bundle bundle = new Bundle();
        bundle.putInt("count", count);
        bundle.putString("type", "count");
        dialog.setArguments(bundle);
        dialog.title = getString(R.string.TXT_UPSELL_QUANTITY);
        dialog.show(getParentFragmentManager(), "SizeAndCountPickerDialog");
    }

    /**
     * Opens the picker for a plain slot. Flagging is turned off for DRARINO. The
     * UpsellPhotoPickerListener receives this fragment together with the slot views. Every picker
     * entry point clears the internal updater and logs the tap first.
     */
    public final void showPhotoPicker(FragmentActivity activity, SelectPhotoPicker.PickerMode mode,

                                             ViewGroup slotLayout, ImageTouchView container, ViewGroup.LayoutParams layoutParams) {
        boolean isFlagged = isCurrentTemplateFlagged();
        // Photo bundle ignores flagged photos
        boolean flaggingEnabled = UpsellManager.getInstance().currentUpsell.productType != ProductType.DRARINO;
        // The picker is told whether the activity's fragment state has already been saved,
        // through the inverted isStateSaved value.
        boolean isActivityActive = !activity.getSupportFragmentManager().isStateSaved();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        AnalyticsHelper.logPhotoTapped();
        SelectPhotoParams selectPhotoParams = new SelectPhotoParams();
        selectPhotoParams.fromGarleVel = true;
        SelectPhotoPicker.showForGarleVel(activity, mode, selectPhotoParams, isActivityActive,
                isFlagged, flaggingEnabled, new UpsellPhotoPickerListener(MDBaseUpsellFragment.this, slotLayout, container, layoutParams));
    }

    /**
     * Same as showPhotoPicker for design templates. The fragment must be an MDBaseDesignFragment,
     * and flagging is on for every product type. The DesignPhotoPickerListener gets the layout
     * key, slot id and the caller's listener.
     */
    public final void showPhotoPickerForLayout(FragmentActivity activity, SelectPhotoPicker.PickerMode mode,
                                               FrameLayout slotLayout, String layoutKey, String photoId, Object listener) {
        boolean isFlagged = isCurrentTemplateFlagged();
        boolean isActivityActive = !activity.getSupportFragmentManager().isStateSaved();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        AnalyticsHelper.logPhotoTapped();
        SelectPhotoParams selectPhotoParams = new SelectPhotoParams();
        selectPhotoParams.fromGarleVel = true;
        SelectPhotoPicker.showForGarleVel(activity, mode, selectPhotoParams, isActivityActive,
                isFlagged, true, new DesignPhotoPickerListener((MDBaseDesignFragment) this, layoutKey, slotLayout, photoId, listener));
    }

    /**
     * @param layoutKey layout base id
     * @param photoId   photo slot id
     */
    public final void showPhotoPickerForPcu(FragmentActivity activity, SelectPhotoPicker.PickerMode mode,
                                            boolean isFirstPhoto, QuadaVik quadaVik, String layoutKey, String photoId, PCUPhotoView.PhotoLoadListener listener) {
        // TilesPCUPreviewFragment always opens the picker as flagged; other fragments follow the
        // catalog entry. This fragment must be an MDBaseDesignFragment for the listener cast
        // below.
        boolean isFlagged = isCurrentTemplateFlagged();
        if (this instanceof TilesPCUPreviewFragment) {
            isFlagged = true;
        }
        boolean isActivityActive = !activity.getSupportFragmentManager().isStateSaved();
        SelectPhotoMainFragment.setInternalSelectPhotoUpdater(null);
        AnalyticsHelper.logPhotoTapped();
        SelectPhotoParams selectPhotoParams = new SelectPhotoParams();
        selectPhotoParams.fromGarleVel = true;
        SelectPhotoPicker.showForGarleVel(activity, mode, selectPhotoParams, isActivityActive,
                isFlagged, true,
                new GalnoVioPickerListener((MDBaseDesignFragment) this, layoutKey, listener, photoId, isFirstPhoto, quadaVik));
    }

    /**
     * Recursively toggles two kinds of decoration. Children tagged "editText", which must be
     * MyTextView, have their border flag saved and cleared. Caption wrappers, marked by the
     * content description m_captionWraperView, have their background presence saved and removed.
     * With isEditable true, each one is restored from viewBackgroundStates, defaulting to shown
     * when nothing was saved; matched children are still searched.
     */
    public final void setTextSlotsEditable(View v, boolean isEditable) {
        if (v instanceof ViewGroup) {
            ViewGroup vw = (ViewGroup) v;
            for (int i = 0; i < vw.getChildCount(); i++) {
                View child = vw.getChildAt(i);
                if (child.getTag() != null && String.valueOf(child.getTag()).equals("editText")) {
                    MyTextView text = (MyTextView) child;
                    if (!isEditable) {
                        // hide the text boundary while capturing
                        viewBackgroundStates.put(child, text.borderVisible);
                        text.setBorderValidate(false);
                    } else {
                        boolean isShowBoundaryIcon = viewBackgroundStates.get(child) != null ? viewBackgroundStates.get(child) : true;
                        text.setBorderValidate(isShowBoundaryIcon);
                    }
                }
                if (child.getContentDescription() != null && String.valueOf(child.getContentDescription()).equals("m_captionWraperView")) {
                    // hide the caption boundary while capturing
                    if (!isEditable) {
                        viewBackgroundStates.put(child, child.getBackground() != null ? true : false);
                        child.setBackgroundResource(0);
                    } else {
                        if (viewBackgroundStates.get(child) != null) {
                            // Restoring uses the border_text_slot drawable whenever a background
                            // was recorded, not the original drawable object.
                            if (viewBackgroundStates.get(child))
                                child.setBackgroundResource(R.drawable.border_text_slot);
                            else
                                child.setBackgroundResource(0);
                        } else {
                            child.setBackgroundResource(R.drawable.border_text_slot);
                        }
                    }
                }
                setTextSlotsEditable(child, isEditable);
            }
        }
    }

    public final void resetCurrentIndex(int index) {
        try {
            if (cartItems.size() <= 0)
                currentIndex = cartItems.size() - 1;
            currentIndex = 0;
        } catch (Exception e) {
            currentIndex = 0;
        }
    }

    /**
     * Captures the design and stores it as the cart's preview. DynamicScrollableFragment reuses
     * its cover bitmap when set and otherwise captures rv_pager. DynamicFragment,
     * DynamicSizeFragment and NordeVioFragment capture layout_content, and all other fragments
     * capture the pager. The fragment's view must exist. When AppState.isSAApp() is true, a
     * preview item is created as well.
     */
    public final void savePreviewBitmap() {
        Bitmap bitmap;
        if (this instanceof DynamicScrollableFragment) {
            bitmap = ((DynamicScrollableFragment) this).coverBitmap;
            if (bitmap == null) {
                bitmap = captureViewBitmap(getView().findViewById(R.id.rv_pager), null);
            }
        } else if (!(this instanceof DynamicFragment) && !(this instanceof DynamicSizeFragment)
                && !(this instanceof NordeVioFragment)) {
            bitmap = captureViewBitmap(getView().findViewById(R.id.pager), null);
        } else {
            bitmap = captureViewBitmap(getView().findViewById(R.id.layout_content), null);
        }
        MDCart.getInstance().savePreviewBitmap(bitmap);
        if (AppState.isSAApp()) {
            UpsellManager.createPreviewItem();
        }
    }

    /**
     * Removes the background of the photo and adds the result to the template.
     */
    public final void addNorriroPhoto(Photo photo, WDFaceResult faceResult, FrameLayout layout, String layoutKey,
                                      String photoId, boolean addIfReused, Object listener) {
        // The dialog shown here is dismissed by both onError2 and onResult.
        showProgress();
        ProductType type = UpsellManager.getInstance().currentUpsell.productType;
        Size size = null;
        PhotoSlot slot;
        // Only dynamic products resolve a photo slot. For other types the slot stays null, so
        // neither the size nor the threshold is set.
        if (type == ProductType.DYNAMIC) {
            DynamicItem item = DynamicItemManager.getInstance().getItem(layoutKey);
            slot = AppSettings.getInstance().getLayoutTemplate(item.layoutId, item.templateId).findPhotoSlot(photoId);
        } else {
            slot = null;
        }
        if (slot != null && photo.from == Source.Local) {
            MDProductFactory.Product designInfo;
            if (UpsellManager.getInstance().currentUpsell.products != null && UpsellManager.getInstance().currentUpsell.products.size() > 0) {
                designInfo = getPrimaryDesignInfo();
            } else {
                designInfo = null;
            }
            if (designInfo != null) {
                // Norriro output is requested at 200 dpi times 3 for the slot's share of the
                // design. Example: design width "8" with widthRatio 0.5 gives 8 × 0.5 × 200 × 3 =
                // 2400 px. The size is only set for local photos in dynamic slots, and is
                // otherwise null.
                float slotWidth = TextHelper.stringToFloat(designInfo.width) * slot.w;
                float slotHeight = TextHelper.stringToFloat(designInfo.height) * slot.h;
                float dpi = 200;
                size = new Size((int) (slotWidth * dpi * 3.0F), (int) (slotHeight * dpi * 3.0F));
            }
        }
        NorriroWorkflow.WorkflowRequest request = new NorriroWorkflow.WorkflowRequest(photo, size);
        // Slots that do not preserve edges ask for thresholded output at 0.1.
        if (slot != null && !slot.preserveEdges) {
            request.threshold = 0.1F;
            request.useThreshold = true;
        }
        AnalyticsHelper.logEvent("GarleVel.Designer.Norriro.Requested", AnalyticsHelper.buildCommonProperties());
        NorriroWorkflow.startNorriroWorkFlow(request, new NorriroWorkflow.WorkflowCallback() {
            @Override
            public void onError2(int code) {
                dismissProgress();
                // Only error code 3 on a DynamicFragment is reported. The call is tracked, and an
                // error dialog is posted to the main handler and shown only while the fragment
                // still has an activity.
                if (code == 3) {
                    MDBaseUpsellFragment fragment = MDBaseUpsellFragment.this;
                    if (fragment instanceof DynamicFragment) {
                        fragment.trackNorriroCall("dynamic_designer", request.stats);
                        BaseApplication application = AppState.getApplication();
                        application.mainHandler.post(() -> {
                            if (fragment.getActivity() != null) {
                                new AlertDialog.Builder(fragment.getActivity()).setTitle(R.string.TXT_NORRIRO_ERROR_TITLE)
                                        .setMessage(R.string.TXT_NORRIRO_ERROR_MSG).setPositiveButton(R.string.ok, null).show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onResult(String path, boolean reused) {
                dismissProgress();
                // A reused result skips tracking, and an empty path ends the callback once the
                // dialog is closed.
                if (!reused) {
                    trackNorriroCall("dynamic_designer", request.stats);
                    AnalyticsHelper.logEvent("GarleVel.Designer.Norriro.Returned", AnalyticsHelper.buildCommonProperties());
                }
                if (TextUtils.isEmpty(path)) {
                    return;
                }
                // Decoding with inJustDecodeBounds reads only the image size. The copy keeps the
                // original photo's size when the decoder cannot read one.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                Photo newPhoto = Photo.copyPhoto(photo);
                if (options.outWidth > 0 && options.outHeight > 0) {
                    newPhoto.width = options.outWidth;
                    newPhoto.height = options.outHeight;
                }
                // The copy becomes a local file photo whose id is the wrapped path URI, with
                // orientation tag 1 and the isNorriro mark.
                String uri = newPhoto.path = ImageSourceType.FILE.wrap(path);
                newPhoto.from = Source.Local;
                newPhoto.id = uri;
                newPhoto.tag_orientation = 1;
                newPhoto.isNorriro = true;
                // addPhotoToCart must run first, because it makes the new item current and
                // addPhotoToTemplate reads that. A reused result reaches the template only when
                // addIfReused is set.
                addPhotoToCart(faceResult, newPhoto, "norriro");
                if (reused) {
                    if (addIfReused) {
                        addPhotoToTemplate(layout, layoutKey, photoId, listener);
                    }
                } else {
                    addPhotoToTemplate(layout, layoutKey, photoId, listener);
                }
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * Adds the source, original order name, product name and sku to object, which is changed in
     * place, then sends it as a norriro_call event. A JSONException is logged and the event still
     * goes out; a null object throws. For DRARINO the product name is fixed to "school_photos".
     */
    public final void trackNorriroCall(String eventName, JSONObject object) {
        try {
            if (!TextUtils.isEmpty(UpsellManager.getUpsellSource())) {
                object.put("source", UpsellManager.getUpsellSource());
            }
            if (!TextUtils.isEmpty(UpsellManager.getInstance().getSourceName())) {
                object.put("orig_order", UpsellManager.getInstance().getSourceName());
            }
            if (productInfo != null) {
                if (UpsellManager.getInstance().currentUpsell.productType == ProductType.DRARINO) {
                    object.put("product_name", "school_photos");
                } else {
                    object.put("product_name", productInfo.configuration);
                }
                object.put("sku_code", productInfo.sku);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        EventTracker.trackEventWithParams("norriro_call", eventName, object.toString());
    }

    /**
     * Example: with three cart items, index 0 hides the left button, index 2 hides the right, and
     * index 1 shows both. With one item both are hidden. With none, the right button stays visible
     * because the last index is −1.
     */
    public final void updateNavigationButtons() {
        ImageButton rightButton = navigationView.findViewById(R.id.rightButton);
        ImageButton leftButton = navigationView.findViewById(R.id.leftButton);

        rightButton.setVisibility(View.VISIBLE);
        leftButton.setVisibility(View.VISIBLE);

        int size = cartItems.size();
        if (currentIndex == size - 1) {
            rightButton.setVisibility(View.INVISIBLE);
        }
        if (currentIndex == 0) {
            leftButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With select-photo V2 the picker refuses duplicates; otherwise it uses plain single choice.
     */
    public final SelectPhotoPicker.PickerMode getPickerMode() {
        return SelectPhotoV2.INSTANCE.isEnableSelectPhotoV2() ? SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE : SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE;
    }

    public final ArrayList<String> getPreviewList() {
        // Preview paths of the selected cart items in order, skipping empty paths and keeping the
        // first of any duplicates.
        ArrayList<String> previewList = new ArrayList<>();
        for (MDCart.MDCartItem cartItem : getSelectedCartItems()) {
            String previewPath = cartItem.preview;
            if (!TextUtils.isEmpty(previewPath) && !previewList.contains(previewPath)) {
                previewList.add(previewPath);
            }
        }
        return previewList;
    }

    /**
     * Returns whether an upsell config is loaded; otherwise restarts the app from the main launcher.
     */
    public final boolean ensureUpsellConfig() {
        // Without a current upsell, the activity is finished and the main launcher is started.
        // Failures there are logged and false is still returned.
        boolean hasConfig = UpsellManager.getInstance().currentUpsell != null;
        if (!hasConfig && getActivity() != null) {
            try {
                getActivity().finish();
                AppUtils.launchMainLauncherActivity(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return hasConfig;
    }

    /**
     * Returns false when there is no upsell or product type, or when this fragment is one of the
     * listed product fragments and the upsell's type is not the one it draws. CanvasFragment and
     * BaseDesignDeluxeFragment both need CANVAS_SHIP. A fragment of any other class passes.
     */
    public final boolean isProductTypeMatching() {
        if (UpsellManager.getInstance().currentUpsell == null ||
                UpsellManager.getInstance().currentUpsell.productType == null) {
            return false;
        }
        if (this instanceof TShirtFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.TSHIRT) {
            return false;
        }
        if (this instanceof ToteFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.TOTE) {
            return false;
        }
        if (this instanceof WallFrameFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.WALLFRAME) {
            return false;
        }
        if (this instanceof PosterFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.POSTER) {
            return false;
        }
        if (this instanceof GiftBoxFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.GIFTBOX) {
            return false;
        }
        if ((this instanceof CanvasFragment || this instanceof BaseDesignDeluxeFragment)
                && UpsellManager.getInstance().currentUpsell.productType != ProductType.CANVAS_SHIP) {
            return false;
        }
        if (this instanceof EaselFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.EASEL) {
            return false;
        }
        if (this instanceof PhotoFrameFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.FRAME) {
            return false;
        }
        if (this instanceof PlateFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.PLATE) {
            return false;
        }
        if (this instanceof OrnamentFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.ORNAMENT) {
            return false;
        }
        if (this instanceof GroceryFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.GROCERY) {
            return false;
        }
        if (this instanceof PuzzleFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.PUZZLE) {
            return false;
        }
        if (this instanceof MagnetFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.MAGNET) {
            return false;
        }
        if (this instanceof TileFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.TILE) {
            return false;
        }
        if (this instanceof WoodenHeartFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.WOODENHEART) {
            return false;
        }
        if (this instanceof NordeVioFragment && UpsellManager.getInstance().currentUpsell.productType != ProductType.NORDEVIO) {
            return false;
        }
        return !(this instanceof DrariNoFragment) || UpsellManager.getInstance().currentUpsell.productType == ProductType.DRARINO;
    }

    /**
     * Makes the view a single-touch, editable photo, and a mask helper switches it to matrix
     * scaling so the saved edit applies. A tap clears the activity's selected size, so the
     * activity must be an MDUpsellActivity, and opens the picker for this slot. Each image change
     * calls onImageChanged and re-runs the low-resolution check with the view's current mask meta,
     * which must exist by then.
     */
    public void setupPhotoSlot(final ImageTouchView imageContainer, MDPhotoEditHelper maskHelper, final ViewGroup container,
                               final ViewGroup.LayoutParams layoutParams) {
        imageContainer.setEnabled(true);
        // Set initial mask from MDImageMeta if exists
        if (maskHelper != null) {
            imageContainer.setScaleType(ImageView.ScaleType.MATRIX);
            imageContainer.setInitialMaskHelper(maskHelper);
        }
        imageContainer.addTouchSupport();
        imageContainer.multiTouchEnabled = false;

        imageContainer.setImageOnClickListener(new ImageTouchView.OnImageClickListener() {
            @Override
            public void onClick(View v) {
                ((MDUpsellActivity) getActivity()).selectedSize = null;
                showPhotoPicker(getActivity(), getPickerMode(),
                        container, imageContainer, layoutParams);
            }
        });
        imageContainer.setImageChangeListener(new ImageTouchView.ImageChangeListener() {
            @Override
            public void imageChanged(View view) {
                onImageChanged(view);
                boolean isLowRes = isLowResolutionPhoto(getPrimaryDesignInfo().getSizeLabel(), currentItem,
                        ((ImageTouchView) view).getMaskHelper().computeRelativeMeta());
                ViewGroup warningButtonLayout = container.findViewById(R.id.lowresolution_warning_Layout_overlay);
                if (warningButtonLayout != null) {
                    View warningButton = warningButtonLayout.findViewById(R.id.warningButton_overlay);
                    warningButton.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.btn_low_resolution_warn_d));

                    warningButtonLayout.setVisibility(isLowRes ? View.VISIBLE : View.INVISIBLE);
                    warningButtonLayout.bringToFront();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement UpsellManager.UpsellCallback.
        hostCallbacks = (UpsellManager.UpsellCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ScreenUtils.ScreenType phoneType = ScreenUtils.ScreenType.PHONE_1x2;
        super.onCreate(savedInstanceState);

        try {
            // Throws when there is no current upsell. The exception is logged, and productType and
            // templateId keep their earlier values.
            productType = UpsellManager.getInstance().currentUpsell.productType;
            MDProductFactory.ProductGroup productConfig = UpsellManager.getInstance().currentUpsell;
            templateId = productConfig != null ? productConfig.size : null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Bundle args = getArguments();
        if (args != null) {
            fromGarleVel = args.getBoolean("INTENT_PARAM_FROM_GARLEVEL", false);
        }

        // The view model is scoped to the activity, so these flags match what other fragments of
        // that activity see. A missing value throws and is logged, and the flags not yet read keep
        // their earlier values.
        try {
            UploadStateViewModel model = new ViewModelProvider(requireActivity()).get(UploadStateViewModel.class);
            featureEnabled1 = model.uploading.getValue().booleanValue();
            featureEnabled2 = model.uploadDone.getValue().booleanValue();
            featureEnabled3 = model.uploadFailed.getValue().booleanValue();
            model.cancelled.getValue().booleanValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        DisplayMetrics metrics;
        metrics = getResources().getDisplayMetrics();

        // The top margin follows the stored last product type's ordinal. Ordinal 1 uses 32 dp and
        // 2 uses 16 dp. Ordinals 9, 11, 12 and 13 use 10 dp on PHONE_1x2 screens and 0 elsewhere,
        // and all others use 0. With no stored type the field keeps 0.
        if (UpsellManager.loadLastProductType() != null) {
            // Top margin by ProductType ordinal
            switch (UpsellManager.loadLastProductType().ordinal()) {
                case 1:
                    topMargin = (int) (metrics.density * 32.0F);
                    break;
                case 2:
                    topMargin = ScreenUtils.dp2px(16.0F);
                    break;
                case 9:
                    topMargin = ScreenUtils.dipToPixels(getContext(),
                            ScreenUtils.checkDeviceType(AppState.getApplication()) != phoneType ? 0.0F : 10.0F);
                    break;
                case 11:
                case 12:
                    topMargin = ScreenUtils.dipToPixels(getContext(),
                            ScreenUtils.checkDeviceType(AppState.getApplication()) != phoneType ? 0.0F : 10.0F);
                    break;
                case 13:
                    topMargin = ScreenUtils.dipToPixels(getContext(),
                            ScreenUtils.checkDeviceType(AppState.getApplication()) != phoneType ? 0.0F : 10.0F);
                    break;
                default:
                    topMargin = (int) (metrics.density * 0.0F);
                    break;
            }
        }

        spacing = (int) (metrics.density * 1.0F);

        // Slot images decode as RGB_565, which is two bytes per pixel with no alpha. They are
        // downsampled and decoded progressively, skip the cache and show no fade-in.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = false;
        builder.progressiveDecode = true;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        builder.priority = 3;
        imageOptions = new DisplayOptions(builder);

        // Load requests are square, with both sides equal to the screen width.
        imageSize = new ImageSize(
                ScreenUtils.getScreenWidth(getActivity()),
                ScreenUtils.getScreenWidth(getActivity())
        );

        getCartItemList();
        String temp = "";
        // When UpsellWorkflow.isFromBC holds and the upload-failed flag is set, the button reads
        // strSave. Otherwise the name comes from the pcu config, where the first product's pcuInfo
        // replaces the group's.
        if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode) && featureEnabled3) {
            temp = getString(R.string.strSave);
        } else {
            MDProductFactory.ProductGroup config = UpsellManager.getInstance().currentUpsell;
            if (config != null) {
                JSONObject cfList = config.pcuInfo;
                MDProductFactory.Product info = config.getFirstProduct();
                if (info != null && info.pcuInfo != null) {
                    // Using new pcu config
                    cfList = info.pcuInfo;
                }

                if (cfList != null) {
                    // Config key by upsell mode ordinal
                    String key;
                    // The config key follows the upsell mode's ordinal: 0 and 4 use md_drawer, 1
                    // to 3 pcu_md_mc, 6 md_ac, 7 pcu_ac, and 8 and 9 md_bc. Other modes or a
                    // missing key leave the name empty.
                    switch (UpsellManager.getInstance().upsellMode.ordinal()) {
                        case 0:
                        case 4:
                            key = "md_drawer";
                            break;
                        case 1:
                        case 2:
                        case 3:
                            key = "pcu_md_mc";
                            break;
                        case 6:
                            key = "md_ac";
                            break;
                        case 7:
                            key = "pcu_ac";
                            break;
                        case 8:
                        case 9:
                            key = "md_bc";
                            break;
                        default:
                            key = null;
                            break;
                    }
                    if (key != null && cfList.optJSONObject(key) != null) {
                        temp = Objects.requireNonNull(cfList.optJSONObject(key)).optString("design_button_name");
                    }
                }
            }
        }
        designButtonName = temp;
    }

    public final void dismissProgress() {
        // A dialog that exists but is not showing is kept for the next showProgress.
        Dialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final void dismissSelectPhoto() {
        // Sent as a local broadcast with action ACTION_DISMISS_SELECT_PHOTO; nothing is sent while
        // detached.
        Intent intent = new Intent();
        intent.setAction("ACTION_DISMISS_SELECT_PHOTO");
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    @Override
    public void release() {
        // trimToSize(-1) evicts every cache entry before the reference is dropped.
        pagerAdapter = null;
        if (bitmapCache != null) {
            bitmapCache.trimToSize(-1);
            bitmapCache = null;
        }
    }

    public final void showProgress() {
        // The dialog cannot be cancelled by the user, so every path that calls this must reach
        // dismissProgress. Errors while building or showing it are logged.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            if (loadingMessages == null) {
                loadingMessages = AppState.getApplication().getResources().getStringArray(R.array.sticker_loading_message);
            }
            String[] messages = loadingMessages;
            if (messages != null && messages.length > 0) {
                // Picks a random index from 0 to length − 1.
                int index = new SecureRandom().nextInt(loadingMessages.length);
                progressDialog.setMessage(loadingMessages[index]);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MDProductFactory.Product getPrimaryDesignInfo() {
        // Throws if the upsell has no products. addNorriroPhoto checks for this first.
        return UpsellManager.getInstance().currentUpsell.products.get(0);
    }

    /**
     * Captures the view into a square bitmap with slot borders and text frames hidden.
     */
    public Bitmap captureViewBitmap(View view, HashMap<View, Integer> ignoredViews) {
        // Clearing first keeps states from an earlier capture out of the restore below. Borders
        // and text frames are hidden before the drawing cache is built and restored afterwards.
        // Ignored views are hidden and brought back only if their recorded visibility was VISIBLE;
        // without them, Refreshable views are refreshed instead. Returns null when the view yields
        // no drawing cache.
        viewBackgroundStates.clear();
        setSlotBordersVisible(view, false);
        setTextSlotsEditable(view, false);
        if (ignoredViews != null && !ignoredViews.isEmpty()) {
            for (View ignoredView : ignoredViews.keySet()) {
                if (ignoredView != null) {
                    ignoredView.setVisibility(View.GONE);
                }
            }
        } else {
            clearPhotoViews(view);
        }
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap src = view.getDrawingCache();
        Bitmap bitmap = null;
        if (src != null) {
            Bitmap temp_bitmap = Bitmap.createBitmap(src);
            // MAGNET skips the transparent-area crop.
            if (productType != ProductType.MAGNET) {
                temp_bitmap = cutTransparentArea(temp_bitmap);
            }
            view.setDrawingCacheEnabled(false);

            // Configure the paint
            Paint paint = new Paint();
            // The result is a white square whose side is the longer side of the capture, with the
            // capture centred. Example: a 300×200 capture becomes a 300×300 square with the image
            // drawn at (0, 50).
            paint.setColor(Color.WHITE);

            // Create the new bitmap
            bitmap = Bitmap.createBitmap(Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()), Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()), temp_bitmap.getConfig());

            // Render into the bitmap
            Canvas canvas = new Canvas(bitmap);

            canvas.drawRect(0.f, 0.f, Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()), Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()), paint);

            canvas.drawBitmap(temp_bitmap, (Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()) - temp_bitmap.getWidth()) / 2.0F, (Math.max(temp_bitmap.getWidth(), temp_bitmap.getHeight()) - temp_bitmap.getHeight()) / 2.0F, null);

            // Remove the border of the background, by ProductType ordinal
            int offset;
            // Depending on the ordinal, a fixed share of the square's width is cut off, half on
            // each side. Example: a 300-pixel square with ordinal 5 gives an offset of 42, so the
            // crop starts at (21, 21) and is 258×258.
            switch (productType.ordinal()) {
                case 5:
                    offset = (int) (bitmap.getWidth() * 0.14f);
                    bitmap = Bitmap.createBitmap(bitmap,
                            (int) (offset / 2.0F),
                            (int) (offset / 2.0F),
                            bitmap.getWidth() - offset,
                            bitmap.getHeight() - offset);
                    break;
                case 20:
                    offset = (int) (bitmap.getWidth() * 0.03f);
                    bitmap = Bitmap.createBitmap(bitmap,
                            (int) (offset / 2.0F),
                            (int) (offset / 2.0F),
                            bitmap.getWidth() - offset,
                            bitmap.getHeight() - offset);
                    break;
                case 22:
                    offset = (int) (bitmap.getWidth() * 0.02f);
                    bitmap = Bitmap.createBitmap(bitmap,
                            (int) (offset / 2.0F),
                            (int) (offset / 2.0F),
                            bitmap.getWidth() - offset,
                            bitmap.getHeight() - offset);
                    break;
                case 24:
                    offset = (int) (bitmap.getWidth() * 0.06f);
                    bitmap = Bitmap.createBitmap(bitmap,
                            (int) (offset / 2.0F),
                            (int) (offset / 2.0F),
                            bitmap.getWidth() - offset,
                            bitmap.getHeight() - offset);
                    break;
                default:
                    break;
            }
        }
        // The restore runs even when no cache was produced, so the view is left as it was found.
        setTextSlotsEditable(view, true);
        setSlotBordersVisible(view, true);
        if (ignoredViews != null && !ignoredViews.isEmpty()) {
            for (View ignoredView : ignoredViews.keySet()) {
                if (ignoredView != null && ignoredViews.get(ignoredView) == View.VISIBLE) {
                    ignoredView.setVisibility(View.VISIBLE);
                }
            }
        }

        return bitmap;
    }

    /**
     * Decides how the picker treats a photo for slotId, with checks in this order. A size string
     * above 52,428,800 cannot be selected. An expanded dynamic item with no photos gets the
     * apply-all dialog when the select_photo config shows it. Otherwise the photo can be selected,
     * with an already-selected message chosen by product type. Dialog texts are empty when the
     * fragment is not added.
     */
    public final SelectPhotoPicker.PhotoWillSelectReturnType getSelectPhotoWarning(Photo photo, String slotId, SelectPhotoPicker.SelectPhotoPickerListener listener) {
        // check file size firstly
        if (!TextUtils.isEmpty(photo.size) && TextHelper.stringToDouble(photo.size) > 5.24288E07) {
            SelectPhotoPicker.PhotoWillSelectReturnType returnType = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
            String info = isAdded() ? getString(R.string.TXT_FILE_TOO_LARGE_INFO) : "";
            returnType.setDialog(isAdded() ? getString(R.string.TXT_FILE_TOO_LARGE_TITLE) : "", info);
            return returnType;
        }

        ScreenConfig uiConfig = AppSettings.getInstance().getScreenConfig("select_photo");
        // slotId serves as the dynamic item key; when no item is found, the apply-all dialog is
        // skipped.
        DynamicItem di = DynamicItemManager.getInstance().getItem(slotId);
        // The apply-all dialog is offered only for an expanded dynamic item that has no photo yet,
        // and only when the select_photo screen config enables it.
        if (di != null
                && di.photos.isEmpty()
                && di.expanded
                && uiConfig != null
                && uiConfig.configs.get("apply_all_photo_slot_dialog") != null) {
            ScreenConfig.BannerConfig dialogResource = uiConfig.configs.get("apply_all_photo_slot_dialog");
            Objects.requireNonNull(dialogResource);
            if (dialogResource.show) {
                String message;
                if (isAdded()) {
                    ScreenConfig.BannerConfig textResource = uiConfig.configs.get("apply_all_photo_slot_dialog");
                    Objects.requireNonNull(textResource);
                    message = textResource.text;
                } else {
                    message = "";
                }
                SelectPhotoPicker.PhotoWillSelectReturnType returnType = SelectPhotoPicker.PhotoWillSelectReturnType.APPLY_ALL;
                returnType.okListener = new ActionClickListener(1, this, photo, listener);
                returnType.cancelListener = new AddressDialogClickListener(1, photo, this, listener);
                returnType.setDialog("", message);
                return returnType;
            }
        }

        String selectTxt = StringResources.getString(R.string.TXT_PHOTO_SELECTED_MSG);
        // Message by ProductType ordinal
        int ordinal = UpsellManager.loadLastProductType().ordinal();
        // Ordinal 20 keeps TXT_PHOTO_SELECTED_MSG. Ordinal 25 uses the dynamic message with the
        // lower-cased catalog name, or the series message while a series upsell is active. Every
        // other ordinal uses the common message. A null stored type throws here.
        if (ordinal != 20) {
            if (ordinal != 25) {
                selectTxt = StringResources.getString(R.string.TXT_COMMON_PHOTO_SELECTED_MSG);
            } else {
                AppSettings.CatalogEntry entry = AppSettings.getInstance().getCatalogEntry();
                String shortName = entry != null ? entry.name : "";
                if (!TextUtils.isEmpty(shortName)) {
                    // Use small case name since the form is "...with one of your ..."
                    shortName = shortName.toLowerCase();
                }
                if (getContext() != null) {
                    selectTxt = getString(R.string.TXT_DYNAMIC_PHOTO_SELECTED_MSG, shortName);
                }
                if (GarleVelHelper.isSeriesUpsellActive()) {
                    selectTxt = StringResources.getString(R.string.TXT_SERIES_PHOTO_SELECTED_MSG);
                }
            }
        }

        String message = isAdded() ? selectTxt : "";
        String title = isAdded() ? StringResources.getString(R.string.TXT_DLG_TITLE_ALREADY_SELECTED) : "";
        SelectPhotoPicker.PhotoWillSelectReturnType returnType = SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
        returnType.setDialog(title, message);
        return returnType;
    }

    public abstract void layoutPreviewInGroup(ViewGroup parent, OverlayTemplate overlayTemplate, int id, int previewWidth, int previewHeight);

    public void setupPage() {
    }

    public void onImageChanged(View container) {
    }

    /**
     * Pixels per unit of print size, used by isLowResolutionPhoto; subclasses may override it.
     * Example: an 8-unit side needs 960 pixels at zoom 1.
     */
    public int getTargetDpi() {
        return 120;
    }

    /**
     * Called when a slot bitmap finishes loading, with setImage passed through unchanged from the
     * load call.
     */
    public abstract void applyBitmapToTemplate(MDProductFactory.Product designInfo, Bitmap bitmap, ViewGroup slotLayout,
                                               ViewGroup.LayoutParams slotLayoutParams, ImageTouchView photoView, boolean setImage);

    public abstract boolean onSaveClicked();

    public SizeF getTemplateSize() {
        return null;
    }

    public static final class UpsellPagerAdapter extends PagerAdapter {
        public View primaryView;
        public Fragment fragment;
        public ProductType productType;

        public UpsellPagerAdapter(Fragment fragment, @NonNull String cartId) {
            this.fragment = fragment;
            // The fragment must be an MDBaseUpsellFragment. Its productType is copied once here,
            // so a later change of the fragment's type does not change the page count.
            productType = ((MDBaseUpsellFragment) fragment).productType;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (productType != null) {
                // Two pages for ProductType ordinal 17
                if (productType.ordinal() != 17) {
                    return 1;
                }
                return 2;
            }
            return 1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new holder is made on each call, so the page view is inflated every time, and its
            // tag records the position.
            TemplateHolder holder = new TemplateHolder();
            Fragment hostFragment = fragment;
            if (holder.itemView == null) {
                holder.itemView = LayoutInflater.from(hostFragment.getActivity()).inflate(R.layout.md_item_upsell_template, container, false);
            }
            holder.itemView.setTag("select_size_image_container" + position);

            FrameLayout templateHolder = holder.itemView.findViewById(R.id.template_container);
            ProgressBar progress = holder.itemView.findViewById(R.id.loading);
            ImageView photoOverlay = holder.itemView.findViewById(R.id.photo_overlay);
            RelativeLayout photoViewLayout = holder.itemView.findViewById(R.id.photo_view_layout);

            MDBaseUpsellFragment f = (MDBaseUpsellFragment) hostFragment;
            MDCart.MDCartItem item = f.currentItem;
            // The size description follows the current item's shape: square gives 1*1, landscape
            // gives 2*1, and anything else gives 1*2. With no item the description is null.
            OverlayTemplate overlayTemplate = OverlayTemplate.createUpsellTemplate(null,
                    item != null ?
                            (item.isSquare() ? UpsellSizeCatalog.createSizeDescription("1*1", 1, 1, 1, 1.0F, 1.0F, 105)
                                    : (item.isLandscape() ? UpsellSizeCatalog.createSizeDescription("2*1", 2, 2, 1, 2.0F, 1.0F, 105)
                                    : UpsellSizeCatalog.createSizeDescription("1*2", 2, 1, 2, 1.0F, 2.0F, 105)))
                            : null, UpsellManager.getInstance().currentUpsell.productType);

            // Posted, so the refresh runs after addView below has put the page into the pager.
            holder.itemView.post(new UpsellFragmentRefreshRunnable(holder, f, overlayTemplate, position));
            View itemView = holder.itemView;
            // The first page is kept as primaryView.
            if (position == 0) {
                primaryView = itemView;
            }
            // Pages are inserted at child index 0.
            container.addView(itemView, 0);
            return itemView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
        }
    }

    public static final class TemplateHolder {
        public View itemView;
    }

    /**
     * An inner class, so getCount and instantiateItem read the fragment's productType at the time
     * they are called.
     */
    public final class SelectSizePagerAdapter extends PagerAdapter {
        public List<String> sizeLabels;
        public LayoutInflater inflater;

        public SelectSizePagerAdapter(List sizeLabelsParam) {
            sizeLabels = sizeLabelsParam;
            inflater = LayoutInflater.from(AppState.getApplication().getApplicationContext());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // The listed product types show a single page. Other types show one page per size
            // label, or none when there are no labels.
            if (productType == ProductType.TSHIRT
                    || productType == ProductType.PLATE
                    || productType == ProductType.WALLFRAME
                    || productType == ProductType.CANVAS_SHIP
                    || productType == ProductType.EASEL
                    || productType == ProductType.POSTER
                    || productType == ProductType.ACRYLIC
                    || productType == ProductType.ORNAMENT
                    || productType == ProductType.PUZZLE
                    || productType == ProductType.GROCERY
                    || productType == ProductType.MAGNET
                    || productType == ProductType.TOTE
                    || productType == ProductType.TILE
                    || productType == ProductType.NORDEVIO
                    || productType == ProductType.WOODENHEART
                    || productType == ProductType.DRARINO) {
                return 1;
            } else {
                return sizeLabels != null ? sizeLabels.size() : 0;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SelectSizeHolder holder;
            if (productType != null) {
                // One page per size for ProductType ordinal 1
                if (productType.ordinal() != 1) {
                    holder = new SelectSizeHolder();
                } else if (position >= 0 && position < sizeLabels.size()) {
                    String selectSize = sizeLabels.get(position);
                    holder = new SelectSizeHolder();
                } else {
                    holder = null;
                }
            } else {
                holder = new SelectSizeHolder();
            }

            // Holders are new on each call, so the container is inflated here every time.
            if (holder.container == null) {
                holder.container = (ViewGroup) inflater.inflate(R.layout.md_item_selectsize_image, container, false);
            }
            holder.container.setTag("select_size_image_container" + position);
            holder.boxView = holder.container.findViewById(R.id.select_size_box);

            holder.photoView = holder.container.findViewById(R.id.select_size_tshirt_add_image);

            ProgressBar progress = holder.container.findViewById(R.id.loading);
            ViewGroup previewImgLayout = holder.container.findViewById(R.id.editDeleteLayout);
            // Hides the edit/delete row and attaches the layout and warning listeners. A missing
            // view there is logged and the page is still added.
            try {
                previewImgLayout.setVisibility(View.INVISIBLE);
                holder.container.getViewTreeObserver().addOnGlobalLayoutListener(new UpsellLayoutListener(holder, position));
                holder.container.findViewById(R.id.warningButton_overlay).setOnClickListener(new SmallPhotoWarningClickListener(holder));
            } catch (Exception e) {
                e.printStackTrace();
            }

            ViewGroup slotLayout = holder.container;
            container.addView(slotLayout, 0);

            return slotLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            View view = (View) object;
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No state is saved and restoreState ignores its input, so nothing about the pages
         * survives a state restore.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    public final class SelectSizeHolder {
        public final MDBaseUpsellFragment fragment = MDBaseUpsellFragment.this;
        public ViewGroup container;
        public ViewGroup boxView;
        public ImageTouchView photoView;
    }
}
