/*
 * Turns one card-layout JSON object into a template: the constructor calls
 * parseLayoutTemplateJson, which keeps the object, reads ids, product name, caption and print and
 * web sizes, then hands off to _parseHelper. _parseHelper queues the background and front images
 * for download and maps them to the layout id, and builds the photo slot, the caption slot and the
 * die-cut list. The getters only read the state that parsing leaves behind. Both parse methods
 * swallow every exception, so a failure partway through keeps whatever was set before it.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import android.graphics.Color;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayTemplate;

import java.util.ArrayList;
import java.util.HashMap;

import app.security.prefs.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MDSyleNiaTemplate extends MDBaseHolidayTemplate {

	/**
	 * Key names read from the layout JSON; the public ones are shared with other classes that read
	 * the same objects.
	 */
	public static String LTID = "id";

	public static String LTX = "x";

	public static String LTY = "y";

	public static String LTW = "w";

	public static String LTH = "h";

	public static String LTFONT = "font";

	public static String LTALIGN = "align";

	private static String PRINTW = "print_w";

	private static String PRINTH = "print_h";

	private static String WEBH = "web_h";

	private static String WEBW = "web_w";

	public static String DEFAULTCAPTION = "txt";

	public static String LTLEADING = "leading";

	public static String LTKERNING = "kerning";

	private static String SIMAGESRC = "image_src";

	private static String FIMAGESRC = "front_src";

	public static String SDESIGNS = "designs";

	private static String SIZE = "size";

	private static String SPRODUCTNAME = "product_name";

	private static String STEXT = "text";

	private static String STHUMB = "web_icon";

	private static String SKUKEY = "mapSku";

	private static String SCATEGORYID = "category_id";

	private static String SCAPTION = "caption";

	private static String SDIECUTS = "die_cuts";

	private static String SDIECUTID = "die_cut_id";

	private static String SPHOTO = "photo";

	private static String MULTILINE = "multiline";

	private static String MUSTEDIT = "must_edit";

	private static String COLOR = "color";

	private static String SORIENTATION = "orientation";
	
	private static String SOVERLAY = "overlay";
	
	private static String OPTIONID = "option_id";
	

	/**
	 * Both image maps are keyed by layoutTemplateID, so the URL getters find an entry only under
	 * the id current at the time the image key was parsed.
	 */
	public HashMap<String, String> templatephotouriMap = new HashMap<String, String>();

	public HashMap<String, String> templatephotoFronturiMap = new HashMap<String, String>();

	/**
	 * Read with optInt, so a missing or non-numeric size becomes 0.
	 */
	public int printW;

	public int printH;

	public int webH = 0;

	public int webW = 0;

	public static String PANX = "pan_x";

	public static String PANY = "pan_y";
	
	/**
	 * The exact object given to the constructor, kept so the layout can be written back out
	 * unchanged.
	 */
	private JSONObject original_layout = null;

	public MDSyleNiaCaptionSlot captionSlot;

	public MDSyleNiaPhotoSlot photoSlot;

	/**
	 * Filled in JSON order; duplicate ids are kept, and getDiecut returns the first one.
	 */
	private ArrayList<MDSyleNiaDieCut> diecuts = new ArrayList<MDSyleNiaDieCut>();

	/**
	 * All parsing happens here, so a template is fully built once the constructor returns.
	 */
	public MDSyleNiaTemplate(JSONObject layoutjson) {
		parseLayoutTemplateJson(layoutjson);
	}

	@Override
	public String getCategoryID() {
		return this.categoryID;
	}

	public String getDefaultDiecutID() {
		return this.diecutID;
	}

	/**
	 * Linear search by die-cut id; returns null when no cut matches.
	 */
	public MDSyleNiaDieCut getDiecut(String cutId) {
		for (MDSyleNiaDieCut cut : diecuts) {
			if (cut.diecutID.equals(cutId)) {
				return cut;
			}
		}
		return null;
	}

	public ArrayList<MDSyleNiaDieCut> getDiecuts() {
		return this.diecuts;
	}

	public String getHolidaCardTemplateFrontPhotoURL() {
		// Returns null when no front image was parsed for the current layout id.
		if (!this.templatephotoFronturiMap.containsKey(this.layoutTemplateID)) {
			return null;
		}
		return this.templatephotoFronturiMap.get(this.layoutTemplateID);
	}

	/**
	 * When the layout had no text object, this creates and keeps an empty caption slot, so callers
	 * get a non-null slot from here on.
	 */
	public MDSyleNiaCaptionSlot getSyleNiaTemplateCaptionSlot() {
		if (captionSlot == null) {
			captionSlot = new MDSyleNiaCaptionSlot();
		}
		return this.captionSlot;
	}

	/**
	 * Unlike the caption slot, this stays null when the layout has no photo object or that object
	 * is empty.
	 */
	public MDSyleNiaPhotoSlot getSyleNiaTemplatePhotoSlot() {
		return this.photoSlot;
	}

	public String getSyleNiaTemplatePhotoURL() {
		if (!this.templatephotouriMap.containsKey(this.layoutTemplateID)) {
			return null;
		}
		return this.templatephotouriMap.get(this.layoutTemplateID);
	}

	public int getWebH() {
		return webH;
	}

	public int getWebW() {
		return webW;
	}

	private void parseLayoutTemplateJson(JSONObject jlobj) {
		try {
			// Only the background map is cleared; the front map keeps any earlier entries.
			templatephotouriMap.clear();
			// Stored before anything else, so toJSON works even if a later read throws.
			original_layout = jlobj ;

			if (jlobj.opt(LTID) != null) {
				layoutTemplateID = jlobj.optString(LTID);
			}
			if (jlobj.opt(SCATEGORYID) != null) {
				categoryID = jlobj.optString(SCATEGORYID);
			}
			if (jlobj.opt(SPRODUCTNAME) != null) {
				productName = jlobj.optString(SPRODUCTNAME);
			}
			if (jlobj.opt(SCAPTION) != null) {
				templateCaption = jlobj.optString(SCAPTION);
			}
			// optString gives an empty string, not null, when xml_path is missing.
			xmlPath = jlobj.optString("xml_path");
			printW = jlobj.optInt(PRINTW);
			printH = jlobj.optInt(PRINTH);
			webH = jlobj.optInt(WEBH);
			webW = jlobj.optInt(WEBW);
			optionID = jlobj.optString(OPTIONID);
			// Slot, image and die-cut parsing run last, after the id these steps use as the map
			// key is set.
			_parseHelper(jlobj);
		} catch (Exception ex) {

		}
	}

	private void _parseHelper(JSONObject jlobj) {

		try {

			if (jlobj.opt(LTID) != null) {
				this.layoutTemplateID = jlobj.optString(LTID);
			}

			// The download is started at parse time; the map keeps the URL so the getters can
			// return it later.
			if (jlobj.opt(SIMAGESRC) != null) {
				String templatephotorl = jlobj.optString(SIMAGESRC);
				MDResourceHelper.getInstance().getClass();
				MDResourceHelper.DownloadAndCacheImageTask
				        .addDownLoadCacheTask(templatephotorl, 1);

				this.templatephotouriMap.put(this.layoutTemplateID,
				        templatephotorl);
			}
			if (jlobj.opt(FIMAGESRC) != null) {
				String templatephotorl = jlobj.optString(FIMAGESRC);
				MDResourceHelper.getInstance().getClass();
				MDResourceHelper.DownloadAndCacheImageTask
				        .addDownLoadCacheTask(templatephotorl, 1);

				this.templatephotoFronturiMap.put(this.layoutTemplateID,
				        templatephotorl);
			}

			// The default die cut is only an id; matching it to a parsed cut is left to getDiecut.
			if (jlobj.opt(SDIECUTID) != null) {
				String dci = jlobj.optString(SDIECUTID);
				this.diecutID = dci;
			}

			JSONObject photoslot = jlobj.optJSONObject(SPHOTO);
			// A present but empty photo object counts as no photo slot.
			if (photoslot != null && photoslot.length() > 0) {
				MDSyleNiaPhotoSlot photorect = new MDSyleNiaPhotoSlot();

				if (photoslot.opt(LTX) != null) {
					photorect.xslot = (float) photoslot.optDouble(LTX);
				}

				if (photoslot.opt(LTY) != null) {
					photorect.yslot = (float) photoslot.optDouble(LTY);
				}

				if (photoslot.opt(LTW) != null) {
					photorect.wslot = (float) photoslot.optDouble(LTW);
				}

				if (photoslot.opt(LTH) != null) {
					photorect.hslot = (float) photoslot.optDouble(LTH);
				}

				// Default pan for the template
				if (photoslot.opt(PANX) != null) {
					photorect.paint_x = (float) photoslot.optDouble(PANX);
				}

				if (photoslot.opt(PANY) != null) {
					photorect.paint_y = (float) photoslot.optDouble(PANY);
				}

				this.photoSlot = photorect;
			}

			JSONObject textslot = jlobj.optJSONObject(STEXT);
			if (textslot != null) {
				// Coordinates, caption and size stay at their defaults when their keys are
				// missing.
				MDSyleNiaCaptionSlot captionrect = new MDSyleNiaCaptionSlot();

				if (textslot.opt(LTX) != null) {
					captionrect.xslot = (float) textslot.optDouble(LTX);
				}

				if (textslot.opt(LTY) != null) {
					captionrect.yslot = (float) textslot.optDouble(LTY);
				}

				if (textslot.opt(LTW) != null) {
					captionrect.wslot = (float) textslot.optDouble(LTW);
				}

				if (textslot.opt(LTH) != null) {
					captionrect.hslot = (float) textslot.optDouble(LTH);
				}

				if (textslot.opt(DEFAULTCAPTION) != null) {
					captionrect.caption = textslot.optString(DEFAULTCAPTION);
				}

				captionrect.fontName = textslot.optString(LTFONT);

				captionrect.align = textslot.optString(LTALIGN);

				captionrect.rotate = textslot.optInt("rotate");

				captionrect.kerning = textslot.optString(LTKERNING);

				captionrect.leading = textslot.optString(LTLEADING);

				captionrect.isMultiLine = textslot.optBoolean(MULTILINE);

				// A missing key counts as 1, so editing is required by default; any other number,
				// such as 0 or 2, turns it off.
				captionrect.mustEdit = textslot.optInt(MUSTEDIT, 1) == 1;

				// The stored hex has no leading hash, so one is added: "FF0000" becomes "#FF0000".
				// A missing color gives just "#", which fails to parse, and the slot keeps its
				// default color.
				try {
					captionrect.color = Color.parseColor("#"
					        + textslot.optString(COLOR));
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Passing the current size as the fallback keeps the slot's default when the key
				// is missing.
				captionrect.size = textslot.optInt(SIZE, captionrect.size);

				// Keeps the whole text object so other code can read keys this parser does not
				// read.
				captionrect.optionsObject = textslot;

				this.captionSlot = captionrect;
			}

			JSONArray jdiecuts = jlobj.optJSONArray(SDIECUTS);
			if (jdiecuts != null) {
				for (int j = 0; j < jdiecuts.length(); j++) {
					JSONObject jcp = jdiecuts.optJSONObject(j);
					// Entries that are not objects are skipped and leave no gap in the list.
					if (jcp != null) {
						MDSyleNiaDieCut dicut = new MDSyleNiaDieCut();
						if (jcp.opt(SDIECUTID) != null) {
							dicut.diecutID = jcp.optString(SDIECUTID);
						}
						if (jcp.opt(SORIENTATION) != null) {
							dicut.orientation = jcp.optString(SORIENTATION);
						}
						if (jcp.opt(SOVERLAY) != null) {
							dicut.diecutURL = jcp.optString(SOVERLAY);
						}
						if (jcp.opt(STHUMB) != null) {
							dicut.webicon = jcp.optString(STHUMB);
						}
						
						if (jcp.opt(SKUKEY) != null) {
							dicut.skuKey = jcp.optString(SKUKEY);
						}
						
						diecuts.add(dicut);
					}
				}
			}

		} catch (Exception dex) {
		}
	}
	
	/**
	 * Returns the stored object itself, so changes made through it also change what toJSONString
	 * and toJSONFile write.
	 */
	public JSONObject toJSON(){
		return original_layout;
	}
	
	public String toJSONString(){
		if (original_layout == null){
			return null;
		}
		return original_layout.toString();
	}
	
	/**
	 * Writes the layout exactly as it was received, not the parsed fields.
	 */
	public void toJSONFile(String filePath){
		JsonFileReader.saveJSONToFile(filePath, original_layout);
	}
	
}
