package com.alnoro.jallator.tools;

/**
 * Remembers which checkout screen the user is on; the cart and payment pages set it as they show
 * their parts.
 */
public final class ScreenTracker {

    public enum Screen {
        INDEX_PAYMENT
    }

    private static final ScreenTracker instance = new ScreenTracker();

    private Screen currentScreen;

    public static ScreenTracker getInstance() {
        return instance;
    }

    public void setCurrentScreen(Screen screen) {
        currentScreen = screen;
    }
}
