package app.valrebex;

/**
 * The instant book template that the post-purchase upsell hands to the instant book flow.
 */
public final class ValreBexTemplate {
    public static String templateUrl;

    private ValreBexTemplate() {
    }
}
