/*
 * Builds an in-memory page template from a JSON description and answers layout queries against it.
 * The constructor reads template-wide attributes. Then, for each of up to four layout variants
 * found under "layouts", it calls parseLayout to fill per-mode maps of photo, text, PNG, line and
 * rect slots, z-order lists and raster areas, with each slot list sorted by name. Order matters
 * here: layoutType and the growing supportedModes list are set before a mode's slots are parsed,
 * and both decide how cover photo slots are flagged. The slot getters look up a mode and fall back
 * to its normal/enlarged counterpart, while resolveLayoutMode and the static helpers map a
 * requested mode onto one the template offers.
 */
package com.zalrolix.calendar.mode;

import android.graphics.RectF;
import android.text.TextUtils;

import text.MessageBuilder;

import app.resources.CurrencyFormatter;
import app.calendar.CalendarConfig;
import app.calendar2.LayoutBox;
import app.calendar2.PhotoSlot;
import app.calendar2.SimpleSlot;
import app.calendar2.SlotRect;
import app.config.LogUtil;
import app.config.ViewUtils;
import app.imageloading2.ImageSourceType;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.util.MappingUtils;

import com.zalrolix.calendar.mode.CALCaption.CaptionAlign;
import com.zalrolix.calendar.mode.CALCaption.CaptionSize;
import com.zalrolix.calendar.mode.CALPage.PageLayoutMode;
import com.zalrolix.calendar.mode.IxriTra.IxriTraType;
import com.zalrolix.fpuk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are public and keep the defaults declared here for every JSON key the constructor does
 * not reach, including all keys after one that throws during parsing.
 */
public final class TemplateLayout {
   public Boolean enabled = Boolean.valueOf(false);
   /**
    * Handed to LayoutTemplateManager.getInstance to prefix asset names, and to
    * CALBookCoverLayers.loadLayers for PNG slot candidates.
    */
   public IxriTraType context;
   public String foilPng;
   public HashMap<PageLayoutMode, String> layoutIds = new HashMap();
   public String labelText;
   /**
    * In each per-mode map below, a key exists only when that mode's JSON held the matching slot
    * group. The getters rely on a missing key to fall back to the enlarge/shrink counterpart mode.
    */
   public HashMap<PageLayoutMode, ArrayList<LayoutBox>> lineSlotsByMode = new HashMap();
   public HashMap<PageLayoutMode, Boolean> noTextMergeByMode = new HashMap();
   public HashMap<PageLayoutMode, ArrayList<PhotoSlot>> photoSlotsByMode = new HashMap();
   public HashMap<PageLayoutMode, ArrayList<CALBookCoverLayers>> pngSlotsByMode = new HashMap();
   public HashMap<PageLayoutMode, ArrayList<SlotRect>> rasterAreasByMode = new HashMap();
   public HashMap<PageLayoutMode, ArrayList<SimpleSlot>> rectSlotsByMode = new HashMap();
   public String templateId;
   public String thumbnailDark;
   public String thumbnailLight;
   public HashMap<PageLayoutMode, ArrayList<CALCaptionModel>> textSlotsByMode = new HashMap();
   /**
    * Filled in the fixed order normal_nocap, normal_cap, bleed_nocap, bleed_cap, so at any point
    * during parsing it holds only the modes met so far.
    */
   public ArrayList<PageLayoutMode> supportedModes = new ArrayList();
   public String version = "1";
   public HashMap<PageLayoutMode, ArrayList<String>> zOrderByMode = new HashMap();
   /**
    * 0 for "inner", 1 for "cover", 2 for "rear" or "coverrear", and 1000 for an unknown or missing
    * "type".
    */
   public int layoutType = 0;
   public boolean isOverlap = false;
   public boolean hidePhotoBorder = false;
   public boolean bgMenuDisabled = false;
   public boolean hideLayoutMenu = false;
   public boolean logoLocked = false;
   /**
    * A value of zero or below makes hasNoPhotos true, which switches hasSlotsFor and
    * getPhotoSlotsBounds from photo slots to text slots.
    */
   public int photoCount;
   /**
    * 0 when the position key is empty, 1 for "left", 2 for "right"; any other value leaves the
    * default.
    */
   public int textAlignment = 0;
   /**
    * 1 social_book, 2 foil or foil_alone, 3 mask, 4 premade_book; hasFoil and isSocialBook test
    * these codes.
    */
   public int templateType = 0;
   /**
    * -1 when "photo_sharp" is empty, 0 portrait, 1 square, 2 landscape; any other value keeps -1.
    */
   public int shapeOrientation = -1;
   public int priority = 999;
   public String fixedBgColor = null;
   public BackgroundStyle defaultBgColor = null;
   public boolean foilAlone = false;
   public String rearCoverTemplateId = null;
   public boolean hidden = false;
   public boolean isLocked = false;
   public boolean hasCandidates = false;
   public int shapeType = 0;
   public JSONObject sourceJson = null;
   public ArrayList bgColorBlacklist = new ArrayList();
   /**
    * Stays null unless "years" is a non-empty array; entries that are not integers are stored as
    * -1.
    */
   public ArrayList years = null;

