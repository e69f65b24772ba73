/*
 * Plain mutable holder for the title, body and call-to-action text of one upsell.
 */
package app.garlevel;

public final class UpsellInfo {
    public String title;
    public String body;
    public String ctaLabel;
}
