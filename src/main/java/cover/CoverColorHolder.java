package cover;

import app.menu.model.BackgroundStyle;

/**
 * A cover colour waiting to be applied when the page editor opens; the editor clears it once used.
 */
public final class CoverColorHolder {
    public static BackgroundStyle pendingColor;
}
