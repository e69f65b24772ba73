package app.upsell.support;

/**
 * Receiver of the retro print switches (date, location, apply to all) of the caption menu. The
 * select size screen's SelectSizeActivity.RetroMenuListener is the one implementation; the switch
 * listeners cast to it.
 */
public interface RetroMenuListener {
}
