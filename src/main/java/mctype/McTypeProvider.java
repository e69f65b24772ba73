package mctype;

import androidx.fragment.app.Fragment;

import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import java.util.HashMap;

import app.solnonia.McDealsHelper;
import app.upsell.McProductType;
import solnovik.McActivityRepository;

/**
 * The McDeals campaign that the home page shows now, read from the active experiments.
 */
public final class McTypeProvider {

    /**
     * Checked in the order of the home campaigns (McDealsHelper.isHomeAnimatorUspell); with none
     * active the home page is the baseline one.
     */
    public static McProductType getMcType() {
        if (McDealsHelper.isMcRib()) {
            return McProductType.McCanvas;
        } else if (McDealsHelper.isMcRibDeluxe()) {
            return McProductType.McCanvasDeluxe;
        } else if (McDealsHelper.isShamrock()) {
            return McProductType.McMug;
        } else if (McDealsHelper.isMcCard()) {
            return McProductType.McCard;
        } else if (McDealsHelper.isMcCardFatherDay()) {
            return McProductType.McCardFatherDay;
        } else if (McDealsHelper.isMcPT()) {
            return McProductType.McPT;
        } else if (McDealsHelper.isMcBook()) {
            return McProductType.McBook;
        } else if (McDealsHelper.isMcBlanket()) {
            return McProductType.McBlanket;
        } else if (McDealsHelper.isMcBlanketToGift()) {
            return McProductType.McBlanketFG;
        } else if (McDealsHelper.isMcMask()) {
            return McProductType.McMask;
        } else if (McDealsHelper.isMcDreamy()) {
            return McProductType.McDreamy;
        } else if (McDealsHelper.isMcNordeVio()) {
            return McProductType.McNordeVio;
        } else if (McDealsHelper.isMcMagnetBday()) {
            return McProductType.McMagnet;
        } else if (McDealsHelper.isMcMenuOthersPCU()) {
            return McProductType.McMenuOthersPCU;
        }
        return McProductType.Baseline;
    }

    /**
     * The campaign's banner (or its Begin dialog button) opens the campaign product through its
     * deep link, from the home page.
     */
    public static void onMcBannerClick(Fragment fragment, McProductType mcType, HashMap<String, Object> extra) {
        McActivityModel model = McActivityRepository.getInstance().getActivityModel(null);
        if (fragment == null || !(fragment.getActivity() instanceof StartActivity) || model == null) {
            return;
        }
        McActivityRepository.getInstance().currentModel = model;
        ((StartActivity) fragment.getActivity()).openUrl(model.getDeepLinkUrl());
    }
}
