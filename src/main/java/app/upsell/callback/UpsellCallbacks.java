/*
 * Static relay from upsell screens to the UpsellListener registered most recently. Each forwarding
 * method does nothing while no listener is set.
 */
package app.upsell.callback;

import androidx.fragment.app.FragmentActivity;

import app.callback.dispatch.DispatchCallback;
import app.garlevel.GarleVelRouter;

public final class UpsellCallbacks {
    /**
     * Shared across the whole process; setCallback replaces it, and passing null silences
     * checkout, refuse and back.
     */
    public static UpsellListener callback;
    public static DispatchCallback valreBexCallback;

    public static void setValreBexCallback(DispatchCallback valreBex) {
        valreBexCallback = valreBex;
    }

    public static void setCallback(UpsellListener listener) {
        callback = listener;
    }

    public static void checkout(FragmentActivity activity, boolean synchronizeCart) {
        UpsellListener upsellListener = callback;
        if (upsellListener != null) {
            upsellListener.onCheckout(activity, synchronizeCart);
        }
    }

    public static void refuseUpsell() {
        UpsellListener upsellListener = callback;
        if (upsellListener != null) {
            upsellListener.onRefuse();
        }
    }

    public static void onBack() {
        UpsellListener upsellListener = callback;
        if (upsellListener != null) {
            upsellListener.onBack();
        }
    }

    /**
     * The registered DispatchCallback only gates this call and is not invoked itself; the router
     * receives the PCA source with the no-thanks choice instead.
     */
    public static void onNoThanks() {
        DispatchCallback dispatchCallback = valreBexCallback;
        if (dispatchCallback != null) {
            GarleVelRouter.garleVelBack(GarleVelRouter.UpsellSource.PCA, GarleVelRouter.UpsellChoice.NO_THANKS);
        }
    }
}
