/*
 * Carries the sending service, the logger and the identifiers of one send. Its only outcome,
 * onNotSent, writes an error naming the domain to the logger.
 */
package app.attentive;

import form.device.AddressViewStyleable;

/** Result of IdentifierService.sendIdentifiers for one set of merged identifiers. */
public final class IdentifierCallback {
    public final IdentifierService service;
    public final AddressViewStyleable logger;
    public final UserIdentifiers identifiers;

    public IdentifierCallback(IdentifierService service, AddressViewStyleable logger, UserIdentifiers identifiers) {
        this.service = service;
        this.logger = logger;
        this.identifiers = identifiers;
    }

    /**
     * The domain is quoted in the message, and a null domain appears there as the text null.
     */
    public void onNotSent(String domain) {
        logger.logError("Could not send the user identifiers for domain '" + domain + "'");
    }
}
