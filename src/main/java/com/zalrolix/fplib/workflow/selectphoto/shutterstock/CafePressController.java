/*
 * Builds image URLs for stock designs from a design id. The main one is a product preview URL
 * whose query carries a JSON-like region with crop and pixel values. getCafePressPreviewUrl scales
 * the image to a fixed size with convertImageSize and finds a centred crop for the frame with
 * getInitialOffsetBlock. It then divides by the zoom from an ImageMeta and appends the values
 * before the closing template part. getCafePress3DThumbnailUrl supplies that meta from a
 * PhotoEditLayoutHelper set up for the display size. A static map, shared by all callers and not
 * synchronized, keeps edited preview URLs per photo id.
 */
package com.zalrolix.fplib.workflow.selectphoto.shutterstock;

import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Size;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fplib.workflow.edit.PhotoEditHelperBase;
import com.zalrolix.fplib.workflow.edit.PhotoEditLayoutHelper;

import java.util.HashMap;

public class CafePressController {
    /**
     * Each of these templates takes the design id through its single %s.
     */
    public static final String CAFEPRESS_WM_URL = "https://i3.cpcache.com/design/FRPSS/%s.png?width=700&wm=jallator";
    public static final String CAFEPRESS_WITHOUT_WM_URL = "https://i3.cpcache.com/design/FRPSS/%s.png?width=700";
    public static final String CAFEPRESS_FULL_IMAGE_URL = "https://primitives.cafepresscloud.com/CloudPrimitives/CloudPrimitivesRestful.svc/Primitives/FRPSS/%s.png";
    public static final String CAFEPRESS_WITHOUT_WM_MEDIUM_URL = "https://i3.cpcache.com/design/FRPSS/%s.png?width=300";
    /**
     * The region object is left open after orientation so crop values can be appended.
     * CAFEPRESS_3D_PREVIEW_END then closes both the template and the region.
     */
    public static final String CAFEPRESS_3D_PREVIERW_URL = "https://i3.cpcache.com/merchandise/1594_550x550_Front_Color-NA.jpg?AttributeValue=Premium&c=True&region={\"name\":\"FrontCenter\",\"width\":8.15,\"height\":8.15,\"alignment\":\"MiddleCenter\",\"orientation\":0,";
    public static final String CAFEPRESS_3D_PREVIEW_END = "\"template\":{\"id\":\"FRPSS/%s\",\"params\":{}}}";
    /**
     * Static and shared by every caller. It is keyed by photo id and filled only through
     * putEdited3DPreviewUrl.
     */
    public static HashMap<String, String> cafePressEdited3DPreviewMap = new HashMap<>();

    /**
     * Holds the results of getInitialOffsetBlock. The private constructor means only this class
     * creates it, and relativeCropX or relativeCropY stays 0 on whichever axis is not cropped.
     */
    public static class FBYShutterstock3DPreviewEditInfo {
        public SizeF cropSize;
        public float relativeCropX;
        public float relativeCropY;
        public float scale;

        private FBYShutterstock3DPreviewEditInfo() {}
    }

    public static void clear3DPreviewList(){
        if (cafePressEdited3DPreviewMap != null) {
            cafePressEdited3DPreviewMap.clear();
        }
    }

    /**
     * The side that matches the frame is fixed at 1631.25 and the other side is scaled by the
     * image's aspect ratio. With the square frame, 2000 by 1000 gives 3262.5 by 1631.25, and 1000
     * by 2000 gives 1631.25 by 3262.5.
     */
    private static SizeF convertImageSize(Size imageSize, SizeF frameSize) {

        float relativeWidth = imageSize.getWidth() / (imageSize.getHeight() * 1.0f);
        float relativeFrameWidth = frameSize.width / (frameSize.height * 1.0f);

        float finalWidth = 1631.25f;
        float finalHeight = 1631.25f;

        if (relativeWidth > relativeFrameWidth) {
            finalWidth = 1631.25f * relativeWidth;
        } else {
            finalHeight = 1631.25f / relativeWidth;
        }

        return new SizeF(finalWidth, finalHeight);
    }