   public TemplateLayout(IxriTraType context, JSONObject json) {
      this.context = context;

      // Everything runs inside one try block. The first key that throws, such as a non-integer
      // "photo_count", skips every later step and leaves the object as it stood at that moment.
      try {
         this.photoSlotsByMode.clear();
         this.textSlotsByMode.clear();
         this.pngSlotsByMode.clear();
         this.noTextMergeByMode.clear();
         this.layoutIds.clear();
         this.supportedModes.clear();
         this.sourceJson = json;
         if(json.opt("id") != null) {
            this.templateId = json.getString("id");
         }

         // Only the exact value "square" gives 1; any other present value resets to 0, and an
         // absent key keeps the default 0.
         if(json.opt("template_shape") != null) {
            if("square".equals(json.getString("template_shape"))) {
               this.shapeType = 1;
            } else {
               this.shapeType = 0;
            }
         }

         if(json.opt("ver") != null) {
            this.version = json.getString("ver");
         }

         if(json.opt("photo_count") != null) {
            this.photoCount = json.getInt("photo_count");
         }

         // Matching ignores case. For example, "CoverRear" takes the rear branch and gives 2,
         // "Inner" gives 0, and "spine" gives 1000. layoutType must be set here, before the
         // layouts are parsed, because parseLayout reads it.
         if(json.opt("type") != null) {
            String layoutType = json.getString("type");
            if(layoutType.compareToIgnoreCase("cover") == 0) {
               this.layoutType = 1;
            } else if(layoutType.compareToIgnoreCase("rear") != 0 && layoutType.compareToIgnoreCase("coverrear") != 0) {
               if(layoutType.equalsIgnoreCase("inner")) {
                  this.layoutType = 0;
               } else {
                  this.layoutType = 1000;
               }
            } else {
               this.layoutType = 2;
            }
         } else {
            this.layoutType = 1000;
         }

         // Thumbnail names are stored only when non-empty, and always with the prefix from the
         // template manager.
         if(!TextUtils.isEmpty(json.optString("template_thumbnail_light"))) {
            this.thumbnailLight = LayoutTemplateManager.getInstance(context).getPrefixedName(json.optString("template_thumbnail_light"));
         }

         if(!TextUtils.isEmpty(json.optString("template_thumbnail_dark"))) {
            this.thumbnailDark = LayoutTemplateManager.getInstance(context).getPrefixedName(json.optString("template_thumbnail_dark"));
         }

         // Null when absent, which hasRearCoverTemplate treats as no rear cover.
         this.rearCoverTemplateId = json.optString("rear_cover_template_id", (String)null);
         this.hidden = ViewUtils.optBoolean(json, "hidden", false);
         // Each mode is added to supportedModes before its slots are parsed, so hasEnlargeMode
         // inside parseLayout sees only the modes met so far. For a cover with normal_nocap and
         // bleed_nocap, the normal photo slots get marked true and the bleed ones marked false. A
         // mode whose parse fails stays listed even if some of its maps stay empty.
         if(json.opt("layouts") != null) {
            JSONObject layouts = (JSONObject)json.get("layouts");
            PageLayoutMode pageLayoutMode;
            if(layouts.opt("normal_nocap") != null) {
               pageLayoutMode = PageLayoutMode.ModeDefault;
               this.supportedModes.add(pageLayoutMode);
               this.parseLayout(layouts, "normal_nocap", pageLayoutMode);
            }

            if(layouts.opt("normal_cap") != null) {
               pageLayoutMode = PageLayoutMode.ModeDefaultCP;
               this.supportedModes.add(pageLayoutMode);
               this.parseLayout(layouts, "normal_cap", pageLayoutMode);
            }

            if(layouts.opt("bleed_nocap") != null) {
               pageLayoutMode = PageLayoutMode.ModeEnlarge;
               this.supportedModes.add(pageLayoutMode);
               this.parseLayout(layouts, "bleed_nocap", pageLayoutMode);
            }

            if(layouts.opt("bleed_cap") != null) {
               pageLayoutMode = PageLayoutMode.ModeEnlargeCP;
               this.supportedModes.add(pageLayoutMode);
               this.parseLayout(layouts, "bleed_cap", pageLayoutMode);
            }
         }

         if(json.opt("photo_count") != null) {
            this.photoCount = json.getInt("photo_count");
         }

         // Only the integer 1 turns these flags on; a missing key or any other number leaves them
         // off.
         this.isOverlap = json.optInt("is_overlap", 0) == 1;
         this.hidePhotoBorder = json.optInt("hide_photoslot_border", 0) == 1;
         // optString gives an empty string when the key is absent, so foilPng becomes empty, not
         // null, and is prefixed only when non-empty.
         this.foilPng = json.optString("foilpng");
         if(!TextUtils.isEmpty(this.foilPng)) {
            this.foilPng = LayoutTemplateManager.getInstance(context).getPrefixedName(this.foilPng);
         }

         this.fixedBgColor = json.optString("fixed_bg_color", (String)null);
         this.bgMenuDisabled = ViewUtils.optBoolean(json, "bg_menu_disable", false);
         this.hideLayoutMenu = ViewUtils.optBoolean(json, "layout_menu_disable", false);
         this.logoLocked = ViewUtils.optBoolean(json, "logo_lock", false);
         // Chosen by prefix: "#..." becomes a HexColor, "theme_..." is looked up as a theme, and
         // any other non-empty name as a pattern. A lookup that finds nothing leaves whatever
         // those calls return.
         String defaultBgColorText = json.optString("default_bg_color", (String)null);
         if(!TextUtils.isEmpty(defaultBgColorText)) {
            if(defaultBgColorText.startsWith("#")) {
               this.defaultBgColor = new HexColor(defaultBgColorText);
            } else if(defaultBgColorText.startsWith("theme_")) {
               this.defaultBgColor = CalendarConfig.getThemeByName(defaultBgColorText);
            } else {
               this.defaultBgColor = CalendarConfig.getPatternByName(defaultBgColorText);
            }
         }

         // The blacklist is rebuilt from scratch. Empty entries, and entries
         // BackgroundStyle.parseString cannot turn into a style, are dropped.
         JSONArray arr = json.optJSONArray("bg_color_blacklist");
         if(this.bgColorBlacklist == null) {
            this.bgColorBlacklist = new ArrayList();
         } else {
            this.bgColorBlacklist.clear();
         }

         if(arr != null && arr.length() > 0) {
            for(int i = 0; i < arr.length(); ++i) {
               String item = arr.optString(i);
               if(!TextUtils.isEmpty(item)) {
                  BackgroundStyle style = BackgroundStyle.parseString(item);
                  if(style != null) {
                     this.bgColorBlacklist.add(style);
                  }
               }
            }
         }

         // The position, label and attribute keys come from LayoutTemplateManager constants.
         // Values the chains below do not recognise leave the field defaults unchanged.
         String positionText = json.optString(LayoutTemplateManager.keyPosition);
         this.labelText = json.optString(LayoutTemplateManager.keyReplaceTemplate);
         String tempType = json.optString(LayoutTemplateManager.keyAttr);
         String photoShape = json.optString("photo_sharp");
         if(TextUtils.isEmpty(positionText)) {
            this.textAlignment = 0;
         } else if(positionText.equalsIgnoreCase("left")) {
            this.textAlignment = 1;
         } else if(positionText.equalsIgnoreCase("right")) {
            this.textAlignment = 2;
         }

         if(TextUtils.isEmpty(tempType)) {
            this.templateType = 0;
         } else if(tempType.equalsIgnoreCase("social_book")) {
            this.templateType = 1;
         } else if(!tempType.equalsIgnoreCase("foil") && !tempType.equalsIgnoreCase("foil_alone")) {
            if(tempType.equalsIgnoreCase("mask")) {
               this.templateType = 3;
            } else if(tempType.equalsIgnoreCase("premade_book")) {
               this.templateType = 4;
            }
         } else {
            if(tempType.equalsIgnoreCase("foil_alone")) {
               this.foilAlone = true;
            }

            this.templateType = 2;
         }

         if(TextUtils.isEmpty(photoShape)) {
            this.shapeOrientation = -1;
         } else if(photoShape.equalsIgnoreCase("portrait")) {
            this.shapeOrientation = 0;
         } else if(photoShape.equalsIgnoreCase("square")) {
            this.shapeOrientation = 1;
         } else if(photoShape.equalsIgnoreCase("landscape")) {
            this.shapeOrientation = 2;
         }

         JSONArray yearsJson = json.optJSONArray("years");
         if(yearsJson != null && yearsJson.length() > 0) {
            this.years = new ArrayList();

            // optInt with -1 as fallback, so a years array of [2024, "x"] becomes [2024, -1].
            for(int idx = 0; idx < yearsJson.length(); ++idx) {
               this.years.add(Integer.valueOf(yearsJson.optInt(idx, -1)));
            }
         }
      } catch (Exception e) {
         // Failures are only logged; the caller still gets a half-filled object.
         LogUtil.error(e.toString());
      }

   }

