/*
 * Upsell workflow kinds, each tagged with a source string. The isNormal, isFromDrawer and
 * isFromDeeplink checks read that string, while the deals, PCU and before-checkout checks test
 * fixed sets of constants. getWorkflow turns the current state into a tracking label.
 */
package app.upsell4;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.HashMap;

import app.ui.FragmentTransactions;
import app.garlevel.GarleVelHelper;

public enum UpsellWorkflow {
    /**
     * Grouping goes by the source string, not by the name: DEALS_FROM_DEEPLINK counts as drawer
     * and PCU_FROM_DRAWER counts as deeplink.
     */
    DEALS_FROM_DRAWER("drawer"),
    PCU_FROM_DRAWER_LIST("drawer"),
    DEALS_FROM_DEEPLINK("drawer"),
    PCU_FROM_DEEPLINK("deeplink"),
    PCU_FROM_DRAWER("deeplink"),
    NORMAL("normal"),
    NORMAL_DEALS("normal"),
    NORMAL_POST_PCU("normal"),
    DEALS_BEFORE_CHECKOUT("normal"),
    DEALS_AFTER_CART("normal"),
    POST_PCU_BEFORE_CHECKOUT("normal");
    
    public String source;

    UpsellWorkflow(String source) {
        this.source = source;
    }

    public static boolean isNormal(UpsellWorkflow type) {
        return "normal".equals(type.source);
    }

    public static boolean isFromBC(UpsellWorkflow type) {
        return POST_PCU_BEFORE_CHECKOUT == type || DEALS_AFTER_CART == type || DEALS_BEFORE_CHECKOUT == type;
    }

    public static boolean isFromDrawer(UpsellWorkflow type) {
        return "drawer".equals(type.source);
    }

    public static boolean isFromDeeplink(UpsellWorkflow type) {
        return "deeplink".equals(type.source);
    }

    public static boolean isLoopDeals(UpsellWorkflow type) {
        // A subset of isDeals that leaves out the two deals workflows tied to checkout.
        return DEALS_FROM_DEEPLINK == type || DEALS_FROM_DRAWER == type || NORMAL_DEALS == type;
    }

    public static boolean isDeals(UpsellWorkflow type) {
        return DEALS_FROM_DEEPLINK == type || DEALS_FROM_DRAWER == type || NORMAL_DEALS == type || DEALS_AFTER_CART == type || DEALS_BEFORE_CHECKOUT == type;
    }

    public static boolean isPCU(UpsellWorkflow type) {
        return PCU_FROM_DEEPLINK == type || PCU_FROM_DRAWER == type || NORMAL_POST_PCU == type || POST_PCU_BEFORE_CHECKOUT == type || PCU_FROM_DRAWER_LIST == type;
    }

    public static String getWorkflow() {
        // Precedence: a disabled upsell gives Prints, then a deeplink workflow gives Deeplink,
        // then the upsell_workflow tracking value maps drawer, ac and bc. Anything else, empty or
        // missing also gives Prints.
        if (!FragmentTransactions.isUpsellEnabled()) {
            return "Prints";
        }
        if (isFromDeeplink(GarleVelHelper.getInstance().getCurrentWorkflow())) {
            return "Deeplink";
        }
        // Values are matched case-sensitively, so "Drawer" falls through to Prints.
        String workflow = new HashMap<>(UpsellParams.buildTrackingParams()).get("upsell_workflow");
        if (workflow != null && !TextUtils.isEmpty(workflow)) {
            switch (workflow) {
                case "drawer":
                    return "Drawer";
                case "ac":
                    return "AC";
                case "bc":
                    return "BC";
                default:
                    break;
            }
        }
        return "Prints";
    }
}
