/*
 * Renders one mask product as layered child views: a back frame image, a front background, a
 * container of touchable photo slots with low-resolution warning overlays, and an optional caption
 * drawn by a TextTouchView. Callers set width, height, locked and isSlotMode, then call
 * bindTemplate with a type, item and template. bindTemplate derives fitMode, clears the previous
 * slots, sizes the slot views in proportion to width and height, starts a background loader for
 * the images and calls applyCaption. applyCaption turns the template's first text slot into pixel
 * rectangles and builds or reuses the caption views. Clicks, image changes and caption edits leave
 * through Callback2 and listener objects that are handed this view.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import app.autofit.TextFitter;
import app.quadavik.callbacks.Refreshable;
import app.colors.ColorUtils;
import app.callback.CallbackDispatcher;
import app.font2.FontConfig;
import app.imageloading2.DisplayOptions;
import app.callbacks.MultiCallback;
import app.mask2.MaskAnimatorListener;
import app.mask2.MaskBitmapLoader;
import app.mask2.MaskBitmapTask;
import app.mask2.MaskTextEditListener;
import app.mask2.MaskTextTouchListener;
import app.mask2.VisibilityConsumer;
import io.reactivex.rxjava3.core.Observable;
import app.photos2.DispatchingClickListener;
import app.template.MaskTemplate;
import app.template.PhotoSlot;
import app.template.TemplateRegistry;
import app.template.TextSlot;
import app.ui3.OnceEventTracker;
import app.display.FileUtils2;
import app.display.ScreenUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskCaption;
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment.MaskFragmentCallback;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.TextTouchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mask主体view，包括底部主图，图片view，text view；主要供外层容器进行管理，外层容器应实现callback的接口，来接受view层次的反馈
 */
public class McMaskView extends FrameLayout implements Refreshable {

    public static final int DEFAULT_INDEX = 0;

    public FrameLayout frontBgContainer;
    public ImageView frontBgView;

    public ImageView backFrameView;
    /**
     * The caption click handlers cast this to MaskFragmentCallback, so a callback set here must be
     * of that type whenever the caption can be clicked.
     */
    public Callback2 callback;
    /**
     * Picks the branch in bindTemplate: 1 and 5 load a single foreground, 2, 3 and 6 build photo
     * slots, 4 loads a foreground and background pair whose front layer depends on the caption;
     * any other value binds nothing.
     */
    public int maskType;
    public MaskItem maskItem;
    public MaskTemplate template;
    public FrameLayout photoContainer;
    /**
     * Slot image views keyed by slot name; clearSlots empties this map after removing the views
     * from photoContainer.
     */
    public HashMap<String, ImageTouchView> imageViews = new HashMap<>();
    /**
     * Created by applyCaption only when there is caption text to show; until then it is null, and
     * setCaptionAlign, setCaptionFont and setCaptionColor dereference it and would throw.
     */
    public TextTouchView captionView;
    /**
     * Border marking the caption's maximum text area in fit mode; created once, then moved on each
     * later applyCaption.
     */
    public LinearLayout maxRectView;

    /**
     * Full-size layer holding only the caption view; each applyCaption empties and refills it so
     * at most one caption view is attached.
     */
    public FrameLayout captionContainer;
    /**
     * In slot mode a copy of the item's first caption, otherwise the same object, so geometry
     * changes outside slot mode are written into maskItem itself.
     */
    public MaskCaption maskCaption;
    public TextSlot captionSlot;
    public ProgressBar progressBar;

    public final DisplayOptions displayOptions; // display options for mask
    // 不渐变的 display options
    public final DisplayOptions displayOptionsAlt;

    /**
     * Recomputed by every bindTemplate as neither locked nor slot mode; it makes applyCaption
     * scale the caption to the screen and enable dragging.
     */
    public boolean fitMode = false; // 解锁模式