   /**
    * Works from the enum's declaration order, not its names. The first two constants map to
    * ModeDefaultCP, the next two to ModeEnlargeCP, and any later constant keeps the initial
    * ModeDefaultCP. A null argument throws when ordinal() is called.
    */
   public static PageLayoutMode convertNormalModeToSocialMode(PageLayoutMode normalMode) {
      PageLayoutMode socialMode = PageLayoutMode.ModeDefaultCP;
      switch (normalMode.ordinal()) {
         case 0:
         case 1:
            socialMode = PageLayoutMode.ModeDefaultCP;
            break;
         case 2:
         case 3:
            socialMode = PageLayoutMode.ModeEnlargeCP;
      }
      return socialMode;
   }

   /**
    * Toggles the caption variant while keeping normal or enlarged size, so ModeDefault and
    * ModeDefaultCP map to each other. Any other mode, null included, gives null.
    */
   public static PageLayoutMode findRelevantLayoutModeByCP(PageLayoutMode layoutMode) {
      PageLayoutMode relevantMode = PageLayoutMode.ModeEnlargeCP;
      if(layoutMode == PageLayoutMode.ModeDefault) {
         relevantMode = PageLayoutMode.ModeDefaultCP;
      } else if(layoutMode == PageLayoutMode.ModeEnlarge) {
         relevantMode = PageLayoutMode.ModeEnlargeCP;
      } else if(layoutMode == PageLayoutMode.ModeDefaultCP) {
         relevantMode = PageLayoutMode.ModeDefault;
      } else if(layoutMode == PageLayoutMode.ModeEnlargeCP) {
         relevantMode = PageLayoutMode.ModeEnlarge;
      } else {
         relevantMode = null;
      }

      return relevantMode;
   }

   // Swaps between the normal and the enlarged (bleed) variant, keeping the caption setting.
   public static PageLayoutMode findRelevantLayoutModeByEnlargeShrink(PageLayoutMode layoutMode) {
      PageLayoutMode relevantMode;
      if(layoutMode == PageLayoutMode.ModeDefault) {
         relevantMode = PageLayoutMode.ModeEnlarge;
      } else if(layoutMode == PageLayoutMode.ModeEnlarge) {
         relevantMode = PageLayoutMode.ModeDefault;
      } else if(layoutMode == PageLayoutMode.ModeDefaultCP) {
         relevantMode = PageLayoutMode.ModeEnlargeCP;
      } else if(layoutMode == PageLayoutMode.ModeEnlargeCP) {
         relevantMode = PageLayoutMode.ModeDefaultCP;
      } else {
         relevantMode = null;
      }

      return relevantMode;
   }

   public boolean hasNoPhotos() {
      return this.photoCount <= 0;
   }

