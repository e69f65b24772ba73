package app.eventbus;

/**
 * The photo picker is asked to go full screen.
 */
public final class FullScreenEvent {
}
