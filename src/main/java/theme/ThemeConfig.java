package theme;

/**
 * The style the select-photo screen was last opened with.
 */
public final class ThemeConfig {
    /**
     * Set by BaseSelectPhotoActivity on create: R.style.Theme_FGStyle or R.style.Theme_PTStyle,
     * or -1 when neither style extra was set.
     */
    public static int themeResId = -1;

    private ThemeConfig() {
    }
}