   /**
    * Expects arr to hold type as a JSON object; the constructor only calls this after checking the
    * key exists. If the value is not an object, layoutJson is null and the first read throws into
    * the catch at the end. Slot groups parsed before a failure stay stored.
    */
   public void parseLayout(JSONObject arr, String type, PageLayoutMode layoutMode) {
      try {
         JSONObject layoutJson = arr.optJSONObject(type);
         // Stored for every parsed mode, even when the mode has no slot groups at all.
         boolean noTextSlotMerge = layoutJson.optInt("noTextslotMerge", 0) == 1;
         this.noTextMergeByMode.put(layoutMode, noTextSlotMerge);
         if(layoutJson.optJSONObject("photoslots") != null) {
            JSONObject photoSlotJson = layoutJson.optJSONObject("photoslots");
            ArrayList photoSlotsList = new ArrayList();
            // JSONObject key order is not defined, so the list is sorted by slot name after the
            // loop to make slot order repeatable.
            Iterator photoSlotKeys = photoSlotJson.keys();

            while(photoSlotKeys.hasNext()) {
               String key = (String)photoSlotKeys.next();
               if(photoSlotJson.opt(key) != null) {
                  PhotoSlot photoSlot = new PhotoSlot();
                  photoSlot.caption = key;
                  JSONObject slotJson = photoSlotJson.optJSONObject(key);
                  if(slotJson.opt("x") != null) {
                     photoSlot.x = (float)slotJson.getDouble("x");
                  }

                  if(slotJson.opt("y") != null) {
                     photoSlot.y = (float)slotJson.getDouble("y");
                  }

                  if(slotJson.opt("w") != null) {
                     photoSlot.width = (float)slotJson.getDouble("w");
                  }

                  if(slotJson.opt("h") != null) {
                     photoSlot.height = (float)slotJson.getDouble("h");
                  }

                  if(!TextUtils.isEmpty(slotJson.optString("overlap_slot_name"))) {
                     photoSlot.overlapSlotName = slotJson.optString("overlap_slot_name");
                  }

                  // Only covers (layoutType 1) set marked. It depends on whether a bleed mode had
                  // already been added when this mode was parsed, so normal-size cover slots come
                  // out marked when bleed modes appear later in the fixed order.
                  if(this.layoutType == 1) {
                     if(this.hasEnlargeMode()) {
                        photoSlot.marked = false;
                     } else {
                        photoSlot.marked = true;
                     }
                  }

                  photoSlotsList.add(photoSlot);
               }
            }

            // Sorting uses String.compareTo, so "p10" comes before "p2".
            Collections.sort(photoSlotsList, new TemplateLayout.PhotoSlotNameComparator());
            this.photoSlotsByMode.put(layoutMode, photoSlotsList);
         }

         ArrayList textSlotsList = new ArrayList();
         Iterator textSlot;
         String textKey;
         if(layoutJson.optJSONObject("textslots") != null) {
            JSONObject textSlotJson = layoutJson.optJSONObject("textslots");
            textSlot = textSlotJson.keys();

            while(textSlot.hasNext()) {
               textKey = (String)textSlot.next();
               if(textSlotJson.opt(textKey) != null) {
                  CALCaptionModel captionModel = new CALCaptionModel();
                  captionModel.caption = textKey;
                     JSONObject cmSlotJson = textSlotJson.optJSONObject(textKey);
                     // Entries whose value is not a JSON object are skipped.
                     if (cmSlotJson == null) continue;
                     if(cmSlotJson.opt("x") != null) {
                        captionModel.x = (float)cmSlotJson.getDouble("x");
                     }

                     if(cmSlotJson.opt("y") != null) {
                        captionModel.y = (float)cmSlotJson.getDouble("y");
                     }

                     if(cmSlotJson.opt("w") != null) {
                        captionModel.width = (float)cmSlotJson.getDouble("w");
                     }

                     if(cmSlotJson.opt("h") != null) {
                        captionModel.height = (float)cmSlotJson.getDouble("h");
                     }

                     if(!TextUtils.isEmpty(cmSlotJson.optString("overlap_slot_name"))) {
                        captionModel.overlapSlotName = cmSlotJson.optString("overlap_slot_name");
                     }

                     // Text and placeholder pass through formatCaptionText, so any date token is
                     // resolved once, when the template is parsed, not when it is shown.
                     if(cmSlotJson.opt("str") != null) {
                        captionModel.text = this.formatCaptionText(cmSlotJson.getString("str"));
                     }

                     if(cmSlotJson.opt("place_holder") != null) {
                        captionModel.placeholder = this.formatCaptionText(cmSlotJson.getString("place_holder"));
                     }

                     if(cmSlotJson.opt("face") != null) {
                        captionModel.fontFace = cmSlotJson.getString("face");
                     }

                     if(cmSlotJson.opt("attr") != null) {
                        captionModel.kind = cmSlotJson.getString("attr");
                     }

                     if(cmSlotJson.opt("align") != null) {
                        captionModel.alignment = CaptionAlign.fromString(cmSlotJson.getString("align"));
                     }

                     if(cmSlotJson.opt("verticalAlignment") != null) {
                        captionModel.verticalAlignment = MappingUtils.parseGravity(cmSlotJson.getString("verticalAlignment"));
                     }

                     if(cmSlotJson.opt("size") != null) {
                        CaptionSize.fromString(cmSlotJson.getString("size"));
                     }

                     // Rotation is stored only when non-zero; a zero or non-numeric value keeps
                     // the model's default.
                     if(cmSlotJson.opt("slot_rotate") != null) {
                        double rotation = cmSlotJson.optDouble("slot_rotate", 0.0D);
                        if(Double.compare(rotation, 0.0D) != 0) {
                           captionModel.rotation = (float)rotation;
                        }
                     }

                     if(cmSlotJson.opt("max_h") != null) {
                        captionModel.maxHeight = (float)cmSlotJson.getDouble("max_h");
                     }

                     // Several JSON keys land in fields with other names: "leading" goes to angle,
                     // "text_leading_and" to weight, "text_tracking" to fontSize,
                     // "text_top_offset" to spacing, and "color" to style.
                     if(cmSlotJson.has("leading")) {
                        captionModel.angle = cmSlotJson.optDouble("leading");
                     }

                     if(cmSlotJson.has("text_leading_and")) {
                        captionModel.weight = cmSlotJson.optDouble("text_leading_and");
                     }

                     captionModel.fontSize = cmSlotJson.optInt("text_tracking", -10000);
                     if(cmSlotJson.has("text_top_offset")) {
                        captionModel.spacing = (float)cmSlotJson.optDouble("text_top_offset");
                     }

                     captionModel.style = cmSlotJson.optString("color", (String)null);
                     String textTypeStr;
                     // lineCount comes from "type" as an integer. "2" gives 2, while a non-numeric
                     // value such as "title", or a missing key, gives 5. findTextSlot matches
                     // slots on this number.
                     if(!TextUtils.isEmpty(cmSlotJson.optString("type"))) {
                        textTypeStr = cmSlotJson.optString("type");
                        captionModel.lineCount = cmSlotJson.optInt("type", 5);
                     } else {
                        captionModel.lineCount = 5;
                     }

                     // colorLight comes from "ref" and is an empty string, never null, when
                     // absent. findTextSlot compares its color argument against it.
                     captionModel.colorLight = cmSlotJson.optString("ref");
                     captionModel.colorDark = cmSlotJson.optString("cap_title_sid");
                     captionModel.bold = ViewUtils.optBoolean(cmSlotJson, "multi_lines", false);
                     captionModel.hint = cmSlotJson.optString("fixed_color_options_bgkey", (String)null);
                     // A JSON null is skipped. The prefixed name is first stored raw, then
                     // replaced by its parse as a file image source.
                     if(cmSlotJson.has("custom_foil_pattern") && !cmSlotJson.isNull("custom_foil_pattern")) {
                        textTypeStr = LayoutTemplateManager.getInstance(this.context).getPrefixedName(cmSlotJson.optString("custom_foil_pattern"));
                        captionModel.fontName = textTypeStr;
                        captionModel.fontName = ImageSourceType.FILE.parse(textTypeStr);
                     }

                     textSlotsList.add(captionModel);
               }
            }

            Collections.sort(textSlotsList, new TemplateLayout.TextSlotNameComparator());
            this.textSlotsByMode.put(layoutMode, textSlotsList);
         }

         ArrayList pngSlotsList = new ArrayList();
         if(layoutJson.optJSONObject("pngslots") != null) {
            JSONObject pngSlotJson = layoutJson.optJSONObject("pngslots");
            textSlot = pngSlotJson.keys();

            while(textSlot.hasNext()) {
               textKey = (String)textSlot.next();
               if(pngSlotJson.opt(textKey) != null) {
                  CALBookCoverLayers pngSlot = new CALBookCoverLayers();
                  pngSlot.layerName = textKey;
                     JSONObject pmgSlotJson = pngSlotJson.optJSONObject(textKey);
                     // Entries whose value is not a JSON object are skipped.
                     if (pmgSlotJson == null) continue;
                     if(pmgSlotJson.opt("x") != null) {
                        pngSlot.x = (float)pmgSlotJson.getDouble("x");
                     }

                     if(pmgSlotJson.opt("y") != null) {
                        pngSlot.y = (float)pmgSlotJson.getDouble("y");
                     }

                     if(pmgSlotJson.opt("w") != null) {
                        pngSlot.width = (float)pmgSlotJson.getDouble("w");
                     }

                     if(pmgSlotJson.opt("h") != null) {
                        pngSlot.height = (float)pmgSlotJson.getDouble("h");
                     }

                     if(!TextUtils.isEmpty(pmgSlotJson.optString("overlap_slot_name"))) {
                        pngSlot.overlapSlotName = pmgSlotJson.optString("overlap_slot_name");
                     }

                     // Flag mapping: "is_show_in_spine" sets foilEnabled, "show_original" sets
                     // hasFrontLayer, "is_raster" sets hasBackLayer, and
                     // "is_raster_no_color_change" sets hasSpine. hasBackLayer is the flag
                     // getRasterPngSlots and hasRasterPngSlots filter on.
                     pngSlot.foilEnabled = ViewUtils.optBoolean(pmgSlotJson, "is_show_in_spine", false);
                     pngSlot.hasFrontLayer = ViewUtils.optBoolean(pmgSlotJson, "show_original", false);
                     pngSlot.hasBackLayer = ViewUtils.optBoolean(pmgSlotJson, "is_raster", false);
                     if(pmgSlotJson.has("raster_color")) {
                        pmgSlotJson.optString("raster_color");
                     }

                     pngSlot.hasSpine = ViewUtils.optBoolean(pmgSlotJson, "is_raster_no_color_change", false);
                     // A single PNG slot with candidates sets the template-wide hasCandidates
                     // flag, and its layers are loaded through the slot with this template's
                     // context.
                     if(pmgSlotJson.has("candidates")) {
                        this.hasCandidates = true;
                        JSONObject candidatesJson = pmgSlotJson.optJSONObject("candidates");
                        pngSlot.loadLayers(this.context, candidatesJson);
                     }

                     ViewUtils.optBoolean(pmgSlotJson, "has_multiple_sentiments", false);
                     // The prefixed path is first assigned raw to frontPng, then replaced by its
                     // parse as a file image source.
                     if(pmgSlotJson.opt("png") != null) {
                        String pngPath = pngSlot.frontPng = LayoutTemplateManager.getInstance(this.context).getPrefixedName(pmgSlotJson.getString("png"));
                        pngSlot.frontPng = ImageSourceType.FILE.parse(pngPath);
                     }

                     // The reference slot name is kept in backPng.
                     if(pmgSlotJson.opt("position_ref_slot") != null) {
                        pngSlot.backPng = pmgSlotJson.optString("position_ref_slot");
                     }

                     if(pmgSlotJson.opt("is_foil") != null) {
                        pmgSlotJson.optInt("is_foil");
                     }

                     if(pmgSlotJson.opt(LayoutTemplateManager.keyAttr) != null) {
                        pmgSlotJson.optString(LayoutTemplateManager.keyAttr);
                     }

                     pngSlotsList.add(pngSlot);
               }
            }

            Collections.sort(pngSlotsList, new TemplateLayout.PngSlotNameComparator());
            this.pngSlotsByMode.put(layoutMode, pngSlotsList);
         }

         ArrayList lineSlotsList = new ArrayList();
         Iterator lineKeys;
         if(layoutJson.optJSONObject("lineslots") != null) {
            JSONObject lineSlotJson = layoutJson.optJSONObject("lineslots");
            lineKeys = lineSlotJson.keys();

            while(lineKeys.hasNext()) {
               String lineKey = (String)lineKeys.next();
               if(lineSlotJson.opt(lineKey) != null) {
                  LayoutBox lineBox = new LayoutBox();
                  lineBox.content = lineKey;
                     JSONObject lineJson = lineSlotJson.optJSONObject(lineKey);
                     if (lineJson == null) continue;
                     // optDouble without a fallback yields NaN for a missing key, and NaN then
                     // flows into the box fields below.
                     float x = (float)lineJson.optDouble("x");
                     float y = (float)lineJson.optDouble("y");
                     float w = (float)lineJson.optDouble("w");
                     float h = (float)lineJson.optDouble("h");
                     lineJson.optDouble("thickness");
                     // The line runs through the middle of its slot: horizontal when wider than tall, else vertical.
                     if(w > h) {
                        // A horizontal line stores its start x in x, its middle y in width, and
                        // its end x in height. For example, x=0.1, y=0.2, w=0.6, h=0.02 gives x
                        // 0.1, width 0.21, height 0.7.
                        double startX = lineBox.x = x;
                        lineBox.width = h / 2.0F + y;
                        lineBox.height = startX + w;
                     } else {
                        // A vertical line stores its middle x in x, its start y in width, and its
                        // end y in height. For example, x=0.5, y=0.1, w=0.02, h=0.8 gives x 0.51,
                        // width 0.1, height 0.9.
                        double startX = lineBox.x = w / 2.0F + x;
                        lineBox.width = y;
                        lineBox.height = y + h;
                     }

                     if(lineJson.opt("color") != null) {
                        // The line colour string is kept in label.
                        lineBox.label = lineJson.optString("color");
                     }

                     lineSlotsList.add(lineBox);
               }
            }

            Collections.sort(lineSlotsList, new TemplateLayout.LineSlotNameComparator());
            this.lineSlotsByMode.put(layoutMode, lineSlotsList);
         }

         ArrayList rectSlotsList = new ArrayList();
         Iterator rectKeys;
         if(layoutJson.optJSONObject("rectslots") != null) {
            JSONObject rectSlotJson = layoutJson.optJSONObject("rectslots");
            rectKeys = rectSlotJson.keys();

            while(rectKeys.hasNext()) {
               String rectKey = (String)rectKeys.next();
               // This check already skips non-object entries, so the null test after it never
               // skips anything further.
               if(rectSlotJson.optJSONObject(rectKey) != null) {
                  SimpleSlot rectSlot = new SimpleSlot();
                  rectSlot.description = rectKey;
                     JSONObject rectJson = rectSlotJson.optJSONObject(rectKey);
                     if (rectJson == null) continue;
                     if(rectJson.opt("x") != null) {
                        rectSlot.x = (float)rectJson.optDouble("x");
                     }

                     if(rectJson.opt("y") != null) {
                        rectSlot.y = (float)rectJson.optDouble("y");
                     }

                     if(rectJson.opt("w") != null) {
                        rectSlot.width = (float)rectJson.optDouble("w");
                     }

                     if(rectJson.opt("h") != null) {
                        rectSlot.height = (float)rectJson.optDouble("h");
                     }

                     if(!TextUtils.isEmpty(rectJson.optString("color"))) {
                        // The rect colour string is kept in title, and only when it is non-empty.
                        rectSlot.title = rectJson.optString("color");
                     }

                     rectSlotsList.add(rectSlot);
               }
            }

            Collections.sort(rectSlotsList, new TemplateLayout.RectSlotNameComparator());
            this.rectSlotsByMode.put(layoutMode, rectSlotsList);
         }

         // A list of slot names giving draw order. It is stored only when "z_order" is an array,
         // so a mode without one falls back through getZOrder.
         ArrayList<String> zOrder = new ArrayList<>();
         if(layoutJson.optJSONArray("z_order") != null) {
            JSONArray zOrderJson = layoutJson.optJSONArray("z_order");

            for(int i = 0; i < zOrderJson.length(); ++i) {
               zOrder.add(zOrderJson.getString(i));
            }

            this.zOrderByMode.put(layoutMode, zOrder);
         }

         ArrayList<SlotRect> rasterAreas = new ArrayList<>();
         if(layoutJson.optJSONArray("raster_areas") != null) {
            JSONArray rasterJson = layoutJson.optJSONArray("raster_areas");

            // Non-object entries are skipped; missing coordinates become NaN through optDouble.
            for(int i = 0; i < rasterJson.length(); ++i) {
               JSONObject slotJson = rasterJson.optJSONObject(i);
               if(slotJson != null) {
                  SlotRect area = new SlotRect();
                  area.x = (float)slotJson.optDouble("x");
                  area.y = (float)slotJson.optDouble("y");
                  area.width = (float)slotJson.optDouble("w");
                  area.height = (float)slotJson.optDouble("h");
                  rasterAreas.add(area);
               }
            }

            this.rasterAreasByMode.put(layoutMode, rasterAreas);
         }
      } catch (Exception e) {
         e.printStackTrace();
         LogUtil.error(e.toString());
      }

   }

