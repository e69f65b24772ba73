/*
 * Static relay for the GarleVel upsell flow: screens call the static methods, and each one
 * forwards to a single listener registered through setGarleVelStatusListener. Every forwarding
 * method first checks the listener for null, so calls made before registration, or after it is
 * cleared, do nothing and return normally. The listener lives in one static field, so a new
 * registration replaces the previous one, and the registered object stays reachable until it is
 * replaced or set to null.
 */
package app.garlevel;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.holiday.HolidaySource;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

/**
 * A route class used for GarleVel
 */
public final class GarleVelRouter {
    public static GarleVelStatusListener listener;

    /**
     * Passed through unchanged to the listener's back and no-upsell callbacks to tell it where the
     * flow started and what the user picked.
     */
    public enum UpsellSource {
        PCU,
        PCA,
        BC_WELCOME,
    }

    public enum UpsellChoice {
        GET_APP,
        NO_THANKS,
    }

    /**
     * Three callbacks have empty default bodies, so an implementer must supply only the other
     * four: onNoThanks, onGoFPUpsell, onGarleVelBack and onCheckOut.
     */
    public interface GarleVelStatusListener {
        void onNoThanks(FragmentActivity activity);

        void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource holidaySource, boolean isGarleVelPackage, UpsellEntryPoint entryPoint);

        default void onClickGarleVelListItem() {
        }

        void onGarleVelBack(UpsellSource upsellSource, UpsellChoice upsellChoice);

        default void onCheckNoUpsell(UpsellSource upsellSource, UpsellChoice upsellChoice) {
        }

        default void onBackHome() {
        }

        void onCheckOut(FragmentActivity activity, boolean bNeedToStartActivity);
    }

    /**
     * Passing null unregisters the listener, after which every forwarding method becomes a no-op.
     */
    public static void setGarleVelStatusListener(GarleVelStatusListener mListener) {
        listener = mListener;
    }

    public static GarleVelStatusListener getGarleVelStatusListener() {
        return listener;
    }

    public static void doClickGarleVelListItem(ProductType productType) {
        if (null != listener) {
            listener.onClickGarleVelListItem();
        }
    }

    public static void checkNoUpsell(UpsellSource upsellSource, UpsellChoice upsellChoice) {
        if (null != listener) {
            listener.onCheckNoUpsell(upsellSource, upsellChoice);
        }
    }

    public static void backHome() {
        if (null != listener) {
            listener.onBackHome();
        }
    }

    public static void garleVelNoThanks(FragmentActivity activity) {
        if (null != listener) {
            listener.onNoThanks(activity);
        }
    }

    public static void garleVelBack(UpsellSource upsellSource, UpsellChoice upsellChoice) {
        if (null != listener) {
            listener.onGarleVelBack(upsellSource, upsellChoice);
        }
    }

    /**
     * The flag is passed through untouched; whether a new activity is started is left to the
     * listener.
     */
    public static void garleVelCheckOut(FragmentActivity activity, boolean bNeedToStartActivity) {
        if (null != listener) {
            listener.onCheckOut(activity, bNeedToStartActivity);
        }
    }

    public static void garleVelGoFPUpsell(Activity activity, ProductType productType, HolidaySource holidaySource, boolean isGarleVelPackage, UpsellEntryPoint entryPoint) {
        if (null != listener) {
            listener.onGoFPUpsell(activity, productType, holidaySource, isGarleVelPackage, entryPoint);
        }
    }
}
