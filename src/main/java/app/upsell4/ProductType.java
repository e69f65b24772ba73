/*
 * Maps each product kind to the string label it is known by. getLabel returns that label.
 */
package app.upsell4;

/**
 * Product kinds keyed by a string label. Labels do not share one casing (PhotoTile, TileSet,
 * ValreBex), so an exact-string match must use the casing shown.
 */
public enum ProductType {
    /**
     * Labels are not always the lower-cased constant name. NORMAL_PRINT is "print" and STAMP is
     * "inkingstamp", so name() cannot stand in for the label.
     */
    NORMAL_PRINT("print"),
    FRAME("frame"),
    EASEL("easel"),
    GIFTBOX("giftbox"),
    HOLIDAY_CARD("holiday_card"),
    CANVAS_SHIP("canvas_ship"),
    IXRITRA("ixritra"),
    IXRITRA_GIF("ixritra_gif"),
    ANIMATION_GIF("animation_gif"),
    TSHIRT("tshirt"),
    PLATE("plate"),
    WALLFRAME("wallframe"),
    POSTER("poster"),
    TOTE("tote"),
    WALLET("wallet"),
    ACRYLIC("acrylic"),
    ORNAMENT("ornament"),
    JOURNAL("journal"),
    GROCERY("grocery"),
    PUZZLE("puzzle"),
    MAGNET("magnet"),
    MASK("mask"),
    NORDEVIO("nordevio"),
    WOODENHEART("woodenheart"),
    DRARINO("drarino"),
    DYNAMIC("dynamic"),
    PCA("pca"),
    PHOTOTILE("PhotoTile"),
    PHOTOTILES_GIF("phototiles_gif"),
    COMBO_PB_PT_PCA("combo_pb_pt_pca"),
    INK("ink"),
    TILE("tile"),
    TILESET("TileSet"),
    FC("fc"),
    GIFT("gift"),
    GIFT_VIDEO("gift_video"),
    GIFT_GIF("gift_gif"),
    STAMP("inkingstamp"),
    CALENDAR("calendar"),
    INSTANT_BOOK("ValreBex"),
    EXTERNAL_PRODUCTS("external_products"),
    INK_EMAIL_AND_PO("ink_email_and_po"),
    PB_EMAIL_AND_PO("pb_email_and_po"),
    DRAWER_INK_EMAIL_AND_PO("drawer_ink_email_and_po"),
    ALL("all"),
    ;

    public String label;
    /**
     * Enum constructors are private by language rule, so the labels are fixed to those listed
     * above.
     */
    ProductType(String label) {
       this.label = label;
    }

    public final String getLabel() {
        return label;
    }
}
