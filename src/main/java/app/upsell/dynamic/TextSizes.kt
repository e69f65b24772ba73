package app.upsell.dynamic

import app.layout3.ScreenConfig

/** Uses the ui param's text size when it is above 1, else the given default, else 18. */
fun getTextSizeByUiParam(uiparam: ScreenConfig.BannerConfig? = null, defaultSize: Int? = null): Float {
    // Sizes of 1 or less count as unset. For example, 0.5 with no default gives 18f, and 1.0 with
    // default 14 gives 14f.
    return if (uiparam != null && uiparam.textSize.toDouble() > 1.0) uiparam.textSize.toDouble().toFloat()
    else (defaultSize?.toFloat() ?: 18f)
}
