package nordevio;

import java.util.HashMap;

/**
 * The pop socket (NordeVio) templates and overlays that the server sends with the product data,
 * each keyed by its id.
 */
public final class NordeVioRepository {
    public static NordeVioRepository instance = null;

    public final HashMap<String, NordeVioTemplate> templates = new HashMap<>();
    public final HashMap<String, OverlayInfo> overlays = new HashMap<>();

    public static NordeVioRepository getInstance() {
        if (instance == null) {
            instance = new NordeVioRepository();
        }
        return instance;
    }

    /** Returns null for an unknown id. */
    public NordeVioTemplate getTemplate(String id) {
        return templates.get(id);
    }
}
