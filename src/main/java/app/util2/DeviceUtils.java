package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.DisplayMetrics;

import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;

import java.util.regex.Pattern;

import text.MessageBuilder;
import app.util6.ClickUtils;
import app.context.AppController;
import app.log.Logger;

public final class DeviceUtils {

    private static final Pattern pattern1 =
            Pattern.compile("[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]");
    private static final Pattern pattern2 = Pattern.compile("[^\\u0000-\\u00FF]");

    public static Bitmap.Config getBitmapConfig() {
        return DeviceUtils.isPoorDevice(AppController.getInstance().appContext) ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
    }

    public static int getColor(int colorId) {
        return getResources().getColor(colorId);
    }

    public static String getExceptionLocationInfo(Exception e) {
        if (e == null) {
            Logger.e("getExceptionLocationInfo", "Exception = null");

            return null;
        }

        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements != null && stackTraceElements.length > 0) {
            StackTraceElement stackTraceElement = stackTraceElements[0];
            return MessageBuilder.start("lineNumber = ")
                    .append(stackTraceElement.getLineNumber())
                    .append(" method = ")
                    .append(stackTraceElement.getMethodName())
                    .append(" class = ")
                    .append(stackTraceElement.getClassName())
                    .toString();
        }

        return null;
    }

    public static int getPhotoBaseSize() {
        return DeviceUtils.isPoorDevice(AppController.getInstance().appContext) ? 1024 : 2048;
    }

    public static Resources getResources() {
        return AppController.getInstance().appContext.getResources();
    }

    public static boolean isFastDoubleClick() {
        return ClickUtils.isFastDoubleClick();
    }

    public static boolean isLowResolution(
            Source source,
            int width,
            int height,
            float scale,
            boolean isRotated,
            PhotoEditHelperBase.ScaleMode scaleMode,
            PointF pointF,
            float val
    ) {
        if (source == Source.Dropbox ||
                source == Source.DropboxListAll ||
                source == Source.Instagram) {
            return false;
        }

        float min = pointF.x * val * scale;
        float max = pointF.y * val * scale;
        if (scaleMode == PhotoEditHelperBase.ScaleMode.Fit) {
            if (isRotated) {
                if (width < max) {
                    return true;
                }
            } else {
                if (height < max) {
                    return true;
                }
            }
        } else if (scaleMode == PhotoEditHelperBase.ScaleMode.Fill) {
            if (isRotated) {
                if (height < min || width < max) {
                    return true;
                }
            } else {
                if (width < min || height < max) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isPoorDevice(Context context) {
        boolean valid;
        if (context != null) {
            if (context instanceof Activity) {
                valid = !((Activity) context).isFinishing();
            } else {
                valid = true;
            }
        } else {
            valid = false;
        }
        if (valid) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(
                    Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            long memSize = memoryInfo.totalMem;
            if (memSize > 0) {
                memSize = memSize >> 20;
                if (memSize <= 3821) {
                    return true;
                }
            } else {
                return context.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH;
            }
        }

        return false;
    }

}