    public static String getCafePress3DThumbnailUrl(String saId, Size imageSize) {

        // The helper is set up for the display image size with no padding and starts from its
        // centred layout, so the thumbnail reflects an unedited placement.
        PhotoEditLayoutHelper photoEditLayoutHelper = new PhotoEditLayoutHelper();
        photoEditLayoutHelper.frameSize = ShutterStockGalleryProvider.getDisplayImageSize();
        photoEditLayoutHelper.padding = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        photoEditLayoutHelper.canvasSize = ShutterStockGalleryProvider.getDisplayImageSize();
        photoEditLayoutHelper.sizeSpec = "8.15x8.15";
        photoEditLayoutHelper.bitmapSize = new PhotoEditHelperBase.ImageSize(imageSize.getWidth(),imageSize.getHeight());
        photoEditLayoutHelper.currentMeta = photoEditLayoutHelper.createCenteredMeta();
        PhotoEditHelperBase.ImageMeta convertedMeta = new PhotoEditHelperBase.ImageMeta();

        PhotoEditHelperBase.ImageMeta centeredMeta = photoEditLayoutHelper.createCenteredMeta();
        PhotoEditHelperBase.ImageMeta insetMeta = photoEditLayoutHelper.createInsetMeta();

        convertedMeta.cropRect = photoEditLayoutHelper.currentMeta.cropRect;
        PhotoEditHelperBase.ImageMeta currentMeta = photoEditLayoutHelper.currentMeta;
        // Zoom is taken relative to the inset layout. Of the converted fields,
        // getCafePressPreviewUrl reads only zoom.
        convertedMeta.zoom = currentMeta.zoom / insetMeta.zoom;
        convertedMeta.offsetX = currentMeta.cropRect.left + (currentMeta.offsetX - centeredMeta.offsetX);
        convertedMeta.offsetY = currentMeta.cropRect.top + (currentMeta.offsetY - centeredMeta.offsetY);

        centeredMeta.cropRect.width();
        centeredMeta.cropRect.height();

        //same data
        convertedMeta.rotate = photoEditLayoutHelper.currentMeta.rotate;
        convertedMeta.flipped = photoEditLayoutHelper.currentMeta.flipped;
        convertedMeta.flippedVertical = photoEditLayoutHelper.currentMeta.flippedVertical;
        convertedMeta.enhanced = photoEditLayoutHelper.currentMeta.enhanced;
        convertedMeta.filterName = photoEditLayoutHelper.currentMeta.filterName;
        return getCafePressPreviewUrl(saId, imageSize, convertedMeta);
    }

