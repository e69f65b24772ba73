/*
 * Builds a holiday template from one JSON design object. The constructor reads the shared base
 * fields, then _parseHelper reads image and front URLs, caption fields, raster items and the
 * variant id. Image and front URLs are queued for download and caching and stored under the
 * template id, which getSyleNiaTemplatePhotoURL later looks up. Any parse exception is printed and
 * swallowed, so a template can be left partly filled, keeping whatever fields were read before the
 * failure.
 */
package app.holiday;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayTemplate;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsCaptionItem;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDFieldsRasterItem;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class HolidayTemplate extends MDBaseHolidayTemplate {

  public PhotoPlacement photoPlacement;
  public ArrayList<MDFieldsCaptionItem> captionItems = new ArrayList<>();
  public ArrayList<MDFieldsRasterItem> rasterItems = new ArrayList<>();
  public String variantId;
  /**
   * Keyed by layoutTemplateID; each _parseHelper call adds at most one entry here and one in
   * frontUrls.
   */
  public HashMap<String, String> imageUrls = new HashMap<>();
  public HashMap<String, String> frontUrls = new HashMap<>();

  public HolidayTemplate(final JSONObject obj) {
    try {
      imageUrls.clear();

      // opt returns null when a key is missing, so each getString runs only for keys that are
      // present.
      if (obj.opt("id") != null) {
        layoutTemplateID = obj.getString("id");
      }
      if (obj.opt("category_id") != null) {
        categoryID = obj.getString("category_id");
      }
      if (obj.opt("product_name") != null) {
        productName = obj.getString("product_name");
      }
      if (obj.opt("caption") != null) {
        templateCaption = obj.getString("caption");
      }
      obj.optInt("print_w");
      obj.optInt("print_h");
      obj.optInt("web_h");
      obj.optInt("web_w");

      // optString gives an empty string, not null, when option_id is absent.
      optionID = obj.optString("option_id");

      // Runs after the base fields are set; it reads id again itself before using it as the map
      // key.
      _parseHelper(obj);
    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public final void _parseHelper(final JSONObject obj) {
    try {
      if (obj.opt("id") != null) {
        layoutTemplateID = obj.getString("id");
      }

      if (obj.opt("image_src") != null) {
        String image_src = obj.getString("image_src");
        MDResourceHelper.getInstance();
        MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(image_src, 1);
        // The URL is keyed by layoutTemplateID as set just above; without an id the key is
        // whatever value the field already held.
        imageUrls.put(layoutTemplateID, image_src);
      }

      if (obj.opt("front_src") != null) {
        String front_src = obj.getString("front_src");
        MDResourceHelper.getInstance();
        MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(front_src, 1);
        frontUrls.put(layoutTemplateID, front_src);
      }

      if (obj.opt("die_cut_id") != null) {
        diecutID = obj.getString("die_cut_id");
      }

      JSONObject photo = obj.optJSONObject("photo");
      if (photo != null && photo.length() > 0) {

        PhotoPlacement placement = new PhotoPlacement();

        if (photo.opt("x") != null) {
          photo.getDouble("x");
        }

        if (photo.opt("y") != null) {
          photo.getDouble("y");
        }

        if (photo.opt("w") != null) {
          photo.getDouble("w");
        }

        if (photo.opt("h") != null) {
          photo.getDouble("h");
        }

        if (photo.opt("pan_x") != null) {
          photo.getDouble("pan_x");
        }

        if (photo.opt("pan_y") != null) {
          photo.getDouble("pan_y");
        }

        photoPlacement = placement;
      }

      JSONArray text = obj.optJSONArray("text");
      if (text != null) {
        int count = text.length();
        for (int i = 0; i < count; i++) {
          JSONObject caption = text.optJSONObject(i);
          if (caption != null) {
            MDFieldsCaptionItem captionItem = new MDFieldsCaptionItem();
            // getInt and getString throw when id, caption or txt is missing, which ends the whole
            // parse in the catch below and skips the remaining captions, raster items and
            // variant_id.
            captionItem.captionId = caption.getInt("id");
            captionItem.caption = caption.getString("caption");
            captionItem.hintText = caption.getString("txt");
            captionItem.mustEdit = JsonUtil.optBoolean(caption, "must_edit", false);
            // Every caption field gets a fixed limit of 100 characters, and must_edit defaults to
            // false when absent.
            captionItem.maxCharCount = 100;
            captionItems.add(captionItem);
          }
        }
      }

      JSONObject raster_objects = obj.optJSONObject("raster_objects");
      if (raster_objects != null) {
        JSONArray raster_object = raster_objects.optJSONArray("raster_object");
        if (raster_object != null) {
          for (int i = 0; i < raster_object.length(); i++) {
            JSONObject jobj = raster_object.optJSONObject(i);
            MDFieldsRasterItem rasterItem = MDFieldsRasterItem.fromJson(jobj);
            // Raster items are appended in array order.
            rasterItems.add(rasterItem);
          }
        }
      }

      // getString throws when variant_id is missing; as this is the last step, everything parsed
      // before it is kept and only variantId stays unset.
      variantId = obj.getString("variant_id");

    }
    catch (final Exception e) {
      e.printStackTrace();
    }
  }

  public final String getSyleNiaTemplatePhotoURL() {
    // Returns null when no image_src was stored under the current template id.
    if (!imageUrls.containsKey(layoutTemplateID)) {
      return null;
    }
    return imageUrls.get(layoutTemplateID);
  }
}
