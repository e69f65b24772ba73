package app.upsell4;

/**
 * Named font families, each carrying the display name used to look it up.
 */
public enum FontFamily {
    Slabo("Slabo"),
    AlegreyaSans("Alegreya Sans"),
    Lora("Lora"),
    LoraItalic("Lora Italic"),
    Niconne("Niconne"),
    Playfair("Playfair"),
    PlayfairBold("Playfair Bold"),
    Hind("Hind"),
    Itim("Itim"),
    Arial("Arial"),
    Abrilfatface("Abrilfatface"),
    AmaticascBold("Amaticasc Bold"),
    Caslon("Caslonbt"),
    Elegagarmnd("Elegagarmnd"),
    CaslonOld("Caslonold"),
    Swiss("Swiss"),
    Aldine("Aldine401bt"),
    TheSaturday("Thesaturday Regular"),
    GeometricSlab("Geometric Slab"),
    Aldine401BTBold("Aldine401BT Bold"),
    HindMedium("Hind Medium");
    
    public String displayName;

    FontFamily(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Matches the display name, not the constant name, ignoring case: "caslonbt" yields Caslon,
     * while "Caslon" matches nothing and returns null, as null input does.
     */
    public static FontFamily fromString(String name) {
        if (name != null) {
            for (FontFamily family : values()) {
                if (name.equalsIgnoreCase(family.displayName)) {
                    return family;
                }
            }
            return null;
        }
        return null;
    }
}
