/*
 * The front cover page. Its constructor picks a default template and a layout mode that the
 * template supports. Background colour and pattern name are resolved from one chosen style; a
 * pattern-colour style contributes only its cover sub-style. After any reset or refresh,
 * syncWithLayout copies the front template's rear-cover template onto the book's back cover.
 * handleEditClick reports whether caption text overflows its slot.
 */
package com.zalrolix.calendar.mode;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import app.calendar.CalendarConfig;
import app.calendar2.CartPhotoItem;
import app.calendar2.PhotoSlot;
import app.imageedit.PhotoEditHelper2;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.menu.model.PatternBackground;
import app.menu.model.PatternColor;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CALPageCoverFront extends CALPageAbstractBaseCover {
	public static final Parcelable.Creator<CALPageCoverFront> CREATOR = new Parcelable.Creator<CALPageCoverFront>() {
		@Override
		public CALPageCoverFront createFromParcel(Parcel in) {
			return new CALPageCoverFront(in);
		}

		@Override
		public CALPageCoverFront[] newArray(int size) {
			return new CALPageCoverFront[size];
		}
	};

	public CALPageCoverFront(IxriTra.IxriTraType bookType) {
		super(PageType.CoverFront);
		this.bookType = bookType;
		// ModeEnlarge is the starting mode, and it is also the mode passed to the fallback
		// template query below.
		layoutMode = PageLayoutMode.ModeEnlarge;
		TemplateLayout defaultTemplate = LayoutTemplateManager.getInstance().getDefaultPageTemplate(bookType);
		if (defaultTemplate == null) {
			// The first argument is 1 for RectangleCalendar and 0 otherwise; the first match is
			// used.
			ArrayList<TemplateLayout> defaults = LayoutTemplateManager.getInstance().getTemplatesByType(
					bookType == IxriTra.IxriTraType.RectangleCalendar ? 1 : 0, 1, 1, layoutMode);
			if (defaults.size() > 0) {
				defaultTemplate = defaults.get(0);
			} else {
				defaultTemplate = LayoutTemplateManager.getInstance().getDefaultPageTemplate(bookType);
			}
		}
		if (defaultTemplate != null) {
			PageLayoutMode pageMode = PageLayoutMode.ModeEnlarge;
			ArrayList<PageLayoutMode> supportedModes = defaultTemplate.supportedModes;
			// Mode choice: ModeDefault when the template lists no modes or supports ModeDefault,
			// otherwise ModeDefaultCP. If ModeEnlarge is unsupported, ModeDefaultCP is used when
			// ModeEnlargeCP exists, else ModeDefault. If ModeEnlarge is supported, the mode stays
			// ModeEnlarge. For example, [ModeEnlargeCP] gives ModeDefaultCP.
			if (supportedModes == null || supportedModes.size() == 0 || supportedModes.contains(PageLayoutMode.ModeDefault)) {
				pageMode = PageLayoutMode.ModeDefault;
			} else if (supportedModes.contains(PageLayoutMode.ModeDefaultCP)) {
				pageMode = PageLayoutMode.ModeDefaultCP;
			} else if (!supportedModes.contains(PageLayoutMode.ModeEnlarge)) {
				pageMode = supportedModes.contains(PageLayoutMode.ModeEnlargeCP) ? PageLayoutMode.ModeDefaultCP : PageLayoutMode.ModeDefault;
			}

			layoutMode = pageMode;
			templateName = defaultTemplate.getIdentifier();
			// Runs after layoutMode and templateName are set, so it sees the final values.
			updateModeFromTemplate(defaultTemplate);

		}
	}

	public CALPageCoverFront(JSONObject pageJson, IxriTra book) {
		super(pageJson, book);
	}

	@Override
	public TemplateLayout getNormalTemplateByPhoto(CartPhotoItem photo) {
		return null;
	}
	


	@Override
	public void resetLayout() {
		super.resetLayout();
		// Syncing after super means the back cover follows the front template as it stands after
		// the reset.
		syncWithLayout();
	}
	
	@Override
	public void refreshLayout() {
		super.refreshLayout();
		syncWithLayout();
	}

	public void syncWithLayout() {
		if (ixriTra != null) {
			// Once ixriTra is set, the book is expected to have a back cover, because backCover is
			// dereferenced without a check.
			CALPage backCover = ixriTra.getBackCover();
			TemplateLayout layout = getTemplate();
			if (layout != null && layout.hasRearCoverTemplate()) {
				// Photos are cleared before the rear template is swapped in.
				backCover.clearPhotos();
				TemplateLayout rearTemplate = LayoutTemplateManager.getInstance()
						.findTemplate(layout.rearCoverTemplateId);
				backCover.setTemplate(rearTemplate);
				backCover.notifyIxriTraChanged();
			} else if (backCover.getTemplate() != null && backCover.getTemplate().hidden) {
				backCover.refreshLayout();
			}
		}

	}

	public CALPageCoverFront(Parcel in) {
		super(in);
	}

	@Override
	public String getDefaultCaptionText(CALCaptionModel model) {
		// Only slots with lineCount 5 get the template's default text; every other slot starts
		// empty.
		if (model.lineCount == 5) {
			return getTemplate().getDefaultCaptionText(layoutMode, model.caption);
		} else {
			return "";
		}
	}

	@Override
	public boolean isExtendedTemplate() {
		return false;
	}

	@Override
	public boolean isPlaceholder() {
		// A template with a fixed background colour makes this page a placeholder.
		return getTemplate() != null && getTemplate().hasFixedBgColor();
	}

	@Override
	public boolean hasBackgroundPattern() {
		// Placeholder covers never report a pattern, even when a pattern style is set.
		if (isPlaceholder()) {
			return false;
		}
		return !TextUtils.isEmpty(getPatternName());
	}

	@Override
	public PatternBackground getBackgroundPattern() {
		if (ixriTra == null)
			return null;
		String patternName = getPatternName();
		return CalendarConfig.getPatternByName(patternName);
	}

	@Override
	public String getPatternImageName() {
		PatternBackground patternBackground = getBackgroundPattern();
		if (patternBackground != null) {
			// Square calendars use the square cover image of the pattern.
			return bookType == IxriTra.IxriTraType.SquareCalendar ? patternBackground.patternCoverFileSquare
					: patternBackground.patternCoverFile;
		}
		return null;
	}

	@Override
	public int getBackgroundColorValue() {
		// check template
		if (isPlaceholder()) {
			// An unparsable fixed colour makes Color.parseColor throw; the exception is printed
			// and resolution continues with the style below.
			String rawValue = getTemplate() != null && getTemplate().hasFixedBgColor() ? getTemplate().fixedBgColor : null;
			if (!TextUtils.isEmpty(rawValue)) {
				try {
					int color = Color.parseColor(getTemplate() != null && getTemplate().hasFixedBgColor() ? getTemplate().fixedBgColor
							: null);
					return color;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (ixriTra == null) {
			return Color.WHITE;
		}

		// Style source: the template's default background when printedFlag is set and layout
		// extras exist, otherwise the page's own setting. hasBleedFlag overrides both.
		BackgroundStyle style = printedFlag && hasLayoutExtras() ? getTemplate().defaultBgColor : backgroundColorSetting;
		if (hasBleedFlag) {
			style = getBackgroundSetting();
		}
		if (style != null) {
			// Type 1 yields its colour. Type 3 yields its cover sub-style only when that sub-style
			// is type 1. Every other case, including pattern type 2, yields white.
			switch (style.styleType) {
				case 1: // plain color
					return ((HexColor) style).getColor();
				case 3: // pattern color with its own cover style
					BackgroundStyle coverBg = ((PatternColor) style).cover;
					if (coverBg != null && coverBg.styleType == 1) {
						return ((HexColor) coverBg).getColor();
					}
					break;
			}
		}
		return Color.WHITE;
	}

	@Override
	public String getPatternName() {
		if (ixriTra == null) {
			return null;
		}

		// The style is chosen exactly as in getBackgroundColorValue, so colour and pattern always
		// come from the same source.
		BackgroundStyle style = printedFlag && hasLayoutExtras() ? getTemplate().defaultBgColor : backgroundColorSetting;
		if (hasBleedFlag) {
			style = getBackgroundSetting();
		}
		if (style != null) {
			// Type 2 yields its name, and type 3 yields its cover sub-style's name only when that
			// sub-style is type 2; otherwise the result is null.
			switch (style.styleType) {
				case 2: // pattern
					return ((PatternBackground) style).name;

				case 3: // pattern color with its own cover style
					BackgroundStyle coverBg = ((PatternColor) style).cover;
					if (coverBg != null && coverBg.styleType == 2) {
						return ((PatternBackground) coverBg).name;
					}
					break;
			}
		}
		return null;
	}

	@Override
	public boolean handleEditClick(FragmentActivity activity) {
		// The first pass keeps captions whose slot has no model, or whose model has lineCount 5 or
		// 2.
		List<CALCaption> orderedCaptions = getOrderedCaptions();
		List<CALCaption> captions = new ArrayList<CALCaption>();
		for (CALCaption captionData : orderedCaptions) {
			CALCaptionModel captionModel = findTemplateItem(captionData.getSlot());
			if (captionModel == null || captionModel.lineCount == 5 || captionModel.lineCount == 2) {
				captions.add(captionData);
			}
		}
		// In the second pass, the first lineCount-2 caption decides the result outright. Other
		// modelled captions return true only on overflow and otherwise let the loop continue.
		// Captions with no model are skipped.
		for (int i = 0; i < captions.size(); i++) {
			CALCaption captionData = captions.get(i);
			CALCaptionModel captionModel = findTemplateItem(captionData.getSlot());
			if (captionModel != null && captionModel.lineCount == 2) {
				CaptionTextFitter.TextLayoutConfig config = new CaptionTextFitter.TextLayoutConfig();
				// Limits come from the caption's JSON; org.json's optDouble gives NaN for a
				// missing key.
				config.maxWidth = (float) captionData.captionData.optDouble("linebreaks_captionwidth");
				config.maxHeight = (float) captionData.captionData.optDouble("linebreaks_captionheight");
				config.lineSpacing = (float) captionData.captionData.optDouble("linebreaks_captionlinespace");
				captionData.captionData.optInt("linebreaks_caption_maxlinecount");
				config.fontSize = (float) captionData.captionData.optDouble("linebreaks_captionfontsize");
				config.paint = CaptionTextFitter.initCommentsTextPaint(config.fontSize,
						CaptionTextFitter.initCaptionTracking(this, captionModel.caption));
				String editText = captionData.getText();
				if (!TextUtils.isEmpty(editText)) {
					CaptionTextFitter.MultiLineFontParam param = CaptionTextFitter.validateComments(editText, config);
					// Overflow means the fitted string is shorter than the text. For example, 40
					// characters fitted to 32 returns true.
					if (param != null && param.validString != null && editText.length() > param.validString.length()) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} else if (captionModel != null) {
				String editText = captionData.getText();
				if (!TextUtils.isEmpty(editText)) {
					CaptionTextFitter.FitResult result = createCaptionLayout(activity, captionModel, editText);
					// The text overflows when the fitted text is shorter than what was entered.
					if (result != null && result.text != null && editText.length() > result.text.length()) {
						return true;
					} else {
						continue;
					}
				} else {
					continue;
				}
			}

		}
		return false;
	}

	@Override
	public boolean hasPhotos() {
		// A template without photo slots counts as having photos, so the page never looks empty.
		if (getTemplate() != null && getTemplate().hasNoPhotos()) {
			return true;
		} else {
			return photos.size() > 0;
		}
	}

	@Override
	public void storeAdjustedSlot(PhotoSlot slot) {
		// Only multi-slot layouts keep adjusted slot positions.
		if (!isMultiSlot()) {
			return;
		}
		super.storeAdjustedSlot(slot);
	}

	@Override
	public void onPhotoEditInfoReady(PhotoSlot slot, CALPhoto photo, PhotoEditHelper2 editHelper) {
		// Restores the photo's stored initial fit into the edit helper.
		if (photo != null && photo.imageMeta != null) {
			editHelper.setFitInit(photo.imageMeta.fitInit);
		}
	}
}
