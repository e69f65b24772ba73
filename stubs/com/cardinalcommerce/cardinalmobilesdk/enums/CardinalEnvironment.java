// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
package com.cardinalcommerce.cardinalmobilesdk.enums;

public enum CardinalEnvironment {
    STAGING, PRODUCTION
}
