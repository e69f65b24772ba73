package app.eventbus;

/**
 * The right (done) button of a half-screen picker's top bar was pressed.
 */
public final class SelectPhotoTopBarRightButtonEvent {
}
