package app.eventbus;

/**
 * The left (close) button of a half-screen picker's top bar was pressed.
 */
public final class SelectPhotoTopBarLeftButtonEvent {
}
