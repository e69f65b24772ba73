/*
 * Prison verifier that also reports, through isVerified, whether it is verified.
 */
package address;

public interface VerifiableCallback extends PrisonVerifyCallback {

    boolean isVerified();
}
