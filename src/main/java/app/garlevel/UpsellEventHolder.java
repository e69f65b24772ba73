/*
 * Plain mutable record of one upsell event: its kind, position, title and untyped payload.
 */
package app.garlevel;

public final class UpsellEventHolder {
    public enum UpsellEvent {
        onPCAShow,

    }

    public UpsellEvent id;
    public int index;
    public String title;

    public Object payload;

}
