package app.attentive;

/**
 * Sends the visitor's identifiers to Attentive. Attentive's identify endpoint is a third-party
 * marketing server that this build does not reach, so this stand-in sends nothing and reports every
 * call as not sent.
 */
public final class IdentifierService {

    public void sendIdentifiers(String domain, IdentifierCallback callback) {
        callback.onNotSent(domain);
    }
}
