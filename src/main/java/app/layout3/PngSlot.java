package app.layout3;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A picture layer of a template: its name, where it sits as fractions of the canvas, the image
 * and the options it can be switched between.
 */
public final class PngSlot implements Serializable {
    public String name;
    public String url;
    public String thumbUrl;
    public String viewType;
    public float x = 0;
    public float y = 0;
    public float width = 1;
    public float height = 1;
    public ArrayList<CandidateOption> candidates = new ArrayList<>();

    /**
     * One choice for the layer, read from its "candidates" entry.
     */
    public static final class CandidateOption implements Serializable {
        public String key;
        public String url;
        public String name;
        public boolean isDefault;
        public String textColor;
        public int index;
        public String type;
        public String image;
        public boolean isColorPicker;
    }
}
