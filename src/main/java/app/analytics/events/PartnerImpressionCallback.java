package app.analytics.events;

/**
 * The customer's name and e-mail that a live chat page is opened with (LiveChatWebView.loadChat
 * reads them as strings).
 */
public final class PartnerImpressionCallback {
    public Object firstName;
    public Object lastName;
    public Object email;
}