   /**
    * Photoless templates are judged by text slots, all others by photo slots. Only the exact mode
    * key counts, without the counterpart fallback the getters use.
    */
   public boolean hasSlotsFor(PageLayoutMode layoutMode) {
      return this.hasNoPhotos()?(this.textSlotsByMode == null?false:this.textSlotsByMode.containsKey(layoutMode)):(this.photoSlotsByMode == null?false:this.photoSlotsByMode.containsKey(layoutMode));
   }

   /**
    * Tries the requested mode first, then its normal/enlarged counterpart, then its caption
    * counterpart. Example: a template offering only ModeDefault and ModeDefaultCP, asked for
    * ModeEnlargeCP, gets ModeDefaultCP from the second step. Asked for ModeEnlarge, it misses
    * ModeDefault and returns ModeEnlargeCP from the last step.
    */
   public PageLayoutMode resolveLayoutMode(PageLayoutMode requestedMode) {
      if(this.supportedModes.contains(requestedMode)) {
         return (requestedMode);
      } else {
         PageLayoutMode relevantLayoutMode = findRelevantLayoutModeByEnlargeShrink(requestedMode);
         if(this.supportedModes.contains(relevantLayoutMode)) {
            return (relevantLayoutMode);
         } else {
            relevantLayoutMode = findRelevantLayoutModeByCP(requestedMode);
            return (this.supportedModes.contains(relevantLayoutMode))?(relevantLayoutMode):(relevantLayoutMode);
         }
      }
   }

