/*
 * Maps the current country to the package names of related apps and checks whether each of those
 * apps is installed. Four getters return a fixed name. Two pick a name through a chain of country
 * checks, with a fallback for any country not matched. Each install check asks the package manager
 * for the name its getter returns, so two of the checks depend on the detected country.
 */
package app.launch;

import android.content.Context;
import android.content.pm.PackageManager;

import pricing.CountryCheck;

public final class PartnerAppPackages {
    public PartnerAppPackages() {
    }

    /**
     * Fixed name, the same in every country.
     */
    public static String getFCPackageName() {
        return "com.zalrolix.fpcards.ww";
    }

    /**
     * Checks run top to bottom and the first match wins; several branches cover more than one
     * country, and any unmatched country gets the last name.
     */
    public static String getFPPackageName() {
        if (CountryCheck.isUK()) {
            return "com.zalrolix.fpuk";
        } else if (CountryCheck.isDE() || CountryCheck.isAT()) {
            return "com.zalrolix.fpde";
        } else if (CountryCheck.isFR()) {
            return "com.zalrolix.fpfr";
        } else if (CountryCheck.isIT()) {
            return "com.zalrolix.fpit";
        } else if (CountryCheck.isCA()) {
            return "com.zalrolix.fpca";
        } else if (CountryCheck.isES()) {
            return "com.zalrolix.fpes";
        } else if (CountryCheck.isIE()) {
            return "com.zalrolix.fpie";
        } else if (CountryCheck.isNL() || CountryCheck.isBE() || CountryCheck.isPL() || CountryCheck.isSE()) {
            return "com.zalrolix.fpnl";
        } else if (CountryCheck.isIN()) {
            return "com.zalrolix.fpin";
        } else {
            return "com.alnoro.jallator";
        }
    }

    public static String getGiftPackageName() {
        return "com.zalrolix.fpgifts.ww";
    }

    public static String getInkPackageName() {
        return "com.sincerely.android.ink";
    }

    /**
     * Same order of country checks as getFPPackageName, with its own names and fallback.
     */
    public static String getPBPackageName() {
        if (CountryCheck.isUK()) {
            return "com.zalrolix.wrendauk";
        } else if (CountryCheck.isDE() || CountryCheck.isAT()) {
            return "com.zalrolix.wrendade";
        } else if (CountryCheck.isFR()) {
            return "com.zalrolix.wrendafr";
        } else if (CountryCheck.isIT()) {
            return "com.zalrolix.wrendait";
        } else if (CountryCheck.isCA()) {
            return "com.zalrolix.wrendaca";
        } else if (CountryCheck.isES()) {
            return "com.zalrolix.wrendaes";
        } else if (CountryCheck.isIE()) {
            return "com.zalrolix.wrendaie";
        } else if (CountryCheck.isNL() || CountryCheck.isBE() || CountryCheck.isPL()) {
            return "com.zalrolix.wrendanl";
        } else {
            return "com.alnoro.wrendaus";
        }
    }

    public static String getPTPackageName() {
        return "com.zalrolix.fptiles.ww";
    }

    /**
     * True when the package manager finds the package, and false on NameNotFoundException; flags
     * of 0 ask only for basic info.
     */
    public static boolean isFCUKInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getFCPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Looks up the country-dependent name, so the result can change when the detected country
     * changes.
     */
    public static boolean isFPInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getFPPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isGiftInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getGiftPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInkUSInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getInkPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Also country-dependent, through getPBPackageName.
     */
    public static boolean isPBInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getPBPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPTInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(PartnerAppPackages.getPTPackageName(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
