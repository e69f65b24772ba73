package app.calendar2;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Stream;

/**
 * Simple keys to streams mapping
 */
public final class KeyToStreamFunction
	implements Function<FontRepository.FontFamily, Stream<FontRepository.FontEntry>>
{
	/** Store to work on */
	public final FontRepository store;

	/**
	 * C'tor
	 * @param store Store to use
	 */
	public KeyToStreamFunction(final FontRepository store) {
		this.store = store;
	}

	@Override
	public final Stream<FontRepository.FontEntry> apply(final FontRepository.FontFamily fontFamily)
	{

		// Map.get returns null for a family that is not a key.
		final List<FontRepository.FontEntry> entries = this.store.entriesByFamily.get(fontFamily);
		// An unknown family throws NullPointerException here instead of giving an empty stream.
		Objects.requireNonNull(entries);
		return entries.stream();
	}
}