   /**
    * Null or empty gives -1. A non-numeric string such as "1.2" makes Integer.valueOf throw
    * NumberFormatException.
    */
   public int getVersion() {
      return this.version != null && !this.version.isEmpty()?Integer.valueOf(this.version).intValue():-1;
   }

   /**
    * Only covers and rear covers (layoutType 1 or 2) look up the template text. The first text
    * slot whose name matches ignoring case supplies it, taking the text field that
    * formatCaptionText already filled during parsing.
    */
   public String getDefaultCaptionText(PageLayoutMode layoutMode, String slotName) {
      String defaultText = null;
      if(this.layoutType == 1 || this.layoutType == 2) {
         ArrayList allTextSlots = this.getTextSlots(layoutMode);
         if(allTextSlots != null) {
            Iterator slotIterator = allTextSlots.iterator();

            while(slotIterator.hasNext()) {
               CALCaptionModel cs = (CALCaptionModel)slotIterator.next();
               if(cs.caption.equalsIgnoreCase(slotName)) {
                  try {
                     defaultText = cs.text;
                  } catch (Exception e) {
                     LogUtil.error(MessageBuilder.newStringBuilder("getDefaultCaptionText--->").append(e.toString()).toString());
                  }
                  break;
               }
            }
         }
      }

      // An empty or missing template text falls back to a resource string. Slot names beginning
      // "t0" get the main default caption, for example "t01", while every other name, such as
      // "t11", gets the other one.
      if(TextUtils.isEmpty(defaultText)) {
         if(slotName.startsWith("t0")) {
            defaultText = MessageBuilder.getString(R.string.cal_TXT_DEFAULT_CAPTION);
         } else {
            defaultText = MessageBuilder.getString(R.string.cal_TXT_DEFAULT_CAPTION_OTHERS);
         }
      }

      return (defaultText);
   }

   /**
    * Returns the slot margins of the normal-size layout, or null when neither ModeDefault nor
    * ModeDefaultCP has slots. Through getPhotoSlots and getTextSlots, a missing ModeDefault entry
    * is first looked up in its enlarged counterpart.
    */
   public RectF getPhotoSlotsBounds() {
      PageLayoutMode usedLayoutMode = PageLayoutMode.ModeDefaultCP;
      if(!this.hasSlotsFor(PageLayoutMode.ModeDefault) && !this.hasSlotsFor(PageLayoutMode.ModeDefaultCP)) {
         return null;
      } else {
         ArrayList slots;
         if(this.hasNoPhotos()) {
            slots = this.getTextSlots(PageLayoutMode.ModeDefault);
         } else {
            slots = this.getPhotoSlots(PageLayoutMode.ModeDefault);
         }

         // If the ModeDefault lookup gives nothing, the captioned ModeDefaultCP is tried next.
         if(slots == null || slots.size() <= 0) {
            if(this.hasNoPhotos()) {
               slots = this.getTextSlots(usedLayoutMode);
            } else {
               slots = this.getPhotoSlots(usedLayoutMode);
            }
         }

         Iterator slotIterator = slots.iterator();
         SlotRect leftSlot = null;
         SlotRect topSlot = null;
         SlotRect rightSlot = null;
         SlotRect bottomSlot = null;

         // Each extreme starts at the first slot and is replaced whenever a later slot reaches
         // further left, higher, further right or lower.
         while(slotIterator.hasNext()) {
            // Text slots are CALCaptionModel, which extends PhotoSlot, so this cast holds for both
            // slot kinds.
            SlotRect slot = (PhotoSlot)slotIterator.next();
            if(leftSlot == null) {
               leftSlot = slot;
            }

            if(topSlot == null) {
               topSlot = slot;
            }

            if(rightSlot == null) {
               rightSlot = slot;
            }

            if(bottomSlot == null) {
               bottomSlot = slot;
            }

            float slotX = slot.x;
            if(slotX < leftSlot.x) {
               leftSlot = slot;
            }

            float slotY = slot.y;
            if(slotY < topSlot.y) {
               topSlot = slot;
            }

            if(slotX + slot.width > rightSlot.x + rightSlot.width) {
               rightSlot = slot;
            }

            if(slotY + slot.height > bottomSlot.y + bottomSlot.height) {
               bottomSlot = slot;
            }
         }

         // left and top are the smallest x and y, but right and bottom are insets from the far
         // edge at 1.0. Two slots spanning x 0.1 to 0.4 and 0.5 to 0.9 give left 0.1 and right 1 -
         // 0.9 = 0.1.
         return (new RectF(leftSlot.x, topSlot.y, 1.0F - rightSlot.x - rightSlot.width, 1.0F - bottomSlot.y - bottomSlot.height));
      }
   }

