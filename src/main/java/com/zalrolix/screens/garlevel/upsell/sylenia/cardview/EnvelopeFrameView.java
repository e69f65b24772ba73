/*
 * Draws an envelope address design as stacked layers: a background photo, a foreground image and
 * one rendered text image per slot type. loadBackground starts the chain with a photo whose
 * listener calls displayBitmap, which fits the frame to the template's aspect ratio. loadTextSlot
 * asks a design-preview service for a base64 PNG of a slot's text and caches the answer per
 * request and template. placeTextImage then scales and places that PNG. viewWidth, viewHeight,
 * templateWidth and templateHeight are shared state: displayBitmap writes them and placeTextImage
 * reads them, so a resized layer must be shown before text is placed.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.cardview;

import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageLoadListener;
import app.imageloading2.ImageLoader;
import app.imageloading2.LoadRequest;
import app.colors.BitmapUtils;
import app.log.Logger;
import app.elrebex.CompatToast;
import app.ui.SpecialEffectsUtils;
import app.upload2.SyleNiaApi;
import apiclient.ApiClient;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTemplate;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaAddressDesignTextSlot;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Responsible for drawing the template and preview text image 
 * for the Holiday Card Addresses design template.
 * The template consists of: 
 * Background photo, Foreground photo, 
 * preview text Image.
 */
public class EnvelopeFrameView extends FrameLayout {
    /**
     * Log tag, also used by the static helpers below.
     */
    private static final String TAG ="EnvelopeFrameView";
    /**
     *  Holds listener to receive card state event notification
     */
    public LoadCallback callback;
    /**
     *  The viewing width of this view
     */
    public int viewWidth, viewHeight;
    /**
     *  The template width of template option
     */
    public float templateWidth, templateHeight;
    /** The template this view displays */
    public MDSyleNiaAddressDesignTemplate template;

    /**
     * Bottom layer holding the template photo; it is shown with resizing, so it sets the frame
     * size.
     */
    public ImageView backgroundImageView;
    /**
     * Layer above the background; it is drawn without resizing, so it takes whatever frame size
     * the background already set.
     */
    public ImageView foregroundImageView;
    /** Holds the preview text image view of view. */
    public FrameLayout textSlotsFrame;
    /** This progressbar shown on for loading components */
    public ProgressBar loadingProgress;
    /** Holds the image views showing the images returned by the preview text api, keyed by text slot type. */
    public HashMap<MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE, ImageView> textImageViews = new HashMap<MDSyleNiaAddressDesignTextSlot.TEXT_SLOT_TYPE, ImageView>();
    /**
     * When true, loadBackground loads the template's front photo through TemplateLoadListener,
     * which then also loads the foreground and every text slot. When false, only the background
     * photo is loaded.
     */
    public boolean useFrontPhoto = false;
    /**
     * Read by TemplateLoadListener to pick which slot list to load after the front photo: the
     * returning-address slots when true, the ordinary slots otherwise.
     */
    public boolean useReturningAddress = true;
    
    /** Options for loading the template images */
    public final DisplayOptions imageOptions;

    /**
     * Constructor
     * 
     * @param context The Context the view is running in, through which it can access the current theme,
     *  resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public EnvelopeFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Options shared by all template images: downsampled, faded in, decoded progressively, at
        // priority 2, in ARGB_8888 so photos keep full colour and alpha.
        DisplayOptions.Builder imageOptionsBuilder = new DisplayOptions.Builder();
        imageOptionsBuilder.downsampling = true;
        imageOptionsBuilder.fadeIn = true;
        imageOptionsBuilder.progressiveDecode = true;
        imageOptionsBuilder.priority = 2;
        imageOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        imageOptions = new DisplayOptions(imageOptionsBuilder);
        
        DisplayOptions.Builder mUseCacheImageOptionsBuilder = new DisplayOptions.Builder();
        mUseCacheImageOptionsBuilder.downsampling = true;
        mUseCacheImageOptionsBuilder.skipCache = false;
        mUseCacheImageOptionsBuilder.fadeIn = false;
        mUseCacheImageOptionsBuilder.progressiveDecode = true;
        mUseCacheImageOptionsBuilder.priority = 2;
        mUseCacheImageOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        mUseCacheImageOptionsBuilder.build();
        // Runs inside the constructor so the image views, text frame and progress bar exist before
        // any load or listener touches them.
        initViews();
    }

    /**
     * Constructor
     * 
     * @param context The Context the view is running in, through which it can access the current theme,
     *  resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyleAttr The default style attribute.
     */
    public EnvelopeFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Same setup as the two-argument constructor, with a default style attribute passed on to
        // FrameLayout.
        super(context, attrs, defStyleAttr);
        DisplayOptions.Builder imageOptionsBuilder = new DisplayOptions.Builder();
        imageOptionsBuilder.downsampling = true;
        imageOptionsBuilder.fadeIn = true;
        imageOptionsBuilder.progressiveDecode = true;
        imageOptionsBuilder.priority = 2;
        imageOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        imageOptions = new DisplayOptions(imageOptionsBuilder);
        
