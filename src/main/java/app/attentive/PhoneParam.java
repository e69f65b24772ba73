/*
 * On construction, reads the phone field from the given user identifiers.
 */
package app.attentive;

public final class PhoneParam {
    public PhoneParam(UserIdentifiers identifiers) {
        String phone = identifiers.phone;
    }
}
