package com.google.mlkit.vision.text;

/**
 * Receives the card details that the text recognizer found in a camera frame.
 */
public interface CardScanCallback {
    void onCardScanSuccess(CardInfo cardInfo);
}
