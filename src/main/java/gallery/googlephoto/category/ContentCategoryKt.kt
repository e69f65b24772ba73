/*
 * Maps each ContentCategory value to a cover image URI string and a localized label for its album,
 * plus a title-cased name for event properties. Both when expressions cover the same eighteen
 * values in two groups. Any other value falls to the else branch, so a new enum value gets no
 * cover and the label Unknown until it is added to both.
 */
package gallery.googlephoto.category

import app.core3.LocaleHelper
import app.gallery7.UiResources
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import java.util.Locale

/**
 * Converts the drawable's URI to a string, and the safe call passes a null URI through. Callers
 * get null both for unmapped categories and for a failed lookup.
 */
fun ContentCategory.coverPhotoUrl(): String? {
	return when (this) {
		ContentCategory.HOLIDAYS -> UiResources.drawableToUri(R.drawable.g_category_vacation)?.toString()
		ContentCategory.BIRTHDAYS -> UiResources.drawableToUri(R.drawable.g_category_birthday)?.toString()
		ContentCategory.PETS -> UiResources.drawableToUri(R.drawable.g_category_pets)?.toString()
		ContentCategory.PEOPLE -> UiResources.drawableToUri(R.drawable.g_category_people)?.toString()
		ContentCategory.WEDDINGS -> UiResources.drawableToUri(R.drawable.g_category_wedding)?.toString()
		ContentCategory.LANDSCAPES -> UiResources.drawableToUri(R.drawable.g_category_landscapes)?.toString()
		ContentCategory.CITYSCAPES -> UiResources.drawableToUri(R.drawable.g_category_cityscapes)?.toString()
		ContentCategory.NIGHT -> UiResources.drawableToUri(R.drawable.g_category_night)?.toString()
		ContentCategory.FOOD -> UiResources.drawableToUri(R.drawable.g_category_food)?.toString()
		ContentCategory.FLOWERS -> UiResources.drawableToUri(R.drawable.g_category_flowers)?.toString()
		ContentCategory.SPORT -> UiResources.drawableToUri(R.drawable.g_category_sports)?.toString()
		ContentCategory.PERFORMANCES -> UiResources.drawableToUri(R.drawable.g_category_concerts)?.toString()
		ContentCategory.LANDMARKS -> UiResources.drawableToUri(R.drawable.g_category_landmarks)?.toString()

		// The second group uses icons rather than photos. DOCUMENTS, RECEIPTS and WHITEBOARDS
		// share one drawable, so their covers are identical.
		ContentCategory.SELFIES -> UiResources.drawableToUri(R.drawable.g_category_selfies_icon)?.toString()
		ContentCategory.SCREENSHOTS -> UiResources.drawableToUri(R.drawable.g_category_screenshots_icon)?.toString()
		ContentCategory.DOCUMENTS -> UiResources.drawableToUri(R.drawable.g_ic_gallery_jallator)?.toString()
		ContentCategory.RECEIPTS -> UiResources.drawableToUri(R.drawable.g_ic_gallery_jallator)?.toString()
		ContentCategory.WHITEBOARDS -> UiResources.drawableToUri(R.drawable.g_ic_gallery_jallator)?.toString()

		else -> null
	}
}

/**
 * Resolves the label through UiResources.resToString on each call. Unmapped values get the fixed,
 * untranslated literal Unknown.
 */
fun ContentCategory.displayName() = when(this) {
	// HOLIDAYS is the only label that depends on region: when LocaleHelper.isUS() is true it uses
	// the g_category_holidays_us string, otherwise the general one.
	ContentCategory.HOLIDAYS -> UiResources.resToString(if (LocaleHelper.isUS()) R.string.g_category_holidays_us else R.string.g_category_holidays)
	ContentCategory.BIRTHDAYS -> UiResources.resToString(R.string.g_category_birthdays)
	ContentCategory.PETS -> UiResources.resToString(R.string.g_category_pets)
	ContentCategory.PEOPLE -> UiResources.resToString(R.string.g_category_people)
	ContentCategory.WEDDINGS -> UiResources.resToString(R.string.g_category_weddings)
	ContentCategory.LANDSCAPES -> UiResources.resToString(R.string.g_category_landscapes)
	ContentCategory.CITYSCAPES -> UiResources.resToString(R.string.g_category_cityscapes)
	ContentCategory.NIGHT -> UiResources.resToString(R.string.g_category_night)
	ContentCategory.FOOD -> UiResources.resToString(R.string.g_category_food)
	ContentCategory.FLOWERS -> UiResources.resToString(R.string.g_category_flowers)
	ContentCategory.SPORT -> UiResources.resToString(R.string.g_category_sports)
	ContentCategory.PERFORMANCES -> UiResources.resToString(R.string.g_category_performances)
	ContentCategory.LANDMARKS -> UiResources.resToString(R.string.g_category_landmarks)

	ContentCategory.SELFIES -> UiResources.resToString(R.string.g_category_selfies)
	ContentCategory.SCREENSHOTS -> UiResources.resToString(R.string.g_category_screenshots)
	ContentCategory.DOCUMENTS -> UiResources.resToString(R.string.g_category_documents)
	ContentCategory.RECEIPTS -> UiResources.resToString(R.string.g_category_receipts)
	ContentCategory.WHITEBOARDS -> UiResources.resToString(R.string.g_category_whiteboards)

	else -> "Unknown"
}

/**
 * Lowercases with Locale.ROOT so the result does not vary with the device language, then
 * capitalizes only the first character. For example, PERFORMANCES becomes performances and then
 * Performances.
 */
fun ContentCategory.eventPropertyValue() = name.lowercase(Locale.ROOT).replaceFirstChar {
	// A first character that is not lower-case is kept unchanged. Titlecasing uses the default
	// locale, unlike the lowercasing step.
	if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
}
