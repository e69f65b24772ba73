package app.attentive;

public final class ExternalIdParam extends Log2 {
    /**
     * A null identifiers argument throws NullPointerException here.
     */
    public ExternalIdParam(UserIdentifiers identifiers) {
        String externalId = identifiers.keyId;
    }
}
