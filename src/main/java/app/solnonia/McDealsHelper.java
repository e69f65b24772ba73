/*
 * Decides which home upsell module is active and which burst image to show. Most is*() checks
 * share one gate, then ask the McActivityRepository singleton whether one or more experiment ids
 * are valid. They try fallback ids only when the earlier ones fail, and some drop the result when
 * a related app is installed. getDeluxeBurstImageResID calls getBurstType, which calls
 * getTimeDistance, to map the days left to a drawable. markNewExperiment and suppressNewUserPO set
 * the shared DeepLinkManager.mcribCanvasPending flag, and the public static size and ratio fields
 * carry no logic.
 */
package app.solnonia;

import android.text.TextUtils;

import app.analytics.tracking.LocaleHelper;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.log.Logger;
import nordevio.NordeVioFlags;
import app.skus.SkuCache;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import solnovik.McActivityRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class McDealsHelper {
    /**
     * These ratios and factors are public and non-final, so any class may reassign them at run
     * time.
     */
    public static float shadowRatio = 0.08F;
    public static float overlayRatio = 0.66F;
    public static float fadeRatio = 0.7F;
    public static float fullScale = 1.0F;
    public static float borderRatio = 0.06F;
    public static float insetRatio = 0.21F;
    public static float edgeRatio = 0.06F;
    public static float cornerRatio = 0.61F;
    public static float strokeRatio = 0.53F;
    public static float zoomFactor = 2.0F;
    public static float glowRatio = 0.32F;
    public static float maskRatio = 0.65F;
    public static float haloRatio = 0.32F;
    public static float tintRatio = 0.2F;
    public static float highlightRatio = 0.78F;
    public static float dimRatio = 0.66F;
    /**
     * Aspects are width over height: bannerAspect is 1440/803, about 1.793, and cardAspect is
     * 1000/1272, about 0.786.
     */
    public static float bannerAspect = 1440.0F / 803.0F;
    public static float cardAspect = 1000.0F / 1272.0F;
    public static float badgeAspect = 288.0F / 291.0F;
    /**
     * Dividing by 1.0F and casting leaves the value unchanged, so baseWidth is 2000.
     */
    public static int baseWidth = (int) (2000.0F / 1.0F);
    public static int bannerWidth;
    public static int bannerHeight;
    public static int homeWidth;
    public static int homeHeight;
    public static int cardWidth;
    public static int burstSize;
    public static int cardHeight;
    public static int dealsHeight;
    public static int dealsWidth;
    public static int dealsDelay;
    public static int dealsPadding;

    static {
        // The banner, home and deals widths copy baseWidth (2000) once at class load, so
        // reassigning baseWidth later does not update them. Heights and cardWidth are 1000,
        // burstSize is 250, dealsDelay is 500 and dealsPadding is 100.
        bannerWidth = baseWidth;
        bannerHeight = (int) (1000.0F / 1.0F);
        homeWidth = baseWidth;
        homeHeight = (int) (1000.0F / 1.0F);
        cardWidth = (int) (1000.0F / 1.0F);
        burstSize = (int) (250.0F / 1.0F);
        cardHeight = (int) (1000.0F / 1.0F);
        dealsHeight = (int) (1000.0F / 1.0F);
        dealsWidth = baseWidth;
        dealsDelay = (int) (500.0F / 1.0F);
        dealsPadding = (int) (100.0F / 1.0F);
    }

    /**
     * Flags a pending mc item when the module's experiment id differs from the last one seen.
     */
    public static void markNewExperiment(final String str) {
        // Nothing happens unless the repository reports the id as valid and returns a model with a
        // non-null experiment id.
        if (McActivityRepository.getInstance().isExperimentValid(str)) {
            final McActivityModel e = McActivityRepository.getInstance().getActivityModel(str);
            if (e != null && e.getExperimentId() != null) {
                // same experiment as the last one used: nothing to do
                final String lastExpId = PreferenceStore.instance().getString("last_mcitem_experiment_id", "");
                // The model's id is compared with the stored one, ignoring case, and a differing
                // id sets the flag to true. This method never sets the flag back to false.
                if (!e.getExperimentId().equalsIgnoreCase(lastExpId)) {
                    DeepLinkManager.mcribCanvasPending = true;
                }
            }
        }
    }

    /**
     * Check the end time to determine what to show.
     */
    public static String getBurstType(final long endTimeSec) {
        // This value is returned unchanged when the day count is above 7 or parsing fails.
        String burstType = "days_default";
        try {
            // The current time is taken in whole seconds and then turned back into milliseconds
            // for formatting, which drops the sub-second part.
            final long time = Calendar.getInstance().getTimeInMillis() / 1000;
            final TimeZone default1 = TimeZone.getDefault();
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Formatting to yyyy-MM-dd and parsing back gives midnight of the local date, so only
            // calendar days are compared.
            final String dateCurrent = simpleDateFormat.format(time * 1000);
            simpleDateFormat.setTimeZone(default1);
            Logger.d("time_test", "Time current: " + dateCurrent);
            final Date dateCurrent2 = simpleDateFormat.parse(dateCurrent);

            final SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            simpleDateFormat2.setTimeZone(default1);
            // endTimeSec is in seconds, so it is multiplied by 1000 before formatting.
            final String dateEnd = simpleDateFormat2.format(endTimeSec * 1000);
            Logger.d("time_test", "Time end: " + dateEnd);
            final Date dateEnd2 = simpleDateFormat2.parse(dateEnd);
            final long dayDiff = getTimeDistance(dateCurrent2, dateEnd2);
            Logger.d("time_test", "Day diff: " + dayDiff);
            // Thresholds are checked in order. A difference of 1 or less, including 0 and negative
            // values for an end already past, gives days_1; 2 gives days_2; 3 gives days_3; and 4
            // to 7 gives days_7. For example, an end 5 days ahead gives days_7, and 10 days keeps
            // days_default.
            if (dayDiff <= 1) {
                burstType = "days_1";
            } else if (dayDiff <= 2) {
                burstType = "days_2";
            } else if (dayDiff <= 3) {
                burstType = "days_3";
            } else if (dayDiff <= 7) {
                burstType = "days_7";
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return burstType;
        }
        return burstType;
    }

    /**
     * Maps the deluxe model's burst end time to a burst drawable. With no model, or with
     * days_default, the plain burst drawable is returned. For example, an end 2 days ahead gives
     * days_2 and so mcrib_burst_2.
     */
    public static int getDeluxeBurstImageResID() {
        int burstResId = R.drawable.mcrib_burst;
        final McActivityModel mcRibDeluxeModel = McActivityRepository.getMcRibDeluxeModel();
        if (mcRibDeluxeModel != null) {
            final String burstType = getBurstType(mcRibDeluxeModel.getDeluxeBurstEndTime());
            if (!TextUtils.isEmpty(burstType)) {
                // The comparisons ignore case, although getBurstType returns these strings in
                // lower case.
                if (burstType.equalsIgnoreCase("days_1")) {
                    burstResId = R.drawable.mcrib_burst_1;
                } else if (burstType.equalsIgnoreCase("days_2")) {
                    burstResId = R.drawable.mcrib_burst_2;
                } else if (burstType.equalsIgnoreCase("days_3")) {
                    burstResId = R.drawable.mcrib_burst_3;
                } else if (burstType.equalsIgnoreCase("days_7")) {
                    burstResId = R.drawable.mcrib_burst_7;
                }
            }
        }
        return burstResId;
    }

    /**
     * Gives whole days, rounded to the nearest day. For example 172,800,000 ms / 86,400,000 = 2. The
     * result is negative when the end comes before the current date.
     */
    public static long getTimeDistance(final Date dateCurrent2, final Date dateEnd2) {
        final Calendar c1 = Calendar.getInstance();
        c1.setTime(dateCurrent2);
        // Sets the hour of day to its minimum, 0; the dates coming from getBurstType are already
        // at midnight, so this keeps them there.
        c1.set(Calendar.HOUR_OF_DAY, c1.getMinimum(Calendar.HOUR_OF_DAY));
        final Calendar c2 = Calendar.getInstance();
        c2.setTime(dateEnd2);
        c2.set(Calendar.HOUR_OF_DAY, c1.getMinimum(Calendar.HOUR_OF_DAY));
        // Rounding absorbs a 23- or 25-hour day around a daylight-saving change: 25 h / 24 h is
        // about 1.04, which rounds to 1, and 23 h gives about 0.96, which also rounds to 1.
        final long result = Math.round((c2.getTime().getTime() - c1.getTime().getTime()) / (1000.0 * 3600 * 24));
        return result;
    }

    /**
     * Returns true when any of the fourteen module checks is true. The || operator stops at the
     * first true one, so later checks and their repository lookups are skipped.
     */
    public static boolean isHomeAnimatorUspell() {
        return (isMcRib() || isMcRibDeluxe() || isShamrock() || isMcCard() || isMcCardFatherDay() || isMcPT() || isMcBook() || isMcBlanket() || isMcBlanketToGift() || isMcMask() || isMcDreamy()
                || isMcNordeVio() || isMcMagnetBday() || isMcMenuOthersPCU());
    }

    public static boolean isMcBlanket() {
        // This gate is shared by most checks here: a module is considered only once welcome is
        // finished or a pending experiment id is non-empty. Otherwise the result is false and no
        // repository lookup runs.
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcblanket_1907");

        // new user module as fallback
        final boolean newUserExpId = !validExpId && McActivityRepository.getInstance().isExperimentValid("mcblanket_new_1907");
        // The result is the same as either id being valid; the !validExpId guard only skips the
        // second lookup when the first succeeds.
        return validExpId || newUserExpId;
    }

    public static boolean isMcBlanketToGift() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        // A single id is checked, with no fallback id and no installed-app check.
        return McActivityRepository.getInstance().isExperimentValid("mcfg_202006");

    }

    public static boolean isMcBook() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcbooks_1907");

        // A valid experiment is suppressed when AppUtils.isPBInstalled returns true; that check
        // runs only for a valid id.
        if (validExpId && AppUtils.isPBInstalled(PurpleRainApp.getLastInstance())) {
            return false;
        }

        return validExpId;
    }

    public static boolean isMcCard() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        boolean validExpId = false;
        // card in US
        if (LocaleHelper.isUS()) {
            validExpId = McActivityRepository.getInstance().isExperimentValid("mcink_1907");
        } else {
            validExpId = McActivityRepository.getInstance().isExperimentValid("mccard_exp_1904");
            // mc card new user
            if (!validExpId) {
                validExpId = McActivityRepository.getInstance().isExperimentValid("mccard_new_1904");
            }
        }
        // christmas postcard
        if (!validExpId) {
            // The seasonal id is tried for every locale when nothing earlier matched.
            validExpId = McActivityRepository.getInstance().isExperimentValid("mccard_christmas_1911");
        }
        // A match is dropped for US when isInkUSInstalled is true and for UK when isFCUKInstalled
        // is true; other locales keep it.
        if (validExpId) {
            if (LocaleHelper.isUS() && AppUtils.isInkUSInstalled(PurpleRainApp.getLastInstance())) {
                return false;
            }

            if (LocaleHelper.isUK() && AppUtils.isFCUKInstalled(PurpleRainApp.getLastInstance())) {
                return false;
            }
        }
        return validExpId;
    }

    public static boolean isMcCardFatherDay() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mccard_father_1906");
        // Applies the same locale and installed-app suppression as isMcCard, but for one id.
        if (validExpId) {
            if (LocaleHelper.isUS() && AppUtils.isInkUSInstalled(PurpleRainApp.getLastInstance())) {
                return false;
            }

            if (LocaleHelper.isUK() && AppUtils.isFCUKInstalled(PurpleRainApp.getLastInstance())) {
                return false;
            }
        }
        return validExpId;

    }

    public static boolean isMcDreamy() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcdreamy_1909");

        // new user module second
        final boolean mcDremyNew = !validExpId && McActivityRepository.getInstance().isExperimentValid("mcdreamy_new_1909");

        // third module
        final boolean mcDreamyDispute = !validExpId && !mcDremyNew && McActivityRepository.getInstance().isExperimentValid("mcdreamy_1911");

        // Up to three ids are tried in order, each only when all the earlier ones failed.
        return validExpId || mcDremyNew || mcDreamyDispute;
    }

    public static boolean isMcMagnetBday() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        // After the gate, a single id decides the result.
        return McActivityRepository.getInstance().isExperimentValid("mcmagnet_bday");
    }

    public static boolean isMcMask() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcmask_2006");

        // second module
        final boolean mcMaskNew = !validExpId && McActivityRepository.getInstance().isExperimentValid("mcmask_2107");
        // backward compat
        final boolean isOldUserMaskPending = !validExpId && !mcMaskNew && SkuCache.getInstance().selectionPending;

        // The last fallback is not an experiment id but SkuCache's selectionPending flag, which is
        // read only when both ids are invalid.
        return validExpId || mcMaskNew || isOldUserMaskPending;
    }

    public static boolean isMcMenuOthersPCU() {
        // This skips the welcome gate and returns true whenever the repository returns a model for
        // this lookup.
        final McActivityModel pcuModel = McActivityRepository.getInstance().getActivityModel(null);
        return (pcuModel != null);
    }

    public static boolean isMcNotebook() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcnotebook_2105");

        // Falls back to SkuCache's selectionPending flag, the same flag isMcMask reads, so both
        // checks can be true together.
        final boolean mcBookNew = !validExpId && SkuCache.getInstance().selectionPending;

        return validExpId || mcBookNew;
    }

    public static boolean isMcPT() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        // tiles new
        boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mctiles_1907");

        // pt second
        if (!validExpId) {
            validExpId = McActivityRepository.getInstance().isExperimentValid("mcpt_new_1904");
        }

        // A match from either id is suppressed when AppUtils.isPTInstalled returns true.
        if (validExpId && AppUtils.isPTInstalled(PurpleRainApp.getLastInstance())) {
            return false;
        }
        return validExpId;
    }

    public static boolean isMcNordeVio() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcpopsocket_2006");

        // Falls back to NordeVioFlags.requested when the experiment id is invalid.
        final boolean nordeVioOld = !validExpId && NordeVioFlags.getInstance().requested;

        // The flag is read only when the experiment id is invalid.
        return validExpId || nordeVioOld;
    }

    public static boolean isMcRib() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean validExpId = McActivityRepository.getInstance().isExperimentValid("mcrib_exp_1902");

        final boolean mcribPending = !validExpId && McActivityRepository.getInstance().isExperimentValid("mcrib_new_1902");

        // The second id is queried only when the first is invalid.
        return validExpId || mcribPending;
    }

    public static boolean isMcRibDeluxe() {
        // Delegates to the repository's static check, without the welcome gate the other checks
        // use.
        return McActivityRepository.isMcRibDeluxe();
    }

    public static boolean isShamrock() {
        if (!StartActivity.isWelcomeFinished() && TextUtils.isEmpty(McActivityRepository.pendingExperimentId)) {
            return false;
        }

        final boolean deluxe = McActivityRepository.getInstance().isExperimentValid("shamrock_exp_1903");

        final boolean shamrocOnlyNew = !deluxe && McActivityRepository.getInstance().isExperimentValid("shamrock_new_1903");

        // shamrock third module
        final boolean requested = !deluxe && !shamrocOnlyNew && McActivityRepository.getInstance().isExperimentValid("shamrock_friday_1911");

        // Returns true if any of three ids is valid, trying them in order and stopping at the
        // first match.
        return deluxe || shamrocOnlyNew || requested;
    }

    public static void suppressNewUserPO() {
        // Runs markNewExperiment for each new-user id. Any id that differs from the stored one
        // sets the pending flag, and later calls cannot clear it.
        markNewExperiment("deluxe_new_1904");
        markNewExperiment("mcrib_new_1902");
        markNewExperiment("shamrock_new_1903");
        markNewExperiment("mcdreamy_new_1909");
        markNewExperiment("mcrib_new_1902");
        markNewExperiment("mccard_new_1904");
        markNewExperiment("mcpt_new_1904");
        markNewExperiment("mcblanket_new_1907");
        markNewExperiment("mcgiftcard_new");

    }

    public static boolean isSpringBoard() {
        // Always returns true and takes no input.
        return true;
    }
}
