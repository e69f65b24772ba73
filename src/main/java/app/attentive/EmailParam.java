package app.attentive;

public final class EmailParam extends Log2 {
    /**
     * A null identifiers argument throws NullPointerException here.
     */
    public EmailParam(UserIdentifiers identifiers) {
        String email = identifiers.email;
    }
}