    /**
     * Returns null instead of throwing if formatting fails; the two other getters with a try block
     * do the same.
     */
    public static String getCafePressFullImageUrl(String saId) {
        try {
            return String.format(CAFEPRESS_FULL_IMAGE_URL, saId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCafePressNoWaterMarkMediumUrl(String saId) {
        return String.format(CAFEPRESS_WITHOUT_WM_MEDIUM_URL, saId);
    }

    public static String getCafePressPreviewUrl(String saId, Size imageSize, PhotoEditHelperBase.ImageMeta meta) {
        String strURL = CAFEPRESS_3D_PREVIERW_URL;

        SizeF cafePressFrameSize = new SizeF(8.1f, 8.1f);
        Size size = new Size(imageSize.getWidth(), imageSize.getHeight());
        SizeF convertedSize = convertImageSize(size, cafePressFrameSize);

        if (meta != null) {
            float displayImageScale = meta.zoom;
            // Example: a 2000 by 1000 image at zoom 1 converts to 3262.5 by 1631.25 with
            // relativeCropX 0.25. The URL then gets crop_x 815, crop_y 0, crop_h and crop_w 1631,
            // pixelHeight 1631, pixelWidth 3262 and scale 1.0.
            FBYShutterstock3DPreviewEditInfo editInfo = getInitialOffsetBlock(convertedSize, cafePressFrameSize);

            editInfo.scale = displayImageScale;
            // Each crop value is divided by the zoom and truncated here, then multiplied back and
            // truncated again when written. For example, 815.625 at zoom 3 becomes 271 here and
            // 813 in the URL.
            int cropX = (int) (convertedSize.width * editInfo.relativeCropX / displayImageScale);
            int cropY = (int) (convertedSize.height * editInfo.relativeCropY / displayImageScale);
            int cropWidth = (int) (editInfo.cropSize.width / displayImageScale);
            int cropHeight = (int) (editInfo.cropSize.height / displayImageScale);

            // Values are appended in the order crop_x, crop_y, crop_h, crop_w, pixelHeight,
            // pixelWidth, scale. Each is followed by a comma so the template part can follow
            // directly.
            strURL = String.format("%s%s%s%s",
                    String.format("%s%s%s%s",
                    String.format("%s%s%s%s",
                    String.format("%s%s%s%s",
                    String.format("%s%s%s%s",
                    String.format("%s%s%s%s",
                    String.format("%s%s%s%s", strURL, "\"crop_x\":", (int) (cropX * displayImageScale), ","),
                    "\"crop_y\":", (int) (cropY * displayImageScale), ","),
                    "\"crop_h\":", (int) (cropHeight * displayImageScale), ","),
                    "\"crop_w\":", (int) (cropWidth * displayImageScale), ","),
                    "\"pixelHeight\":", (int) (convertedSize.height * displayImageScale), ","),
                    "\"pixelWidth\":", (int) (convertedSize.width * displayImageScale), ","),
                    "\"scale\":", editInfo.scale, ",");
        }
        // With a null meta, only the fixed prefix and the closing template part are joined, with
        // no crop values.
        strURL = String.format("%s%s", strURL, String.format(CAFEPRESS_3D_PREVIEW_END, saId));
        return strURL;
    }

    public static String getCafePressWaterMarkUrl(String saId) {
        try {
            return String.format(CAFEPRESS_WM_URL, saId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getCafePressWithOutWaterMarkUrl(String saId) {
        try {
            return String.format(CAFEPRESS_WITHOUT_WM_URL, saId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when no URL has been stored for the id.
     */
    public static String getEdited3DPreviewUrl(String photoId) {
        if (cafePressEdited3DPreviewMap.containsKey(photoId)) {
            return cafePressEdited3DPreviewMap.get(photoId);
        }
        return null;
    }

    /**
     * An image wider than the frame is cropped horizontally, otherwise vertically. For 1631.25 by
     * 3262.5 with the square frame, relativeWidth is 0.5, relativeCropY becomes 0.25 and cropSize
     * is 1631.25 by 1631.25.
     */
    private static FBYShutterstock3DPreviewEditInfo getInitialOffsetBlock(SizeF convertedSize, SizeF cafePressFrameSize) {
        FBYShutterstock3DPreviewEditInfo editInfo = new FBYShutterstock3DPreviewEditInfo();
        float convertedWidth = convertedSize.width;
        float convertedHeight = convertedSize.height;
        float relativeWidth = convertedWidth / (convertedHeight * 1.0f);
        float relativeFrameWidth = cafePressFrameSize.width / (cafePressFrameSize.height * 1.0f);

        if (relativeWidth > relativeFrameWidth) {
            editInfo.relativeCropX = (convertedWidth - convertedHeight * relativeFrameWidth) * 0.5f / (convertedWidth * 1.0f);
            editInfo.cropSize = new SizeF(convertedHeight, relativeFrameWidth * convertedHeight);
        } else {
            editInfo.relativeCropY = (convertedHeight - relativeWidth * convertedHeight) * 0.5f / (convertedHeight * 1.0f);
            editInfo.cropSize = new SizeF(convertedWidth, 1.0f / relativeFrameWidth * convertedWidth);
        }

        return editInfo;
    }

    /**
     * Null or empty ids and URLs are ignored, and a later put for the same id replaces the earlier
     * URL.
     */
    public static void putEdited3DPreviewUrl(String photoId, String url) {
        if (!TextUtils.isEmpty(photoId) && !TextUtils.isEmpty(url)) {
            cafePressEdited3DPreviewMap.put(photoId, url);
        }
    }

    /**
     * Removing an id that is not stored leaves the map unchanged.
     */
    public static void remove3DPreviewUrl(String photoId){
        if (cafePressEdited3DPreviewMap != null) {
            cafePressEdited3DPreviewMap.remove(photoId);
        }
    }
}
