/*
 * Each check reads AppState.getCountry() afresh and compares it with one Country constant, so
 * results follow whatever country is current at call time; RegionPrice chains these checks to pick
 * a price locale.
 */
package pricing;

import app.core3.AppState;
import app.product.Country;

/**
 * Centralizes a source of truth to deal with country implementation scenarios
 */
public final class CountryCheck {

    /**
     * The == test compares references, so it is true only when getCountry returns that same
     * constant instance; a null country makes every check false.
     */
    public static boolean isAT() {
        return Country.COUNTRY_AT == AppState.getCountry();
    }

    public static boolean isBE() {
        return Country.COUNTRY_BE == AppState.getCountry();
    }

    public static boolean isCA() {
        return Country.COUNTRY_CA == AppState.getCountry();
    }

    public static boolean isDE() {
        return Country.COUNTRY_DE == AppState.getCountry();
    }

    public static boolean isES() {
        return Country.COUNTRY_ES == AppState.getCountry();
    }

    public static boolean isFR() {
        return Country.COUNTRY_FR == AppState.getCountry();
    }

    public static boolean isIE() {
        return Country.COUNTRY_IE == AppState.getCountry();
    }

    public static boolean isIN() {
        return Country.COUNTRY_IN == AppState.getCountry();
    }

    public static boolean isIT() {
        return Country.COUNTRY_IT == AppState.getCountry();
    }

    public static boolean isNL() {
        return Country.COUNTRY_NL == AppState.getCountry();
    }

    public static boolean isPL() {
        return Country.COUNTRY_PL == AppState.getCountry();
    }

    public static boolean isSE() {
        return Country.COUNTRY_SE == AppState.getCountry();
    }

    public static boolean isUK() {
        return Country.COUNTRY_UK == AppState.getCountry();
    }

    public static boolean isUS() {
        return Country.COUNTRY_US == AppState.getCountry();
    }
}
