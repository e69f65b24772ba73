package app.calendar2;

import java.util.function.Predicate;

/**
 * Predicate for font entry names
 */
public final class FontNameMatcher
	implements Predicate<Object>
{
	/** Store to work on */
	public final FontRepository store;

	/** Requested font name */
	public final String fontName;

	/** Require a system default */
	public final boolean requireSystem;

	/**
	 * C'tor
	 * @param store Store to use
	 * @param fontName Font name to test for
	 */
	public FontNameMatcher(final FontRepository store, final String fontName) {
		this.store = store;
		this.fontName = fontName;
		// Always true from this constructor. A match needs the entry and its looked-up family both
		// marked system.
		this.requireSystem = true;
	}

	@Override
	public final boolean test(final Object f)
	{
		FontRepository.FontEntry e = (FontRepository.FontEntry)f;
		String familyKey = e.familyKey;
		// The family is the first key accepted by ControllerHub for familyKey, or null when none
		// is.
		FontRepository.FontFamily family = (FontRepository.FontFamily)this.store.entriesByFamily.keySet().stream()
			.filter(new ControllerHub(familyKey, 0))
			.findFirst().orElse(null);

		// The name comparison is exact and case-sensitive. e.family must not be null.
		return e.family.equals(this.fontName) && (
			!this.requireSystem || (e.system && (family != null && family.system))
		);
	}
}
