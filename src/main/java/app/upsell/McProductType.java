/*
 * Product type names that are resolved from strings by exact, case-sensitive match on the constant
 * name. Unknown or null names fall back to Baseline.
 */
package app.upsell;

public enum McProductType {
    McBlanketFG,
    McPOTomorrow,
    McPOToday,
    McMask,
    McNotebook,
    McDreamy,
    McDreamyUK,
    McNordeVio,
    McMenuOthersPCU,
    McCanvasDeluxe,

    Baseline,
    McMug,
    McBlanket,
    McGiftCard,
    McGiftCardNewYear,
    McPT,
    McInk,
    McCard,
    McCardChristmas,
    McCardFatherDay,
    McCanvas,
    McBook,
    McMagnet,
    McDynamic,
    McPOWithoutHomeBanner,
    McCardFathers,
    McDeal,
    McDeluxe,
    McDynamicMCDreamy,
    McFG,
    McGiftCardGroup,
    McPO,
    McPOGroupset,
    McProduct,
    McRib,
    McShamrock,
    McTiles;

    /**
     * Scans values() in declaration order. For example, "McMug" gives McMug, while "mcmug" or null
     * gives Baseline.
     */
    public static McProductType getMcTypeByName(String str) {
        McProductType[] values = values();
        for (McProductType type : values) {
            if (type.name().equals(str)) {
                return type;
            }
        }
        return Baseline;
    }
}
