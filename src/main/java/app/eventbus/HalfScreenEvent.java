package app.eventbus;

/**
 * The photo picker is asked to go back to half screen.
 */
public final class HalfScreenEvent {
}
