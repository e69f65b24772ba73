/*
 * Shared caption behaviour for cover pages: choosing a caption colour palette, remembering
 * per-slot colour overrides, and fitting caption text. getCaptionColors picks one palette from the
 * template's text slot, the page's background pattern or the background colour.
 * getFirstCaptionColor then returns the slot's own styled colour only when that palette contains
 * it. overlappedRasterColors is shared state: onLayoutChanged writes to it, getSlotColorOverride
 * reads from it, and canEditCaptions checks whether it has any entries. createCaptionLayout runs
 * CaptionTextFitter against a frame the size of the screen.
 */
package com.zalrolix.calendar.mode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import app.colors.ColorUtils;
import app.core3.AppState;
import app.calendar.CalendarConfig;
import app.log.Logger;
import app.text.ArrayUtils;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;

import java.util.List;

import org.json.JSONObject;

public abstract class CALPageAbstractBaseCover extends CALPage {

	public CALPageAbstractBaseCover(PageType type) {
		super(type);
	}

	public CALPageAbstractBaseCover(JSONObject pageJson, IxriTra book) {
		super(pageJson, book);
	}

	public CALPageAbstractBaseCover(Parcel in) {
		super(in);
	}

	@Override
	public int getFirstCaptionColor(String slotName) {
		// Searches the text slots of the current layoutMode for the first slot whose caption
		// equals slotName; if none matches, textModel stays null.
		List<CALCaptionModel> textList = getTemplate().getTextSlots(layoutMode);
		CALCaptionModel textModel = null;
		for (int i = 0; textList != null && i < textList.size(); i++) {
			if (textList.get(i).caption.equals(slotName)) {
				textModel = textList.get(i);
				break;
			}
		}
		// colors[0] is the fallback on both paths below, so the palette must have at least one
		// entry.
		int colors[] = getCaptionColors(slotName);
		if (textModel != null && !TextUtils.isEmpty(textModel.style)) {
			int color = ColorUtils.colorWithHexString(textModel.style);
			// A styled colour is used only if the palette offers it. For example, a style of white
			// against a palette without white falls through to colors[0].
			if (ArrayUtils.arrayContains(colors, color)) {
				Logger.i("WDPageAbstractBaseCover", " template  id = " + templateName + " slotName " + slotName
						+ "  color  " + ColorUtils.hexStringForColor(color));
				return color;
			}
		}
		Logger.i("WDPageAbstractBaseCover", " template  id = " + templateName + " slotName " + slotName + "  color  " + ColorUtils.hexStringForColor(colors[0]));
		return colors[0];
	}
	
	

	@Override
	public int[] getCaptionColors(String slotName) {
		// A page not yet attached to a book falls back to the BookManager's current book.
		IxriTra _ixriTra = ixriTra == null ? BookManager.getInstance().currentBook : ixriTra;
		if (_ixriTra == null) {
			// With no book at all, the palette is derived from white.
			return CalendarConfig.getCatptionColors(ColorUtils.hexStringForColor(Color.WHITE));
		} else {
			TemplateLayout tem = getTemplate();
			CALCaptionModel textModel = null;
			if (tem != null) {
				// Slots are looked up in the template's first supported mode, not in layoutMode.
				// This requires supportedModes to be non-empty.
				List<CALCaptionModel> textList = tem.getTextSlots(tem.supportedModes.get(0));
				if (textList != null) {
					for (int i = 0; i < textList.size(); i++) {
						if (textList.get(i).caption.equals(slotName)) {
							textModel = textList.get(i);
							break;
						}
					}
				}
			}
			// Palette priority: the slot's hint when the slot has a PNG and the template does not
			// overlap; then the no-PNG cover palette; then the pattern palette; then the palette
			// for the background colour's hex string.
			if (textModel != null && !TextUtils.isEmpty(textModel.hint) && !textModel.isNoPng() && !tem.isOverlap) {
				return CalendarConfig.getCatptionColors(textModel.hint);
			} else {
				// The no-PNG palette applies if the template overlaps, the slot is marked no-PNG,
				// or the template disables the background menu.
				if (tem != null && (tem.isOverlap || (textModel != null && textModel.isNoPng()) || tem.bgMenuDisabled)) {
					return CalendarConfig.getCaptionColorsForNoPngCover();
				} else {
					return hasBackgroundPattern() ? CalendarConfig.getPatternCatptionColors(getPatternName())
							: CalendarConfig.getCatptionColors(ColorUtils.hexStringForColor(getBackgroundColorValue()));
				}
			}
		}

	}

	@Override
	public String getSlotColorOverride(String slotName) {
		String color = null;
		// Returns null when the map has not been created or holds no entry for slotName.
		if (overlappedRasterColors != null) {
			color = (String) overlappedRasterColors.get(slotName);
		}

		return color;
	}

	@Override
	public void onLayoutChanged(int color, String slotName) {
		try {
			// The colour is stored as a hex string. Nothing is stored when overlappedRasterColors
			// is null.
			String rasterColor = ColorUtils.hexStringForColor(color);
			if (overlappedRasterColors != null) {
				overlappedRasterColors.put(slotName, rasterColor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception is printed, noCaptionRasterColor is reset to null and the override map
			// is left unchanged.
			noCaptionRasterColor = null;
		}
	}

	@Override
	public boolean canEditCaptions() {
		// Caption editing is enabled only after at least one slot colour override has been
		// recorded.
		return overlappedRasterColors != null && !overlappedRasterColors.isEmpty();
	}

	/**
	 * Fits the caption text of a template slot into a screen-sized area.
	 */
	public CaptionTextFitter.FitResult createCaptionLayout(FragmentActivity activity, CALCaptionModel model, String textContent) {
		// Null text is logged and yields null, and no fitting takes place.
		if (textContent == null) {
			Logger.e("WDPageAbstractBaseCover", "refreshCaptionFontSize--->slot==null || editText==null!");
			return null;
		}
		CaptionTextFitter textFitter = new CaptionTextFitter();

		WindowManager windowManager = (WindowManager) (AppState.getApplication().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE));
		// The fitting frame is the default display's full pixel width and height, anchored at the
		// origin.
		int _screenW = windowManager.getDefaultDisplay().getWidth();
		int _screenH = windowManager.getDefaultDisplay().getHeight();

		textFitter.activity = activity;
		textFitter.slotKey = model.caption;
		textFitter.page = this;
		textFitter.textContent = textContent;
		textFitter.frameRect = new RectF(0, 0, _screenW, _screenH);
		textFitter.useScreenBaseline = true;

		return textFitter.fitCaption();
	}

}
