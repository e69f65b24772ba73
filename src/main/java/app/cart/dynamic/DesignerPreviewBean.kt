package app.cart.dynamic

/**
 * One entry of the designer's top preview row: the item's template and layout drawn with one of
 * the layout's alternative overlays.
 */
class DesignerPreviewBean(
    @JvmField var templateId: String?,
    @JvmField var layoutId: String?,
    @JvmField var overlayKey: String,
    @JvmField var title: String?,
    @JvmField var selected: Boolean
)
