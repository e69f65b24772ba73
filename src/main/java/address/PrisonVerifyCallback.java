/*
 * Reacts to new-address and start-over choices during prison address verification.
 */
package address;

public interface PrisonVerifyCallback {

    void onNewAddress();

    void onStartOver();
}
