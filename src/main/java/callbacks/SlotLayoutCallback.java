package callbacks;

/**
 * Receives the slot geometry after a photo slot edge was dragged (PhotoSlotTouchHandler.callback).
 */
public interface SlotLayoutCallback {
}
