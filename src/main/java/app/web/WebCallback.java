package app.web;

/**
 * Callback object handed to the Trustly payment web view (TrustlyPayActivity), which keeps it with
 * its WebHandler.
 */
public interface WebCallback {
}
