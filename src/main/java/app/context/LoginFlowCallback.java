package app.context;

/**
 * The host's way into the sign-in flow, which the photo library reaches through AppController
 * (the start screen's LoginNavigator).
 */
public interface LoginFlowCallback {
}
