package app.menu.listeners;

/**
 * Owner of a layout menu page (CALLayoutView). The layout menu tab view implements it; a tapped
 * layout thumbnail is applied through it (see LayoutItemClickListener and CALLayoutView).
 */
public interface LayoutMenuCallback {
}