    /**
     * Pixel size everything is laid out to: slot params, caption rectangles and the cached bitmap
     * all derive from it, so it must be set before bindTemplate; zero yields zero-size slots.
     */
    public int height;
    public int width;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Warning overlay per slot name. clearSlots only hides these and never removes them, so an
     * overlay created once is reused, with its first layout, on every later bind.
     */
    public HashMap<String, FrameLayout> frameLayouts = new HashMap<>();
    /**
     * When false, dispatchTouchEvent rejects every event and bindTemplate adds no touch support to
     * the slot views.
     */
    public boolean touchEnabled = true;
    /**
     * When false, setSlotVisible hides every warning overlay regardless of the visible argument.
     */
    public boolean overlayVisible = true;
    /**
     * When true, caption clicks are ignored and bindTemplate shows the item's real foreground
     * instead of a bundled drawable.
     */
    public boolean locked = false;
    public boolean isSlotMode = false;
    /**
     * Created once and reused so a later fadeInCaptionRect can cancel the same pending hide with
     * removeCallbacks.
     */
    public Runnable hideRunnable;

    /**
     * @return cachedBmp of this view
     */
    public Bitmap getCachedBmpOfView() {
        // The longer side is scaled down to at most 400 pixels. For 1000 by 800 the scale is 400 /
        // 1000 = 0.4 and the bitmap is 400 by 320; for 200 by 300 the scale stays 1.
        Bitmap cacheBmp;
        float scale;
        if (width <= 400 && height <= 400) {
            scale = 1;
        } else {
            scale = 400f / (width > height ? width : height);
        }
        // RGB_565 stores two bytes per pixel and has no alpha channel.
        cacheBmp = Bitmap.createBitmap((int) (width * scale),
                (int) (height * scale), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(cacheBmp);
        // Scaling the canvas lets draw render the whole view into the smaller bitmap.
        canvas.scale(scale, scale);
        draw(canvas);
        return cacheBmp;
    }

    public TextTouchView getCaptionView() {
        return captionView;
    }

    public McMaskView(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        // The two option sets differ only in fadeIn.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.downsampling = true;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = Thread.NORM_PRIORITY;
        builder.pixelFormat = Bitmap.Config.ARGB_8888;
        displayOptions = new DisplayOptions(builder);

        DisplayOptions.Builder builderAlt = new DisplayOptions.Builder();
        builderAlt.downsampling = true;
        builderAlt.skipCache = true;
        builderAlt.fadeIn = false;
        builderAlt.progressiveDecode = true;
        builderAlt.priority = Thread.NORM_PRIORITY;
        builderAlt.pixelFormat = Bitmap.Config.ARGB_8888;
        displayOptionsAlt = new DisplayOptions(builderAlt);
        // The pattern layout is inflated into this view, so the lookups below find its children
        // directly.
        LayoutInflater.from(getContext()).inflate(R.layout.md_layout_mask_pattern, this, true);
        // backFrame，也就是底部表面的一层hole背景
        backFrameView = findViewById(R.id.ivBackFrame);
        // frontbackground
        frontBgContainer = findViewById(R.id.flFrontBg);
        frontBgView = findViewById(R.id.ivFrontBg);
        // mask
        FrameLayout maskView = findViewById(R.id.flMask);
        photoContainer = findViewById(R.id.flPhoto);

        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Compares the cart image against the slot's required size times the edit zoom. Remote sources
     * and images with a zero or negative side are never flagged, and any exception, such as a null
     * cartItem or meta, returns false. The result is passed to OnceEventTracker.logOnce keyed by
     * the item id before returning.
     */
    public static boolean isImageTooSmall(float templateWidth, float templateHeight, MDCart.MDCartItem cartItem,
                            MDPhotoEditHelper.MDImageMeta meta) {
        try {
            if (cartItem.source == Source.Dropbox ||
                    cartItem.source == Source.DropboxListAll ||
                    cartItem.source == Source.Instagram) {
                return false;
            }

            if (cartItem.width == 0 || cartItem.height == 0) {
                return false;
            }
            if (cartItem.width < 1 || cartItem.height < 1) {
                return false;
            }

            // Both sides are compared shorter to shorter and longer to longer, so image
            // orientation does not matter.
            int width = Math.min(cartItem.width, cartItem.height);
            int height = Math.max(cartItem.width, cartItem.height);

            // A rotation counts as present when it differs from 0 by at least 0.01.
            boolean rotateZoom = !(Math.abs(meta.rotate - 0) < 0.01f);

            float zoom = meta.zoom;
            int templateWidthInPixelOneZoom = (int) Math.min(templateWidth * zoom, templateHeight * zoom);
            int templateHeightInPixelOneZoom = (int) Math.max(templateWidth * zoom, templateHeight * zoom);

            boolean isTooSmall;
            // At zoom 1 only the shorter side is checked: template 1000 by 1500 needs a shorter
            // side of 1000, so an 800 by 1200 image is too small. At zoom 1.5 with no rotation the
            // need is 1500 by 2250, and a 1600 by 2000 image fails on its longer side; with
            // rotation the shorter side 1600 is compared to 2250 and also fails.
            if (Math.abs(zoom - 1.0) < 0.01) {
                isTooSmall = (width < templateWidthInPixelOneZoom);
            } else {
                if (rotateZoom) {
                    isTooSmall = (width < templateHeightInPixelOneZoom);
                } else {
                    isTooSmall = (width < templateWidthInPixelOneZoom || height < templateHeightInPixelOneZoom);
                }
            }

            OnceEventTracker.logOnce(cartItem.itemId, isTooSmall);
            return isTooSmall;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Slot fields are fractions of the view size. With width 1000, height 800 and a slot of 0.5 by
     * 0.25 at x 0.3, y 0.005, the result is 500 by 200 with leftMargin 300 and topMargin 0,
     * because offsets within 0.01 of zero snap to 0.
     */
    public final FrameLayout.LayoutParams createSlotLayoutParams(String slotName) {
        PhotoSlot slot = template.getPhotoSlotByName(slotName);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (width * slot.width),
                (int) (height * slot.height));
        params.leftMargin = Math.abs(slot.x) < 0.01 ? 0 : (int) (slot.x * width);
        params.topMargin = Math.abs(slot.y) < 0.01 ? 0 : (int) (slot.y * height);
        return params;
    }

    // 根据图片分辨率显示或隐藏slot的低分辨率警示
    public final void checkSlotResolution(String slotName, MDPhotoEditHelper helper) {
        // Without photo slots the warning is hidden, and a NumberFormatException raised while
        // gathering the inputs also hides it.
        try {
            ArrayList<PhotoSlot> slots = template.photoSlots;
            if (slots != null && slots.size() != 0) {
                setSlotVisible(slotName, isImageTooSmall(template.getPhotoSlotByName(slotName).needWidth,
                        template.getPhotoSlotByName(slotName).needHeight,
                        getMaskItem().findCartItemBySlot(slotName), helper.computeRelativeMeta()));
            } else {
                setSlotVisible(slotName, false);
            }
        } catch (NumberFormatException e) {
            setSlotVisible(slotName, false);
            e.printStackTrace();
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops every message and runnable still queued on mainHandler once the view leaves the
        // window.
        mainHandler.removeCallbacksAndMessages(null);
    }


    /**
     * set caption align
     *
     * @param mAlign align
     */
    public void setCaptionAlign(MDBaseCaption.BaseCaptionAlign mAlign) {
        // Maps the caption alignment to the integer constant setTextAlign expects; CENTER and any
        // unlisted value share the last constant, and a null argument makes the switch throw
        // NullPointerException.
        int align;
        switch (mAlign) {
            case LEFT:
                align = 257;
                break;
            case RIGHT:
                align = 272;
                break;

            case CENTER:
            default:
                align = 4352;
                break;
        }
        captionView.setTextAlign(align);
    }

    /**
     * Applies the same three settings as the font branch of applyCaption; font must not be null
     * because its spacing fields are read.
     */
    public void setCaptionFont(FontConfig font) {
        captionView.setWdFont(font);
        captionView.setFontLineSpace(font.lineSpacing);
        captionView.setMyLetterSpacing(font.defaultSpacing);
    }

    public int getMaskType() {
        return maskType;
    }

    public MaskItem getMaskItem() {
        return maskItem;
    }

    public MaskTemplate getMaskTemplate() {
        return template;
    }

    public void setCaptionColor(String color) {
        captionView.setTextColor(ColorUtils.colorWithHexString(color));
    }

    public MaskCaption getMaskCaption() {
        return maskCaption;
    }

    /**
     * Returns without changes unless the template has a text slot and the item has a first
     * caption. It converts the slot's fractional areas to pixels, sets the caption scale, then,
     * when there is text, default text or slot mode, builds the caption views and copies font,
     * color, alignment and rotation onto them.
     */
    public final void applyCaption() {

        if (template.textSlots.size() > 0) {

            MaskCaption orgCaption = maskItem.getFirstCaption();
            captionSlot = template.getFirstTextSlot();

            if (orgCaption == null || captionSlot == null) {
                return;
            }
            // The JSON is rebuilt from its string form so the copy gets its own JSONObject; if
            // parsing fails the copy keeps the json it received from FileUtils2.copy.
            if (isSlotMode) {
                // 如果是slot 模式，那么建一个新的caption，连同json一起复制
                maskCaption = FileUtils2.copy(orgCaption, MaskCaption.CREATOR);
                try {
                    maskCaption.json = new JSONObject(orgCaption.json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                maskCaption = orgCaption;
            }

            // The caption canvas covers the whole view in pixels.
            maskCaption.canvasRect = new RectF(0, 0, width, height);

            // 设置textRect
            if (captionSlot.maxArea != null) {
                float left = captionSlot.maxArea.left * width;
                float top = captionSlot.maxArea.top * height;
                float right = captionSlot.maxArea.width * width + left;
                float bottom = captionSlot.maxArea.height * height + top;
                maskCaption.textRect = new RectF(left, top, right, bottom);
            } else {
                maskCaption.textRect = new RectF(width * 0.12f, height * 0.22f, width * 0.88f, height * 0.78f);
            }

            // fitMode, 解锁模式，需要设置scale
            if (fitMode) {
                if (width > 0) {
                    float screenWidth = ScreenUtils.getScreenWidth(getContext()) -
                            getResources().getDimension(R.dimen.mask_edit_view_margin) * 2;
                    float scaleX = width / screenWidth;
                    try { maskCaption.setScale(scaleX); } catch (JSONException e) { e.printStackTrace(); } // 根据view的大小，设置scale
                }
            } else {
                try { maskCaption.setScale(1); } catch (JSONException e) { e.printStackTrace(); } // 其他模式全部为1
            }
            // 根据position和size更新rect
            maskCaption.updateRects(new RectF(maskCaption.getPosition().x, maskCaption.getPosition().y,
                    maskCaption.getPosition().x + maskCaption.getSize().x, maskCaption.getPosition().y + maskCaption.getSize().y), false);
            // set text && show textview
            if (!TextUtils.isEmpty(orgCaption.getText()) || !TextUtils.isEmpty(captionSlot.defaultText) || isSlotMode) {

                // The max rect view is added to this view once; later calls move it, and if
                // updateViewLayout throws, for example because the view is no longer a child here,
                // it is detached from its current parent and added again.
                if (fitMode && maskCaption != null && maskCaption.textRect != null) {
                    // 解锁模式下，如果编辑的最大框不为空，设置edit框的位置和大小
                    if (maxRectView == null) {
                        maxRectView = new LinearLayout(getContext());
                        maxRectView.setClickable(false);
                        maxRectView.setBackgroundResource(R.drawable.border_text_slot_max_rect);
                        LayoutParams params = getCaptionMaxRectLayoutParams();
                        addView(maxRectView, params);
                    } else {
                        LayoutParams params = getCaptionMaxRectLayoutParams();
                        try {
                            updateViewLayout(maxRectView, params);
                        } catch (Exception e) {
                            try {
                                ViewParent viewParent = maxRectView.getParent();
                                if (viewParent != null) {
                                    ((ViewGroup) viewParent).removeView(maxRectView);
                                }
                                addView(maxRectView, params);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }

                // Listeners and the slot border are installed only when the caption view is first
                // created, so the fitMode and isSlotMode values at that moment decide dragging and
                // border for every later bind.
                if (captionView == null) {
                    captionView = new TextTouchView(getContext());
                    // In fit mode the max rect stays hidden until a touch fades it in through
                    // fadeInCaptionRect.
                    if (fitMode) {
                        if (maxRectView != null) {
                            maxRectView.setVisibility(GONE);
                        }
                        captionView.setOnTouchListener(captionView.touchHandler);
                        captionView.setLimitOutOfBounds(true);
                        captionView.setOnClickListener(new TextTouchView.TapListener() {
                            @Override
                            public void onDeleteClick() {
                            }

                            @Override
                            public void onContentClick() {

                                // A tap on the caption content opens the caption editor through
                                // the fragment, except while locked.
                                if (locked) {
                                    return;
                                }
                                if (callback != null) {
                                    ((MaskFragmentCallback) callback).getFragment().openCaptionEditor();
                                }
                            }
                        });

                        captionView.setTouchActionListener(new MaskTextEditListener(this));
                        // The vibrator service is looked up once and kept in the vibrator field.
                        if (vibrator == null) {
                            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        }

                        captionView.setTouchBoundsListener(new MaskTextTouchListener(this));
                    }
                    if (isSlotMode) {
                        captionView.setBackgroundResource(R.drawable.border_text_slot);
                    }
                }

                // The caption may not grow beyond the pixel text rect computed above.
                if (maskCaption != null && maskCaption.textRect != null) {
                    captionView.setMaxWidth((int) maskCaption.textRect.width());
                    captionView.setMaxHeight((int) maskCaption.textRect.height());
                }


                captionView.setEditCaption(maskCaption);

                captionView.setSlot(captionSlot);
                captionView.setTextSlotPadding(maskCaption.getTextSlotPadding());
                captionView.setLineHeight(maskCaption.getLineHeight());
                captionView.setSlotHeight(maskCaption.getSlotHeight());
                captionView.setLineBreaks(maskCaption.getLineBreaks());

                // The font is looked up by the caption's font name; an unknown name clears the
                // font and sets line and letter spacing to 0.
                FontConfig font = TemplateRegistry.getFont(maskCaption.getFontName());
                if (font != null) {
                    captionView.setWdFont(font);
                    captionView.setFontLineSpace(font.lineSpacing);
                    captionView.setMyLetterSpacing(font.defaultSpacing);
                } else {
                    captionView.setWdFont(null);
                    captionView.setFontLineSpace(0);
                    captionView.setMyLetterSpacing(0);
                }

                // The container fills this whole view so the caption's margins are relative to the
                // mask.
                if (captionContainer == null) {
                    captionContainer = new FrameLayout(getContext());
                    LayoutParams captionContainerParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    addView(captionContainer, captionContainerParams);
                } else {
                    captionContainer.removeAllViews();
                }
                // Slot mode places the caption at its stored edit rect; otherwise
                // getTouchTextParams may refit the text first.
                captionContainer.addView(captionView, isSlotMode ? getEditTextParams() : getTouchTextParams());

                if (captionView != null) {
                    captionView.setOnClickListener(captionClickListener);
                }

                // text color
                // 此处设置textView的颜色
                if (maskItem != null && maskItem.captions != null && maskItem.captions.size() > 0) {
                    try {
                        String color = orgCaption.getColor();
                        if (!TextUtils.isEmpty(color)) {
                            captionView.setTextColor(ColorUtils.colorWithHexString(color));
                        } else if (maskItem.backgroundOption != null && !TextUtils.isEmpty(maskItem.backgroundOption.defaultTextColor)) {
                            captionView.setTextColor(ColorUtils.colorWithHexString(maskItem.backgroundOption.defaultTextColor));
                        } else {
                            captionView.setTextColor(captionSlot.textColor);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // text align - view配置
                    setCaptionAlign(orgCaption.getAlign());
                    captionView.updateText();
                    // set rotation
                    captionView.setRotation(maskCaption.getRotation());
                    // 自动同步到json中
                    if (orgCaption.isTextEditable()) {
                        String currentCaption = captionView.getText();
                        String lastCaption = orgCaption.getText();
                        if (!TextUtils.isEmpty(currentCaption) && !currentCaption.equalsIgnoreCase(lastCaption)) {
                            try {
                                orgCaption.setText(currentCaption);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public Vibrator vibrator;
    /**
     * Places the caption at its stored edit size and position with no refitting.
     */
    public FrameLayout.LayoutParams getEditTextParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maskCaption.getEditSize().x, maskCaption.getEditSize().y);
        params.leftMargin = maskCaption.getEditPosition().x;
        params.topMargin = maskCaption.getEditPosition().y;
        return params;
    }

    /**
     * On the first pass for a caption, marked by the JSON flag being absent or false, the text is
     * refitted and its rect rewritten before the stored edit geometry is used. If the fit returns
     * null the flag stays unset and the refit is retried on the next call.
     */
    public FrameLayout.LayoutParams getTouchTextParams() {
        // 如果json文件未记录
        if (!maskCaption.json.optBoolean("is_text_slot_recalculated", false)) {
            TextFitter.FitResult fitResult = captionView.updateText();
            if (fitResult != null) {
                float w = fitResult.width;
                float h = maskCaption.getSize().y;
                float x = maskCaption.getPosition().x;
                float y = maskCaption.getPosition().y;

                // check limits
                if (maskCaption.slotRect != null && !maskCaption.slotRect.isEmpty()) {
                    switch (maskCaption.getAlign()) {
                        case LEFT:
                            x = Math.round(maskCaption.slotRect.left);
                            break;
                        case CENTER:
                            x = Math.round(maskCaption.slotRect.centerX() - w / 2);
                            break;
                        case RIGHT:
                            x = Math.round(maskCaption.slotRect.right - w);
                            break;
                    }
                    // With slot height 40, topSpacing 0.1 and fitted height 60, the height is 40 *
                    // 0.1 * 2 + 60 = 68; a stored height of 100 shrinks to 68 since 68 < 96, while
                    // a stored 70 is kept since 68 is not below 66.
                    float actualFontHeight = (maskCaption.getSlotHeight()) * captionSlot.topSpacing * 2 + fitResult.height;
                    h = actualFontHeight < (h - 4) ? actualFontHeight : h;
                }

                maskCaption.updateRects(new RectF(x, y, x + w, y + h), true);

                try {
                    // Setting the flag makes later calls skip the refit and reuse the rect stored
                    // by updateRects.
                    maskCaption.json.put("is_text_slot_recalculated", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(maskCaption.getEditSize().x, maskCaption.getEditSize().y);
        params.leftMargin = maskCaption.getEditPosition().x;
        params.topMargin = maskCaption.getEditPosition().y;
        return params;
    }


    /**
     * 清除所有设置slot信息
     */
    public final void clearSlots() {
        frontBgView.setImageBitmap(null);
        backFrameView.setImageBitmap(null);

        if (photoContainer != null) {
            photoContainer.removeAllViews();
            photoContainer.setVisibility(View.GONE);
        }

        imageViews.clear();
        if (template != null && frameLayouts != null && !frameLayouts.isEmpty()) {
            for (View slot : frameLayouts.values()) {
                if (slot != null) {
                    slot.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Stores the binding, then lays out and loads content for the mask type. fitMode is set before
     * the null checks, so it changes even when the method returns early.
     */
    public final void bindTemplate(int maskType, MaskItem maskItem,
                              MaskTemplate viewConfig) {
        this.maskType = maskType;
        this.maskItem = maskItem;
        this.template = viewConfig;

        fitMode = !locked && !isSlotMode;

        if (getContext() == null || template == null) {
            return;
        }

        switch (this.maskType) {
            case 1:
            case 5:
                clearSlots();
                // For types 1 and 5 the front background and its container are sized to the full
                // view.
                FrameLayout.LayoutParams ivParams = (FrameLayout.LayoutParams) frontBgView.getLayoutParams();
                FrameLayout.LayoutParams frontBgContainerParams = (FrameLayout.LayoutParams) frontBgContainer.getLayoutParams();
                frontBgContainerParams.width = width;
                frontBgContainerParams.height = height;
                ivParams.width = width;
                ivParams.height = height;
                // The item's background foreground wins; without an item or background option the
                // template thumbnail is used.
                String uri = !(maskItem == null || maskItem.backgroundOption == null) ?
                        maskItem.backgroundOption.foreground : template.thumbnail;
                progressBar.setVisibility(VISIBLE);
                // Each bind starts the loader on a newly created cached thread pool.
                ExecutorService service = Executors.newCachedThreadPool();
                service.execute(new MaskBitmapLoader(this, uri));
                if (maskItem != null) {
                    applyCaption();
                }
                break;
            case 2:
            case 3:
            case 6:
                clearSlots();
                boolean hasslot = template.photoSlots.size() > 0;
                if (hasslot) {
                    for (PhotoSlot slot : template.photoSlots) {
                        String slotName = slot.name;
                        // Image views are looked up by slot name, so an existing view is only
                        // resized rather than created again.
                        ImageTouchView slotView = imageViews.get(slotName);
                        if (slotView == null) {
                            slotView = new ImageTouchView(getContext(), null);
                            imageViews.put(slotName, slotView);
                            LayoutParams imageViewParams = createSlotLayoutParams(slotName);
                            photoContainer.addView(slotView, imageViewParams);
                            // For layer 1 templates the photos are drawn above the other children.
                            if (template.layer == 1) {
                                photoContainer.bringToFront();
                            }
                            // Each listener receives this view and the slot name, so callbacks can
                            // tell which slot fired.
                            slotView.setImageChangeListener(new MultiCallback(this, slotView, slotName));
                            slotView.setOnClickListener(new DispatchingClickListener(4, this, slotName));
                            slotView.setImageOnClickListener(new CallbackDispatcher(11, this, slotName));
                            FrameLayout slotContainer = frameLayouts.get(slotName);

                            if (slotContainer == null) {
                                slotContainer = new FrameLayout(getContext());
                                ImageView warningImage = new ImageView(getContext());
                                warningImage.setImageResource(R.drawable.btn_low_resolution_warn_d);
                                warningImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                warningImage.setOnClickListener(new app.drawer.DispatchingClickListener(7, this, slotName));
                                frameLayouts.put(slotName, slotContainer);
                                // 用于显示警示图片
                                FrameLayout.LayoutParams warningImageParams = new FrameLayout.LayoutParams(
                                        ScreenUtils.dp2px(20), ScreenUtils.dp2px(20));
                                warningImageParams.gravity = Gravity.CENTER;
                                slotContainer.addView(warningImage, warningImageParams);

                                // A single-slot template gets an overlay covering the whole view;
                                // otherwise it covers the slot's rect. It starts GONE until
                                // setSlotVisible shows it.
                                addView(slotContainer, template.photoSlots.size() == 1 ?
                                        new LayoutParams(width, height) :
                                        createSlotLayoutParams(slotName));
                                slotContainer.setVisibility(GONE);
                            }
                        } else {
                            LayoutParams imageViewParams = createSlotLayoutParams(slotName);
                            slotView.setLayoutParams(imageViewParams);
                        }

                        // Touch and multi-touch are enabled on each bind only when touchEnabled is
                        // true.
                        if (touchEnabled) {
                            slotView.addTouchSupport();
                            slotView.multiTouchEnabled = true;
                        }
                    }

                }
                progressBar.setVisibility(VISIBLE);
                if (photoContainer != null) {
                    photoContainer.setVisibility(VISIBLE);
                }
                String backFgUrl;
                String backBgUrl;
                // Locked views show the real foreground; unlocked views show a bundled drawable
                // chosen by type, one for 2 and 6 and another for 3, and hide the front background
                // container.
                if (!(this.maskItem == null || this.maskItem.backgroundOption == null)) {
                    if (locked) {
                        backFgUrl = this.maskItem.backgroundOption.foreground;
                    } else {
                        switch (this.maskType) {
                            case 2:
                            case 6:
                                backFgUrl = "drawable://2131231898";
                                break;
                            default:
                                backFgUrl = "drawable://2131231897";
                        }
                        frontBgContainer.setVisibility(GONE);
                    }
                    backBgUrl = this.maskItem.backgroundOption.background;
                } else {
                    if (locked) {
                        backFgUrl = template.thumbnail;
                    } else {
                        switch (this.maskType) {
                            case 2:
                            case 6:
                                backFgUrl = "drawable://2131231898";
                                break;
                            default:
                                backFgUrl = "drawable://2131231897";
                        }
                        frontBgContainer.setVisibility(GONE);
                    }
                    backBgUrl = template.maskLayer;
                }

                // A locked type 3 mask hides its photos until the item has all of them.
                if (locked && this.maskType == 3) {
                    if (this.maskItem == null || !this.maskItem.isPhotosComplete()) {
                        photoContainer.setVisibility(View.GONE);
                    }
                }

                // The loader receives the shorter side of the view.
                int minSize = Math.min(height, width);
                ExecutorService executor = Executors.newCachedThreadPool();
                executor.execute(new MaskBitmapTask(this, backBgUrl, backFgUrl,
                        minSize));
                if (maskItem != null) {
                    applyCaption();
                }
                break;
            case 4:
                clearSlots();
                progressBar.setVisibility(VISIBLE);
                String fgurl = "";
                String bgurl = "";
                if (!(this.maskItem == null || this.maskItem.backgroundOption == null)) {
                    fgurl = this.maskItem.backgroundOption.foreground;
                    bgurl = this.maskItem.backgroundOption.background;
                } else {
                    fgurl = template.thumbnail;
                    bgurl = template.maskLayer;
                }
                if (this.maskItem == null) {
                    frontBgContainer.setVisibility(VISIBLE);
                } else {
                    MDBaseCaption orgCaption = this.maskItem.getFirstCaption();
                    BaseTemplateSlot slot = template.getFirstTextSlot();
                    // The front background is shown for a locked item whose caption is missing, or
                    // empty and still initial, while the slot has no default text; a missing
                    // is_text_slot_initial flag counts as initial. Otherwise the caption is
                    // applied instead.
                    if (locked && (orgCaption == null || (orgCaption.json.optBoolean("is_text_slot_initial", true) && TextUtils.isEmpty(orgCaption.getText())))
                    && (slot == null || TextUtils.isEmpty(slot.defaultText))) {
                        frontBgContainer.setVisibility(VISIBLE);
                    } else {
                        frontBgContainer.setVisibility(GONE);
                        applyCaption();
                    }
                }

                ExecutorService bookCoverService = Executors.newCachedThreadPool();
                bookCoverService.execute(new MaskImageLoader(this, fgurl, bgurl));
                break;
            default:
                break;
        }
    }

    public void setCallBack(Callback2 callback) {
        this.callback = callback;
    }

    public Callback2 getCallBack() {
        return callback;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false here stops every child from receiving the event.
        if (!touchEnabled) {
            return false;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void refresh() {
        // VisibilityConsumer is applied to each slot name and overlay pair; fromIterable emits on
        // the calling thread, so this runs synchronously.
        Observable.fromIterable(frameLayouts.entrySet()).forEach(new VisibilityConsumer());
    }



    public final void setSlotVisible(String slotName, boolean visible) {
        // No-op without a template, with an empty slot name or for a slot that has no overlay.
        if (template == null || frameLayouts == null || TextUtils.isEmpty(slotName)) {
            return;
        }

        FrameLayout view = frameLayouts.get(slotName);
        if (view != null) {
            if (overlayVisible) {
                view.setVisibility(visible ? VISIBLE : GONE);
            } else {
                view.setVisibility(GONE);
            }
        }
    }

    public FrameLayout.LayoutParams getCaptionMaxRectLayoutParams() {
        // The caption's text rect is truncated to whole pixels; maskCaption and its textRect must
        // already be set.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) maskCaption.textRect.width(), (int) maskCaption.textRect.height());
        params.leftMargin = (int) maskCaption.textRect.left;
        params.topMargin = (int) maskCaption.textRect.top;
        return params;
    }

    public View.OnClickListener captionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are ignored while locked; otherwise the fragment's caption editor is opened.
            if (locked) {
                return;
            }
            if (callback != null) {
                ((MaskFragmentCallback) callback).getFragment().openCaptionEditor();
            }
        }
    };

    /**
     * Any pending hide is cancelled first. If the rect is already visible, a hide is rescheduled
     * 500 ms later, so repeated calls keep it shown; if not, it is made visible and its alpha is
     * animated from 0 to 1 over 100 ms.
     */
    public static void fadeInCaptionRect(McMaskView view) {
        if (view.maxRectView != null) {
            if (view.hideRunnable != null) {
                view.removeCallbacks(view.hideRunnable);
            }
            if (view.maxRectView.getVisibility() == View.VISIBLE) {
                if (view.hideRunnable == null) {
                    view.hideRunnable = () -> hideCaptionRect(view);
                }
                view.postDelayed(view.hideRunnable, 500);
            } else {
                view.maxRectView.setVisibility(View.VISIBLE);
                ObjectAnimator animation = ObjectAnimator.ofFloat(view.maxRectView, "alpha", 0f, 1f);
                animation.setDuration(100);
                animation.setInterpolator(new LinearInterpolator());
                animation.addListener(new MaskAnimatorListener(view));
                animation.start();
            }
        }
    }

    /**
     * Takes the caption rect shown by fadeInCaptionRect away again, so that the next call fades it
     * in anew.
     */
    public static void hideCaptionRect(McMaskView view) {
        // INVISIBLE keeps the rect's layout space while making the next fadeInCaptionRect take its
        // fade-in branch.
        view.maxRectView.setVisibility(View.INVISIBLE);
    }

    /**
     * Receives the name of the slot involved in a mask click.
     */
    public interface Callback2 {
        void onMaskClick(String slot);
    }

}
