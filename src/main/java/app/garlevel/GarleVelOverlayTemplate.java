package app.garlevel;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;
import app.display.FileUtils2;
import app.layout3.TemplateElement;
import app.log.Logger;
import app.upsell4.MDProductFactory;

import com.google.common.reflect.TypeToken;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.list.PhotoLayoutData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public final class GarleVelOverlayTemplate {

    /**
     * Keyed by remote URL, with values that are file names under cacheFiles; if loading fails it
     * stays empty and every URL is left as given.
     */
    public static HashMap<String, String> imageCache = new HashMap<>();

    static {
        // Runs once, when the class is first initialized, so the map is filled before any
        // resolveImageUrls call; any exception from reading or parsing the asset is printed and
        // swallowed, so class initialization does not fail here.
        try {
            String mappingFileContent = FileUtils2.loadJSONFromAsset("garleVelListImageCache/cache_mapping.json");
            // The anonymous TypeToken subclass keeps the generic Map<String, String> type so that
            // Gson can deserialize into it.
            Type labelItemListType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> map = GSONUtil.getGsonInstance().fromJson(mappingFileContent, labelItemListType);
            imageCache.putAll(map);
        } catch (Exception e) {
            //如果读取assets/garleVelListImageCache/cache_mapping.json文件有错误，就对label使用原始url
            e.printStackTrace();
        }
        new RectF(24, 75, 658, 546);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(117, 191, 566, 613);
        new RectF(0, 0, 0, 0);
        new RectF(38, 338, 463, 524);
        new RectF(48, 322, 446, 587);
        new RectF(172, 47, 513, 475);
        new RectF(181, 71, 497, 494);
        new RectF(135, 201, 578, 539);
        new RectF(200, 111, 515, 574);
        new RectF(204, 160, 488, 448);
        new RectF(205, 160, 488, 495);
        new RectF(46, 75, 642, 630);
        new RectF(0, 0, 0, 0);
        new RectF(92, 102, 579, 588);
        new RectF(158, 198, 519, 482);
        new RectF(193, 153, 478, 516);
        new RectF(115, 143, 614, 477);
        new RectF(177, 59, 514, 560);
        new RectF(146, 225, 520, 598);
        new RectF(61, 104, 618, 606);
        new RectF(358, 196, 627, 483);
        new RectF(289, 280, 489, 566);
        new RectF(149, 60, 548, 604);
        new RectF(160, 278, 494, 648);
        new RectF(0, 0, 0, 0);
        new RectF(173, 197, 382, 484);
        new RectF(173, 197, 382, 484);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(0, 0, 0, 0);
        new RectF(76, 164, 611, 492);
    }


    /**
     * Both arrays hold a single entry, and createTemplate reads index 0 of each in its no-layout
     * branch.
     */
    public static final int[] defaultLayoutIds = new int[]{
            684,
    };

    public static final int[] defaultAltIds = new int[]{
            684,
    };

    public static final RectF squareBounds = new RectF(394, 97, 630, 333);
    public static final RectF landscapeBounds = new RectF(92, 508, 932, 985);
    public static final RectF bannerBounds = new RectF(107, 279, 1484, 465);

    public int drawableId;
    public RectF photoBounds; // photo bounding box
    /**
     * The chosen layout element's margins array, shared by reference, or a fresh all-zero array of
     * length 8 when there is no layout data.
     */
    public int[] cornerInsets;
    /**
     * Set from the chosen element's width truncated to int, or from defaultLayoutIds[0] in the
     * fallback branch.
     */
    public int rotation;
    public PhotoSize photoSize;
    public String originalImageUrl;
    public String sampleImageUrl;
    public int flags;
    /**
     * Shares the layout data's slots list and is set only when that list is non-empty; otherwise
     * it stays null.
     */
    public ArrayList extraItems;

    public enum PhotoSize {
        PHOTO_SQUARE,
        PHOTO_VERTICAL,
        PHOTO_HORIZONTAL
    }

    /**
     * Sets the image URLs, pointing them at bundled asset copies where the cache mapping has an entry
     */
    public static void resolveImageUrls(GarleVelOverlayTemplate overlay, String sampleUrl, String url) {
        overlay.originalImageUrl = url;
        // A null or empty sample URL falls back to the full URL, so both fields are set before the
        // cache lookups.
        if (TextUtils.isEmpty(sampleUrl)) {
            overlay.sampleImageUrl = url;
        } else {
            overlay.sampleImageUrl = sampleUrl;
        }

        String originalImageUrl = overlay.originalImageUrl;
        String sampleImageUrl = overlay.sampleImageUrl;


        if (imageCache.containsKey(originalImageUrl)) {
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/garleVelListImageCache/cacheFiles/");
            sb.append(imageCache.getOrDefault(originalImageUrl, null));
            overlay.originalImageUrl = sb.toString();
        } else {
            Logger.i("GarleVelOverlayTemplate", "originalImageUrl:" + originalImageUrl + " no cache");
        }
        // Looked up on its own, so the sample may resolve to an asset while the original stays
        // remote, or the other way round.
        if (imageCache.containsKey(sampleImageUrl)) {
            StringBuilder sb = new StringBuilder();
            sb.append("file:///android_asset/garleVelListImageCache/cacheFiles/");
            sb.append(imageCache.getOrDefault(sampleImageUrl, null));
            overlay.sampleImageUrl = sb.toString();
        } else {
            Logger.i("GarleVelOverlayTemplate", "sampleImageUrl:" + sampleImageUrl + " no cache");
        }
    }

    /**
     * A given bitmap takes precedence over the passed sizes, and its squareness follows the
     * helper's tolerance; without one, only exact equality counts as square. Example with no
     * bitmap: 800×600 gives PHOTO_HORIZONTAL, 600×800 gives PHOTO_VERTICAL, 700×700 gives
     * PHOTO_SQUARE.
     */
    public static PhotoSize checkPhotoSize(Bitmap photo, int photoWidth, int photoHeight) {
        final PhotoSize photoSize;
        if (photo != null) {
            if (MDPhotoEditHelper.isAlmostSquareBitmap(photo)) photoSize = PhotoSize.PHOTO_SQUARE;
            else if (photo.getHeight() > photo.getWidth()) photoSize = PhotoSize.PHOTO_VERTICAL;
            else photoSize = PhotoSize.PHOTO_HORIZONTAL;

        } else {
            if (photoWidth == photoHeight) photoSize = PhotoSize.PHOTO_SQUARE;
            else if (photoHeight > photoWidth) photoSize = PhotoSize.PHOTO_VERTICAL;
            else photoSize = PhotoSize.PHOTO_HORIZONTAL;
        }

        return photoSize;
    }

    /**
     * Layout data counts as usable only when its photoMap is non-null and non-empty; otherwise the
     * template gets the default IDs, zero bounds and the group's itemPicture for both URLs, so
     * groupFocus must then be non-null.
     */
    public static @NonNull
    GarleVelOverlayTemplate createTemplate(MDProductFactory.ProductGroup groupFocus, Bitmap photo, int photoWidth, int photoHeight, PhotoLayoutData photoLayoutData) {
        final GarleVelOverlayTemplate overlay = new GarleVelOverlayTemplate();

        overlay.photoSize = checkPhotoSize(photo, photoWidth, photoHeight);
        overlay.flags = 32;
        overlay.drawableId = R.drawable.self_service_print;

        boolean validLayout = photoLayoutData != null
                && photoLayoutData.photoMap != null
                && !photoLayoutData.photoMap.isEmpty();
        if (validLayout) {
            TemplateElement templateElement = photoLayoutData.photoMap.get("portrait");
            // Portrait is the default element; only with a bitmap and exactly two map entries does
            // a horizontal photo switch to landscape, while square and vertical photos keep
            // portrait. Without a bitmap, portrait is used even when the sizes are horizontal.
            if (photo != null && photoLayoutData.photoMap.size() == 2) {
                switch (overlay.photoSize) {
                    case PHOTO_SQUARE:
                    case PHOTO_VERTICAL:
                        templateElement = photoLayoutData.photoMap.get("portrait");
                        break;
                    case PHOTO_HORIZONTAL:
                        templateElement = photoLayoutData.photoMap.get("landscape");
                        break;
                }
            }

            overlay.rotation = (int) templateElement.width;

            overlay.photoBounds = new RectF((float) templateElement.left, (float) templateElement.top, (float) templateElement.right, (float) templateElement.bottom);
            overlay.cornerInsets = templateElement.margins;

            resolveImageUrls(overlay, templateElement.sampleUrl, templateElement.url);

            // slots must be non-null here, since size() is called on it directly.
            if (photoLayoutData.slots.size() > 0) {
                overlay.extraItems = photoLayoutData.slots;
            }

        } else {
            overlay.rotation = defaultLayoutIds[0];
            int altLayoutId = defaultAltIds[0];
            overlay.cornerInsets = new int[8];
            overlay.photoBounds = new RectF(0, 0, 0, 0);

            // The product group's single picture serves as both the sample and the original URL,
            // and it is still run through the cache mapping.
            String imageUrl = groupFocus.itemPicture;
            resolveImageUrls(overlay, imageUrl, imageUrl);
        }
        return overlay;
    }


}
