/*
 * Declares no members; MaskFragment gives one instance to its photo picker.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.page;

public final class SelectionCallback {}
