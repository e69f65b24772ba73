/*
 * Builds a month-page caption from a template TextElement, copying its style, slot name, texts,
 * spacing and line settings into the JSON inherited from MDMultiBaseCaption and marking the slot
 * as initial. It reports a fixed month index of 1 through ICALMonthElement.
 */
package com.zalrolix.calendar.mode;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDMultiBaseCaption;

import app.calendar2.TextElement;
import app.colors.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CALMonthCaption extends MDMultiBaseCaption implements ICALMonthElement {

	public TextElement template;

	@Override
	public int getMonthIndex() {
		// Fixed per element kind; CALMonthLine returns 3 for the same method.
		return 1;
	}

	public CALMonthCaption(TextElement item) {
		// json is created first so the direct json.put calls below have an object to write to.
		json = new JSONObject();
		template = item;
		try {
			MDBaseCaption.BaseCaptionAlign mAlignment = MDBaseCaption.BaseCaptionAlign.fromString(item.alignment);
			setAlign(mAlignment);
			MDBaseCaption.BaseCaptionType type = MDBaseCaption.BaseCaptionType.fromString(item.textType);
			setType(type);
			setFontFace(item.face);
			// The template's int color is converted to the hex string form that setColor takes.
			setColor(ColorUtils.hexStringForColor(item.textColor));
			String slot = item.name;
			json.put("slot", slot);
			float mLineHeight = item.lineHeight;
			json.put("line_height", mLineHeight);
			setText(item.defaultText);
			setPlaceholder(item.placeholder);
			setFontStyle(item.fontStyle);
			setHint(item.sampleText);
			setDefaultHint(item.sampleText);
			float top_spacing = item.topSpacing;
			json.put("top_spacing", top_spacing);
			setLineMode(MDMultiBaseCaption.DEFAULT_LINE_MODE);
			setLineCount(item.maxLine);
			json.put("is_text_slot_initial", true);
		} catch (JSONException jsonEx){
			jsonEx.printStackTrace();
		}
	}
}
