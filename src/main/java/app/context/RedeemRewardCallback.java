package app.context;

/**
 * The host's photo selection tracker, which the photo library reaches through AppController
 * (the start screen's PhotoSelectionTracker).
 */
public interface RedeemRewardCallback {
}
