/*
 * Builds the welcome-screen resource for a page style; only WelcomeStyleA gets one. That resource
 * holds a single drawable chosen from the device type and, for phones, the screen ratio.
 */
package app.welcome;

import app.analytics4.PageSetup;
import app.display.ScreenUtils;

import com.alnoro.jallator.PurpleRainApp;
import com.zalrolix.fpuk.R;

public final class WelcomeResourceFactory {
    public static WelcomeResource createWelcomeResource(PageSetup.WelcomeStyle pageStyle) {
        if (pageStyle == PageSetup.WelcomeStyle.WelcomeStyleA) {
            return new WelcomeStyleAResource();
        } else {
            // Any other style, and null, gives null, so callers must check the result.
            return null;
        }
    }

    public static final class WelcomeStyleAResource implements WelcomeResource {
        public DrawableRef[] drawables;
        public WelcomeStyleAResource() {
            drawables = new DrawableRef[1];
            // checkDeviceType may be called twice here, once per branch test.
            if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PHONE_1x2) {
                // Float.compare is strictly greater, so a ratio equal to 2.2222223 picks the s8
                // image.
                if (Float.compare(ScreenUtils.getScreenRatio(PurpleRainApp.getLastInstance()), 2.2222223f) > 0) {
                    drawables[0] = new DrawableRef(R.drawable.welcome1_fold);
                } else {
                    drawables[0] = new DrawableRef(R.drawable.welcome1_s8);
                }
            } else if (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()) == ScreenUtils.ScreenType.PAD_3x4){
                drawables[0] = new DrawableRef(R.drawable.welcome1_3x4);
            } else {
                drawables[0] = new DrawableRef(R.drawable.welcome1);
            }
        }
    }
}
