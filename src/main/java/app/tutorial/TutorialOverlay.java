/*
 * Builds tutorial hint views on top of an activity from TutorialConfig items whose sizes and
 * margins are fractions of the screen. A caller finds a named target view with locateTargetView.
 * It then sizes a hint either against the screen with createLayoutParams or beside that target
 * with createRelativeLayoutParams, and adds it to overlayView with addOverlayItem. viewsById and
 * paramsById carry the found views and their positions between these calls. The constructor leaves
 * both maps and overlayView null, so they must be assigned first. dismiss detaches the overlay and
 * drops the activity.
 */
package app.tutorial;

import app.display.ScreenUtils;
import text.MessageBuilder;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalrolix.tutoriallib.config.TutorialConfig;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;

/*
 * 创建重叠图片，可以重叠原布局
 */
public final class TutorialOverlay {


    public Activity activity;
    /**
     * Maps a view id name from the config to the View found for it; locateTargetView fills it and
     * addOverlayItem reads it.
     */
    public HashMap viewsById;
    /**
     * Maps the same id names to the target's size and window position, as built by
     * locateTargetView.
     */
    public HashMap paramsById;
    public HashMap viewCache;
    public TutorialOverlay(FragmentActivity activity) {
        this.overlayView = null;
        this.activity = activity;
    }

    /**
     * Container for every added hint; dismiss removes it and clears this field only when it has a
     * parent.
     */
    public TutorialTouchBlocker overlayView = null;


    public final String readTutorialJson() throws Exception {
        String json;
        InputStream inputStream = this.activity.getApplication().getAssets().open(MessageBuilder.newBuilder("tutorial").append(File.separator).append("tutorial_a").append(".json").toString());
        try {
            // The buffer is sized from available() and filled by a single read, then decoded as
            // UTF-8; the finally block closes the stream even when reading throws.
            byte[] temp = new byte[inputStream.available()];
            inputStream.read(temp);
            json = EncodingUtils.getString(temp, "UTF-8");
        } finally {
            inputStream.close();
        }
        return json;
    }

    public final void dismiss() {
        if (this.viewsById != null) {
            this.viewsById.clear();
            this.viewsById = null;
        }
        // Once activity is cleared, percentOfWidth and percentOfHeight use -1 as the screen size.
        if (this.overlayView != null && this.overlayView.getParent() != null) {
            ((ViewGroup) this.overlayView.getParent()).removeView(this.overlayView);
            this.overlayView = null;
        }
        this.activity = null;
    }

    /**
     * Converts a fraction of the display width to pixels, truncating: 0.25 on a 1080 px wide
     * display gives 270. val is unboxed, so it must not be null.
     */
    public final int percentOfWidth(Float val) {
        int realWidth;
        if (this.activity != null) {
            realWidth = activity.getResources().getDisplayMetrics().widthPixels;
        } else {
            realWidth = -1;
        }
        return (int) (val * realWidth);
    }

    public final int percentOfHeight(Float val) {
        int height;
        if (this.activity != null) {
            height = activity.getResources().getDisplayMetrics().heightPixels;
        } else {
            height = -1;
        }
        return (int) (val * height);
    }

    // 计算出的比例
    public final float getScale(TutorialConfig.TutorialItem item) {
        float screentWidth = ScreenUtils.getScreenWidth(activity);
        float screenHeight = ScreenUtils.getScreenHeight(activity);
        float imageWidth = percentOfWidth(item.getWidth());
        float imageHeight = percentOfHeight(item.getHeight());
        float widthScale = 1.0F;
        float heightScale = 1.0F;
        // Each side keeps a 120 px allowance. For example, width fraction 1.0 on a 1080 px screen
        // gives 1080 > 960, so widthScale is 960/1080 ≈ 0.889; the smaller scale is returned so
        // the image shrinks evenly.
        if (imageWidth > screentWidth - 120.0F) {
            widthScale = (screentWidth - 120.0F) / imageWidth;
        }
        if (imageHeight > screenHeight - 120.0F) {
            heightScale = (screenHeight - 120.0F) / imageHeight;
        }
        return Math.min(widthScale, heightScale);

    }

    public final FrameLayout.LayoutParams locateTargetView(TutorialConfig.TutorialItem item) {
        FrameLayout.LayoutParams layoutParams;

        //获取目标id
        int id = activity.getResources().getIdentifier(item.getViewId(), "id", activity.getApplicationInfo().packageName);
        //获取目标view对象
        View targetView = this.activity.findViewById(id);
        if (targetView != null) {
            viewsById.put(item.getViewId(), targetView);
            // 获取目标view大小
            Rect bounds = new Rect();
            targetView.getDrawingRect(bounds);
            // 获取目标在窗口可见位置
            Rect visible = new Rect();
            targetView.getGlobalVisibleRect(visible);
            // Size comes from the drawing rect and position from the global visible rect, so the
            // margins are the window coordinates of the visible top-left corner; the right and
            // bottom margins stay 0.
            layoutParams = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            layoutParams.setMargins(visible.left, visible.top, 0, 0);
            this.paramsById.put(item.getViewId(), layoutParams);
        } else {
            layoutParams = null;

        }
        return layoutParams;
    }


