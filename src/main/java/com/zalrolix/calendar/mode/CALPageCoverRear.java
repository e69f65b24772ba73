/*
 * The rear cover page. Its constructor picks a default template, skipping identifiers that start
 * with "99999". Colour and pattern-name resolution match the front cover. getBackgroundPattern
 * takes its name from the book's back cover and uses the pattern's back images. The layout can
 * never be unlocked. Parcelling appends the dedication caption, logoAligned and backCoverConfig
 * after the base data, in that order.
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
import com.zalrolix.calendar.info.CALBackCoverConfig;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CALPageCoverRear extends CALPageAbstractBaseCover {

	public CALPageCoverRear(IxriTra.IxriTraType bookType) {
		super(PageType.CoverRear);
		this.bookType = bookType;
		TemplateLayout defaultTemplate = LayoutTemplateManager.getInstance().getDefaultSquareTemplate(bookType);
		if (defaultTemplate == null) {
			ArrayList<TemplateLayout> defaults = LayoutTemplateManager.getInstance().getTemplatesByType(
					bookType == IxriTra.IxriTraType.SquareCalendar ? 1 : 0, 2, 1, layoutMode);
			if (defaults.size() > 0) {
				for (TemplateLayout templateLayout : defaults) {
					// Takes the first template whose identifier is non-null and does not start
					// with "99999". If none qualifies, defaultTemplate stays null and no template
					// is set.
					if (templateLayout.getIdentifier() != null && !templateLayout.getIdentifier().startsWith("99999")) {
						defaultTemplate = templateLayout;
						break;
					}
				}
			}
		}

		if (defaultTemplate != null) {
			templateName = defaultTemplate.getIdentifier();
			updateModeFromTemplate(defaultTemplate);
		}
	}

	public CALPageCoverRear(JSONObject pageJson, IxriTra book) {
		super(pageJson, book);
	}

	@Override
	public TemplateLayout getNormalTemplateByPhoto(CartPhotoItem photo) {
		return null;
	}

	@Override
	public boolean isExtendedTemplate() {
		// Unlike the front cover, which always answers false, this follows the page's
		// extended-layout state.
		return isLayoutExtended();
	}

	@Override
	public boolean isLayoutUnlocked() {
		// Always false, so the rear layout can never be unlocked.
		return false;
	}

	@Override
	public void setLayoutUnlocked(boolean isLayoutUnlocked) {
		// The argument is ignored and layoutUnlocked is forced to false, which matches
		// isLayoutUnlocked.
		this.layoutUnlocked = false;
	}

	@Override
	public CALCaption getDedicationCaption() {
		return dedicationCaption;
	}

	@Override
	public boolean isPlaceholder() {
		if (getTemplate() != null)
			return getTemplate().hasFixedBgColor();
		return false;
	}

	@Override
	public boolean hasBackgroundPattern() {
		if (isPlaceholder()) {
			return false;
		}
		return !TextUtils.isEmpty(getPatternName());
	}

	@Override
	public PatternBackground getBackgroundPattern() {
		if (ixriTra == null)
			return null;
		IxriTra book = ixriTra;
		// The pattern name is read from the book's back cover; a book without a back cover gives a
		// null name.
		String patternName = book.getBackCover() != null ? book.getBackCover().getPatternName() : null;
		return CalendarConfig.getPatternByName(patternName);
	}

	@Override
	public String getPatternImageName() {
		PatternBackground patternBackground = getBackgroundPattern();
		if (patternBackground != null) {
			// Square calendars use the square back image of the pattern.
			return bookType == IxriTra.IxriTraType.SquareCalendar ? patternBackground.patternBackFileSquare
					: patternBackground.patternBackFile;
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
		// extras exist, otherwise the page's setting. hasBleedFlag overrides both.
		BackgroundStyle style = printedFlag && hasLayoutExtras() ? getTemplate().defaultBgColor : backgroundColorSetting;
		if (hasBleedFlag) {
			style = getBackgroundSetting();
		}
		if (style != null) {
			// Type 1 yields its colour and type 3 yields only a type-1 cover sub-style; everything
			// else yields white.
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

		BackgroundStyle style = printedFlag && hasLayoutExtras() ? getTemplate().defaultBgColor : backgroundColorSetting;
		if (hasBleedFlag) {
			style = getBackgroundSetting();
		}
		if (style != null) {
			// Type 2 yields its name and type 3 yields only a type-2 cover sub-style's name;
			// everything else yields null.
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
		List<CALCaption> orderedCaptions = getOrderedCaptions();
		List<CALCaption> captions = new ArrayList<CALCaption>();
		for (CALCaption captionData : orderedCaptions) {
			CALCaptionModel captionModel = findTemplateItem(captionData.getSlot());
			// The first pass keeps captions with no model, or with lineCount 5 or 2.
			if (captionModel == null || captionModel.lineCount == 5 || captionModel.lineCount == 2) {
				captions.add(captionData);
			}
		}
		// The first lineCount-2 caption decides the result at once. Other modelled captions return
		// true only when the fitted text is shorter than the entered text.
		for (int i = 0; i < captions.size(); i++) {
			CALCaption captionData = captions.get(i);
			CALCaptionModel captionModel = findTemplateItem(captionData.getSlot());
			if (captionModel != null && captionModel.lineCount == 2) {
				CaptionTextFitter.TextLayoutConfig config = new CaptionTextFitter.TextLayoutConfig();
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
					// For example, 40 entered characters against a 32-character valid string means
					// overflow, so this returns true.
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
		// A template without photo slots counts as having photos.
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
		if (photo != null && photo.imageMeta != null) {
			// Restores the photo's stored initial fit into the edit helper.
			editHelper.setFitInit(photo.imageMeta.fitInit);
		}
	}

	public static final Parcelable.Creator<CALPageCoverRear> CREATOR = new Parcelable.Creator<CALPageCoverRear>() {
		@Override
		public CALPageCoverRear createFromParcel(Parcel in) {
			return new CALPageCoverRear(in);
		}

		@Override
		public CALPageCoverRear[] newArray(int size) {
			return new CALPageCoverRear[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// These three writes must stay in the same order as the reads in the Parcel constructor.
		dest.writeParcelable(dedicationCaption, flags);
		dest.writeByte(logoAligned ? (byte) 1 : (byte) 0);
		dest.writeSerializable(backCoverConfig);
	}

	public CALPageCoverRear(Parcel in) {
		super(in);
		// Read back in exactly the order writeToParcel wrote them, after the base page data.
		dedicationCaption = in.readParcelable(CALPageCoverRear.class.getClassLoader());
		logoAligned = in.readByte() == 1;
		backCoverConfig = (CALBackCoverConfig) in.readSerializable();
	}
}
