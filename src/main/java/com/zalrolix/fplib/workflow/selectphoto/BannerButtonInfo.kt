package com.zalrolix.fplib.workflow.selectphoto

/**
 * Where a button sits on a banner image, as fractions of the banner's width and height.
 */
class BannerButtonInfo(val x: Float, val y: Float, val width: Float, val height: Float)
