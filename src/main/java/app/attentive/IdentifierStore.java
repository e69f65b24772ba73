package app.attentive;

/**
 * Attentive's configuration: the account domain, the environment and the identifiers of the
 * current visitor, with the service that sends them.
 */
public final class IdentifierStore {

    public enum Environment {
        DEBUG,
        PRODUCTION
    }

    public String domain;
    public Environment environment = Environment.PRODUCTION;
    public UserIdentifiers identifiers = new UserIdentifiers();
    public IdentifierService service = new IdentifierService();
}
