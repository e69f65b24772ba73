/*
 * Opens a Context for one of several other installed apps through the package manager. Each static
 * factory returns a new PackageContexts whose context is the opened package, or null when no
 * package could be opened. AutoLoginReader uses that context's package name as a provider
 * authority. The two regional factories pick a package from the saved country, or, when none is
 * saved, probe a fixed list and keep the first package that opens. The other four factories each
 * try one fixed package.
 */
package app.login;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.Locale;

import app.log.LocaleManager;
import app.product.Country;

public final class PackageContexts {

    /**
     * This is null until a factory opens a package, and it stays null when none matched. Callers
     * that read its package name must check it first.
     */
    public Context context = null;

    /**
     * Returns a new holder for the FP family. With no saved country it probes eight packages in
     * order (US, UK, IE, FR, DE, IT, ES, then a last fallback) and keeps the first that opens.
     * With a saved country it opens only the package mapped to the current country.
     */
    @NonNull
    public static PackageContexts getMatchedFPPackage(LocaleManager localeManager, Application baseApplication) {
        Context context = null;
        // Used only as a found flag. It turns non-null only after createPackageContext returns,
        // since a throw skips the assignment, and the Locale values are never read.
        Object matched = null;
        PackageContexts packageContexts = new PackageContexts();
        // The branch depends on whether a country string is saved, while the saved-country branch
        // maps from getCurrentCountry.
        boolean isEmpty = TextUtils.isEmpty(localeManager.savedCountry());
        if (isEmpty) {
            // no country chosen yet: take the first regional app that is installed
            try {
                // createPackageContext throws NameNotFoundException when the package is absent.
                // The catch then leaves context at its previous value, null here.
                context = baseApplication.createPackageContext("com.alnoro.jallator", 0);
                matched = Locale.US;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Each later probe runs only while every earlier one failed. Example: with only the UK
            // and FR packages installed, the US probe fails and the UK probe succeeds. Every later
            // probe is skipped, so the UK context is returned.
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpuk", 0);
                    matched = Locale.UK;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpie", 0);
                    matched = new Locale("en", "IE");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpfr", 0);
                    matched = Locale.FRANCE;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpde", 0);
                    matched = Locale.GERMANY;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpit", 0);
                    matched = Locale.ITALY;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpes", 0);
                    matched = new Locale("es", "ES");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // This is the last candidate, tried only after all seven probes above failed. A
            // failure here leaves context null, and both paths reassign matched without affecting
            // the result.
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.fpnl", 0);
                    matched = context;
                } catch (Exception e) {
                    e.printStackTrace();
                    matched = context;
                }
            } else {
                matched = context;
            }
        } else {
            // One try covers the chosen package, so a missing package leaves context null and no
            // other region is tried.
            try {
                // getCurrentCountry is called again for each comparison, with constants compared
                // by reference. The first equal constant picks the package.
                if (Country.COUNTRY_US == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.alnoro.jallator", 0);
                } else if (Country.COUNTRY_UK == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpuk", 0);
                } else if (Country.COUNTRY_IE == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpie", 0);
                } else if (Country.COUNTRY_FR == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpfr", 0);
                } else if (Country.COUNTRY_DE == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpde", 0);
                } else if (Country.COUNTRY_IT == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpit", 0);
                } else if (Country.COUNTRY_ES == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.fpes", 0);
                } else {
                    context = baseApplication.createPackageContext("com.zalrolix.fpnl", 0);
                }
                matched = context;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        // Both branches end here, so the holder is returned even when context is null.
        packageContexts.context = context;
        return packageContexts;
    }

    /**
     * Same selection as getMatchedFPPackage over the PB family: the same country order and
     * fallback, with each region mapped to its PB package.
     */
    @NonNull
    public static PackageContexts getMatchedPBPackage(LocaleManager localeManager, Application baseApplication) {
        Context context = null;
        Object matched = null;
        PackageContexts packageContexts = new PackageContexts();
        boolean isEmpty = TextUtils.isEmpty(localeManager.savedCountry());
        if (isEmpty) {
            // no country chosen yet: take the first regional app that is installed
            try {
                // As in the FP method, a failed probe leaves context untouched and matched null,
                // so the next probe runs.
                context = baseApplication.createPackageContext("com.alnoro.wrendaus", 0);
                matched = Locale.US;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendauk", 0);
                    matched = Locale.UK;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendaie", 0);
                    matched = new Locale("en", "IE");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendafr", 0);
                    matched = Locale.FRANCE;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendade", 0);
                    matched = Locale.GERMANY;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendait", 0);
                    matched = Locale.ITALY;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendaes", 0);
                    matched = new Locale("es", "ES");
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
            // The fallback probe runs as in the FP method, and context ends null if no PB package
            // opened.
            if (matched == null) {
                try {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendanl", 0);
                    matched = context;
                } catch (Exception e) {
                    e.printStackTrace();
                    matched = context;
                }
            } else {
                matched = context;
            }
        } else {
            try {
                // Each saved country maps to one PB package. A missing package is not replaced by
                // another region.
                if (Country.COUNTRY_US == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.alnoro.wrendaus", 0);
                } else if (Country.COUNTRY_UK == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendauk", 0);
                } else if (Country.COUNTRY_IE == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendaie", 0);
                } else if (Country.COUNTRY_FR == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendafr", 0);
                } else if (Country.COUNTRY_DE == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendade", 0);
                } else if (Country.COUNTRY_IT == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendait", 0);
                } else if (Country.COUNTRY_ES == localeManager.getCurrentCountry()) {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendaes", 0);
                } else {
                    context = baseApplication.createPackageContext("com.zalrolix.wrendanl", 0);
                }
                matched = context;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        packageContexts.context = context;
        return packageContexts;
    }

    /**
     * Opens one fixed package with no regional choice. context is null if that package is not
     * installed.
     */
    @NonNull
    public static PackageContexts getMatchedPTPackage(Application baseApplication) {
        PackageContexts packageContexts = new PackageContexts();
        try {
            packageContexts.context = baseApplication.createPackageContext("com.zalrolix.fptiles.ww", 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException is caught here, so any other exception from
            // createPackageContext reaches the caller.
            e.printStackTrace();
        }
        return packageContexts;
    }

    /**
     * Same one-package pattern as getMatchedPTPackage, for the Ink package.
     */
    @NonNull
    public static PackageContexts getMatchedInkPackage(Application baseApplication) {
        PackageContexts packageContexts = new PackageContexts();
        try {
            packageContexts.context = baseApplication.createPackageContext("com.sincerely.android.ink", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageContexts;
    }

    /**
     * Same one-package pattern, for the Gift package.
     */
    @NonNull
    public static PackageContexts getMatchedGiftPackage(Application baseApplication) {
        PackageContexts packageContexts = new PackageContexts();
        try {
            packageContexts.context = baseApplication.createPackageContext("com.zalrolix.fpgifts.ww", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageContexts;
    }

    /**
     * Same one-package pattern, for the FC package.
     */
    @NonNull
    public static PackageContexts getMatchedFCPackage(Application baseApplication) {
        PackageContexts packageContexts = new PackageContexts();
        try {
            packageContexts.context = baseApplication.createPackageContext("com.zalrolix.fpcards.ww", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageContexts;
    }
}
