package app.garlevel;

public final class UpsellEventHolder {
    public enum UpsellEvent {
        onPCAShow,

    }

    /**
     * payload is untyped. Readers must cast it to the type they expect.
     */
    public Object payload;

}
