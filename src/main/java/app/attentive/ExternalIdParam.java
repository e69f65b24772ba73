/*
 * On construction, reads the keyId field from the given user identifiers.
 */
package app.attentive;

public final class ExternalIdParam {
    public ExternalIdParam(UserIdentifiers identifiers) {
        String externalId = identifiers.keyId;
    }
}
