package app.attentive;

public final class PhoneParam extends Log2 {
    /**
     * A null identifiers argument throws NullPointerException here.
     */
    public PhoneParam(UserIdentifiers identifiers) {
        String phone = identifiers.phone;
    }
}
