package app.resources;

import app.core3.AppState;
import app.core3.LocaleHelper;

import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

import pricing.CurrencyFormat;

/**
 * Helper class to be used for formatting currency prices.
 */
public final class CurrencyFormatter {

	/**
	 * Locale has no constant for Ireland, so this one instance is built once and reused.
	 */
	private static final Locale IRISH_LOCALE_EN = new Locale("en", "IE");
	
	/**
	 * Get the default locale used for formatting regional currency string.
	 * <p>
	 * To properly format currency,use {@link #formatCurrency(Locale locale, float amount, boolean removeCents)} with specified locale.
	 * @see #formatCurrency(Locale, float, boolean)
	 */
	public static Locale getCurrentLocale() {
		// Follows the country chosen in app state, not the device's default locale.
		return AppState.getCountry().locale;
	}
	
	/**
	 * Get current locale string code.
	 */
	public static String getLocaleString() {
		return LocaleHelper.getLocaleString();
	}
	
	/**
	 * Check if current app locale is US
	 */
	public static boolean isUS() {
		return LocaleHelper.isUS();
	}
	
	/**
	 * Check if current app locale is FR
	 */
	public static boolean isFR() {
		return LocaleHelper.isFR();
	}
	
	/**
	 * Check if current app locale is UK
	 */
	public static boolean isUK() {
		return LocaleHelper.isUK();
	}
	
	/**
	 * Check if current app locale is DE
	 */
	public static boolean isDE() {
		return LocaleHelper.isDE();
	}
	
	/**
	 * Check if current app locale is IT
	 */
	public static boolean isIT() {
		return LocaleHelper.isIT();
	}

	/**
	 * Check if current app locale is CA
	 */
	public static boolean isCA() {
		return LocaleHelper.isCA();
	}

	/**
	 * Check if current app locale is ES
	 */
	public static boolean isES() {
		return LocaleHelper.isES();
	}

	/**
	 * Check if current app locale is Netherlands
	 */
	public static boolean isNL() {
		return LocaleHelper.isNL();
	}

	/**
	 * Check if current app locale is BE
	 */
	public static boolean isBE() {
		return LocaleHelper.isBE();
	}

	/**
	 * Check if current app locale is PL
	 */
	public static boolean isPL() {
		return LocaleHelper.isPL();
	}

	/**
	 * Check if current app locale is IE
	 */
	public static boolean isIE() {
		return LocaleHelper.isIE();
	}

	/**
	 * Check if current app locale is AT
	 */
	public static boolean isAT() {
		return LocaleHelper.isAT();
	}


	/**
	 * Check if current language is FR
	 */
	public static boolean isLaunguageFR() {
		return LocaleHelper.isLaunguageFR();
	}
	
	/**
	 * Check if current language is NL
	 */
	public static boolean isLaunguageNL() {
		return LocaleHelper.isLaunguageNL();
	}


	/**
	 * Format amount to currency string with a comma decimal separator and the currency symbol of the specified locale placed after the number.
	 */
	public static String formatCurrency(final Locale locale, final float amount, final boolean removeCents) {
		// Symbol for requested currency
		final NumberFormat baseNumFormat = NumberFormat.getCurrencyInstance(locale);
		// The symbol comes from the locale's currency, for example "€" for Locale.ITALY.
		final String currencySymbol = baseNumFormat.getCurrency().getSymbol();

		// Work out number
		final DecimalFormat format = new DecimalFormat("#,##0.00");
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		// The decimal separator is forced to a comma for every locale; the grouping separator
		// stays the locale's own.
		symbols.setDecimalSeparator(',');
		format.setDecimalFormatSymbols(symbols);
		// For example, with Locale.ITALY 1234.5 gives "1.234,50 €", and 100 with removeCents gives
		// "100 €".
		final String formattedPrice = format.format(amount);

		// Clean up zero cents and return with currency sign
		return formattedPrice.endsWith(",00") && removeCents ? formattedPrice.replace(",00", "") + " " + currencySymbol : formattedPrice + " " + currencySymbol;
	
	}
	
	/**
	 * Format amount to currency string according to current region set by app.
	 * 
	 * @param amount The currency amount
	 * @param removeCents Whether cents should be removed when underlying amount equals exact whole value i.e. 100.00 becomes 100
	 */
	public static String getRegionPrice(final float amount, final boolean removeCents) {
		
		// Any region not matched below is formatted as US.
		Locale formatLocale = Locale.US;
		// France, Italy and French-language Belgium return through formatCurrency (comma decimals,
		// symbol after the number). The other regions fall through to the locale's standard
		// currency format.
		if (CurrencyFormatter.isFR()) {
			formatLocale = Locale.FRANCE;
			return formatCurrency(formatLocale, amount, removeCents);
		} else if (isUK()) {
			formatLocale = Locale.UK;
		} else if (isDE()) {
			formatLocale = Locale.GERMANY;
		} else if (isIT()) {
			formatLocale = Locale.ITALY;
			return formatCurrency(formatLocale, amount, removeCents);
		} else if (isCA()) {
			formatLocale = Locale.CANADA;
		} else if (isES()) {
			formatLocale = new Locale("es", "ES");
		} else if (isIE()) {
			formatLocale = IRISH_LOCALE_EN;
		} else if (isNL()) {
			formatLocale = new Locale("nl", "NL");
		} else if (isPL()) {
			formatLocale = new Locale("pl", "PL");
		} else if (isBE()) {
            // Belgium: French language uses the French format, otherwise the Dutch one.
		    if (!isLaunguageFR()) {
		        formatLocale = new Locale("nl", "NL");
            } else {
			    formatLocale = Locale.FRANCE;
			    return formatCurrency(formatLocale, amount, removeCents);
            }
		} else if (CurrencyFormatter.isAT()) {
			// Austria delegates entirely to CurrencyFormat and skips the formatting below.
			return CurrencyFormat.getRegionPrice(new Locale("de", "AT"), amount, removeCents, false, false);
		}
		
		final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(formatLocale);
		if (removeCents) {
	        // Check whether amount is whole value e.g. 99.00 or 0.00 vs. 99.50
	        final BigDecimal bd = BigDecimal.valueOf(amount).setScale(2, currencyFormat.getRoundingMode());
	        if (bd.subtract(BigDecimal.valueOf(bd.intValue())).compareTo(BigDecimal.ZERO) == 0) {
				// 98.00 formatted as "98"
	            currencyFormat.setMaximumFractionDigits(0);
	        }
		}
		return currencyFormat.format(amount);
	}
	
	/**
	 * Convenience function to get string resources.
	 */
	public static String getString(int resId) {
		// Prefers the most recent activity so the string resolves with its configuration. Falls
		// back to the application context when there is no activity.
		BaseActivity baseActivity = BaseActivity.getLastPossibleActivity();
		if (baseActivity != null) {
			return baseActivity.getString(resId);
		}
		
		return AppState.getApplication().getString(resId);
	}
}
