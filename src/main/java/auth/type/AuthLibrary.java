/*
 * Lists authentication library identifiers, plus UNKNOWN.
 */
package auth.type;

public enum AuthLibrary {
    ADAL,
    MSAL,
    MSAL_CPP,
    MSAL_XPLAT_LINUX,
    UNKNOWN
}