   // Replaces a "{name:datePattern[:@AA|@aa]}" token with today's date in the region's locale.
   public String formatCaptionText(String originText) {
      // Only the first token counts: start is the first opening delimiter, and end is the first
      // closing one, which must come after start or nothing changes.
      String finalText = originText;
      int start = originText.indexOf(123);
      if(start > -1) {
         Logger.info("l", this.getIdentifier() + "  getFormatedCaptionText origin text: " + originText);
         int end = originText.indexOf(125);
         if(end > -1 && end > start) {
            // With the inner text split on ":", parts[1] is the date pattern and an optional
            // parts[2] picks the case. A pattern that itself contains ":" is cut at that colon.
            // Fewer than two parts leaves the text unchanged.
            String sub = originText.substring(start + 1, end);
            String[] parts = sub.split(":");
            if(parts.length >= 2) {
               String partF = parts[1];
               boolean usUpperCase = false;
               boolean stUpertCase = false;
               if(parts.length > 2) {
                  String tFormatter = parts[2];
                  if("@AA".equals(tFormatter)) {
                     usUpperCase = true;
                  } else if("@aa".equals(tFormatter)) {
                     stUpertCase = true;
                  }
               }

               // The first matching region check wins and picks the formatting locale; Belgium
               // uses the current locale, and no match keeps Locale.US.
               Locale sLocale = Locale.US;
               if(CurrencyFormatter.isFR()) {
                  sLocale = Locale.FRANCE;
               } else if(CurrencyFormatter.isUK()) {
                  sLocale = Locale.UK;
               } else if(CurrencyFormatter.isDE()) {
                  sLocale = Locale.GERMANY;
               } else if(CurrencyFormatter.isIT()) {
                  sLocale = Locale.ITALY;
               } else if(CurrencyFormatter.isES()) {
                  sLocale = new Locale("es", "ES");
               } else if(CurrencyFormatter.isIE()) {
                  sLocale = new Locale("en", "IE");
               } else if(CurrencyFormatter.isNL()) {
                  sLocale = new Locale("nl", "NL");
               } else if(CurrencyFormatter.isPL()) {
                  sLocale = new Locale("pl", "PL");
               } else if(CurrencyFormatter.isBE()) {
                  sLocale = CurrencyFormatter.getCurrentLocale();
               } else if(CurrencyFormatter.isAT()) {
                  sLocale = new Locale("de", "AT");
               }

               // An invalid pattern makes SimpleDateFormat throw IllegalArgumentException, which
               // is not caught here. During parsing it ends up in parseLayout's catch.
               SimpleDateFormat formater = new SimpleDateFormat(partF, sLocale);
               String formattedDate = formater.format(new Date());
               if(stUpertCase) {
                  formattedDate = formattedDate.toLowerCase(sLocale);
               } else if(usUpperCase) {
                  formattedDate = formattedDate.toUpperCase(sLocale);
               }

               // replace swaps every occurrence of the exact token text, not only the first, so a
               // repeated token is filled twice with the same date.
               finalText = originText.replace(originText.substring(start, end + 1), formattedDate);
               Logger.info("l", "getFormatedCaptionText textFinal : " + finalText);
            }
         }
      }

      return (finalText);
   }

   /**
    * Slot getters fall back to the enlarge/shrink counterpart when the exact mode has no entry,
    * and may still return null if neither has one. The text, line and rect getters return a new
    * empty list only when the whole map is null.
    */
   public ArrayList<CALCaptionModel> getTextSlots(PageLayoutMode layoutMode) {
      return (this.textSlotsByMode == null?new ArrayList():(this.textSlotsByMode.get(layoutMode) == null?this.textSlotsByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.textSlotsByMode.get(layoutMode)));
   }

   /**
    * Unlike getTextSlots, this getter and the photo, raster-area and z-order getters return null,
    * not an empty list, when the map is null.
    */
   public ArrayList<CALBookCoverLayers> getPngSlots(PageLayoutMode layoutMode) {
      return (this.pngSlotsByMode == null?null:(this.pngSlotsByMode.get(layoutMode) == null?this.pngSlotsByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.pngSlotsByMode.get(layoutMode)));
   }

   public ArrayList<LayoutBox> getLineSlots(PageLayoutMode layoutMode) {
      return (this.lineSlotsByMode == null?new ArrayList():(this.lineSlotsByMode.get(layoutMode) == null?this.lineSlotsByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.lineSlotsByMode.get(layoutMode)));
   }

   public ArrayList<PhotoSlot> getPhotoSlots(PageLayoutMode layoutMode) {
      return (this.photoSlotsByMode == null?null:(this.photoSlotsByMode.get(layoutMode) == null?this.photoSlotsByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.photoSlotsByMode.get(layoutMode)));
   }

   public ArrayList<SimpleSlot> getRectSlots(PageLayoutMode layoutMode) {
      return (this.rectSlotsByMode == null?new ArrayList():(this.rectSlotsByMode.get(layoutMode) == null?this.rectSlotsByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.rectSlotsByMode.get(layoutMode)));
   }

   public ArrayList<SlotRect> getRasterAreas(PageLayoutMode layoutMode) {
      return (this.rasterAreasByMode == null?null:(this.rasterAreasByMode.get(layoutMode) == null?this.rasterAreasByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.rasterAreasByMode.get(layoutMode)));
   }

