package com.zalrolix.screens.garlevel.upsell.sylenia.template;

/**
 * The photo area of a holiday card template, as ratios of the card, with the template's default
 * pan of the photo.
 */
public class MDSyleNiaPhotoSlot {

    public float xslot;
    public float yslot;
    public float wslot;
    public float hslot;
    public float paint_x;
    public float paint_y;
}
