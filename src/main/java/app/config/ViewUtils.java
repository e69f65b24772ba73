/*
 * Static view helpers with no shared state. They paint text with a bitmap texture, compare version
 * strings, build non-interactive page views for a CALPage, draw text into a bitmap, and measure
 * view and screen positions. One scrolls a list to a position and fixes the selection afterwards.
 * The deprecated methods only forward to ScreenUtils, StorageUtils, EmojiUtils, StackTraceUtils or
 * JsonUtil.
 */
package app.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import app.colors.EmojiUtils;
import app.core3.AppState;
import app.display.ScreenUtils;
import storage.StorageUtils;
import app.log.Logger;
import text.MessageBuilder;
import app.text.StackTraceUtils;
import app.ui.LogStringHelpers;
import widgets.ListViewUtils;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class ViewUtils {

    /**
     * Does nothing until the view has been laid out. The bitmap is stretched to exactly the view
     * size and tiled with REPEAT, then the view is redrawn with the shader.
     */
    public static void addFoilToPaint(TextView textView, TextPaint textPaint, Bitmap bitmap) {
        if (textView.getWidth() > 0 && textView.getHeight() > 0) {
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap, textView.getWidth(), textView.getHeight(), false);
            Shader.TileMode tileMode = Shader.TileMode.REPEAT;
            textPaint.setShader(new BitmapShader(createScaledBitmap, tileMode, tileMode));
            textView.invalidate();
        }
    }

    /**
     * Compares each whole string as one float, so "1.10" equals "1.1" and "1.10" is less than
     * "1.9". Unparseable input prints the error and counts as equal (0).
     */
    public static int compareBookVersion(String version1, String version2) {
        int result = 0;
        try {
            float parsedVersion1 = Float.parseFloat(version1);
            float parsedVersion2 = Float.parseFloat(version2);
            if (Float.compare(parsedVersion1, parsedVersion2) > 0) {
                result = 1;
            } else if (Float.compare(parsedVersion1, parsedVersion2) < 0) {
                result = -1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Deprecated
    public static String filterBaseOnCodePoint(String header, String end, String sender, ArrayList<HashMap<String, Integer>> filterList) {
        return EmojiUtils.filterBaseOnCodePoint(header, end, sender, filterList);
    }

    @Deprecated
    public static File getExternalCacheDir(Context context) {
        return StorageUtils.getCacheDir(context);
    }

    @Deprecated
    public static String getExceptionLocationInfo(Exception e) {
        return StackTraceUtils.getExceptionLocationInfo(e);
    }

    /**
     * Returns the negated screen x position when the view starts right of the left edge, else 0;
     * e.g. x = 150 gives -150, and x = -20 gives 0.
     */
    public static int getViewLocation(View view) {
        int[] iArr = new int[2];
        view.getLocationOnScreen(iArr);
        int i = iArr[0];
        return i > 0 ? i * -1 : 0;
    }

    @Deprecated
    public static int dipToPixels(int i) {
        return ScreenUtils.dp2px(i);
    }

    @Deprecated
    public static boolean isScreenLandscape(Context context) {
        return ScreenUtils.isScreenLandscape(context);
    }

    /**
     * Returns null for a null page. Otherwise it builds a view of the page's type at 300 by 300 dp
     * and binds the page to it. It records the view in the page through a weak reference and
     * disables clicks, touch and the loaded flag before laying it out.
     */
    public static CALPageView getPageViewByWDPage(Context context, CALPage calPage, CALPageView.ViewCallback viewCallback) {
        if (calPage != null) {
            int width = ScreenUtils.dipToPixels(AppState.getApplication(), 300.0F);
            int height = ScreenUtils.dipToPixels(AppState.getApplication(), 300.0F);
            CALPageView pageView = CALPageView.allocPageViewByPageType(context, calPage.pageType);
            pageView.setPage(calPage, width, height, viewCallback, false, false);
            calPage.pageViewRef = new WeakReference<>(pageView);
            pageView.setClickable(false);
            pageView.setEnabled(false);
            pageView.isLoaded = false;
            pageView.allowTouch = false;
            pageView.refreshLayout();
            return pageView;
        } else {
            return null;
        }
    }

    public static CALPageView getPageViewByWDPageForPCU(Context context, CALPage calPage, CALPageView.ViewCallback viewCallback) {
        // Defaults to a 300 by 300 dp view, and the next overload defaults flag to false.
        return getPageViewByWDPageForPCU(context, calPage, ScreenUtils.dp2px(300.0F), ScreenUtils.dp2px(300.0F), viewCallback);
    }

    public static CALPageView getPageViewByWDPageForPCU(Context context, CALPage calPage, int width, int height, CALPageView.ViewCallback viewCallback) {
        return getPageViewByWDPageForPCU(context, calPage, width, height, false, viewCallback);
    }

    /**
     * Unlike getPageViewByWDPage, the page creates its own view and this method stores no
     * reference to it; flag is passed through PageFlags.
     */
    public static CALPageView getPageViewByWDPageForPCU(Context context, CALPage calPage, int width, int height, boolean flag, CALPageView.ViewCallback viewCallback) {
        if (calPage != null) {
            CALPageView.PageFlags flags = new CALPageView.PageFlags();
            flags.flag = flag;
            CALPageView pageView = calPage.createPageView(context, width, height, viewCallback, flags);
            pageView.setClickable(false);
            pageView.setEnabled(false);
            pageView.isLoaded = false;
            pageView.allowTouch = false;
            pageView.refreshLayout();
            return pageView;
        } else {
            return null;
        }
    }

    /**
     * Returns null for empty text. Otherwise it draws the text centered at x = 287 on a fixed 574
     * by 64 bitmap, with the baseline 4 dp above the bottom edge (y = 52 at density 3); text wider
     * than the bitmap is clipped.
     */
    public static Bitmap getFontBitmap(Context context, int textSize, String text, int backgroundColor, int textColor) {
        if (TextUtils.isEmpty(text)) {
            Logger.e("m", "getFontBitmap--->str==null!");
            return null;
        } else {
            Bitmap bitmap = Bitmap.createBitmap(574, 64, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
            Paint paint = new Paint();
            paint.setTextSize((float) textSize);
            paint.setAntiAlias(true);
            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, 287.0F, (float) (64 - ScreenUtils.dipToPixels(context, 4.0F)), paint);
            return bitmap;
        }
    }

    /**
     * Null when there is no drawable or the drawable is not a BitmapDrawable.
     */
    public static Bitmap getImageViewBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Position of the view's top-left corner in the ancestor's coordinates, or (0, 0) if either
     * argument is null. The view must be a descendant of viewGroup, or
     * offsetDescendantRectToMyCoords throws.
     */
    public static Point getLocationInAncestor(ViewGroup viewGroup, View view) {
        if (viewGroup != null && view != null) {
            Rect rect = new Rect();
            view.getDrawingRect(rect);
            viewGroup.offsetDescendantRectToMyCoords(view, rect);
            return new Point(rect.left, rect.top);
        } else {
            return new Point(0, 0);
        }
    }

    @Deprecated
    public static SizeF getRealScreenSize() {
        // Converts the platform SizeF into the library SizeF.
        android.util.SizeF realScreenSize = ScreenUtils.getRealScreenSize();
        return new SizeF(realScreenSize.getWidth(), realScreenSize.getHeight());
    }

    /**
     * Shorter side of the real screen size, truncated to int; e.g. 1080 by 2400 gives 1080.
     */
    public static int getScreenShorterSideSize() {
        SizeF realScreenSize = getRealScreenSize();
        return (int) Math.min(realScreenSize.width, realScreenSize.height);
    }

    @Deprecated
    public static SizeF getScreenSize() {
        Size screenSize = ScreenUtils.getScreenSize(AppState.getApplication());
        return new SizeF(screenSize.getWidth(), screenSize.getHeight());
    }

    @Deprecated
    public static boolean optBoolean(JSONObject jsonObject, String str, boolean z) {
        return JsonUtil.optBoolean(jsonObject, str, z);
    }

    /**
     * Smooth-scrolls the list so that position reaches the top. Once scrolling settles, it
     * installs listener in place of the temporary one and calls setSelection to land exactly. If
     * listener is null, the list ends with no scroll listener. Returns position, or -1 when
     * nothing is scrolled.
     */
    public static int smoothScrollToPositionFromTop(final AbsListView view, final int position, final AbsListView.OnScrollListener listener) {
        View childAtPosition = ListViewUtils.getChildAtPosition(view, position);
        // When a child view is found, nothing is done if its top is already 0, or if it sits lower
        // but the list cannot scroll further down.
        if (childAtPosition != null && (childAtPosition.getTop() == 0 || childAtPosition.getTop() > 0 && !view.canScrollVertically(1))) {
            Logger.d("rotate_restore", "smoothScrollToPositionFromTop--->return!");
            return -1;
        }
        view.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(final AbsListView absListView, int scrollState) {
                // Only the first idle state acts, because the temporary listener removes itself at
                // once and later scrolls no longer reach it.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    absListView.setOnScrollListener(null);
                    Handler handler = new Handler();
                    // Posted so that the listener swap and setSelection run after the current
                    // scroll callback returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                absListView.setOnScrollListener(listener);
                            }
                            // Position 0 gets no setSelection, only the smooth scroll.
                            if (position > 0) {
                                LogStringHelpers.appendAndLog(MessageBuilder.newBuilder("smoothScrollToPositionFromTop--->setSelection position = "), position, "rotate_restore");
                                absListView.setSelection(position);
                            }
                        }
                    });
                }
            }
        });
        // Posted to the calling thread's Looper, so the scroll starts after this method returns;
        // this needs a thread with a Looper, such as the UI thread.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LogStringHelpers.appendAndLog(MessageBuilder.newBuilder("smoothScrollToPositionFromTop--->position = "), position, "rotate_restore");
                view.smoothScrollToPositionFromTop(position, 0);
            }
        });
        return position;
    }
}
