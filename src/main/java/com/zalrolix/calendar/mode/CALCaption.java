/*
 * Holds one caption's state as a single JSON object whose keys (align, size, color, face, str,
 * slot, line-break offsets and cached layout values) are read and written through typed getters
 * and setters. The page-based constructors choose initial style values from the page template, the
 * page type and the last-used settings in preferences; several branches keep a remembered color
 * only if the page accepts it for the slot. refreshLinebreaks fits the text through
 * CaptionTextFitter using the cached layout values and can store the resulting break offsets.
 * getLinebreakText and getJsonWithLinebreaks then splice ¤ markers into the text at those offsets,
 * and the JSON constructor strips them again. Parceling writes only the JSON string.
 */
package com.zalrolix.calendar.mode;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.Locale;

import app.calendar2.FontManager2;
import app.colors.ColorUtils;
import app.config.PreferencesManager;
import app.font2.FontConfig;
import app.log.Logger;
import app.resources.CurrencyFormatter;
import app.util.MappingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CALCaption implements Parcelable {
	/****************
	  	Properties
	****************/
	public enum CaptionAlign {
	    /**
	     * Each constant's string is what is stored under "align" and in the last_align preference.
	     */
	    LEFT("left"), CERTER("center"), RIGHT("right");

	    public String value;

	    CaptionAlign(String align) {
	        this.value = align;
	    }
	    
	    /**
	     * Matches case-insensitively and returns null for null or unmatched input; setAlign turns
	     * null into removing "align", so an unknown remembered value clears the alignment.
	     */
	    public static CaptionAlign fromString(String value) {
	    	if (value != null) {
	    		for (CaptionAlign captionAlign : CaptionAlign.values()) {
	    			if (value.equalsIgnoreCase(captionAlign.value)) {
	    				return captionAlign;
	    			}
	    		}
	    	}
	    	return null;
	    }
	};
	
	public enum CaptionSize {
	    /**
	     * These one-letter codes are what is stored under "size" and in the last_size preference.
	     */
	    SMALL("s"), MEDIUM("m"), BIG("l");

	    public String value;

	    CaptionSize(String align) {
	        this.value = align;
	    }
	    
	    /**
	     * Returns null for unmatched input; setSize ignores null, so an unknown code leaves any
	     * earlier size in place and getLineHeightFactor then returns 1.
	     */
	    public static CaptionSize fromString(String value) {
	    	if (value != null) {
	    		for (CaptionSize captionSize : CaptionSize.values()) {
	    			if (value.equalsIgnoreCase(captionSize.value)) {
	    				return captionSize;
	    			}
	    		}
	    	}
	    	return null;
	    }
	};

	/**
	 * Set only by the page-based constructors; the JSON and Parcel constructors leave it null, and
	 * refreshLinebreaks passes it to CaptionTextFitter.initCaptionTracking.
	 */
	public CALPage page;
	/**
	 * Every caption property lives here, and it is the only thing writeToParcel serializes.
	 */
	public JSONObject captionData;

	/****************
		Functions
	****************/
	public CALCaption(CALPage page) {
		this.page = page;
		this.captionData = new JSONObject();
		try {
			// Social-book templates, and front or rear covers flagged social, take this branch;
			// inside it, a rear cover whose template lacks a rear caption layout gets fixed
			// center, small, black, Hind styling instead of remembered settings.
			if ((page.getTemplate() != null && page.getTemplate().isSocialBook()) 
					|| ((page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) && page.ixriTra != null && page.ixriTra.social)){
				if (page.pageType == CALPage.PageType.CoverRear && page.ixriTra != null && (page.getTemplate() == null || !page.getTemplate().hasRearCaptionLayout())) {
					setAlign(CALCaption.CaptionAlign.CERTER);;
					setSize(CALCaption.CaptionSize.SMALL);
					setColor(ColorUtils.hexStringForColor(0xFF000000));
					setFont(FontManager2.getInstance().findFontByName("Hind"));
				} else {
					setAlign(CALCaption.CaptionAlign.fromString(PreferencesManager.instance().getString("last_align", "center")));
					setSize(CALCaption.CaptionSize.fromString(PreferencesManager.instance().getString("last_size", "s")));
					String color = PreferencesManager.instance().getString("last_color", null);
					// captionData is still empty here, so getSlot yields an empty string and the
					// page's first color for that slot key becomes the fallback.
					int intColor = page.getCaptionColors(this.getSlot())[0];
					// A remembered color is kept only if it equals one of the page's accepted
					// colors; a saved color missing from the array leaves intColor at the first
					// entry.
					if (color != null) {
						int savedColor = ColorUtils.colorWithHexString(color);
						int[] colors = page.getCaptionColors(this.getSlot());
						for (int acceptedColor : colors) {
							if (acceptedColor == savedColor) {
								intColor = savedColor;
								break;
							}
						}
					}
					setColor(ColorUtils.hexStringForColor(intColor));
					// The last_font fallback is Slabo's fontCategory, the same form setFont stores
					// under "face" and getFont hands back to findFontByName.
					setFont(FontManager2.getInstance().findFontByName(PreferencesManager.instance().getString("last_font", FontManager2.getInstance().findFontByName("Slabo").fontCategory)));
				}
			} else{
				// Non-social pages take the same remembered-settings path as the social branch
				// above.
				setAlign(CALCaption.CaptionAlign.fromString(PreferencesManager.instance().getString("last_align", "center")));
				setSize(CALCaption.CaptionSize.fromString(PreferencesManager.instance().getString("last_size", "s")));
				String color = PreferencesManager.instance().getString("last_color", null);
				int intColor = page.getCaptionColors(this.getSlot())[0];
				if (color != null) {
					int savedColor = ColorUtils.colorWithHexString(color);
					int[] colors = page.getCaptionColors(this.getSlot());
					for (int acceptedColor : colors) {
						if (acceptedColor == savedColor) {
							intColor = savedColor;
							break;
						}
					}
				}
				setColor(ColorUtils.hexStringForColor(intColor));
				setFont(FontManager2.getInstance().findFontByName(PreferencesManager.instance().getString("last_font", FontManager2.getInstance().findFontByName("Slabo").fontCategory)));
			}
			
		} catch (JSONException e) {
			// A JSONException leaves captionData holding only the keys set before the failure.
			e.printStackTrace();
		}
	}
	
	public CALCaption(CALPage page, CALCaptionModel captionModel) {
		this.page = page;
		this.captionData = new JSONObject();
		
		try{
			// Social-book templates take alignment and color straight from the model but always
			// use small size and Hind.
			if (page.getTemplate() != null && page.getTemplate().isSocialBook() ) {
				setAlign(captionModel.alignment);
				setSize(CaptionSize.SMALL);
				setColor(captionModel.style);
				setFont(FontManager2.getInstance().findFontByName("Hind"));
			} else if (!page.isExtendedTemplate() && (page.pageType != CALPage.PageType.CoverRear || page.getTemplate() == null || !page.getTemplate().hasRearCaptionLayout())) {
				setAlign(CALCaption.CaptionAlign.fromString(PreferencesManager.instance().getString("last_align", captionModel.alignment != null ? captionModel.alignment.value : "center")));
				setSize(CALCaption.CaptionSize.fromString(PreferencesManager.instance().getString("last_size", "s")));
				String color = PreferencesManager.instance().getString("last_color", captionModel.style);
				setColor(color);
				setFont(FontManager2.getInstance().findFontByName(PreferencesManager.instance().getString("last_font", captionModel.fontFace)));
			} else {
				// The remaining pages use the model's alignment and vertical alignment, with
				// CERTER and 2 as defaults when they are unset (null or 0).
				if (captionModel.alignment != null) {
					setAlign(captionModel.alignment);
				} else {
					setAlign(CaptionAlign.CERTER);
				}
				if (captionModel.verticalAlignment != 0) {
					setVerticalAlign(captionModel.verticalAlignment);
				} else {
					setVerticalAlign(2);
				}
				setSize(CALCaption.CaptionSize.fromString(PreferencesManager.instance().getString("last_size", "s")));
				String color = PreferencesManager.instance().getString("last_color", null);
				// Accepted colors are looked up by the model's caption name rather than by
				// getSlot.
				int intColor = page.getCaptionColors(captionModel.caption)[0];
				if (color != null) {
					int savedColor = ColorUtils.colorWithHexString(color);
					int[] colors = page.getCaptionColors(captionModel.caption);
					for (int acceptedColor : colors) {
						if (acceptedColor == savedColor) {
							intColor = savedColor;
							break;
						}
					}
				}
				setColor(ColorUtils.hexStringForColor(intColor));
				setFont(FontManager2.getInstance().findFontByName(PreferencesManager.instance().getString("last_font", FontManager2.getInstance().findFontByName("Slabo").fontCategory)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public CALCaption(JSONObject captionDataObj) {
		// strip the ¤ line-break markers
		String jsonString = captionDataObj.toString();
		// The pattern is a regex escape for char 164, the marker getLinebreakText appends, so text
		// saved with markers comes back plain.
		jsonString = jsonString.replaceAll("\\u00A4", "");
		try {
			this.captionData = new JSONObject(jsonString);
			// Writing the text back turns a missing "str" into an explicit value, since optString
			// returns an empty string for an absent key.
			setText(getText());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public static FontConfig fontNameByNameString(String name) {
		return FontManager2.getInstance().findFontByName(name);
	}
	
    /**
     * Writes the same gravity name under both verticalAlign and verticalAlignment; 0 removes both,
     * and getVerticalAlign reads verticalAlign first.
     */
    public void setVerticalAlign(int verticalAlign) throws JSONException {
    	if (verticalAlign != 0){
    		captionData.put("verticalAlign", MappingUtils.gravityName(verticalAlign));
        	captionData.put("verticalAlignment", MappingUtils.gravityName(verticalAlign));
    	}else{
    		captionData.remove("verticalAlign");
        	captionData.remove("verticalAlignment");
    	}
    }

	/**
	 * Rebuilds the text with char 164 appended at each stored offset unless the character just
	 * before it is a newline; e.g. "abcdefgh" with breaks 3,6 becomes "abc¤def¤gh".
	 */
	public String getLinebreakText() {		
		String ret = getText();
		// Empty or missing text is logged and returned unchanged.
		if (TextUtils.isEmpty(ret)){
			Logger.e("WDCaption", "addWhiteSpaceWithLineBreaks--->ret==null!");
			return ret;
		}
		ArrayList<Integer> lineBreaks = getLinebreaks();
		if (lineBreaks != null && lineBreaks.size()>0) {
			StringBuilder bufferedString = new StringBuilder();
			try {
				// Runs one pass more than there are breaks so the tail after the last offset is
				// emitted; that final pass is skipped when the last offset already reaches the end
				// of the text.
				for (int i=0; i<=lineBreaks.size(); i++) {
					int currentLineBreak = 0;
					int nextLineBreak = 0;
					if (i>0) {
						currentLineBreak = lineBreaks.get(i-1);
						if (i==lineBreaks.size())
							if (ret.length()>lineBreaks.get(i-1))
								nextLineBreak = ret.length();
							else
								continue;
						else
							nextLineBreak = lineBreaks.get(i);
					} 
					else{
						currentLineBreak = 0;
						nextLineBreak = lineBreaks.get(i);
					}
	
					// Offsets are absolute indices into the text; a descending or out-of-range
					// offset makes substring throw, and the catch then falls back to the unmarked
					// text.
					StringBuilder temp = new StringBuilder(ret.substring(currentLineBreak, nextLineBreak));
					// The final segment never gets a marker.
					if (i != lineBreaks.size()){
						int length = nextLineBreak-1;
						if (ret.charAt(length) != '\n'){
							temp.append((char)164);
						}	
					}
					bufferedString.append(temp);
				}
			} catch (Exception e) {
				e.printStackTrace();
				bufferedString = new StringBuilder(getText());
			}
			ret = bufferedString.toString();
		}
		return ret;
	}
	
	/**
	 * After this getLinebreaks returns null, so getLinebreakText and getJsonWithLinebreaks give
	 * back the plain text until refreshLinebreaks saves new offsets.
	 */
	public void clearLinebreaks(){
		if (this.captionData != null){
			if (this.captionData.has("linebreaks"))
				this.captionData.remove("linebreaks");
			if (this.captionData.has("linebreaks_captionlinespace"))
				this.captionData.remove("linebreaks_captionlinespace");
			if (this.captionData.has("linebreaks_captionwidth"))
				this.captionData.remove("linebreaks_captionwidth");
			if (this.captionData.has("linebreaks_captionfontsize"))
				this.captionData.remove("linebreaks_captionfontsize");
			if (this.captionData.has("linebreaks_caption_maxlinecount"))
				this.captionData.remove("linebreaks_caption_maxlinecount");
			if (this.captionData.has("linebreaks_caption_slotpageratio"))
				this.captionData.remove("linebreaks_caption_slotpageratio");
		}
	}
	
	/**
	 * Returns captionData itself when there are no breaks or the cached max line count is 1 or
	 * less (a missing count reads as 0); otherwise it returns a copy whose "str" holds the
	 * ¤-marked text, leaving the stored text unmarked.
	 */
	public JSONObject getJsonWithLinebreaks() {
		JSONObject ret = this.captionData;
		ArrayList<Integer> lineBreaks = getLinebreaks();
		int maxLineCount = this.captionData.optInt("linebreaks_caption_maxlinecount");
		if ((lineBreaks != null && lineBreaks.size()>0) && (maxLineCount > 1)){
			try {
				ret = new JSONObject(this.captionData.toString());
				String strLineBreak = getLinebreakText();
				ret.remove("str");
				ret.put("str", strLineBreak);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	
	public CaptionAlign getAlign() {
		return CaptionAlign.fromString(captionData.optString("align"));
	}
	
	public String getColor() {
		return captionData.optString("color");
	}
	
	public String getText() {
		return captionData.optString("str");
	}
	
	/**
	 * "face" holds a fontCategory string, as written by setFont.
	 */
	public FontConfig getFont() {
		String font = captionData.optString("face");
		return FontManager2.getInstance().findFontByName(font);
	}
	
	/**
	 * Parses the comma-separated offsets written by setLinebreaks, skipping entries that fail to
	 * parse; e.g. "3,x,6" yields [3, 6]. Null means no breaks are stored.
	 */
	public ArrayList<Integer> getLinebreaks(){
		String strLineBreaks = captionData.optString("linebreaks");
		if (!TextUtils.isEmpty(strLineBreaks))
		{
			String[] linesStr = strLineBreaks.split(",");
			if (linesStr != null && linesStr.length>0){
				ArrayList<Integer> lineBreaks = new ArrayList<Integer>();
				for (String strLine: linesStr){
					try{
						int number = Integer.parseInt(strLine);					
						lineBreaks.add(number);
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				return lineBreaks;
			}
		}		
		return null;
	}
	
	public CaptionSize getSize() {
		return CaptionSize.fromString(captionData.optString("size"));
	}
	
	public String getSlot() {
		return captionData.optString("slot");
	}
	
	/**
	 * SMALL is the base factor of 1; BIG and MEDIUM (also the switch default) use fixed
	 * multipliers that are slightly lower for system-default fonts. A missing or unknown size
	 * returns 1 before font is read.
	 */
	public float getLineHeightFactor(FontConfig font) {
        float factor = 1.f;
        CaptionSize size = this.getSize();
        if (size == null)
            return factor;

        switch (size) {
            case SMALL:
                factor = 1.f;
                break;
            case BIG:
                factor = font.useSystemDefault ? 1.5130434f : 1.5217391f;
                break;
            case MEDIUM:
            default:
                factor = font.useSystemDefault ? 1.2434783f : 1.2608696f;
                break;
        }

        return factor;
    }
	
	/**
	 * Prefers verticalAlign and falls back to verticalAlignment, the two keys setVerticalAlign
	 * writes together.
	 */
	public int getVerticalAlign() {
		String JsonKey = "verticalAlign";
		if (captionData.has(JsonKey))
			return MappingUtils.parseGravity(captionData.optString(JsonKey));
		else 
			return MappingUtils.parseGravity(captionData.optString("verticalAlignment"));
	}

	public boolean isLocalEdited(){
		return this.captionData.optBoolean("is_local_edited");
	}
	
	/**
	 * Fits the current text using only layout values already cached in captionData, so font size,
	 * line spacing, width and height must be stored beforehand; a missing double reads as NaN and
	 * a missing line count as 0.
	 */
	public CaptionTextFitter.MultiLineFontParam refreshLinebreaks(boolean isSave, Rect outRect, boolean calcBoundRect) {
		String str = getText();
		float captionLineSpace = (float) captionData.optDouble("linebreaks_captionlinespace");
		int captionMaxLineCount = captionData.optInt("linebreaks_caption_maxlinecount");
		float captionWidth = (float) captionData.optDouble("linebreaks_captionwidth");
		float captionHeight = (float) captionData.optDouble("linebreaks_captionheight");
		float captionFontSize = (float) captionData.optDouble("linebreaks_captionfontsize");
		
		Logger.d("WDCaption", "refreshSocialCommentsLinebreaks--->captionMaxLineCount = " + captionMaxLineCount + ", captionWidth = " + captionWidth
				+ ", captionFontSize = " + captionFontSize + ", captionLineSpace = " + captionLineSpace);
		
		CaptionTextFitter.TextLayoutConfig caption = new CaptionTextFitter.TextLayoutConfig();
		caption.lineSpacing = captionLineSpace;
		caption.maxWidth = captionWidth;
		caption.maxHeight = captionHeight;
		caption.fontSize = captionFontSize;
		// With calcBoundRect the paint is built from the caption's own font, otherwise the
		// comments paint is used; both apply the page's tracking for this slot.
		caption.paint =  calcBoundRect ? CaptionTextFitter.initTextPaint(this.getFont(), captionFontSize,
				CaptionTextFitter.initCaptionTracking(page, this.getSlot())) : CaptionTextFitter.initCommentsTextPaint(captionFontSize, CaptionTextFitter.initCaptionTracking(page, this.getSlot()));
		CaptionTextFitter.MultiLineFontParam result = CaptionTextFitter.validateComments(str, caption);
		// A null result saves nothing and leaves outRect untouched.
		if (result != null) {
			// The new offsets are stored together with the layout values they were computed from,
			// writing back the same cached values read above.
			if (isSave) {
				try {
					setLinebreaks(result.lineBreaks);
					captionData.put("linebreaks_captionlinespace", captionLineSpace);
					captionData.put("linebreaks_captionwidth", captionWidth);
					captionData.put("linebreaks_captionheight", captionHeight);
					captionData.put("linebreaks_captionfontsize", captionFontSize);
					setLinebreakMaxLineCount(captionMaxLineCount);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (outRect != null) {
				// Copied field by field so the caller's own Rect is updated in place.
				outRect.left = result.bounds.left;
				outRect.top = result.bounds.top;
				outRect.right = result.bounds.right;
				outRect.bottom = result.bounds.bottom;
			}
		}

		return result;
	}
	/**
	 * Null removes "align" instead of storing an empty value.
	 */
	public void setAlign(CaptionAlign align) throws JSONException {
		if (align != null){
			captionData.put("align", align.value);
		}else{
			captionData.remove("align");
		}
	}
	
	public void setColor(String color) throws JSONException {
		captionData.put("color", color);
	}
	
	public void setText(String text) throws JSONException {
		captionData.put("str", text);
	}
	
	/**
	 * Stores the font's fontCategory, which getFont later passes back to findFontByName.
	 */
	public void setFont(FontConfig font) throws JSONException {
		captionData.put("face", font.fontCategory);
	}
	
	// linebreaks
	public void setLinebreaks(ArrayList<Integer> lineNums) {
		// Joins offsets with commas and no trailing separator, e.g. [3, 6] becomes "3,6", the form
		// getLinebreaks parses.
		try {
			String linesStr = new String();
			for (int i=0; i<lineNums.size(); i++){
				int number = lineNums.get(i);
				linesStr += String.valueOf(number);
				
				if (i != lineNums.size()-1)
					linesStr += ",";
			}
			captionData.put("linebreaks", linesStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the fitted font size with the other cached layout values.
	 */
	public void setFontSize(float fontSize) {
		try {
			captionData.put("linebreaks_captionfontsize", fontSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setLineSpacing(float lineSpacing) {
		try {
			captionData.put("linebreaks_captionlinespace", lineSpacing);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * getJsonWithLinebreaks only emits marked text when this count is above 1.
	 */
	public void setLinebreakMaxLineCount(int maxLineCount) {
		try {
			captionData.put("linebreaks_caption_maxlinecount", maxLineCount);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	// END linebreaks
	
	public void setOriginalText(String originaText){
		// Once is_text_cut_default is true, the stored original text is no longer overwritten.
		if (!captionData.optBoolean("is_text_cut_default")){
			try{
				captionData.put("original_str", originaText);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void setSize(CaptionSize size) throws JSONException {
		
		// Null is ignored, so the existing size stays.
		if (size != null)
			captionData.put("size", size.value);
		
	}
	
	public void setSlot(String slot) throws JSONException {
		captionData.put("slot", slot);
	}

	/**
	 * Uses the singular string only for exactly 1; the count is grouped by the default locale,
	 * e.g. 1234 prints as "1,234" in an English locale, followed by the lower-cased string.
	 */
	public static String formatLikeCount(int likeCount){
		if (likeCount == 1)
			return String.format(Locale.getDefault(), "%,d %s", likeCount, CurrencyFormatter.getString(R.string.cal_TXT_LIKE).toLowerCase());
		else
			return String.format(Locale.getDefault(), "%,d %s", likeCount, CurrencyFormatter.getString(R.string.cal_SELECT_META_DATA_ITEM_LIKES).toLowerCase());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null captionData writes null, which the Parcel constructor reads back as a null
		// captionData.
		dest.writeString(captionData == null ? null : captionData.toString());
	}
	
	/****************
		Members
	****************/
	public static final Creator<CALCaption> CREATOR = new Creator<CALCaption>() {
		public CALCaption createFromParcel(Parcel source) {
			return new CALCaption(source);
		}

		@Override
		public CALCaption[] newArray(int size) {
			return new CALCaption[size];
		}
	};

	/**
	 * Restores captionData only; page stays null after unparceling.
	 */
	public CALCaption(Parcel source) {
		String jsonStr = source.readString();
		if (jsonStr != null) {
			try {
				this.captionData = new JSONObject(jsonStr);
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
		}
	}

}