        DisplayOptions.Builder mUseCacheImageOptionsBuilder = new DisplayOptions.Builder();
        mUseCacheImageOptionsBuilder.downsampling = true;
        mUseCacheImageOptionsBuilder.skipCache = false;
        mUseCacheImageOptionsBuilder.fadeIn = false;
        mUseCacheImageOptionsBuilder.progressiveDecode = true;
        mUseCacheImageOptionsBuilder.priority = 2;
        mUseCacheImageOptionsBuilder.pixelFormat = Bitmap.Config.ARGB_8888;
        mUseCacheImageOptionsBuilder.build();
        initViews();
    }
    
    public MDSyleNiaAddressDesignTemplate getTemplate(){
        return template;
    }
    /**
     * Simple callback interface to monitor the card view loading state.
     */
    public static interface LoadCallback {
        public void onLoadStarted();
        public void onLoadComplete();
        public void onLoadFailed();
        /**
         * Receives the returning-address template's slot of the same type after its finalWidth is
         * updated. It can be null when that template has no slot of that type. The body is empty
         * by default so implementers need not override it.
         */
        default void onTextSlotLoaded(MDSyleNiaAddressDesignTextSlot textSlot){};
    }
    
    /**
     * Class method, used to display the bitmap in the imageView
     * @param resizeFlag whether the view is resized to the template's aspect ratio
     */
    public static void displayBitmap(EnvelopeFrameView adframeView, Bitmap bitmap, ImageView imageView, boolean resizeFlag) {
        // Set view
        if (resizeFlag) {
            // A web width below 0.001 counts as missing, and the bitmap width is used instead when
            // a bitmap exists; height is handled the same way.
            float tmpTemplateWidth = adframeView.template.getWebW();
            if(tmpTemplateWidth < 0.001F && bitmap != null) {
                tmpTemplateWidth = bitmap.getWidth();
                Logger.d(TAG, "internalRefresh--->web_w = null, width = " + tmpTemplateWidth);
            }
            float tmpTemplateHeight = adframeView.template.getWebH();
            if(tmpTemplateHeight < 0.001F && bitmap != null) {
                tmpTemplateHeight = bitmap.getHeight();
                Logger.d(TAG, "internalRefresh--->web_h = null, height = " + tmpTemplateHeight);
            }
            // Stored for placeTextImage, which scales slot coordinates by the ratio of view size
            // to template size.
            adframeView.templateHeight = tmpTemplateHeight;
            adframeView.templateWidth = tmpTemplateWidth;
            
            // The base background view size
            float tmpTemplateRatio = tmpTemplateWidth / tmpTemplateHeight;
            float viewRatio = (float) adframeView.viewWidth / adframeView.viewHeight;
            if (tmpTemplateRatio > viewRatio) {
                adframeView.viewHeight = (int) (tmpTemplateHeight / tmpTemplateWidth * adframeView.viewWidth);
            } else {
                adframeView.viewWidth = (int) (adframeView.viewHeight * tmpTemplateRatio);
            }
            // New plain LayoutParams are created only when the frame has none yet; otherwise the
            // existing ones are updated and reapplied.
            ViewGroup.LayoutParams lp = adframeView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(adframeView.viewWidth, adframeView.viewHeight);
            } else {
                lp.width = adframeView.viewWidth;
                lp.height = adframeView.viewHeight;
            }
            adframeView.setLayoutParams(lp);

        }
        // The image view always covers the whole frame. A view with no layout params yet is added
        // to the frame with them here.
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        if (imageParams == null) {
            imageParams = new ViewGroup.LayoutParams(adframeView.viewWidth, adframeView.viewHeight);
            adframeView.addView(imageView, imageParams);
        } else {
            imageParams.width = adframeView.viewWidth;
            imageParams.height = adframeView.viewHeight;
            imageView.setLayoutParams(imageParams);
        }

        // The resized layer gets a light backing so transparent parts of the photo show light.
        // Other layers stay transparent so the layers below show through.
        if (resizeFlag) {
            imageView.setBackgroundResource(android.R.color.background_light);
        } else {
            imageView.setBackgroundResource(android.R.color.transparent);
        }
        imageView.setImageBitmap(bitmap);
    }

    /**
     * Image loader wrapper for load back photo, front photo.
     * Supports checking for correct inputs as well.
     */
    public static void loadImage(DisplayOptions imageOptions, String uri, ImageLoadListener listener) {
        // An empty or null URI is logged and dropped, so no listener callback fires and the
        // progress bar stays in its current state.
        if (TextUtils.isEmpty(uri)) {
            Logger.e(TAG, "doLoadImage--->uri==null!");
            return;
        }
        ImageLoader.getInstance().loadBitmap(uri, new LoadRequest(null, 1), imageOptions, listener);
    }
    
    /**
     * Wrapper for retrieve the text preview image
     * 
     * @param fields
     */
    public static void getTextImage(HashMap<String, String> fields, SyleNiaApi.ApiCallback callback) {
        // Fields are logged before the session key is added, so the key does not appear in the log
        // line.
        Logger.i(TAG, "fields: " + fields.toString());
        // For authorized user
        SyleNiaApi.getInstance().addSessionKeyIfHave(fields);
        // The call is enqueued, so the callback runs later. An exception raised while building or
        // enqueuing the call is printed, and the callback is then never invoked.
        try {
            ApiClient.getService(FPApiStores.class).getDesignPreview(fields).enqueue(callback);
        } catch (Exception e) {
			e.printStackTrace();
        }
    }
    
    /**
     * Initialize the view by inflating the xml layout and
     * connecting the view fields to the relative xml components
     */
    public final void initViews() {
        // Inflates with attachToRoot set to true, so the layout's children become children of this
        // frame and the lookups below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.md_layout_envelope_view, this, true);
        backgroundImageView = findViewById(R.id.background_image_view);
        foregroundImageView = findViewById(R.id.foreground_image_view);

        textSlotsFrame = findViewById(R.id.text_slots_frame);
        loadingProgress = findViewById(R.id.loading_progress);
    }
    
    /**
     * Load background from the template photo url
     */
    public final void loadBackground() {
        // A gray backing shows until a photo draws over it.
        setBackgroundResource(android.R.color.darker_gray);
        if (useFrontPhoto) {
            String imageUrl = template.getHolidaCardTemplateFrontPhotoURL();
            loadImage(imageOptions, imageUrl, new TemplateLoadListener(this));
        } else {
            String imageUrl = template.getSyleNiaTemplatePhotoURL();
            loadImage(imageOptions, imageUrl, new BackgroundImageListener(this));
        }
    }
    
    /**
     * @param isReturningAddress when true, the text is not cut to the slot's maximum character count
     */
    public final void loadTextSlot(MDSyleNiaAddressDesignTextSlot textSlot, boolean isReturningAddress) {
        // Load the foreground image
        String bgImgUrl = this.template.getSyleNiaTemplateBackgroundPhotoURL();
            // The foreground is requested on every slot load, so loading several slots issues that
            // request once per slot, in addition to the request from TemplateLoadListener.
            loadImage(imageOptions, bgImgUrl, new ForegroundImageListener(this));
        
        // When a view already exists for this slot type and its scale type is not MATRIX, an add
        // icon is shown in it while the text image is fetched.
        if(textImageViews.containsKey(textSlot.getType())){
            ImageView textImageView = textImageViews.get(textSlot.getType());
            if (textImageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                // Show the add icon in place of the text image
                Drawable mAddIcon = getResources().getDrawable(R.drawable.ic_action_load_photo_green);
                Rect iconBounds = new Rect();
                // Icon width is half the view's height, capped at the icon's own width, and the
                // height keeps the icon's ratio. A view 120px high with a 96x64 icon gives a width
                // of min(60, 96) = 60 and a height of 64*60/96 = 40.
                iconBounds.right = Math.min(textImageView.getHeight()/2, mAddIcon.getIntrinsicWidth());
                iconBounds.bottom = mAddIcon.getIntrinsicHeight() * iconBounds.right/ mAddIcon.getIntrinsicWidth();
                mAddIcon.setBounds(iconBounds);
                textImageView.setImageDrawable(mAddIcon);
            }
        }
        // Load text image for address slot
        HashMap<String, String> txtRequest = new HashMap<String, String>();
        // These fields tell the preview service how to render the text; together with the template
        // ID they also form the cache key.
        txtRequest.put("align", textSlot.align);
        txtRequest.put("font", textSlot.font);
        txtRequest.put("kerning", textSlot.kerning);
        txtRequest.put("leading", textSlot.leading);
        String textToRender = MDSyleNiaCart.filterText(textSlot.txt);
        // Cut the text to the slot's maximum character count unless told otherwise
        if (isReturningAddress || textToRender.length() <= textSlot.getMaxCharCount()) {
            txtRequest.put("text", textToRender);
        } else {
            txtRequest.put("text", textToRender.substring(0, textSlot.getMaxCharCount()));
        }
        // The slot colour is prefixed with '#' here, so it is expected to be stored without one.
        txtRequest.put("color", "#" + textSlot.color);
        txtRequest.put("size", String.valueOf(textSlot.size));
        final HashMap<String, String> key = txtRequest;
        MDCardCacheManager cacheManager = MDCardCacheManager.getInstance();
        final HashMap cache = cacheManager.getCacheRATextImageData();
        // The key is the request map's string form followed by the template ID, so the same text
        // and style under another template is cached separately.
        final String cacheKey = key + template.getTemplateID();
        // An empty cached entry marks a request that failed or returned no image, so the slot is
        // cleared without calling the service again.
        if (cache.containsKey(cacheKey)) {
            String dataString = (String) cache.get(cacheKey);
            if (TextUtils.isEmpty(dataString)) {
                placeTextImage(null, textSlot);
                if (textImageViews.containsKey(textSlot.getType()) 
                        && TextUtils.isEmpty(textSlot.txt)) {
                    ImageView temp = textImageViews.get(textSlot.getType());
                    temp.setImageBitmap(null);
                }
            } else {
                // A cache hit decodes the stored base64 PNG again; if decoding fails, the slot is
                // cleared and nothing else is updated.
                Bitmap fullSizeBitmap = BitmapUtils.decodeBase64Bitmap(dataString);
                if (fullSizeBitmap != null) {
                    Logger.d(TAG, "Real width: " + fullSizeBitmap.getWidth() + " Real height: " + fullSizeBitmap.getHeight());
                }
                if (fullSizeBitmap == null) {
                    placeTextImage(null, textSlot);
                    return;
                }
                // finalWidth records the rendered pixel width. It is copied to the slot of the
                // same type in the returning-address template so both copies agree.
                textSlot.finalWidth = fullSizeBitmap.getWidth();
                
                MDSyleNiaAddressDesignTemplate returningAddressTemplate = MDSyleNiaTemplateManager.getReturningAddressTemplate(template.getTemplateID());
                if(returningAddressTemplate != null) {
                    if(returningAddressTemplate.getTextSlotByType(textSlot.getType()) != null) {
                        returningAddressTemplate.getTextSlotByType(textSlot.getType()).finalWidth = fullSizeBitmap.getWidth();
                    }
                    callback.onTextSlotLoaded(returningAddressTemplate.getTextSlotByType(textSlot.getType()));
                }
                placeTextImage(fullSizeBitmap, textSlot);
            }
        } else {
            // On a cache miss the service is asked, and its callback fills the same cache entry
            // before touching any views.
            getTextImage(key, new SyleNiaApi.ApiCallback() {
                @Override
                public void onError(JSONObject data) {
                    // The key is marked as failed at once, so later loads for this text skip the
                    // service.
                    cache.put(cacheKey, "");
                    try {
                        String message = data.optString("message");
                        // A non-empty message is shown as a toast. An empty one falls back to the
                        // result flag, and a false result clears the slot.
                        if (message != null) {
                            if (!TextUtils.isEmpty(message)) {
                                CompatToast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                            } else {
                                boolean result = JsonUtil.optBoolean(data, "result", false);
                                if (!result) {
                                    placeTextImage(null, textSlot);
                                    if (textImageViews.containsKey(textSlot.getType())
                                            && TextUtils.isEmpty(textSlot.txt)) {
                                        ImageView temp = textImageViews.get(textSlot.getType());
                                        temp.setImageBitmap(null);
                                    }
                                }
                            }
                        } else {
                            CompatToast.makeText(getContext(), R.string.DLG_TEXT_PAYPAL_NETWORK_ERROR, Toast.LENGTH_LONG).show();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    // The entry starts empty and is replaced only when a non-empty PNG arrives, so
                    // a response without one is remembered as empty.
                    cache.put(cacheKey, "");
                    try {
                        // {"data": {"png": ""}}
                        if (data.opt("data") != null) {
                            // A "data" value that is not a JSON object ends the handling without
                            // touching any views.
                            JSONObject pngInfo = data.optJSONObject("data");
                            if (pngInfo == null) {
                                return;
                            }
                            // getString throws when "png" is absent; that exception is caught
                            // below and leaves the cache entry empty.
                            String dataString = pngInfo.getString("png");
                            if (!TextUtils.isEmpty(dataString)) {
                                cache.put(cacheKey, dataString);
                                Bitmap fullSizeBitmap = BitmapUtils.decodeBase64Bitmap(dataString);
                                if (fullSizeBitmap != null) {
                                    Logger.d(TAG, "Real width: " + fullSizeBitmap.getWidth() + " Real height: "
                                            + fullSizeBitmap.getHeight());
                                }
                                if (fullSizeBitmap == null) {
                                    placeTextImage(null, textSlot);
                                    return;
                                }
                                textSlot.finalWidth = fullSizeBitmap.getWidth();
                                
                                MDSyleNiaAddressDesignTemplate returningAddressTemplate = MDSyleNiaTemplateManager.getReturningAddressTemplate(template.getTemplateID());
                                if(returningAddressTemplate != null) {
                                    if(returningAddressTemplate.getTextSlotByType(textSlot.getType()) != null) {
                                        returningAddressTemplate.getTextSlotByType(textSlot.getType()).finalWidth = fullSizeBitmap.getWidth();
                                    }
                                    callback.onTextSlotLoaded(returningAddressTemplate.getTextSlotByType(textSlot.getType()));
                                }
                                
                                placeTextImage(fullSizeBitmap, textSlot);
                            } else {
                                
                                // An empty PNG clears the slot's view only when the slot has no
                                // text of its own.
                                if (textImageViews.containsKey(textSlot.getType()) 
                                        && TextUtils.isEmpty(textSlot.txt)) {
                                    ImageView temp = textImageViews.get(textSlot.getType());
                                    temp.setImageBitmap(null);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
    
    /** Set the progress loading state */
    public final void showLoading(boolean loading) {
        // Does nothing when the layout has no progress bar.
        if (loadingProgress != null) {
            loadingProgress.setVisibility(loading?View.VISIBLE: View.GONE);
            if (loading) {
                // Moving the bar to the top of the frame's children makes it draw over the image
                // layers already added.
                loadingProgress.bringToFront();
            }
        }
    }

    public final void placeTextImage(Bitmap addressTextImage, MDSyleNiaAddressDesignTextSlot textSlot) {
        // A null image only clears an existing view for the slot; no new view is created.
        if (addressTextImage == null) {
            ImageView ad = textImageViews.get(textSlot.getType());
            if (ad != null) {
                ad.setImageBitmap(null);
            }
            return;
        }
        // The scale maps template coordinates to view pixels, using the larger of the two axis
        // ratios. A 1000x500 template shown at 600x300 gives 0.6 on both axes, so a slot at y=100
        // gets a top margin of 60.
        float scale = Math.max(viewWidth / templateWidth, viewHeight / templateHeight);
        boolean isLeftAlign = false;
        if (addressTextImage.getWidth() + textSlot.x > viewWidth / 2f) {
            isLeftAlign = true;
        } else if (textSlot.isCenter()) {
            isLeftAlign = true;
        }

        FrameLayout.LayoutParams tempParam = new FrameLayout.LayoutParams(
                (int) (addressTextImage.getWidth() * scale),
                (int) (addressTextImage.getHeight() * scale));
        // The left margin comes from scaleWithRatio, applied to the image width and the slot's
        // horizontal centre x + w/2.
        tempParam.leftMargin = (int) SpecialEffectsUtils.scaleWithRatio(addressTextImage.getWidth(), 2.0f, textSlot.x + textSlot.w / 2f, scale);
        tempParam.topMargin = (int) (textSlot.y * scale);

        ImageView temp = null;
        // One ImageView per slot type is created on first use, tagged with its type and kept in
        // textImageViews; later calls reuse it.
        if (textImageViews.containsKey(textSlot.getType())) {
            temp = textImageViews.get(textSlot.getType());
        } else {
            temp = new ImageView(getContext());
            temp.setTag(textSlot.getType());
            textSlotsFrame.addView(temp, tempParam);
            textImageViews.put(textSlot.getType(), temp);
        }

        // updateViewLayout is tried first. If it throws, the view is detached from any parent and
        // added directly to this frame with the new params.
        try {
            updateViewLayout(temp, tempParam);
        } catch (Exception e) {
            try {
                ViewParent oldParent = temp.getParent();
                if (oldParent != null) {
                    ((ViewGroup) oldParent).removeView(temp);
                }
                this.addView(temp, tempParam);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        temp.invalidate();
        temp.setBackgroundResource(android.R.color.transparent);
        temp.setImageBitmap(addressTextImage);
    }
    
}
