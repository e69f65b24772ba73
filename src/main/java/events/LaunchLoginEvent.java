package events;

/**
 * Posted on the EventBus when a flow inside the photo editor needs the customer to log in; the
 * editor then opens the login screen.
 */
public final class LaunchLoginEvent {
}
