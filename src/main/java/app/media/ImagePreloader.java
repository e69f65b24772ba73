/*
 * Gathers image URLs from the menu lists of the rectangle and square calendar types and queues
 * each non-empty one for download and caching. preloadImages checks a volatile flag, merges the
 * URLs of both menus into one HashSet so shared images are queued once, and then hands each URL to
 * MDResourceHelper. collectMenuUrls walks the menu styles by styleType, and collectItemUrls
 * supplies the four image fields of a pattern background.
 */
package app.media;

import android.text.TextUtils;

import app.calendar.CalendarConfig;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternBackground;
import app.menu.model.PatternColor;

import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.common.MDResourceHelper;

import java.util.HashSet;

public final class ImagePreloader {
	/**
	 * Set before any work begins, so later calls return at once, even when an earlier pass threw
	 * partway through.
	 */
	public static volatile boolean preloadStarted = false;

	public static void preloadImages() {
		// only preload once
		if (preloadStarted) {
			return;
		}
		preloadStarted = true;
		// A set, so a URL used by several styles or by both menus is queued only once, and null
		// fields collapse into a single null entry.
		HashSet<String> urlImages = new HashSet<>();
		BackgroundStyle[] rectangleCalendarMenu = CalendarConfig.getMenuList(IxriTra.IxriTraType.RectangleCalendar);
		if (rectangleCalendarMenu != null) {
			collectMenuUrls(rectangleCalendarMenu, urlImages);
		}
		BackgroundStyle[] squareCalendarMenu = CalendarConfig.getMenuList(IxriTra.IxriTraType.SquareCalendar);
		if (squareCalendarMenu != null) {
			collectMenuUrls(squareCalendarMenu, urlImages);
		}
		Logger.i("ColorPatternThemeHelper", "urlImages size " + urlImages.size());
		for (String url:urlImages) {
			// Drops the null and empty entries that collectItemUrls and the icon add may have put
			// into the set.
			if (!TextUtils.isEmpty(url)) {
				MDResourceHelper.getInstance();
				MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(url, 1);
			}
		}
	}

	public static void collectMenuUrls(BackgroundStyle[] menu, HashSet<String> urlImages) {
		for (BackgroundStyle backgroundStyle:menu) {
			// Type 1 adds nothing, type 2 is cast to PatternBackground, type 3 to PatternColor,
			// and any other value is skipped; a styleType that does not match the runtime class
			// throws ClassCastException.
			switch (backgroundStyle.styleType) {
				case 1: {
					// do nothing
					break;
				}
				case 2: {
					HashSet<String> items = collectItemUrls((PatternBackground) backgroundStyle);
					urlImages.addAll(items);
					break;
				}
				case 3: {
					HashSet<String> items = new HashSet<>();
					PatternColor patternColor = (PatternColor) backgroundStyle;
					items.add(patternColor.icon);
					// pageLoop is cast unchecked to a list, and a null pageLoop throws here; only
					// type 2 entries inside it add URLs, so nested pattern colors are not
					// descended into.
					for (BackgroundStyle style: (java.util.List<BackgroundStyle>) patternColor.pageLoop) {
						switch (style.styleType) {
							case 1: {
								// do nothing
								break;
							}
							case 2: {
								HashSet<String> patternUrls = collectItemUrls((PatternBackground) style);
								items.addAll(patternUrls);
								break;
							}
						}
					}
					urlImages.addAll(items);
					break;
				}
			}
		}
	}

	/**
	 * Returns the icon plus the square pattern, cover and back file paths; a HashSet keeps null,
	 * so absent fields stay as a null entry.
	 */
	public static HashSet<String> collectItemUrls(PatternBackground backgroundStyle) {
		HashSet<String> items = new HashSet<>();
		items.add(backgroundStyle.icon);
		items.add(backgroundStyle.patternFileSquare);
		items.add(backgroundStyle.patternCoverFileSquare);
		items.add(backgroundStyle.patternBackFileSquare);
		return items;
	}
}