   /**
    * Always returns a new list, empty when there are no PNG slots or none has hasBackLayer, the
    * flag read from "is_raster".
    */
   public ArrayList<CALBookCoverLayers> getRasterPngSlots(PageLayoutMode layoutMode) {
      ArrayList rasterSlots = new ArrayList();
      ArrayList allPngSlots = this.getPngSlots(layoutMode);
      if(allPngSlots != null && allPngSlots.size() > 0) {
         Iterator slotIterator = allPngSlots.iterator();

         while(slotIterator.hasNext()) {
            CALBookCoverLayers s = (CALBookCoverLayers)slotIterator.next();
            if(s.hasBackLayer) {
               rasterSlots.add(s);
            }
         }
      }

      return (rasterSlots);
   }

   /**
    * Joins id and version with a dot, such as "abc.1". A null templateId shows as "null.1".
    */
   public String getIdentifier() {
      return this.templateId + "." + this.version;
   }

   /**
    * Returns the first text slot, in name order, whose lineCount is non-zero and equal to lines
    * and whose colorLight equals color, or null if none does. A null color never matches.
    */
   public CALCaptionModel findTextSlot(PageLayoutMode layoutMode, String color, int lines) {
      ArrayList slotList = this.getTextSlots(layoutMode);
      if(slotList != null) {
         Iterator slotIterator = slotList.iterator();

         while(true) {
            CALCaptionModel cs;
            do {
               do {
                  if(!slotIterator.hasNext()) {
                     return null;
                  }

                  cs = (CALCaptionModel)slotIterator.next();
               } while(cs.lineCount == 0);
            } while(cs.lineCount != lines);

            if(cs.colorLight.equals(color)) {
               return (cs);
            }
         }
      } else {
         return null;
      }
   }

   public ArrayList<String> getZOrder(PageLayoutMode layoutMode) {
      return (this.zOrderByMode == null?null:(this.zOrderByMode.get(layoutMode) == null?this.zOrderByMode.get(findRelevantLayoutModeByEnlargeShrink(layoutMode)):this.zOrderByMode.get(layoutMode)));
   }

   /**
    * Reads only the exact mode, without the counterpart fallback, and is true as soon as one slot
    * reports text.
    */
   public boolean hasCaptionText(PageLayoutMode layoutMode) {
      List textSlotList = this.textSlotsByMode.get(layoutMode);
      if(textSlotList != null && textSlotList.size() > 0) {
         for(int i = 0; i < textSlotList.size(); ++i) {
            if(((CALCaptionModel)textSlotList.get(i)).hasText()) {
               return (true);
            }
         }
      }

      return (false);
   }

   /**
    * Same test as getRasterPngSlots but stops at the first match without building a list.
    */
   public boolean hasRasterPngSlots(PageLayoutMode layoutMode) {
      ArrayList pngSlotList = this.getPngSlots(layoutMode);
      if(pngSlotList != null && pngSlotList.size() > 0) {
         Iterator slotIterator = pngSlotList.iterator();

         while(slotIterator.hasNext()) {
            CALBookCoverLayers s = (CALBookCoverLayers)slotIterator.next();
            if(s.hasBackLayer) {
               return (true);
            }
         }
      }

      return (false);
   }

   /**
    * A rear cover layout that places its own captions: a rear template (layoutType 2) with text
    * slots in one of its modes.
    */
   public boolean hasRearCaptionLayout() {
      if(this.layoutType != 2) {
         return false;
      }
      // getTextSlots falls back across enlarge/shrink, so a mode also counts when only its
      // counterpart has text slots.
      for(PageLayoutMode mode : this.supportedModes) {
         ArrayList<CALCaptionModel> textSlots = this.getTextSlots(mode);
         if(textSlots != null && !textSlots.isEmpty()) {
            return true;
         }
      }
      return false;
   }

   public boolean hasRearCoverTemplate() {
      return !TextUtils.isEmpty(this.rearCoverTemplateId);
   }

   public boolean hasFixedBgColor() {
      return !TextUtils.isEmpty(this.fixedBgColor);
   }

   public boolean hasFoil() {
      return this.templateType == 2;
   }

   public boolean isFoilAlone() {
      return this.foilAlone;
   }

   public boolean isSocialBook() {
      return this.templateType == 1;
   }

   /**
    * Called during parsing, this sees only the modes added so far, which is what makes cover photo
    * slots come out marked differently per mode.
    */
   public boolean hasEnlargeMode() {
      return this.supportedModes != null && this.supportedModes.size() > 0 && (this.supportedModes.contains(PageLayoutMode.ModeEnlarge) || this.supportedModes.contains(PageLayoutMode.ModeEnlargeCP));
   }

   public boolean supportsMode(PageLayoutMode pageLayoutMode) {
      return this.supportedModes != null && this.supportedModes.size() > 0 && this.supportedModes.contains(pageLayoutMode);
   }

   /**
    * These comparators order slots by name with case-sensitive String.compareTo: "B1" sorts before
    * "a1", and "p10" before "p2". Names come from JSON keys, so parsed lists never hold a null
    * name.
    */
   public static final class LineSlotNameComparator implements Comparator {
      @Override
      public final int compare(Object o1, Object o2) {
         LayoutBox s1 = (LayoutBox)o1;
         LayoutBox s2 = (LayoutBox)o2;
         return s1.content.compareTo(s2.content);
      }
   }

   public static final class PhotoSlotNameComparator implements Comparator {
      @Override
      public final int compare(Object o1, Object o2) {
         PhotoSlot s1 = (PhotoSlot)o1;
         PhotoSlot s2 = (PhotoSlot)o2;
         return s1.caption.compareTo(s2.caption);
      }
   }

   public static final class PngSlotNameComparator implements Comparator {
      @Override
      public final int compare(Object o1, Object o2) {
         CALBookCoverLayers s1 = (CALBookCoverLayers)o1;
         CALBookCoverLayers s2 = (CALBookCoverLayers)o2;
         return s1.layerName.compareTo(s2.layerName);
      }
   }

   public static final class RectSlotNameComparator implements Comparator {
      @Override
      public final int compare(Object o1, Object o2) {
         SimpleSlot s1 = (SimpleSlot)o1;
         SimpleSlot s2 = (SimpleSlot)o2;
         return s1.description.compareTo(s2.description);
      }
   }

   /**
    * Compares the slot name (caption), which CALCaptionModel carries as a PhotoSlot.
    */
   public static final class TextSlotNameComparator implements Comparator {
      @Override
      public final int compare(Object o1, Object o2) {
         PhotoSlot s1 = (CALCaptionModel)o1;
         PhotoSlot s2 = (CALCaptionModel)o2;
         return s1.caption.compareTo(s2.caption);
      }
   }
}
