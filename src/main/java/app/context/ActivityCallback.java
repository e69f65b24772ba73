package app.context;

/**
 * The host screen that the photo library reaches through AppController (the app's start screen).
 */
public interface ActivityCallback {
}