    public final FrameLayout.LayoutParams createLayoutParams(TutorialConfig.TutorialItem item) {
        FrameLayout.LayoutParams layoutParams;

        //获取缩放比例
        float scale = this.getScale(item);

        //计算布局尺寸
        int width = percentOfWidth(item.getWidth());
        int height = percentOfHeight(item.getHeight());
        // Both sides use the same scale, so an item clamped by getScale keeps its aspect ratio.
        layoutParams = new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale));

        //获取布局
        String layoutGravity = item.getGravity();
        // A null gravity makes this switch throw, and unknown values are placed like left. Only
        // the margins that match the gravity are set: bottom with margins 0.1 and 0.05 on
        // 1080x1920 gives 108 and 96 px, and center sets none.
        switch (layoutGravity) {
            case "bottom":
                layoutParams.gravity = Gravity.BOTTOM;
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()), 0, 0, percentOfHeight(item.getBottomMargin()));
                break;
            case "left":
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()), percentOfHeight(item.getTopMargin()), 0, 0);
                break;
            case "center_horizontal":
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, percentOfHeight(item.getTopMargin()), 0, 0);
                break;
            case "center":
                layoutParams.gravity = Gravity.CENTER;
                break;
            case "right":
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.setMargins(0, percentOfHeight(item.getTopMargin()), percentOfWidth(item.getRightMargin()), 0);
                break;
            default:
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()), percentOfHeight(item.getTopMargin()), 0, 0);
                break;

        }
        return layoutParams;
    }

    public final FrameLayout.LayoutParams createRelativeLayoutParams(TutorialConfig.TutorialItem item, FrameLayout.LayoutParams targetLayoutParams) {
        //获取缩放比例，创建对应的布局参数
        float scale = this.getScale(item);

        int width = percentOfWidth(item.getWidth());
        int height = percentOfHeight(item.getHeight());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * scale), (int) (height * scale));
        layoutParams.gravity = Gravity.LEFT;


        // x and y start at the target's left and bottom edges. centerX centres the item on the
        // target: a target at left 100 with width 200 and an item of width 400 give 100 - 100 = 0.
        int x = targetLayoutParams.leftMargin;
        int y = targetLayoutParams.topMargin + targetLayoutParams.height;
        int centerX = x - (layoutParams.width - targetLayoutParams.width) / 2;
        String layoutGravity = item.getGravity();
        switch (layoutGravity) {
            case "right":
                //目标右侧
                x += targetLayoutParams.width;
                // x is moved to the target's right edge before the left margin is added.
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()) + x, percentOfHeight(item.getTopMargin()) + targetLayoutParams.topMargin, 0, 0);
                break;
            // Above placements subtract the item's own height and the bottom margin from the
            // target's top, so the item ends that margin above the target.
            case "top":
                //目标上方，左对齐
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()) + x, targetLayoutParams.topMargin - layoutParams.height - percentOfHeight(item.getBottomMargin()), 0, 0);
                break;
            case "bottom":
                //目标下方，左对齐
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()) + x, percentOfHeight(item.getTopMargin()) + y, 0, 0);
                break;
            case "bottom_center":
                //目标下方，水平居中
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()) + centerX, percentOfHeight(item.getTopMargin()) + y, 0, 0);
                break;
            case "top_center":
                //目标上方，水平居中
                layoutParams.setMargins(percentOfWidth(item.getLeftMargin()) + centerX, targetLayoutParams.topMargin - layoutParams.height - percentOfHeight(item.getBottomMargin()), 0, 0);
                break;
            // The parent-centred cases centre horizontally in the parent and set only a top
            // margin, taken from the target's bottom or from its top minus the item height.
            case "bottom_parent_center":
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, percentOfHeight(item.getTopMargin()) + (targetLayoutParams.topMargin + targetLayoutParams.height), 0, 0);
                break;
            case "top_parent_center":
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                layoutParams.setMargins(0, targetLayoutParams.topMargin - layoutParams.height - percentOfHeight(item.getBottomMargin()), 0, 0);
                break;
            // Left and any unknown value first put the item's right edge on the target's left edge
            // and align its top with the target's top.
            case "left":
            default:
                //目标左侧
                x -= layoutParams.width;
                layoutParams.setMargins(percentOfWidth(item.getRightMargin()) + x, percentOfHeight(item.getTopMargin()) + targetLayoutParams.topMargin, 0, 0);
                break;
        }
        return layoutParams;
    }

    public final void addOverlayItem(int resId, FrameLayout.LayoutParams layoutParams, TutorialConfig.TutorialItem item) {
        // Only the exact string center_inside selects CENTER_INSIDE; null or any other value gives
        // FIT_CENTER.
        ImageView.ScaleType scaleType = item.getScaleType() == null ? ImageView.ScaleType.FIT_CENTER : (!item.getScaleType().equals("center_inside") ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_INSIDE);
        // A null or empty view type becomes an empty string, which takes the ImageView case.
        String viewType = TextUtils.isEmpty(item.getViewType()) ? "" : item.getViewType();
        // viewsById must be non-null here; the target is null if locateTargetView never found this
        // id.
        View targetView = (View) this.viewsById.get(item.getViewId());
        switch (viewType) {
            case "SwitchCompat":
                SwitchCompat switchCompat = new SwitchCompat(this.activity, null);
                // The copy takes text, thumb and background from the real switch, uses white text
                // and is always shown checked.
                if (targetView != null && targetView instanceof SwitchCompat) {
                    switchCompat.setText(((SwitchCompat) targetView).getText());
                    switchCompat.setTextColor(Color.WHITE);
                    switchCompat.setThumbDrawable(((SwitchCompat) targetView).getThumbDrawable());
                    switchCompat.setBackground(targetView.getBackground());
                }
                switchCompat.setChecked(true);
                this.overlayView.addView(switchCompat, layoutParams);
                break;
            default:
                ImageView imageView = new ImageView(this.activity);
                imageView.setImageResource(resId);
                imageView.setScaleType(scaleType);
                imageView.setTag(resId);
                ViewGroup.LayoutParams tempLayout = layoutParams;
                this.overlayView.addView(imageView, tempLayout);
                break;
        }
    }
}
