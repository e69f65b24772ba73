package callbacks;

/**
 * Receives the layout of the photo slots of a QuadaVik (SlotLayoutInfo).
 */
public interface PhotoSlotCallback {
}
