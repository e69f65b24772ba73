/*
 * On construction, reads the email field from the given user identifiers.
 */
package app.attentive;

public final class EmailParam {
    public EmailParam(UserIdentifiers identifiers) {
        String email = identifiers.email;
    }
}
