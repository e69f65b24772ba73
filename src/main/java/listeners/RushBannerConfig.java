/*
 * Picks the rush-time cart banner's drawable, pixel size and four ratio values by screen type.
 * PAD_3x4 and PHONE_1x2 each have their own set, and every other type uses the default set.
 * Builder only gathers the values, and the constructor copies all seven fields, so later builder
 * changes do not reach a built config.
 */
package listeners;

import app.display.ScreenUtils;

import com.zalrolix.fpuk.R;

public final class RushBannerConfig {
    public int drawableRes;
    public int height;
    public double heightRatio;
    public double leftRatio;
    public double topRatio;
    public double widthRatio;
    public int width;

    /**
     * Copies field by field with no checks, so any values set on the builder are taken as they
     * are.
     */
    public RushBannerConfig(Builder builder) {
        this.width = builder.width;
        this.height = builder.height;
        this.drawableRes = builder.drawableRes;
        this.widthRatio = builder.widthRatio;
        this.topRatio = builder.topRatio;
        this.leftRatio = builder.leftRatio;
        this.heightRatio = builder.heightRatio;
    }

    public static final class Builder {
        public int drawableRes;
        public int height;
        public double heightRatio;
        public double leftRatio;
        public double topRatio;
        public double widthRatio;
        public int width;
    }

    /**
     * Enum values are compared by identity, so a null screenType matches neither check and gets
     * the default set. For example, PHONE_1x2 yields width 1440, height 373 and the s8 drawable.
     */
    public static RushBannerConfig getRushBanner(ScreenUtils.ScreenType screenType) {
        Builder builder;
        if (screenType == ScreenUtils.ScreenType.PAD_3x4) {
            builder = new Builder();
            builder.width = 1536;
            builder.height = 228;
            builder.drawableRes = R.drawable.img_banner_cart_rush_time_pad;
            builder.widthRatio = 0.6359649122807017d;
            builder.topRatio = 0.375d;
            builder.leftRatio = 0.0859375d;
            builder.heightRatio = 0.24561403508771928d;
        } else if (screenType == ScreenUtils.ScreenType.PHONE_1x2) {
            builder = new Builder();
            builder.width = 1440;
            builder.height = 373;
            builder.drawableRes = R.drawable.img_banner_cart_rush_time_s8;
            builder.widthRatio = 0.5978552278820375d;
            builder.topRatio = 0.31666666666666665d;
            builder.leftRatio = 0.13333333333333333d;
            builder.heightRatio = 0.21715817694369974d;
        } else {
            builder = new Builder();
            builder.width = 1242;
            builder.height = 338;
            builder.drawableRes = R.drawable.img_banner_cart_rush_time;
            builder.widthRatio = 0.591715976331361d;
            builder.topRatio = 0.31803542673107893d;
            builder.leftRatio = 0.13446054750402575d;
            builder.heightRatio = 0.21005917159763313d;
        }
        return new RushBannerConfig(builder);
    }
}
